/*
 * Hosts a video player child fragment in R.id.video_layout above a two-page ViewPager of program
 * comments and program previews, and switches the playing program. The program comes in through
 * the fragment arguments, is played on every onStart, and is then pushed to the pager pages
 * through the page fields that the adapter fills. Switching a program either asks for confirmation
 * first when the device is off wifi, or picks a request task at once: an IPTV/ad task for iptv or
 * m_zmt programs, and a video task only when ApHelper reports the program SWITCHABLE. The
 * currentProgram field and the flags wifiDia and isjx are shared between playProgram,
 * wifiConnectFalse and the dialog callbacks they install on the single dialog dia. Buying runs
 * through jumpToBuy, which starts the pay activity with BUY_PROGRAM, and onActivityResult, which
 * makes the player re-query fee information.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramPayActivity;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.face.ISignalChangeListener;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.TVStatusHandler;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.task.RequestForIptvAdTask;
import cn.ellelia.yboxclient.task.RequestForVideoTask;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.TabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 主界面的GridFragment，其中包含video
 */
public class MainGridFragment extends Fragment {
    /**
     * Request code that routes the pay activity's result back into onActivityResult.
     */
    public static final int BUY_PROGRAM = 120;
    private static final String TAG = MainGridFragment.class.getSimpleName();

    /**
     * 更新EPG完成广播
     */
    public static final String ACTION_NET_EPG_VERSION_RESULT = "cn.ellelia.yboxclient.NET_EPG_VERSION_RESULT_CHANGE";

    private static final int NUM_PAGE = 2;

    private static final String[] TITLE = {"评论", "预告"};//节目评论和节目预告

    private ViewPager programViewPager;

    private CommentListFragment commentFragment;

    private ProgramAdvanceFragment programAdvanceFragment;

    /**
     * Stays null until setFreqList is called, so both getters can return null.
     */
    private ArrayList<FrequencyBean> freqList = null;

    private ProgramBean currentProgram;

    private ProgramBean oldProgram;

    private View view;

    private boolean isFull = false;

    private TabPageIndicator indicator;
    private Activity attatchedActivity;
    private Timer guideRefreshTimer;
    private List<ProgramBean> mProgramList;
    /**
     * A single handler created with the fragment and handed to every request task built in
     * playProgram.
     */
    private MyStatusHandler tvStatusHandler = new MyStatusHandler(this);
    private long startTvTime = 0;

    private ISignalChangeListener signalListener;
    private CustomDialogFragment dia;
    /**
     * wifiDia is set while an off-wifi warning is pending, so a second call does not stack another
     * dialog on dia. isjx is set once the user presses the positive button and is never cleared,
     * so later switches skip the warning entirely.
     */
    private boolean wifiDia = false;
    private boolean isjx = false;

    public void setStartTime(long time) {
        startTvTime = time;
    }

