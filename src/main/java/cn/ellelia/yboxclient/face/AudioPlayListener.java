/*
 * Callback contract for starting audio on a view and reporting the current view and URL.
 */
package cn.ellelia.yboxclient.face;

import cn.ellelia.yboxclient.views.AudioImageView;

public interface AudioPlayListener
{
	public void playAudio(AudioImageView view);
	public AudioImageView currentAudioView();
	public String currentAudioUrl();
}
