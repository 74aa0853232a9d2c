/*
 * Runs the "mine" tab, which shows the user's profile header, balance and integral rows, a
 * push-notification toggle, cache size and clearing, and three drawer lists that open other
 * screens. Background work posts Messages to one MineHandler, and that handler updates the views
 * on the main thread. This work covers the cache size, cache clearing, a thread that polls the AP
 * connection, and the user-info, fee and box-type tasks. onStart starts the polling loop and
 * onStop ends it through the shared isLis flag. onResume reloads user data each time the tab comes
 * back. Most paths treat an empty "user_key" preference as logged out, but the integral and
 * balance rows check MyApplication.isLogin instead.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.AccountBalanceActivity;
import cn.ellelia.yboxclient.activity.CommentRecorderActivity;
import cn.ellelia.yboxclient.activity.IntegralDetailListActivity;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.activity.SettingActivity;
import cn.ellelia.yboxclient.activity.SettingMoreActivity;
import cn.ellelia.yboxclient.activity.SwmBindingActivity;
import cn.ellelia.yboxclient.activity.SwmHasBindingActivity;
import cn.ellelia.yboxclient.adapter.DrawerListAdapter;
import cn.ellelia.yboxclient.bean.DrawerBean;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.UserConfigDao;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.UpdateUtil;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.GetFriendInfoTask;
import cn.ellelia.yboxclient.task.QryFeeTask;
import cn.ellelia.yboxclient.utils.Cache;
import cn.ellelia.yboxclient.utils.Constant;
import cn.ellelia.yboxclient.utils.LoginDialogFragmentUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The layout is inflated with a null parent, so its root layout params are dropped; the
 * InflateParams lint warning is suppressed for that reason.
 */
@SuppressLint("InflateParams")
public class TabMineFragment extends Fragment implements OnClickListener {