    /**
     * The cast requires programList to be an ArrayList (or null); any other List implementation
     * throws ClassCastException here.
     */
    public static MainGridFragment newsIntance(List<ProgramBean> programList, ProgramBean program) {
        MainGridFragment mainGridFragment = new MainGridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("program", program);
        bundle.putParcelableArrayList("mProgramList", (ArrayList) programList);
        mainGridFragment.setArguments(bundle);
        return mainGridFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attatchedActivity = activity;
        // signalListener stays null when the host does not implement ISignalChangeListener.
        if (activity instanceof ISignalChangeListener) {
            signalListener = (ISignalChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentProgram = bundle.getParcelable("program");
            // The program list is read from the host activity's intent extra "mProgramList", not
            // from the arguments bundle, and only when arguments exist.
            mProgramList = getActivity().getIntent().getParcelableArrayListExtra("mProgramList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.drawer_main, container, false);
        indicator = (TabPageIndicator) view.findViewById(R.id.program_indicator);
        programViewPager = (ViewPager) view.findViewById(R.id.program_viewpager);
        // With NUM_PAGE equal to 2, a limit of 1 keeps both the comment page and the preview page
        // alive while either one is shown.
        programViewPager.setOffscreenPageLimit(1);
        programViewPager.setAdapter(new ProgramPageAdapter(getChildFragmentManager()));

        indicator.setViewPager(programViewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The preview page is refreshed with the current program each time the user lands
                // on it, because currentProgram may have changed since the page was built.
                if (programAdvanceFragment != null && position == 1) {
                    programAdvanceFragment.setData(currentProgram);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // dia must be created here because onStart calls playProgram right after, and both
        // playProgram and wifiConnectFalse dereference dia without a null check.
        attachMediaFragment();
        dia = CustomDialogFragment.newInstance(getResources().getString(R.string.wifi_error_title),
                getResources().getString(R.string.wifi_error_msg),
                getResources().getString(R.string.wifi_error_ok),
                getResources().getString(R.string.wifi_error_canel), false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        //播放默认频道
        playProgram(currentProgram, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support library's private child FragmentManager so that a later
            // getChildFragmentManager call builds a new one instead of reusing the one bound to
            // the old host. If the field name is absent in the library in use, detaching throws
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // The player is removed before the view is torn down, so the next onCreateView can add a
        // fresh one into the same container.
        dettachMediaFragment();
        super.onDestroyView();
    }

    /**
     * 刷新子页面的节目信息
     */
    public void ref(ProgramBean cprogram) {
        // The argument is not used; the children receive this fragment's own currentProgram.
        setCommentProgram();
    }

    public void FulllSrcreenProgramRefresh() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_layout);
        // The cast relies on attachMediaFragment being the only code that puts a fragment into
        // video_layout.
        if (fragment != null && fragment.getUserVisibleHint() && fragment.isVisible())
            ((MediaPlayerFragment) fragment).refreshProgramStatus();
    }

    private void stopGuideAutoRefreshTimer() {
        // Null-safe; nothing happens when no timer was ever created.
        if (guideRefreshTimer != null) {
            guideRefreshTimer.cancel();
        }
    }


    /**
     * 在onCreateView()中调用
     */
    private void attachMediaFragment() {
        LogUtil.d(TAG, "MainGrid onAttach");
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // isFull is only ever false in this class, so the last argument is always true.
        MediaPlayerFragment fragment = MediaPlayerFragment.newInstance(true, null, null, null, !isFull);
        ft.add(R.id.video_layout, fragment);
        // Allowing state loss keeps the commit from throwing IllegalStateException when the host
        // state has already been saved; the addition is then lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 在onDestroyView()中调用
     */
    private void dettachMediaFragment() {
        LogUtil.d(TAG, "MainGrid onDettach");
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_layout);
        // Removal is skipped when no player was added or it is already gone.
        if (fragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    protected List<FrequencyBean> getFreqList() {
        return freqList;
    }

    protected void setFreqList(ArrayList<FrequencyBean> freqList) {
        this.freqList = freqList;
    }

    protected List<ProgramBean> getProgramList() {
        return mProgramList;
    }

    /**
     * Warns at most once when there is a network but not a confirmed one. It proceeds only if
     * HttpHelper reports a network, dia is not showing, the user has not confirmed before, and no
     * warning is pending. It then pauses the player and shows the dialog, and a positive answer
     * resumes playback. This callback never clears wifiDia, so it stays set after this prompt.
     */
    protected void wifiConnectFalse() {

        if (HttpHelper.checkNetwork(getActivity())) {
            if (!dia.isVisible()) {
                if (!isjx) {
                    if (!wifiDia) {//标志位 避免出现两次的情况
                        wifiDia = true;
                        if (!isjx) {
                            Fragment exist = getChildFragmentManager()
                                    .findFragmentById(R.id.video_layout);
                            if (exist != null && exist.isVisible()) {
                                if (exist instanceof MediaPlayerFragment) {
                                    LogUtil.i(TAG, "find the video");
                                    ((MediaPlayerFragment) exist).pausePlay();
                                }
                            }

                            // The service replaces whatever playProgram installed on the shared
                            // dia, so the most recent installer decides what the buttons do.
                            dia.setDialogService(new IDialogService() {

                                @Override
                                public void onClick(DialogFragment fragment, int actionId) {
                                    switch (actionId) {

                                        case R.id.dialog_click_positive:
                                            isjx = true;
                                            // 恢复播放
                                            Fragment exist = getChildFragmentManager()
                                                    .findFragmentById(R.id.video_layout);
                                            if (exist != null && exist.isVisible()) {
                                                if (exist instanceof MediaPlayerFragment) {
                                                    LogUtil.i(TAG, "find the video");
                                                    ((MediaPlayerFragment) exist).restartPlay();
                                                }
                                            }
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
                            // Shown on the activity's fragment manager, not the child manager, so
                            // it survives changes to this fragment's children.
                            dia.show(getActivity().getSupportFragmentManager(), CustomDialogFragment.TAG);
                        }
                    }
                }
            }
        }
    }


    /**
     * 切换节目：命令视频播放器播放, byUser=true表示由用户触发
     */
    protected void playProgram(ProgramBean program, boolean byUser) {
        // oldProgram gets the previous program, or the new one on the first call. For example,
        // with A playing, switching to B gives old A and current B; with nothing playing,
        // switching to B gives old B.
        if (currentProgram != null) {
            oldProgram = currentProgram;
        } else {
            oldProgram = program;
        }


        currentProgram = program;
        // A null program just clears currentProgram and plays nothing.
        if (program != null) {
            // Off wifi, nothing plays until the user confirms the dialog, once. The positive
            // button then runs the same switch logic as the wifi branch below; any other button
            // leaves the program unplayed.
            if (!MyApplication.getInstance().iswifi && !isjx) {
                // wifiDia is cleared when the warning is answered, so a later switch while off
                // wifi asks again.
                if (!wifiDia) {
                    wifiDia = true;//标志位，避免出现两次对话框。
                    dia.setDialogService(new IDialogService() {

                        @Override
                        public void onClick(DialogFragment fragment, int actionId) {
                            wifiDia = false;
                            switch (actionId) {
                                case R.id.dialog_click_positive:
                                    isjx = true;
                                    // The test reads currentProgram as it is when the button is
                                    // pressed, while the task is built from the program argument
                                    // captured at call time.
                                    if (currentProgram.getIptv() != 1 && currentProgram.getM_zmt() != 1) {
                                        ApHelper.StatusState state = ApHelper.getInstance().getSwitchState(currentProgram);
                                        switch (state) {
                                            case NULL:
                                                // Clearing currentProgram means later
                                                // setCommentProgram and postCurrentTv calls see no
                                                // program.
                                                currentProgram = null;
                                                if (byUser) {
                                                    Util.toaster("直播状态信息未可知", null);
                                                }
                                                break;
                                            case REACH_LIMIT:
                                                if (byUser) {
                                                    Util.toaster(R.string.reach_limit);
                                                }
                                                break;
                                            case SWITCH_DISABLE:
                                                if (byUser) {
                                                    Util.toaster(R.string.program_not_availabe);
                                                }
                                                break;
                                            case SWITCHABLE:
                                                break;
                                        }
                                        // Only SWITCHABLE starts a task; REACH_LIMIT and
                                        // SWITCH_DISABLE end with at most a toast. For example,
                                        // iptv 0, m_zmt 0 and REACH_LIMIT from an automatic call
                                        // show nothing and request nothing.
                                        if (state == ApHelper.StatusState.SWITCHABLE) {
                                            // Requires the host activity to be an
                                            // AppCompatActivity, or this cast throws
                                            // ClassCastException.
                                            RequestForVideoTask task = new RequestForVideoTask((AppCompatActivity) attatchedActivity,
                                                    getChildFragmentManager(), program, tvStatusHandler);
                                            // A user-triggered switch hands the task to a loading
                                            // dialog on the parent fragment manager; an automatic
                                            // one executes it directly with no UI.
                                            if (byUser) {

                                                TaskDialogFragment loadingFragment = TaskDialogFragment.newLoadingFragment(
                                                        Util.getString(R.string.video_url_requesting, ""), true);
                                                loadingFragment.setTask(task);
                                                loadingFragment.show(getFragmentManager(), TaskDialogFragment.TAG);
                                            } else {
                                                task.execute();
                                            }
                                        }
                                    } else {
                                        RequestForIptvAdTask task = new RequestForIptvAdTask((AppCompatActivity) attatchedActivity,
                                                getChildFragmentManager(), program, tvStatusHandler);
                                        if (byUser) {
                                            TaskDialogFragment loadingFragment = TaskDialogFragment.newLoadingFragment(
                                                    Util.getString(R.string.video_url_requesting, ""), true);
                                            loadingFragment.setTask(task);
                                            loadingFragment.show(getFragmentManager(), TaskDialogFragment.TAG);
                                        } else {
                                            task.execute();
                                        }

                                    }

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
                    // The dialog only appears on the first call; wifiDia blocks repeats until a
                    // button is pressed.
                    dia.show(getActivity().getSupportFragmentManager(), CustomDialogFragment.TAG);
                }
            } else {

                // On wifi, or after the user has confirmed once, the switch runs immediately with
                // the same rules as the dialog's positive branch: iptv or m_zmt programs take the
                // IPTV/ad task with no state check, and all others need SWITCHABLE.
                if (currentProgram.getIptv() != 1 && currentProgram.getM_zmt() != 1) {
                    ApHelper.StatusState state = ApHelper.getInstance().getSwitchState(currentProgram);
                    switch (state) {
                        case NULL:
                            // Clearing currentProgram here means the pages later receive null
                            // through setCommentProgram.
                            currentProgram = null;
                            if (byUser) {
                                Util.toaster("直播状态信息未可知", null);
                            }
                            break;
                        case REACH_LIMIT:
                            if (byUser) {
                                Util.toaster(R.string.reach_limit);
                            }
                            break;
                        case SWITCH_DISABLE:
                            if (byUser) {
                                Util.toaster(R.string.program_not_availabe);
                            }
                            break;
                        case SWITCHABLE:
                            break;
                    }
                    if (state == ApHelper.StatusState.SWITCHABLE) {
                        RequestForVideoTask task = new RequestForVideoTask((AppCompatActivity) attatchedActivity,
                                getChildFragmentManager(), program, tvStatusHandler);
                        if (byUser) {

                            TaskDialogFragment loadingFragment = TaskDialogFragment.newLoadingFragment(
                                    Util.getString(R.string.video_url_requesting, ""), true);
                            loadingFragment.setTask(task);
                            loadingFragment.show(getFragmentManager(), TaskDialogFragment.TAG);
                        } else {
                            task.execute();
                        }
                    }
                } else {
                    RequestForIptvAdTask task = new RequestForIptvAdTask((AppCompatActivity) attatchedActivity,
                            getChildFragmentManager(), program, tvStatusHandler);
                    if (byUser) {

                        TaskDialogFragment loadingFragment = TaskDialogFragment.newLoadingFragment(
                                Util.getString(R.string.video_url_requesting, ""), true);
                        loadingFragment.setTask(task);
                        loadingFragment.show(getFragmentManager(), TaskDialogFragment.TAG);
                    } else {
                        task.execute();
                    }

                }
            }


        }
    }

    protected void stopPlayProgram() {

    }

    /**
     * 设置当前节目给子节目
     */
    private void setCommentProgram() {
        // Both pages are created lazily by the adapter, so either field may still be null and is
        // skipped then.
        if (commentFragment != null) {
            commentFragment.setProgramBean(currentProgram);
        }

        if (programAdvanceFragment != null) {
            programAdvanceFragment.setData(currentProgram);
        }
    }

    /**
     * Each page built in getItem is also stored in a field so this fragment can push program
     * changes to it later.
     */
    private class ProgramPageAdapter extends FragmentPagerAdapter {

        public ProgramPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is 0 or 1, matching NUM_PAGE and the two titles.
            return TITLE[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
            // position, so a page reused after a restore is not written into these fields.
            if (position == 0) {
                commentFragment = CommentListFragment.newIntance(currentProgram);
                fragment = commentFragment;
            } else {
                programAdvanceFragment = ProgramAdvanceFragment.newsIntance(currentProgram);
                fragment = programAdvanceFragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGE;
        }
    }

    private void dealWithSignal() {

        // Requires the host to implement ISignalChangeListener; otherwise signalListener is null
        // and this throws NullPointerException.
        signalListener.signalChange();

    }


    private void postCurrentTv() {
        // Runs on a new thread so the server call stays off the main thread. commentFragment must
        // already exist, since createChannel is called on it without a check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentProgram != null) {
                    String programId = currentProgram.getProgramId();
                    String channel = commentFragment.createChannel();
                    // The user id falls back to the given default when no "user_key" preference is
                    // stored.
                    String userId = PreferenceUtil.getString("user_key", "");
                    LogUtil.i("look current program :", "programId:" + programId + "channel:" + channel + "userId:" + userId);
                    try {
                        ServerHelper.getInstance().postCurrentTv(userId, programId, channel);
                    } catch (YunmaoException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Declared static so the handler reaches the fragment only through the owner passed to
     * TVStatusHandler, not through an implicit outer reference.
     */
    private static class MyStatusHandler extends TVStatusHandler<MainGridFragment> {
        public MyStatusHandler(MainGridFragment owner) {
            super(owner);
        }
    }

    public ArrayList<FrequencyBean> getProgramFreq() {
        // Returns the same list as getFreqList, or null before setFreqList.
        return freqList;
    }

    /**
     * 接受返回的activity,刷新节目菜单关联显示
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only BUY_PROGRAM is handled, and resultCode is ignored, so fee information is re-queried
        // whether or not the purchase finished.
        switch (requestCode) {
            case BUY_PROGRAM:
                Fragment exist = getChildFragmentManager()
                        .findFragmentById(R.id.video_layout);


                // The re-query is skipped when the player has already been removed.
                if (exist != null) {
                    if (exist instanceof MediaPlayerFragment) {
                        ((MediaPlayerFragment) exist).QryProgramFeeInfo();
                    }
                }
                break;
            default:
                break;

        }
    }

    public void jumpToBuy(ProgramOrderBean programOrderBean) {
        // The single order is wrapped in a list under the key "list" before being handed to the
        // pay activity.
        ArrayList<ProgramOrderBean> list = new ArrayList<ProgramOrderBean>();
        list.add(programOrderBean);
        Intent mIntent = new Intent(getActivity(), ProgramPayActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelableArrayList("list", list);
        mIntent.putExtras(mBundle);
        // Started from the fragment rather than the activity, so the result with code 120 is
        // delivered to this fragment's onActivityResult.
        startActivityForResult(mIntent, BUY_PROGRAM);
    }
}
