/* Stand-in for Umeng share's BaseShareContent: the platform share content; kept nowhere, as no
 * platform is reached. */
package com.umeng.socialize.media;

public class BaseShareContent {

	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}
}