    private RoundNetworkImageView mineIv;
    private TextView nameTv, mine_swm_binding_text,n_wdjf,moneycount;
    private LinearLayout mineSexInfoLL, mine_swm_binding, n_wdjf_li,n_wdye_li,myCommentLL,mineclear;
    private TextView loginHintTv,cachsize;
    private ImageView commentPushImg;
    private ImageView sexIv;
    private LinearLayout mineInfoLL;
    private ListView mineMoreListView, terminalLv, commonLv;
    private List<DrawerBean> drawers, terminalDrawers, commonDrawers;
    private DrawerListAdapter adapter, terminalAdapter, commonAdapter;
    private UserBean user;
    private String boxType;
    /**
     * One handler receives every background result: cache work, the polling thread and the tasks
     * that are given this handler. Each case reaches the fragment's fields through getOwner().
     */
    private Handler handler = new MineHandler(this);
    private Activity activity;
    /**
     * Request code that jumpToLogin passes to the hosting activity's startActivityForResult;
     * onActivityResult below acts only on this code.
     */
    public final static int REQUEST_LOGIN = 10;
    /**
     * The private what codes 96–99 share the handler with the task codes -2, 7, 9091, 99995 and
     * 99999, so they must not collide with them.
     */
    private static final int GET_CACH_SIZE = 99;
    private static final int CLEAR_CACH_FILE = 98;
    private static final int APP_CON_ZD = 96;
    private static final int APP_CON_ZD_FALSE = 97;
    /**
     * Three pooled threads used for cache-size reads and cache clearing.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Loop condition for the polling thread: onStart sets it true and onStop sets it false, and
     * the thread exits after its current 3-second sleep.
     */
    private boolean isLis = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tabmine, null);
        mineIv = (RoundNetworkImageView) view.findViewById(R.id.mine_image_iv);
        sexIv = (ImageView) view.findViewById(R.id.mine_sex_iv);
        nameTv = (TextView) view.findViewById(R.id.mine_name_tv);
        mine_swm_binding_text = ((TextView) view.findViewById(R.id.mine_swm_binding_text)); // 绑定Mac
        moneycount = ((TextView) view.findViewById(R.id.n_zhye));
        myCommentLL=(LinearLayout)  view.findViewById(R.id.mine_comment_ll);
        cachsize = ((TextView) view.findViewById(R.id.mine_comment_cachdata));
        n_wdjf_li = (LinearLayout) view.findViewById(R.id.n_wdjf_li);
        n_wdjf = ((TextView) view.findViewById(R.id.n_wdjf));
        n_wdye_li = (LinearLayout) view.findViewById(R.id.n_wdye_li);
        mineclear = (LinearLayout) view.findViewById(R.id.mine_comment_clear);
        mineclear.setOnClickListener(this);
        commentPushImg = (ImageView) view.findViewById(R.id.mine_comment_push_img);
        // The push icon follows the stored flag: "0" picks a_819_2 and "1" picks a_819_3; any
        // other value keeps the layout's default background.
        if(("0").equals(UserConfigDao.isPush(getActivity()))){
            commentPushImg.setBackgroundResource(R.drawable.a_819_2);
        }else if(("1").equals(UserConfigDao.isPush(getActivity()))){
            commentPushImg.setBackgroundResource(R.drawable.a_819_3);
        }
        n_wdjf_li.setOnClickListener(this);
        n_wdye_li.setOnClickListener(this);
        commentPushImg.setOnClickListener(this);
        myCommentLL.setOnClickListener(this);
        mineSexInfoLL = (LinearLayout) view.findViewById(R.id.mine_sexinfo_ll);
        loginHintTv = (TextView) view.findViewById(R.id.mine_please_login);
        mineInfoLL = (LinearLayout) view.findViewById(R.id.mine_info_ll);
        mineInfoLL.setOnClickListener(this);
        mine_swm_binding = (LinearLayout) view.findViewById(R.id.mine_swm_binding);
        mine_swm_binding.setOnClickListener(this);
        mineMoreListView = (ListView) view.findViewById(R.id.mine_lv);
        mineMoreListView.setOnItemClickListener(new MyOnItemOnclickListener());
        // 检测apk版本
        new UpdateUtil((AppCompatActivity)getActivity()).startAppUpdateCheck(false, false);
        // The terminal and common lists read terminalDrawers and commonDrawers, so init() must
        // fill those lists before the adapters are built.
        terminalLv = (ListView) view.findViewById(R.id.terminal_setting_lv);
        commonLv = (ListView) view.findViewById(R.id.common_lv);
        // Without this call the two adapters below would be constructed with null lists.
        init();
        terminalAdapter = new DrawerListAdapter(terminalDrawers, getActivity(), 2);
        terminalLv.setAdapter(terminalAdapter);
        commonAdapter = new DrawerListAdapter(commonDrawers, getActivity(), 2);
        commonLv.setAdapter(commonAdapter);
        addListener();
        // Builds the single-entry list behind mineMoreListView.
        initData();
        getCachSize();
        // Hides the terminal list at start when not connected; after that the polling handler
        // shows or hides it.
        if(!MyApplication.getInstance().isApConnected()){
            terminalLv.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Computes the cache size off the main thread and sends it to the handler as a Bundle string
     * under "cachsize", which the GET_CACH_SIZE case reads back.
     */
    private void getCachSize() {
        executorService.submit(new Runnable() {
            public void run() {
                String cachsize = new Cache(getActivity()).getSize();
                Bundle bu = new Bundle();
                bu.putString("cachsize", cachsize);
                Message msg = new Message();
                msg.what = GET_CACH_SIZE;
                msg.setData(bu);
                msg.setTarget(handler);
                handler.sendMessage(msg);
            }
        });
    }

    

    

    /**
     * The flag is set before the thread starts so its first loop check passes.
     */
    @Override
    public void onStart() {
        super.onStart();
        isLis = true;
        lisenerApCon();
    }

    /**
     * Polls every 3000 ms and sends APP_CON_ZD or APP_CON_ZD_FALSE on every pass, not only on
     * changes; the handler cases check current state so the repeated messages stay cheap.
     */
    private void lisenerApCon() {
        new Thread(){
            public void run(){
                while (isLis) {
                    if (MyApplication.getInstance().isApConnected()) {
                        handler.sendEmptyMessage(APP_CON_ZD);
                    }else{
                        handler.sendEmptyMessage(APP_CON_ZD_FALSE);
                    }
                    SystemClock.sleep(3000);
                }
            };
        }.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 停止监听AP
        isLis = false;
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Runs on every resume, so returning from login or another screen refreshes the header, fee
     * and box type.
     */
    @Override
    public void onResume() {
        super.onResume();
        initUserData();
        
    }

   

    @Override
    public void onPause() {
        super.onPause();
    }

    // 初始化用户信息和阅读专区
    private void initUserData() {
        // An empty key means logged out: the default avatar is shown and balance and integral read
        // "--".
        String user_key = PreferenceUtil.getString("user_key", "");
        if (!TextUtils.isEmpty(user_key)) {
            getUserInfo(user_key);
            qryFee();
        } else {
            mineIv.setLocalImageBitmap(BitmapFactory.decodeResource(
                    getActivity().getResources(), R.drawable.userinfo_default_image));
            moneycount.setText("--");
            n_wdjf.setText("--");
        }
        // The box-type query runs only while connected; its result sets the binding row's tag and
        // label.
        if (MyApplication.getInstance().isApConnected()) {
            // 获取一下box类型
            qryBoxType(MyApplication.getInstance().terminalSn,MyApplication.getInstance().terminalMac,Util.getBoxType(MyApplication.getInstance().boxType));
        }
    }

    private void initData() {
        createDrawer();
    }

    /**
     * The entry stores SettingActivity's class name in the fragment field; MyOnItemOnclickListener
     * loads that name with Class.forName to start it.
     */
    private void createDrawer() {
        drawers = new ArrayList<DrawerBean>();
        // 设置
        DrawerBean drawer3 = new DrawerBean("设置", R.drawable.drawer_set_unfocus, true,
                SettingActivity.class.getName(), false);
        drawers.add(drawer3);
        adapter = new DrawerListAdapter(drawers, getActivity(), 1);
        mineMoreListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Read once per click; only the comment-row case uses it.
        String user_key = PreferenceUtil.getString("user_key", "");
        switch (v.getId()) {
            case R.id.mine_info_ll:
                jumpToLogin();
                break;
            case R.id.n_wdjf_li:
                // The integral and balance rows check isLogin, while the comment row checks
                // user_key.
                if(!MyApplication.getInstance().isLogin()){
                    LoginDialogFragmentUtil.goToLogin(getActivity(),"您还未登录,请登录后重试!");
                }else{
                    Intent intent3 = new Intent(getActivity(),IntegralDetailListActivity.class);
                    startActivity(intent3);
                }
                break;
            case R.id.n_wdye_li:
                if(!MyApplication.getInstance().isLogin()){
                    LoginDialogFragmentUtil.goToLogin(getActivity(),"您还未登录,请登录后重试!");
                }else{
                    Intent intent4 = new Intent(getActivity(),AccountBalanceActivity.class);
                    startActivity(intent4);
                }
                break;
            case R.id.mine_comment_ll: 
                if(TextUtils.isEmpty(user_key)){
                    jumpToLogin();
                }else{
                    Intent intent = new Intent(getActivity(),CommentRecorderActivity.class);
                    intent.putExtra("user_key", user_key);
                    startActivity(intent);
                }
                break;
            case R.id.mine_swm_binding:
                // The tag drives the action: "-1" does nothing, "0" opens SwmBindingActivity and
                // "1" opens SwmHasBindingActivity. BoxTypeTask stores an Integer such as 0, whose
                // toString() gives "0" and so matches.
                if ("-1".equals(mine_swm_binding.getTag().toString())) {
                    // 默认标签
                } else if ("0".equals(mine_swm_binding.getTag().toString())) {
                    Intent intent = new Intent(getActivity(), SwmBindingActivity.class);
                    startActivity(intent);
                } else if ("1".equals(mine_swm_binding.getTag().toString())) {
                    Intent intent = new Intent(getActivity(), SwmHasBindingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.mine_comment_clear:
                //清除当前apk使用的缓存文件
                CustomDialogFragment dia = CustomDialogFragment.newInstance(
                        getResources().getString(R.string.clear_title),
                        getResources().getString(R.string.clear_msg),
                        getResources().getString(R.string.clear_ok),
                        getResources().getString(R.string.clear_canel), false);
                // Only the positive button acts. Clearing runs on the executor, then
                // CLEAR_CACH_FILE tells the handler to update the label.
                dia.setDialogService(new IDialogService() {
                    @Override
                    public void onClick(DialogFragment fragment, int actionId) {
                        switch (actionId) {
                            case R.id.dialog_click_positive:
                                // 删除操作
                                executorService.submit(new Runnable() {
                                    public void run() {
                                        new Cache(getActivity()).clear();
                                        handler.sendEmptyMessage(CLEAR_CACH_FILE);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public View getDialogView() {
                        return null;
                    }
                });
                dia.show(getActivity().getSupportFragmentManager(), CustomDialogFragment.TAG);
                break;
            case R.id.mine_comment_push_img:
                //是否接受消息推送
                if(("0").equals(UserConfigDao.isPush(getActivity()))){
                    commentPushImg.setBackgroundResource(R.drawable.a_819_3);
                    UserConfigDao.updatePush(getActivity(), "1");
                    PushAgent mPushAgent = PushAgent.getInstance(getActivity());
                    mPushAgent.enable();
                }else if(("1").equals(UserConfigDao.isPush(getActivity()))){
                    commentPushImg.setBackgroundResource(R.drawable.a_819_2);
                    UserConfigDao.updatePush(getActivity(), "0");
                    PushAgent mPushAgent = PushAgent.getInstance(getActivity());
                    mPushAgent.disable();
                }
                
                break;
        }
    }

    /**
     * Sets the label to "0.0M" directly instead of measuring the cache again.
     */
    private void clearDataOk() {
        Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
        cachsize.setText("0.0M");
    }

    /**
     * Falls back to values cached in preferences, using nickName, usermoneycount and
     * userintegralcount; a missing key shows as an empty string.
     */
    private void getUserError() {
        nameTv.setText(PreferenceUtil.getString("nickName", ""));
        mineIv.setLocalImageBitmap(BitmapFactory.decodeResource(
                getActivity().getResources(), R.drawable.userinfo_default_image));
        moneycount.setText(PreferenceUtil.getString("usermoneycount", ""));
        n_wdjf.setText(PreferenceUtil.getString("userintegralcount", ""));
    }

    /**
     * With a user, loads the avatar and fills the name and sex icon; with null, switches the
     * header to the login hint.
     */
    private void refresView() {
        if (user != null) {
            String avatar = user.getAvatar();
            PreferenceUtil.putString("userAvatar", avatar);
            mineIv.setDefaultImageResId(R.drawable.userinfo_default_image);
            if (Util.isEmpty(avatar)) {
                mineIv.setLocalImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.userinfo_default_image));
            } else {
                if (avatar.startsWith("http://")) {
                    mineIv.setImageUrl(avatar, MyApplication.getInstance().getImageLoader());
                } else {
                    mineIv.setLocalImageBitmap(Util.toRoundCorner(Helper.getInstance()
                            .getDrawableIdFromImageName(avatar)));
                }

            }
            String name = user.getNickName();
            nameTv.setText(name);
            // "male" selects the male icon; every other sex value selects the female icon.
            sexIv.setBackgroundResource((user.getSex()).equals("male") ? R.drawable.male
                                                                       : R.drawable.female);
        } else {
            loginHintTv.setVisibility(View.VISIBLE);
            mineSexInfoLL.setVisibility(View.INVISIBLE);
            nameTv.setVisibility(View.INVISIBLE);
            mineIv.setLocalImageBitmap(BitmapFactory.decodeResource(
                    getActivity().getResources(), R.drawable.userinfo_default_image));
        }
    }

    /**
     * Handles only RESULT_OK with REQUEST_LOGIN: a stored key triggers a fresh user fetch, and an
     * empty key clears the user and shows the logged-out header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    String user_key = PreferenceUtil.getString("user_key", "");
                    if (!TextUtils.isEmpty(user_key)) {
                        getUserInfo(user_key);
                    } else {
                        user = null;
                        refresView();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Activity回传，用来处理登录事件
     * 
     * @param user_key
     */
    public void onFragmentResult(String user_key) {
        // Same branching as the REQUEST_LOGIN case in onActivityResult, for callers that pass the
        // key directly instead of a result code.
        if (!TextUtils.isEmpty(user_key)) {
            getUserInfo(user_key);
        } else {
            user = null;
            refresView();
        }
    }

    /**
     * The header switches to the logged-in layout at once, before the task replies; the handler
     * fills in or reverts the header when the result arrives.
     */
    private void getUserInfo(String user_key) {
        new GetFriendInfoTask(user_key, user_key, handler, getActivity())
                .execute();
        loginHintTv.setVisibility(View.INVISIBLE);
        mineSexInfoLL.setVisibility(View.VISIBLE);
        nameTv.setVisibility(View.VISIBLE);
    }

    /**
     * Starts BoxTypeTask; its onPostExecute updates the binding row on the main thread.
     */
    private void qryBoxType(String terminalSn,String terminalMac,String boxType) {
        BoxTypeTask task = new BoxTypeTask(terminalSn,terminalMac,boxType);
        task.execute();
    }

    // 服务器获取阅读专区的钱数和积分
    private void qryFee() {
        // Fetches the fee; the handler's 9091 case reads "balance" and "integral" from a Bundle
        // and displays them.
        QryFeeTask task = new QryFeeTask(handler, (AppCompatActivity) getActivity());
        task.execute();
    }

    // 跳转到登录页面
    private void jumpToLogin() {
        // Passes the current user, possibly null, under "user". The activity starts the login
        // screen, so the result reaches the activity first.
        Intent intent = new Intent(getActivity(), LoginOrEditActivity.class);
        intent.putExtra("user", user);
        getActivity().startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Shows the logged-out header using GONE rather than INVISIBLE. It leaves the user field and
     * the stored key untouched.
     */
    public void LoginConnectConflic() {
        loginHintTv.setVisibility(View.VISIBLE);
        mineSexInfoLL.setVisibility(View.GONE);
        nameTv.setVisibility(View.GONE);
        mineIv.setLocalImageBitmap(BitmapFactory.decodeResource(
                getActivity().getResources(), R.drawable.userinfo_default_image));
    }

    @SuppressLint("ClickableViewAccessibility") 
    private void addListener() {
        // Connectivity is checked again at click time because the list's visibility can lag by up
        // to one 3-second poll.
        terminalLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrawerBean drawer = terminalAdapter.getItem(position);
                
                if (!MyApplication.getInstance().isApConnected()) {
                    Toast.makeText(activity, getResources().getString(R.string.mh_no_connect),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(drawer.getFragment())) {
                        showFragment(drawer);
                        // Keeps selection exclusive across the two lists: selecting here clears
                        // the common list by setting -1.
                        terminalAdapter.setSelectedPosition(position);
                        commonAdapter.setSelectedPosition(-1);
                    }
                }
            }
        });

        commonLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "版本更新" entry from init(), which has a null fragment. It runs a
                // manual update check instead, so it must stay first in commonDrawers.
                if (position == 0) {
                    /*
                     * 检查最新版本
                     */
                    new UpdateUtil((AppCompatActivity) getActivity()).startAppUpdateCheck(true, false);
                } else {
                    DrawerBean drawer = commonAdapter.getItem(position);
                    if (!TextUtils.isEmpty(drawer.getFragment())) {
                        showFragment(drawer);
                        commonAdapter.setSelectedPosition(position);
                        terminalAdapter.setSelectedPosition(-1);
                    }
                }
            }
        });
        // Returning true consumes every touch event on the avatar; only ACTION_UP opens the login
        // screen.
        mineIv.setOnTouchListener(new OnTouchListener() {
            @Override 
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    jumpToLogin();
                }
                return true;
            }
        });
    }

    /**
     * Order matters: commonLv's click handler treats position 0 as the update entry.
     */
    private void init() {
        terminalDrawers = new ArrayList<DrawerBean>();
        terminalDrawers.add(new DrawerBean("电视设置", R.drawable.new_dssz, true,
                TvSettingFragment.class.getName(), false));
        terminalDrawers.add(new DrawerBean("魔盒设置", R.drawable.new_mhsz, true,
                NetSettingFragment.class.getName(), false));
        commonDrawers = new ArrayList<DrawerBean>();
        commonDrawers.add(new DrawerBean("版本更新", R.drawable.new_bbgx, true, null, true));
        commonDrawers.add(new DrawerBean("问题反馈", R.drawable.new_wtfk, true,
                FeedBackFragment.class.getName(), false));
        commonDrawers.add(new DrawerBean("关于我们", R.drawable.new_gywm, true,
                AboutUsFragment.class.getName(), false));
    }

    /**
     * Opens SettingMoreActivity with the entry's name as "title" and the fragment class name as
     * "fragmentname". Request code 0 is ignored by onActivityResult.
     */
    private void showFragment(DrawerBean bean) {

        Intent intent = new Intent(getActivity(), SettingMoreActivity.class);
        intent.putExtra("title", bean.getName());
        intent.putExtra("fragmentname", bean.getFragment());
        startActivityForResult(intent, 0);
    }

    // 获取box类型的线程
    class BoxTypeTask extends AsyncTask<Void, Void, Integer> {
        private String terminalSn;
        private String terminalMac;
        private String boxType;

        public BoxTypeTask(String terminalSn,String terminalMac,String boxType) {
            this.terminalSn = terminalSn;
            this.terminalMac = terminalMac;
            this.boxType = boxType;
        }

        /**
         * Returns -1 when qryBoxType completes without throwing; otherwise returns the
         * YunmaoException's error code.
         */
        protected Integer doInBackground(Void... voids) {
            int resultCode = -1;
            try {
                ServerHelper.getInstance().qryBoxType((AppCompatActivity) getActivity(),terminalSn,terminalMac,boxType);
            } catch (YunmaoException e) {
                return e.getErrorCode();
            }
            return resultCode;
        }

        /**
         * Codes 31006 and -2 set tag 0 with the new_mac_unbing text; 31007 and 31008 set tag 1
         * with new_mac_hasbing. Any other code, including -1, leaves the tag and text as they
         * were.
         */
        protected void onPostExecute(Integer result) {
            if (result == 31006 || result == -2) {
                // 重新绑定mac地址按钮可见
                mine_swm_binding.setTag(0);
                mine_swm_binding_text.setText(getResources().getString(R.string.new_mac_unbing));
            } else if (result == 31008 || result == 31007) {
                //显示Mac绑定的界面
                mine_swm_binding.setTag(1);
                mine_swm_binding_text.setText(getResources().getString(R.string.new_mac_hasbing));
            }
        }

    }
    
    /**
     * Handles clicks on mineMoreListView, whose only entry is the settings item built in
     * createDrawer.
     */
    class MyOnItemOnclickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A logged-out click at position 0 opens login instead. For example, when logged in,
            // the "设置" entry's class name goes to Class.forName and SettingActivity starts with
            // ACTIONBAR_TITLE "设置".
            if(position == 0 && !MyApplication.getInstance().isLogin()){
                jumpToLogin();
            }else{
                DrawerBean bean = adapter.getItem(position);
                String clsName = bean.getFragment();
                try {
                    @SuppressWarnings("unchecked")
                    Class<Activity> cls = (Class<Activity>) Class.forName(clsName);
                    Intent intent = new Intent(getActivity(), cls);
                    intent.putExtra(Constant.ACTIONBAR_TITLE, bean.getName());
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static nested handler that reaches the fragment only through getOwner().
     */
    static class MineHandler extends WeakHandler<TabMineFragment> {

        public MineHandler(TabMineFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj carries a UserBean; its userId is overwritten with the stored key before
                // the header refreshes.
                case -2:
                    getOwner().user = (UserBean) msg.obj;
                    getOwner().user.setUserId(PreferenceUtil.getString("user_key", ""));
                    getOwner().refresView();
                    break;
                // Clears the user and the stored key and shows the logged-out header. With no
                // break it falls into case 7, so getUserError also refills the name, balance and
                // integral from cached preferences.
                case 99999:
                case 99995:
                    getOwner().user = null;
                    PreferenceUtil.putString("user_key", "");
                    getOwner().refresView();
                    // 继续显示本地缓存的用户信息
                case 7:
                    getOwner().getUserError();
                    break;
                // Reapplies the binding row only when the box type differs from the last pass, so
                // the 3-second polls don't reset it every time. "family" shows the row; "public"
                // and every other type hide it.
                case APP_CON_ZD://apk跟xbox连接成功
                    if(getOwner().terminalLv.getVisibility() == View.GONE){
                        getOwner().terminalLv.setVisibility(View.VISIBLE);
                    }
                    //获取到box类型
                    if(!Util.getBoxType(MyApplication.getInstance().boxType).equals(getOwner().boxType)){
                        getOwner().boxType = Util.getBoxType(MyApplication.getInstance().boxType);
                        if ("family".equals(Util.getBoxType(MyApplication.getInstance().boxType))) {
                            getOwner().mine_swm_binding.setVisibility(View.VISIBLE);
                        } else if("public".equals(Util.getBoxType(MyApplication.getInstance().boxType))){
                            getOwner().mine_swm_binding.setVisibility(View.GONE);
                        }else{
                            //其他XBOX类型不显示
                            getOwner().mine_swm_binding.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Clearing boxType lets the next connected pass see any non-empty type as new and
                // set the binding row again. For example, "family", then a disconnect sets "",
                // then a reconnect shows the row again.
                case APP_CON_ZD_FALSE://apk跟xbox未连接
                    if(getOwner().terminalLv.getVisibility() == View.VISIBLE){
                        getOwner().terminalLv.setVisibility(View.GONE);
                    }
                    if(getOwner().mine_swm_binding.getVisibility() == View.VISIBLE){
                        getOwner().mine_swm_binding.setVisibility(View.GONE);
                    }
                    getOwner().boxType = "";
                    break;
                case GET_CACH_SIZE:
                    getOwner().cachsize.setText(msg.getData().getString("cachsize"));
                    break;
                case CLEAR_CACH_FILE:
                    getOwner().clearDataOk();
                    break;
                // The double is concatenated after "￥", so 12.5 shows "￥12.5" and 10 shows
                // "￥10.0"; the integral is shown as a plain decimal.
                case 9091:
                    double balance = msg.getData().getDouble("balance");
                    getOwner().moneycount.setText("￥"+balance);
                    int integral = msg.getData().getInt("integral");
                    getOwner().n_wdjf.setText(""+integral);
                    break;
                default:
                    break;
            }
        }
    }

}
