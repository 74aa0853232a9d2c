/*
 * Hosts three tabs (home, faxian, mine) in a FragmentTabHost under a custom action bar. On
 * creation it also sets up the database manager, starts an update check and network location,
 * signs in when a user key is stored, and enables push when the user config says "1". Location
 * fixes go through MyLocationListener, which keeps a reference point in the application singleton
 * and calls postCurrentPosition, which uploads only for a signed-in user. Two services are bound
 * in onStart and unbound in onStop, with hasUdpBind and hasInternetBind tracking the connections.
 * Exiting with back takes two presses within 2000 ms.
 */
package cn.ellelia.yboxclient.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.InviteMessage;
import cn.ellelia.yboxclient.db.DBOpenHelper;
import cn.ellelia.yboxclient.db.DatabaseManager;
import cn.ellelia.yboxclient.db.InviteMessgeDao;
import cn.ellelia.yboxclient.db.UserConfigDao;
import cn.ellelia.yboxclient.fragment.FaxianFragment;
import cn.ellelia.yboxclient.fragment.TabHomeFragment;
import cn.ellelia.yboxclient.fragment.TabMineFragment;
import cn.ellelia.yboxclient.helper.UpdateUtil;
import cn.ellelia.yboxclient.server.InternetService;
import cn.ellelia.yboxclient.server.UdpBroadcastService;
import cn.ellelia.yboxclient.task.PostCurrentPositioinTask;
import cn.ellelia.yboxclient.task.SiginTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.umeng.message.PushAgent;

