/*
 * Loads the url extra into a WebView that is the whole content view, with JavaScript on. The
 * action bar shows the title extra or, when that is empty, each page title the WebView reports.
 * Back presses step through the page history before leaving the screen.
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页浏览（广告、资讯）
 */
public class HomeImggeViewActivity extends DrawerBaseActionBarActivity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String title = getIntent().getStringExtra("title");
		setActionBarTitle(title);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (TextUtils.isEmpty(title)) {
					setActionBarTitle(pageTitle);
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
