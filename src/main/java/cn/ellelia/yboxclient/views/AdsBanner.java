/*
 * Shows a list of ad images one at a time, moving to the next every 3 seconds when there is more
 * than one, and opens the current ad's link on tap. A Timer thread picks the next AdsBean into
 * adsBean and posts MSG_SHOW_ADS. The handler then decodes that ad's image from the disk Cache and
 * makes the banner visible only once a bitmap exists and the app-wide isProgramAdsOpen flag is
 * set. adsBean and currentIndex are shared between the timer thread and the handler's thread. The
 * close button clears isProgramAdsOpen, which blocks later starts and shows.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.AdsBean;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.utils.Cache;

import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdsBanner extends FrameLayout{
	
	private ImageView adsImageView;
	
	private List<AdsBean> beans;
	private int currentIndex = 0;
	
	private Timer adsTimer;
	
	/**
	 * Holds the banner through WeakHandler, so messages are dropped once getOwner() returns null.
	 */
	private AdsHandler handler = new AdsHandler(this);
	
	private AdsBean adsBean;
	
	public AdsBanner(Context context){
		this(context,null);
	}

	public AdsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(INVISIBLE);
		LayoutInflater.from(context).inflate(R.layout.layout_ads_banner, this,true);
		adsImageView = (ImageView) findViewById(R.id.ads_view);
		adsImageView.setOnClickListener(new JumpClickListener());
		
		findViewById(R.id.ads_close_button).setOnClickListener(new CloseClickListener());
		
		setVisibility(INVISIBLE);
	}
	
	/**
	 * The banner stays hidden until the new list's first image decodes. The index restarts at 0,
	 * so the first ad shown is the first in the list.
	 */
	public void setAdsList(List<AdsBean> beans){
		stopAdsTimer();
		currentIndex = 0;
		this.beans = beans;
		hide();
		handler.sendEmptyMessage(AdsHandler.MSG_START_ADS);
	}
	
	public void show(){
		if(MyApplication.getInstance().isProgramAdsOpen  && beans != null && beans.size() > 0){
			setVisibility(VISIBLE);
		}
	}
	
	public void hide(){
		setVisibility(INVISIBLE);
	}
	
	public void start(){
		handler.sendEmptyMessage(AdsHandler.MSG_START_ADS);
	}
	
	public void stop(){
		stopAdsTimer();
	}
	
	private void startAdsTimer(){
		stopAdsTimer();
		final List<AdsBean> list = beans;
		adsTimer = new Timer();
		// Delay 0 and period 3000 ms show the first ad at once. With three ads, the shown indexes
		// go 0, 1, 2, 0, and so on.
		adsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The list is captured when the timer starts; the index is wrapped here in case a
				// list change left it out of range.
				if (currentIndex >= list.size()) {
					currentIndex = 0;
				}
				adsBean = list.get(currentIndex);
				handler.sendEmptyMessage(AdsHandler.MSG_SHOW_ADS);
				currentIndex++;
				if (currentIndex == list.size()) {
					currentIndex = 0;
				}
			}
		}, 0, 3000);
	}
	
	private void stopAdsTimer(){
		if(adsTimer != null){
			adsTimer.cancel();
			adsTimer = null;
		}
	}
	
	private void startAds(){
		if(MyApplication.getInstance().isProgramAdsOpen && beans != null && beans.size() != 0){
			// A single ad is shown once without a timer. An empty list or closed ads does nothing.
			if (beans.size() == 1) {
				adsBean = beans.get(0);
				handler.sendEmptyMessage(AdsHandler.MSG_SHOW_ADS);
			} else if (beans.size() > 1) {
				startAdsTimer();
			}
		}
	}
	
	
	private void handleAdsImage(){
		// If the image is not in the disk cache or fails to decode, the previous image and
		// visibility are kept.
		InputStream inStream = new Cache(getContext()).getCacheFromDisk(adsBean
				.getImgUrl());
		Bitmap bm = null;
		if (inStream != null) {
			bm = BitmapFactory.decodeStream(inStream);
		} 
		if (bm != null) {
			adsImageView.setImageBitmap(bm);
			show();
		} 	
		
	}
	
	private static class AdsHandler extends WeakHandler<AdsBanner>{
		private static final int MSG_START_ADS = 200;
		private static final int MSG_SHOW_ADS = 201;
		
		public AdsHandler(AdsBanner owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(getOwner() != null){
				switch (msg.what) {
				case MSG_START_ADS:
					getOwner().startAds();
					break;
				case MSG_SHOW_ADS:
					getOwner().handleAdsImage();
					break;
				default:
					break;
				}
			}
		}
	};
	
	private class CloseClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			MyApplication.getInstance().isProgramAdsOpen = false;
			// GONE, unlike the INVISIBLE used by hide(), takes the banner out of the layout.
			setVisibility(View.GONE);
			stopAdsTimer();
		}
	}
	
	private class JumpClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Uses the ad most recently picked, even if its image has not been shown yet.
			if (adsBean != null) {
				String url = adsBean.getUrl();
				if (!TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					getContext().startActivity(intent);
				}
			}
		}

	}

}