public class MainTabActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Tab tags double as the tab ids that onTabChanged and connectConflict compare against;
     * FragmentTabHost also uses them as fragment tags, which is why "mine" finds TabMineFragment
     * below.
     */
    private static final String TAG_HOME = "home";

    private static final String TAG_FAXIAN = "faxian";
    private static final String TAG_MINE = "mine";

    private FragmentTabHost tabHost;
    private ActionBar bar;
    private TextView cityTv, actionbarTitleTv;
    private ImageButton messageBtn;

    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Created with the activity so the same listener instance is passed to requestLocationData and
     * later to removeUpdates.
     */
    private AMapLocationListener locationListener = new MyLocationListener();

    private InviteMessgeDao inviteMessgeDao;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always count as "more than 2000 ms ago".
     */
    private long startTime = 0;

    /**
     * Written only by onTabChanged and read by connectConflict.
     */
    private String selectedTab;

    /**
     * Set true only inside the connection callbacks and reset in onStop; onStart binds only while
     * the flag is false.
     */
    private boolean hasUdpBind = false;
    private boolean hasInternetBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maintab);

        // 初始化数据库
        DatabaseManager.initializeInstance(DBOpenHelper.getInstance(this));

        UpdateUtil updateUtil = new UpdateUtil(this);
        updateUtil.startAppUpdateCheck(false, true);

        // The action bar views must exist before tabs are added, because adding the first tab
        // selects it and fires onTabChanged, which writes to messageBtn and actionbarTitleTv.
        initBar();
        startLocation();
        sigin();

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Registered before addTab so that first automatic selection already sets selectedTab and
        // the title.
        tabHost.setOnTabChangedListener(new MyOnTabChangeListener());

        tabHost.getTabWidget().setDividerDrawable(null);

        tabHost.addTab(tabHost.newTabSpec(TAG_HOME)
                              .setIndicator(getTabView(R.string.tab_home, R.drawable.tab_home_selector)),
                       TabHomeFragment.class,
                       null);
        tabHost.addTab(tabHost.newTabSpec(TAG_FAXIAN)
                              .setIndicator(getTabView(R.string.tab_faxian, R.drawable.tab_faxian_selector)),
                       FaxianFragment.class,
                       null);
        tabHost.addTab(tabHost.newTabSpec(TAG_MINE)
                              .setIndicator(getTabView(R.string.tab_mine, R.drawable.tab_mine_selector)),
                       TabMineFragment.class,
                       null);

        inviteMessgeDao = new InviteMessgeDao(this);

        // Push is enabled only for the exact string "1"; any other result, null included, leaves
        // PushAgent untouched.
        if ("1".equals(UserConfigDao.isPush(this))) {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.enable();
            mPushAgent.getRegistrationId(); // 获取push device token
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 切换回首页tab
        tabHost.setCurrentTab(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasUdpBind) {
            Intent intent = new Intent(this, UdpBroadcastService.class);
            bindService(intent, conn, BIND_AUTO_CREATE);
        }
        if (!hasInternetBind) {
            Intent intent = new Intent(this, InternetService.class);
            bindService(intent, connInter, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped first; the flag checks keep unbindService from being called
        // for a connection that is not bound, which would throw.
        stopLocation();
        if (hasUdpBind) {
            unbindService(conn);
        }
        if (hasInternetBind) {
            unbindService(connInter);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        String city = PreferenceUtil.getString("city", "");
        // An empty stored city leaves whatever the label already shows.
        if (!TextUtils.isEmpty(city)) {
            cityTv.setText(city);
        }
        refreshMessageBtn();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting the flags lets the next onStart bind again.
        if (hasUdpBind) {
            unbindService(conn);
            hasUdpBind = false;
        }
        if (hasInternetBind) {
            unbindService(connInter);
            hasInternetBind = false;
        }

    }

    /**
     * 如果保存中有用户key，则执行登录
     */
    private void sigin() {
        // Sign-in runs only when a user_key is stored; the Handler is made here on the main
        // thread, so it posts back to it.
        String user_key = PreferenceUtil.getString("user_key", "");
        if (!TextUtils.isEmpty(user_key)) {
            Handler h = new Handler();
            SiginTask siginTask = new SiginTask(h, this);
            siginTask.execute();
        }
    }

    private void initBar() {
        bar = getSupportActionBar();
        // The custom layout replaces the standard bar content; the views found below are cached in
        // fields that the tab listener, onClick and onActivityResult use.
        bar.setCustomView(R.layout.layout_home_actionbar);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        cityTv = (TextView) bar.getCustomView().findViewById(R.id.actionbar_city_tv);
        cityTv.setOnClickListener(this);
        actionbarTitleTv = (TextView) bar.getCustomView().findViewById(R.id.actionbar_title_tv);
        actionbarTitleTv.setText("sdsd");
        actionbarTitleTv.setVisibility(View.VISIBLE);

        messageBtn = (ImageButton) bar.getCustomView().findViewById(R.id.message_btn);
        messageBtn.setOnClickListener(this);
    }

    /**
     * Lets other code replace the action bar title that onTabChanged otherwise sets.
     */
    public void setTvTitle(String text) {
        actionbarTitleTv.setText(text);
    }

    /**
     * Builds one tab indicator: tab_item inflated without a parent, label text set, and the
     * selector drawable placed above the label at its intrinsic size.
     */
    private View getTabView(int strId, int drawableId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tab_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_label);
        tv.setText(strId);

        tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);

        return view;
    }

    /**
     * 获取当前位置
     */
    private void startLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Network-based provider, updates at most every 5000 ms or 15 m of movement; GPS is
        // switched off right after.
        mLocationManagerProxy.requestLocationData("lbs", 5 * 1000, 15, locationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            // The listener is removed before the proxy is destroyed.
            mLocationManagerProxy.removeUpdates(locationListener);
            mLocationManagerProxy.destroy();
        }
    }

    /**
     * Only the AMapLocation callback does any work; the plain Location callbacks are left empty.
     */
    private class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means the fix succeeded; other fixes are ignored.
                if (amapLocation.getAMapException().getErrorCode() == 0) {
                    double currentLatitude = amapLocation.getLatitude();
                    double currentLongitude = amapLocation.getLongitude();

                    // Both first coordinates at 0 mean no reference yet: the first fix becomes the
                    // reference, is uploaded, and the address becomes province, city and district
                    // joined, e.g. "P", "C", "D" gives "PCD" (a null part formats as "null").
                    if (MyApplication.getInstance().firstLatitude == 0 &&
                            MyApplication.getInstance().firstLongtitude == 0) {
                        MyApplication.getInstance().firstLatitude = currentLatitude;
                        MyApplication.getInstance().firstLongtitude = currentLongitude;

                        postCurrentPosition(new LatLng(currentLatitude, currentLongitude));

                        String province = amapLocation.getProvince();
                        String city = amapLocation.getCity();
                        String district = amapLocation.getDistrict();

                        String address = String.format("%s%s%s", province, city, district);

                        MyApplication.getInstance().setAddress(address);
                    }

                    // Straight-line metres from the reference point to this fix; on the very first
                    // fix it is 0.
                    float distance = AMapUtils.calculateLineDistance(new LatLng(MyApplication.getInstance().firstLatitude,
                                                                                MyApplication.getInstance().firstLongtitude),
                                                                     new LatLng(currentLatitude, currentLongitude));

                    // Uploads when the fix is more than 500 m from the reference or the app
                    // reports no position posted, then moves the reference here; e.g. a fix 600 m
                    // from the reference uploads, and the next 500 m is measured from that fix.
                    if (distance > 500 | !MyApplication.getInstance().isPostPosition()) {
                        postCurrentPosition(new LatLng(currentLatitude, currentLongitude));
                        MyApplication.getInstance().firstLatitude = currentLatitude;
                        MyApplication.getInstance().firstLongtitude = currentLongitude;
                    }
                }
            }
        }

    }

    /**
     * Records the tab and sets the title from its string; messageBtn is hidden on every tab, and
     * any id other than home or faxian is treated as mine.
     */
    class MyOnTabChangeListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            selectedTab = tabId;
            if (tabId.equals(TAG_HOME)) {
                messageBtn.setVisibility(View.INVISIBLE);
                actionbarTitleTv.setText(R.string.tab_home);
            } else if (tabId.equals(TAG_FAXIAN)) {
                messageBtn.setVisibility(View.INVISIBLE);
                actionbarTitleTv.setText(R.string.tab_faxian);
            } else {
                messageBtn.setVisibility(View.INVISIBLE);
                actionbarTitleTv.setText(R.string.tab_mine);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.actionbar_city_tv:
                intent = new Intent(this, LocationCityActivity.class);
                // Request code 120 is shared with jumpToLocationActivity, so both results land in
                // the same branch of onActivityResult.
                startActivityForResult(intent, 120);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled pick keeps the current city.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 120:
                    // 定位城市返回
                    PreferenceUtil.putString("city", data.getStringExtra("city"));
                    cityTv.setText(data.getStringExtra("city"));
                    break;
                case 10:
                    // Request code 10 is not started here; the result is forwarded to the fragment
                    // registered under the "mine" tab tag.
                    FragmentManager manager = getSupportFragmentManager();
                    TabMineFragment homeFragment = (TabMineFragment) manager.findFragmentByTag("mine");
                    homeFragment.onActivityResult(requestCode, resultCode, data);

                    // With no user_key left after that result, the message button switches to its
                    // no-message background.
                    if (TextUtils.isEmpty(PreferenceUtil.getString("user_key", ""))) {
                        messageBtn.setBackgroundResource(R.drawable.no_message_back);
                    }

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // E.g. startTime 0 and a press at t=10000 shows the toast and sets startTime=10000; a
        // press at 11500 is 1500 ms later, not over 2000, so the app goes offline, posts run time
        // and finishes.
        if (System.currentTimeMillis() - startTime > 2000) {
            Util.toaster(R.string.onclic_exite);
            startTime = System.currentTimeMillis();
        } else {
            /**
             * 退出应用
             */
            MyApplication.getInstance().offline();
            MyApplication.getInstance().postAppRunTime();
            super.onBackPressed();

        }
    }

    /**
     * 上传经纬度
     * 
     * @param currentPosition
     */
    private void postCurrentPosition(LatLng currentPosition) {

        // The stored user_key serves as the id; when it is empty nothing is uploaded, but the
        // caller still moves its reference point.
        String userId = PreferenceUtil.getString("user_key", "");

        if (!TextUtils.isEmpty(userId)) {
            PostCurrentPositioinTask task = new PostCurrentPositioinTask(userId, currentPosition);
            task.execute();
        }
    }

    @Override
    protected void connectConflict() {
        super.connectConflict();
        // Only when the mine tab is showing is its fragment told about the conflict.
        if (selectedTab.equals(TAG_MINE)) {
            FragmentManager manager = getSupportFragmentManager();
            TabMineFragment homeFragment = (TabMineFragment) manager.findFragmentByTag("mine");
            homeFragment.LoginConnectConflic();
        }
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            String compName = name.getClassName();
            // The flag is set only after checking the connected component's class name; 2 is then
            // written to UdpBroadcastService's static type field.
            if (UdpBroadcastService.class.getName().equals(compName)) {
                hasUdpBind = true;
                UdpBroadcastService.type = 2;
            }
        }
    };

    private ServiceConnection connInter = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            String compName = name.getClassName();
            if (InternetService.class.getName().equals(compName)) {
                hasInternetBind = true;
            }
        }
    };

    /**
     * Uses request code 120 like the city label click, passing force as "bundle_force", so the
     * picked city is saved the same way.
     */
    public void jumpToLocationActivity(boolean force) {
        Intent intent = new Intent(this, LocationCityActivity.class);
        intent.putExtra("bundle_force", force);
        startActivityForResult(intent, 120);
    }

    /**
     * Persists the message, then refreshes the message button so it reflects the stored data.
     */
    private void saveInviteMsg(InviteMessage msg) {
        inviteMessgeDao.saveMessage(msg);
        refreshMessageBtn();
    }
}
