/*
 * Shows a settings web page served by the gateway or terminal inside a pull-to-refresh WebView,
 * and keeps the user inside the page's app-mode URLs. The start URL joins a host from getBasePath
 * with the fixed getUrlPath. MyWebViewClient records each page's URL in currentUrl, which doBack
 * and Refresh read. When it sees a request to the reboot form, it posts a start message and a
 * delayed finish message to the main-thread Handler. The finish message ends the listener's wait
 * and reloads the current page on the current host.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.face.IApRebootListener;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * TV电视设置页，网页UI
 */
public class TvSettingFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<WebView> {
    private static final String TAG = TvSettingFragment.class.getSimpleName();
    /**
     * Empty until the first onPageStarted, so doBack before any page starts finds no match and
     * loads the start page.
     */
    private String currentUrl = "";
    private PullToRefreshWebView pullToRefreshwebView;
    private WebView webView;
    /**
     * Stays null when the host activity does not implement IApRebootListener.
     */
    private IApRebootListener rebootListener;
    private String startUrl;
    /**
     * Terminal type that gets the shorter reboot wait in shouldInterceptRequest.
     */
    private static final String DVB_TERMINALTYPE = "A102";
    private static final int MSG_FINISHREBOOT = 10;
    private static final int MSG_STARTREBOOT = 11;
    private Handler handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept only as a listener; any other activity leaves rebootListener unset.
        if (activity instanceof IApRebootListener) {
            rebootListener = (IApRebootListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // doBack's result is ignored here, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            doBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        pullToRefreshwebView = (PullToRefreshWebView) inflater
                .inflate(R.layout.layout_tvsetting, container, false);
        // The returned view is this new PullToRefreshWebView built on the activity, with pull only
        // from the top edge.
        pullToRefreshwebView = new PullToRefreshWebView(getActivity());
        pullToRefreshwebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshwebView.setOnRefreshListener(this);
        webView = pullToRefreshwebView.getRefreshableView();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        /**
         * 重启－－开始时通知等待，延时后结束重启并刷新，不考虑Error情况
         */
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_FINISHREBOOT:
                    finishReboot();
                    break;
                case MSG_STARTREBOOT:
                    startReboot();
                    break;
                default:
                    break;
                }
            }
        };

        return pullToRefreshwebView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until the activity exists, because getBasePath needs getActivity().
        loadUrl();
    }

    private void loadUrl() {
        startUrl = String.format("http://%s%s", getBasePath(), getUrlPath());
        webView.loadUrl(startUrl);
    }

    /**
     * 返回true代表消费了事件
     *
     * @return
     */
    public boolean doBack() {
        /**
         * 如果当前页是起始页面或者登录页,则不做操作;否则就跳转到起始页面
         */
        if (currentUrl.contains("phone/login.asp")
                || currentUrl.contains(getUrlPath())) {
            return false;
        }
        loadUrl();
        return true;
    }

    /**
     * 获取IP地址
     *
     * @return
     */
    private String getBasePath() {
        // The gateway is the default host, kept for A-type terminals whose address has no colon.
        String address = HttpHelper.getGateway(getActivity());
        if (MyApplication.getInstance().isTerminalTypeA) {
            // Drops the port: an address "h:8080" has its last colon at index 1 and becomes "h".
            int index = MyApplication.getInstance().terminalAddress
                    .lastIndexOf(':');
            if (index >= 0) {
                address = MyApplication.getInstance().terminalAddress
                        .substring(0, index);
            }
        }
        return address;
    }

    protected String getUrlPath() {
        return "/phone/tvset/phone_tv_set.asp?app";
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        Refresh();
        // Called right after loadUrl starts, so the pull indicator closes before the page finishes
        // loading.
        refreshView.onRefreshComplete();
    }

    public void Refresh() {
        int index = currentUrl.indexOf("/", currentUrl.indexOf("."));
        String refreshUrl = String.format("http://%s%s", getBasePath(),
                currentUrl.substring(index));
        LogUtil.i(TAG, "refreshurl is:" + refreshUrl);
        webView.loadUrl(refreshUrl);
    }

    /**
     * 开始重启，转菊花
     */
    private void startReboot() {
        rebootListener.startReboot();
    }

    /**
     * 重启完成
     */
    private void finishReboot() {
        rebootListener.stopReboot();
        LogUtil.i(TAG, "reboot finish,is refresh");
        // A finished reboot reuses the pull-to-refresh path, so the page in view is reloaded on
        // the current base host.
        onRefresh(pullToRefreshwebView);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view,
                String url) {
            // WebView calls this hook off the UI thread, so the reboot steps are posted to handler
            // and not run here.
            if (url.contains("/goform/reboot")) {
                handler.sendEmptyMessage(MSG_STARTREBOOT);
                if (MyApplication.getInstance().terminalType
                        .equalsIgnoreCase(DVB_TERMINALTYPE)) {
                    // 50 * 1000 gives 50000 ms for the matching terminal type (case ignored);
                    // every other type waits 65000 ms.
                    handler.sendEmptyMessageDelayed(MSG_FINISHREBOOT, 50 * 1000);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_FINISHREBOOT, 65 * 1000);
                }
            }

            // The request is never replaced; the default response lets the reboot call go through.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                String url) {
            if (!url.endsWith("?app")) {
                url = url + "?app";
            }
            LogUtil.i(TAG, "overriderurl is:" + url);
            webView.loadUrl(url);
            // true tells WebView the load was handled here, so it does not also load the
            // unmodified URL.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.i(TAG, "onPageStarted --" + url);
            currentUrl = url; // 获取当前URL
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            LogUtil.i(TAG, "onPageFinished --" + url);

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Loading stops before the failure toast is shown.
            view.stopLoading();
            Util.toaster("加载失败", null);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
