/*
 * Image view that plays the audio at its url when tapped and shows a looping animation meanwhile.
 * A second tap, the end of playback or closePlay stops both. The MediaPlayer is created on demand
 * and is released and nulled whenever playback stops, finishes or fails, so isPlaying is false
 * whenever no player exists. The AudioPlayListener receives this view just before playback starts.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.face.AudioPlayListener;
import cn.ellelia.yboxclient.utils.Util;

public class AudioImageView extends ImageView{
	
	private MediaPlayer mediaPlayer;
	private AnimationDrawable mAnimationDrawable;
	private AudioPlayListener listener;
	
	private String url;
	
	/**
	 * Only the two-argument constructor sets the centered scale type and the tap handler.
	 */
	public AudioImageView(Context context) {
		super(context, null);
	}

	public AudioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		setScaleType(ScaleType.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPlaying()){
					stopMediaPlayer();
					stopAudioAnim();
				} else {
					if(listener != null){
						listener.playAudio(AudioImageView.this);
					}
					
					startMediaPlayer();
					startAudioAnim();
				}
			}
		});
	}
	
	public void setAudioPlayListener(AudioPlayListener listener){
		this.listener = listener;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getUrl(){
		// Never returns null; an unset url reads as an empty string.
		return url == null ? "" : this.url;
	}
	
	private void stopMediaPlayer(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void startMediaPlayer(){
		
		// With no url nothing plays, yet the click handler still starts the animation.
		if (!TextUtils.isEmpty(url)) {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new AudioCompleteListener());
			}
			try {
				// A failure here is reported with a toast and the player is released, so the next
				// click starts with a fresh one. The animation still starts afterwards.
				mediaPlayer.setDataSource(url);
				// prepare() blocks until the source is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				mediaPlayer.release();
				mediaPlayer = null;
				Util.toaster(R.string.audio_play_wrong);
			}
		}
	}
	
	public void startAudioAnim() {
		this.setImageResource(R.anim.audio_play_animation);
		mAnimationDrawable = (AnimationDrawable) this.getDrawable();
		mAnimationDrawable.start();
	}


	public void stopAudioAnim() {
		// The static wave image replaces the animation first. The old drawable, still held in
		// mAnimationDrawable, is then stopped.
		this.setImageResource(R.drawable.audio_wave3);
		if(isAudioAnimating()){
			mAnimationDrawable.stop();
		}
	}
	
	public boolean isAudioAnimating(){
		return mAnimationDrawable != null && mAnimationDrawable.isRunning();
	}
	
	public boolean isPlaying(){
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}
	
	public void closePlay(){
		// Acts only while audio is actually playing.
		if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
			finishPlay();
 		}
	}
	
	private void finishPlay() {
		stopMediaPlayer();
		stopAudioAnim();
	}
	
	private class AudioCompleteListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			finishPlay();
		}
	}

}
