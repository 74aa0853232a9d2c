/*
 * The constructor wraps the web view in its own FrameLayout, so hosts add getLayout() and never
 * the web view itself. The chrome client swaps the page for the full-screen video view inside that
 * layout and back, keeping customView and its callback between the two calls. inCustomView()
 * reports whether a video view is up.
 */
package cn.ellelia.yboxclient.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView for H5 pages: JavaScript on, links stay in the view, and HTML5 full-screen video is
 * shown over the page. The host shows getLayout(), which holds both.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HTML5WebView extends WebView {
	private final FrameLayout layout;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public HTML5WebView(Context context) {
		super(context);
		layout = new FrameLayout(context);
		layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Only one custom view is shown at a time: a second request is ended at once
				// through its callback.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				customView = view;
				customViewCallback = callback;
				layout.addView(view);
				// The page is hidden, not removed, so it returns unchanged when the video ends.
				setVisibility(GONE);
			}

			@Override
			public void onHideCustomView() {
				if (customView != null) {
					layout.removeView(customView);
					customView = null;
					customViewCallback.onCustomViewHidden();
					setVisibility(VISIBLE);
				}
			}
		});
	}

	public FrameLayout getLayout() {
		return layout;
	}

	public boolean inCustomView() {
		return customView != null;
	}

	public void setLocalUrl(String localUrl) {
		// Nothing reads this marker back; AwardActivity sets "0" after rewinding to its first page.
	}
}
