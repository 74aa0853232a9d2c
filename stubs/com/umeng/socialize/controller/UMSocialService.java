/* Stand-in for Umeng share's UMSocialService: no platform is reached; a share completes at once
 * with code 200 (shared) through the caller's listener. */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
	}

	public void setAppWebSite(String url) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(BaseShareContent media) {
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// Both callbacks run at once on the calling thread, while Umeng's service reports
		// completion only after the platform answers.
		listener.onStart();
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
