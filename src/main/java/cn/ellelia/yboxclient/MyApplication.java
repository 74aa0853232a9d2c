/*
 * Holds process-wide state for the app: a static instance set in onCreate, plus public fields
 * about the connected set-top terminal, playback, ads and version checks that any code reaches
 * through getInstance. onCreate wires up the social share service, the crash handler, a Volley
 * request queue with an image loader over a bitmap LRU cache, and the push agent's message and
 * notification handlers. The fullscreen and AP-connection setters send a local broadcast only when
 * the value changes, so receivers registered with LocalBroadcastManager hear about transitions.
 * Login state comes from the stored "user_key" preference, which online, offline and relation
 * syncing also use.
 */
package cn.ellelia.yboxclient;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.RelationDao;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.task.AppRunTimePostTask;
import cn.ellelia.yboxclient.task.OnLineTask;
import cn.ellelia.yboxclient.utils.BitmapLruCache;
import cn.ellelia.yboxclient.utils.CrashHandler;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Assigned at the start of onCreate, so getInstance and getAppContext return null before then.
     */
    private static MyApplication instance;

    private boolean isActive;
    private String address;
    private String localEpgGuideUrl;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public String getLocalEpgGuideUrl() {
        return localEpgGuideUrl;
    }

    public void setLocalEpgGuideUrl(String localEpgGuideUrl) {
        this.localEpgGuideUrl = localEpgGuideUrl;
    }

    public boolean isPostPosition() {
        return isPostPosition;
    }

    public void setPostPosition(boolean isPostPosition) {
        this.isPostPosition = isPostPosition;
    }

    /**
     * Both coordinates are set back to 0 by clearData.
     */
    public double firstLongtitude;
    public double firstLatitude;
    private boolean isPostPosition = false; 
    /** 流数据连接方式  */
    public int connType = 0;
    /** 电量 */
    public int battery = -1;
    public String gateway = "";
    public UMSocialService umController;
    public String terminalAddress= "";
    public String terminalType = ""; //主机型号
    public String terminalMac = "";
    public String terminalSn = "0ANC1409170057";
    public String boxType = "family";//机顶盒的类型
    public String terminalVersion = "";
    public String terminalMode = "";
    public String vendorname;  //盒子运营商
    public boolean isTerminalTypeA = false;
    public boolean isTerminalTypeM = false;
    public boolean iptv = false;
    public boolean iptvAcmmb = true;
    public String vendorid = "-1";
    public boolean isconn = true;
    public boolean iswifi = true;
    public String videoads;
    public int admode = 0;
    
    /**
     * Activities registered through addActivity; exitActivity finishes every entry on a confirmed
     * second back press.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    
    // app相关
    public VersionState appVersionState; // app最新版本状态
    public Bundle appUpdateBundle;
    /**
     * NONE is the value the reset methods store, together with a null update bundle; clearData
     * resets to it as well.
     */
    public enum VersionState {
        LATEST, // 最新版本
        NEW, // 有新版本
        INVALID, // 无效版本号
        NONE
    }
    
    // 机顶盒相关
    public VersionState yboxVersionState; // 机顶盒最新版本状态
    public Bundle yboxUpdateBundle;    
    
    

    public boolean isRebooting = false;
    /** 是否开启节目广告 (默认开启)*/
    public boolean isProgramAdsOpen = true;
    
    /** 评论输入框是否打开 */ 
    public boolean isCommentInputOpen = false;
    
    public int flag;
    
    

    private PushAgent mPushAgent;
    private RequestQueue mReqQueue;

    private ImageLoader mImageLoader;

    private BitmapLruCache mBitmapLruCache;
    /** appstart统计接口 */
    public long appStartTime;
    
    
    /** 记录当前是否处于全屏状态 */
    private boolean playerFullscreen = false;
    
    /** 记录当前播放状态 true:处于播放状态 false:退出播放 */
    public boolean isPlayIng = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate so the static accessors work for every later step.
        instance = this;
        
        gateway = HttpHelper.getGateway(this);
        
        /**
         * 初始化微博sso参数
         */
        umController = UMServiceFactory
                .getUMSocialService("com.umeng.share");
        umController.getConfig().closeToast();
        
        umController.getConfig().setSsoHandler(new SinaSsoHandler());

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);


        // Both version states start as NONE with no update bundle.
        resetAppVersionState();
        resetYboxVersionState();
        
        mReqQueue = Volley.newRequestQueue(this);
        mBitmapLruCache = new BitmapLruCache();
        // The loader keeps the queue and cache objects passed here, so setmBitmapLruCache later
        // replaces only the field and not the cache the loader uses.
        mImageLoader = new ImageLoader(mReqQueue, mBitmapLruCache);
        
        /**
         * 启用推送消息服务
         */
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            // 自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            // 自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                        
                    }
                });
                
            }
            
            /**
             * 根据builder_id自定义Notification的样式。
             */
            @Override
            public Notification getNotification(Context context,
                    UMessage msg) {
                // builder_id 1 gets a custom layout filled with the message title, text and the
                // large and small icons; any other id falls through to the superclass's default
                // notification.
                switch (msg.builder_id) {
                    case 1: 
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        builder.setAutoCancel(true);
                        
                        Notification mNotification = builder.build();
                        // 手动把RemoteView设置进Notification
                        mNotification.contentView = myNotificationView;
                        return mNotification;
                    default:
                        // 其他builder_id使用默认样式
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);        

        // Clicks on custom actions are handled by doing nothing.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
            }
        };
        //使用自定义的NotificationHandler
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        
     }

    public BitmapLruCache getmBitmapLruCache() {
        return mBitmapLruCache;
    }

    /**
     * Changes only the field; mImageLoader still holds the cache created in onCreate.
     */
    public void setmBitmapLruCache(BitmapLruCache mBitmapLruCache) {
        this.mBitmapLruCache = mBitmapLruCache;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
    
    /**
     * 清空部分数据
     */
    public void clearData() {
        resetAppVersionState();
        resetYboxVersionState();
        
        isProgramAdsOpen = true;
        
        // Passing null sends the EPG change broadcast only if an error was stored.
        setNetEpgVersionResult(null);
        
        terminalMode = "";
        
        firstLatitude = 0;
        firstLongtitude = 0;
        
        
    }

    
    /**
     * Calling twice with the same value sends one broadcast, for the first call only.
     */
    public void setPlayerFullscreen(boolean fullscreen) {
        if (playerFullscreen != fullscreen) {
            playerFullscreen = fullscreen;
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("cn.ellelia.yboxclient.FULL_SCREEN_CHANGE"));
        }
    }

    public boolean isPlayerFullscreen() {
        return playerFullscreen;
    }
    
    /**
     * Changed only through setApConnected, which broadcasts on each transition.
     */
    private boolean isApConnected = false;

    private YunmaoException netEpgVersionError;
    
    public void setNetEpgVersionResult(YunmaoException e) {
        // The update is skipped only when the stored and new values are both null. Storing an
        // error, clearing a stored one, or passing the same non-null error again all replace the
        // field and broadcast.
        if (!(netEpgVersionError == null && e == null)) {
            netEpgVersionError = e;
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("cn.ellelia.yboxclient.NET_EPG_VERSION_RESULT_CHANGE"));
        }
    }
    
    public YunmaoException getNetEpgVersionResult() {
        return netEpgVersionError;
    }    
    
    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private long exitTime = 0;
    
    public void resetYboxVersionState() {
        yboxVersionState = VersionState.NONE;
        yboxUpdateBundle = null;
    }

    public void resetAppVersionState() {
        appVersionState = VersionState.NONE;
        appUpdateBundle = null;
    }  
    
    /**
     * Finishing activities are pruned before the add. Duplicates are not checked, so registering
     * the same activity twice keeps two entries.
     */
    public void addActivity(Activity activity) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activityList.add(activity);
    }
    
    public void exitActivity() {
        // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast and
        // stores 10000; a press at 11500 (1500 later) finishes every activity and exits; a press
        // at 13000 instead (3000 later) shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Util.toaster(R.string.onclic_exite);
            exitTime = System.currentTimeMillis();
        } else {
            // Finished activities are dropped from this list only when another one registers, so
            // ones finished since then may get finish() called again here.
            for (Activity activity : activityList) {
                activity.finish();
            }
            System.exit(0);
        }
    }
    
    
    // 入库
    public void setRelationList(List<UserBean> beanList) {
        // A new DAO is created on every call.
        RelationDao relationDao = new RelationDao(this);
        relationDao.saveRelationList(beanList);
    }
    
    
    public void setApConnected(boolean isApConnected) {
        if (this.isApConnected != isApConnected) {
            this.isApConnected = isApConnected;
            LocalBroadcastManager
            .getInstance(getAppContext())
            .sendBroadcast(
                    new Intent(
                            "cn.ellelia.yboxclient.TERMINAL_CONNECT_CHANGE"));
        }
    }
    
    public boolean isApConnected() {
        return isApConnected;
    }
    
    /**
     * Only checks that a non-empty key is stored locally; the server is not contacted.
     */
    public boolean isLogin() {
        String userKey = PreferenceUtil.getString("user_key", "");
        if (TextUtils.isEmpty(userKey)) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * online and offline do nothing when no user key is stored; otherwise each starts a task
     * sending the key with "online" or "offline".
     */
    public void online(){
        String userKey = PreferenceUtil.getString("user_key", "");
        if (!TextUtils.isEmpty(userKey)) {
            OnLineTask onLineTask = new OnLineTask(userKey,"online");
            onLineTask.execute();
        }
    }
    
    public void offline(){
        String userKey = PreferenceUtil.getString("user_key", "");
        if (!TextUtils.isEmpty(userKey)) {
            OnLineTask onLineTask = new OnLineTask(userKey,"offline");
            onLineTask.execute();
        }
    }
    
    public void postAppRunTime() {
        AppRunTimePostTask timePostTask = new AppRunTimePostTask();
        timePostTask.execute();
    }
    
    /**
     * A normal return stores nothing. Relation data is taken only from a YunmaoException with
     * error code -2, whose message is parsed as JSON holding a "relationships" array; other error
     * codes are dropped silently.
     */
    public void initRelations(String userkey) {
        try {
            ServerHelper.getInstance().getFriendRelation(userkey);
        } catch (YunmaoException e) {
            if (e.getErrorCode() == -2) {
                JSONArray reltatonJsonArray;
                try {
                    reltatonJsonArray = new JSONObject(e
                            .getMessage()).optJSONArray("relationships");
                    List<UserBean> userBeans = new ArrayList<UserBean>();
                    for (int i = 0; i < reltatonJsonArray
                            .length(); i++) {
                        // Each element is cast to JSONObject; optString turns a missing field into
                        // an empty string instead of throwing.
                        JSONObject relationObject = (JSONObject) reltatonJsonArray
                                .opt(i);
                        UserBean bean = new UserBean();
                        bean.setAvatar(relationObject
                                .optString("avatar"));
                        bean.setUserId(relationObject
                                .optString("id"));
                        bean.setNickName(relationObject
                                .optString("nickname"));
                        bean.setRelationShip(relationObject
                                .optString("relationship"));
                        userBeans.add(bean);
                    }
                    //入库
                    RelationDao relationDao = new RelationDao(instance);
                    relationDao.saveRelationList(userBeans);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        
    }
    
}
