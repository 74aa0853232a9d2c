/*
 * A dialog that cannot be closed by an outside touch; it loads the terminal's upgrade page in a
 * WebView and tracks the reboot that page triggers. A request whose URL contains "/goform/reboot"
 * locks the dialog: keys are swallowed, the close button is hidden and it cannot be cancelled. 65
 * seconds later the lock is released, and Wi-Fi search opens if the current SSID is not a valid
 * AP. Dismissing starts a poll of the terminal's update flag every 3 seconds. If the flag changes
 * to 2, a new instance is shown through the manager given to setFragmentManager. If the flag was
 * already 2, polling stops. Work from the WebView and poll threads reaches this fragment only as
 * Myhandler messages.
 */
package cn.ellelia.yboxclient.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.activity.WifiSearchActivity;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.utils.Util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UpdateTerminalFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    public static final String TAG = UpdateTerminalFragment.class.getSimpleName();
    private ImageButton closeBtn;
    private MainGridActivity mainGradActivity;
    private boolean isCanBack = true;
    private Myhandler handler = new Myhandler(this);
    private FragmentManager fm;
    /**
     * Counts failed polls, and five failures stop the executor.
     */
    private int FailCount = 0;
    private ScheduledExecutorService scheduleTaskExecutor = null;

    @Override
    public void onAttach(Activity activity) {
        // The cast means this dialog can only be attached to a MainGridActivity.
        mainGradActivity = (MainGridActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置为无标题样式
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonDialog);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false); 
        View view = inflater.inflate(R.layout.layout_updateterminal, null);
        WebView webView = (WebView) view.findViewById(R.id.update_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        closeBtn = (ImageButton) view.findViewById(R.id.close_webview);
        webView.loadUrl(getUrl());
        closeBtn.setOnClickListener(this);
        getDialog().setOnKeyListener(this);
        return view;
    }
    
    public void setFragmentManager(FragmentManager fm) {
        this.fm = fm;
    }

    private String getUrl() {
        String ip = ApHelper.getInstance().getTerminalIp();
        // The host is the terminal IP from ApHelper, and the page path is fixed.
        return String.format("http://%s%s", ip, "/phone/dialog/ap_upgrade2.asp?app");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_webview:
                dismiss();
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key event, so while isCanBack is false, presses of every
        // key, back included, are swallowed.
        return !isCanBack;
    }

    private void startReboot() {
        // The app-wide isRebooting flag set here is cleared again in finishReboot.
        MyApplication.getInstance().isRebooting = true;
        isCanBack = false;
        closeBtn.setVisibility(View.INVISIBLE);
        setCancelable(false);
    }
    
    private void finishReboot() {
        isCanBack = true;
        MyApplication.getInstance().isRebooting = false;
        if (!Util.isValidApSSID(HttpHelper.getWifiSsid(mainGradActivity))) {
            WifiSearchActivity.show(mainGradActivity);
        }
        // super.dismiss is called directly, so this close does not start the flag poll in this
        // class's dismiss.
        if (this.isVisible()) {
            super.dismiss();
        }
    }
    
    @Override
    public void dismiss() {
        requestForFlag();
        super.dismiss();
    }
    
    // 每3秒查询一次终端升级标志，失败5次后停止
    private void requestForFlag() {
        // The executor is created once and reused, so each dismiss call adds another fixed-rate
        // task on the same thread.
        if (scheduleTaskExecutor == null) {
            scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        }
        // FailCount only grows from exceptions in the task, and is checked both by the task and
        // when dismiss is called again.
        if (FailCount >= 5) {
            // After five recorded failures, a later dismiss shuts the executor down instead of
            // scheduling.
            if (scheduleTaskExecutor != null && !scheduleTaskExecutor.isShutdown()) {
                scheduleTaskExecutor.shutdown();
            }
        } else {
            scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    try {
                        String response = ApHelper.getInstance().getYboxUpdateFlag();
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("result", false)) {
                                 int oldFlag = MyApplication.getInstance().flag;
                                 int flag = Integer.parseInt(json.optString("flag"));
                                 // Only a change to 2 shows a new dialog. The stored flag is
                                 // updated first, so the next poll sees 2 both times and stops
                                 // polling.
                                 if (oldFlag != flag && flag == 2) {
                                     MyApplication.getInstance().flag = flag;
                                     handler.sendEmptyMessage(Myhandler.MSG_SHOWREBOOT);
                                 } else if (oldFlag ==2 && flag == 2){
                                     handler.sendEmptyMessage(Myhandler.MSG_FINISHTHREAD);
                                 }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FailCount++;
                        if (FailCount >= 5) {
                            // Shutdown stops later runs of every task on this executor, including
                            // those from other dismiss calls.
                            scheduleTaskExecutor.shutdown();
                        }
                    }
                }
            }, 0, 3, TimeUnit.SECONDS);
        }
    }
    
    @SuppressLint("NewApi")
    private class MyWebViewClient extends WebViewClient {
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("/goform/reboot")) {
                handler.sendEmptyMessage(Myhandler.MSG_STARTREBOOT);
                // shouldInterceptRequest runs off the main thread, so the lock and its release 65
                // seconds later are sent as messages for the handler to run.
                handler.sendEmptyMessageDelayed(Myhandler.MSG_FINISHREBOOT, 65*1000);
            }
            return super.shouldInterceptRequest(view, url);
        }
        
    }
    
    static class Myhandler extends WeakHandler<UpdateTerminalFragment> {
        
        public static final int MSG_FINISHREBOOT = 10;
        public static final int MSG_STARTREBOOT = 11;
        public static final int MSG_SHOWREBOOT = 12;
        public static final int MSG_FINISHTHREAD = 13;

        public Myhandler(UpdateTerminalFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISHREBOOT:
                    getOwner().finishReboot();
                    break;
                case MSG_STARTREBOOT:
                    getOwner().startReboot();
                    break;
                case MSG_SHOWREBOOT:
                    // The new instance is shown with the owner's fm, so setFragmentManager must
                    // have been given a manager before polling reaches this point.
                    UpdateTerminalFragment updateTerminalFragment = new UpdateTerminalFragment();
                    updateTerminalFragment.show(getOwner().fm, TAG);
                    break;
                case MSG_FINISHTHREAD:
                    // The null and isShutdown checks avoid acting on an executor that was never
                    // created or has already been stopped after five failures.
                    if (getOwner().scheduleTaskExecutor != null && !getOwner().scheduleTaskExecutor.isShutdown()) {
                        getOwner().scheduleTaskExecutor.shutdown();
                    }
                    break;
                    
            }
        }

    }

}
