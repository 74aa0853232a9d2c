/*
 * Intercepts WebView form posts so that a registered listener hears about a post to the fixed
 * reboot address just before the post itself goes ahead.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.ellelia.yboxclient.face.IWebViewRebootListener;

public class MyWebView extends WebView {
	private static final String rebootUrl = "http://10.10.10.1/goform/reboot";
	private IWebViewRebootListener rebootListener; 
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context) {
		super(context);
	}
	
	public void setListener(IWebViewRebootListener listener){
		this.rebootListener = listener;
	}
	
	@Override
	public void postUrl(String url, byte[] postData) {
		// Exact string match; the post is sent either way.
		if (url.equals(rebootUrl)) {
			rebootListener.StartReboot();
		}
		super.postUrl(url, postData);
	}

}
