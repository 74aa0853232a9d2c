/*
 * Plays a program's stream through a shared LibVLC instance inside a nested fragment, and drives
 * the player overlay, small and full-screen switching, swipe volume and brightness, signal hints
 * and a full-screen text banner. Playback goes through startPlayUrl, which runs when the surface
 * is created, on resume, when setLivePlayParams supplies a new program, on replay and after a
 * hardware-acceleration error. It seeks to a position stored per program, and postTvInfo saves
 * that position again when LibVLC reports a stop. Player events reach VideoPlayerEventHandler
 * through the EventHandler singleton, registered in onCreate and removed in onDestroy, and all
 * timed UI work (overlay fade, progress refresh, action bar and signal hiding, surface resize)
 * runs as LayoutHandler messages. The isFragmentStopped flag is set in onPause and cleared in
 * onResume, and it gates starting playback and changing the layout; onAttach must run before
 * onCreate, because onCreate uses the activity that onAttach stores.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.SelfmediaActivity;
import cn.ellelia.yboxclient.activity.WifiSearchActivity;
import cn.ellelia.yboxclient.bean.AdsBean;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.StatusBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.LoaclProgramDao;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IFragmentBackPress;
import cn.ellelia.yboxclient.face.IMediaPlayerListener;
import cn.ellelia.yboxclient.face.IShowDismissCompleteListener;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.PlayerProgramsView;
import cn.ellelia.yboxclient.views.PlayerShareView;
import cn.ellelia.yboxclient.views.TerminalInfoView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.util.VLCInstance;

/**
 * Serves as LibVLC's surface layout callback (IVideoPlayer), as the back-press hook its host
 * calls, and as the click and touch listener for its own overlay views.
 */
public class SelfmediaPlayerFragment extends Fragment implements View.OnTouchListener,
        IVideoPlayer, IFragmentBackPress, IMediaPlayerListener, View.OnClickListener {
    /**
     * Local broadcast action that makes the fragment re-check the current Wi-Fi SSID; it is
     * registered in onStart and unregistered in onStop.
     */
    public static final String ACTION_SWM_CONNECT_CHANGE = "cn.ellelia.yboxclient.SWM_CONNECT_CHANGE";

    private final String TAG = MediaPlayerFragment.class.getName();

    private SurfaceHolder mSurfaceHolder;

    private Activity attatchActivity;

    private LibVLC mLibVLC;

    private FrameLayout mSurfaceFrame;

    private Surface surface = null;
    private Surface mSubtitleSurface = null;

    /**
     * mAudioMax is the top STREAM_MUSIC level; doVolumeTouch scales a swipe over the shorter
     * screen side to this many steps.
     */
    private AudioManager mAudioManager;
    private int mAudioMax;

    /**
     * Selects how changeSurfaceSize fits the video. SURFACE_FILL has no case in that switch, so
     * the computed size stays equal to the screen size.
     */
    private int mCurrentSize = SURFACE_BEST_FIT;
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;

    /**
     * Last video geometry reported by setSurfaceLayout. It is kept so that onConfigurationChanged
     * can resize again after rotation without a new LibVLC callback.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;

    private GestureDetector mGestureDetector;

    /**
     * While locked, showOverlay shows only the lock icon, the orientation listener is disabled,
     * and the small/full toggle shows a toast and returns.
     */
    private boolean isLocked = false;

    /**
     * Every delayed UI action is a message on this handler, keyed by the LayoutHandler codes.
     * Removing a code cancels that pending action, which is how the fade timers restart.
     */
    private LayoutHandler layoutHandler = new LayoutHandler(this);

    private TextView tvBuffer;

    /**
     * When isLive is true, onCreate sets isBottomViewEnabled to false, so the seek bar row is
     * never shown or hidden by the overlay methods.
     */
    protected boolean isLive;

    /**
     * Overlay and action bar auto-hide delay in milliseconds.
     */
    private static final int OVERLAY_TIMEOUT = 4000;

    /**
     * Durations for showOverlay and showSingal; SHOW_NO_DISAPPER (0) means no hide message is
     * scheduled.
     */
    public static final int SHOW_DEFAULT = 2000;
    public static final int SHOW_NO_DISAPPER = 0;

    /**
     * Receives LibVLC events once onCreate adds it to EventHandler.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    /**
     * True while the player is embedded at reduced height. A touch then toggles the action bar
     * instead of the overlay, and no gestures are handled.
     */
    protected boolean showSmall = false;

    private FrameLayout containerView;
    private SurfaceView mSurface;
    /**
     * Overlay visibility flag. hideOverlay acts only while it is true, and showOverlay changes
     * view visibility only while it is false.
     */
    private boolean mShowing;

    private View topView;
    private TextView statusView;
    private View bottomView;
    private TextView titleView;
    private ImageButton programGuideBtn;
    private ImageButton playPauseButton;
    private SeekBar progressView;
    private TextView currentTimeView, endTimeView;
    private LinearLayout videoFunctionLL;
    private ImageView lockView;
    private ImageButton getSignalBtn;
    private TextView countdown;
    private TextView guideTv;
    private TextView titleText;
    private TerminalInfoView termianlInfoView;

    private PlayerProgramsView programView;
    private PlayerShareView shareView;
    private View loadingView;
    private View urlInvalidView;

    /**
     * isBottomViewEnabled gates the bottom control row. avoidVLCPauseOrStop is a one-shot flag:
     * onPause skips stopping LibVLC once and then clears it.
     */
    private boolean isBottomViewEnabled = true;
    private boolean avoidVLCPauseOrStop = false;

    // 横竖屏状态
    private boolean mIsLand = false;
    /**
     * Orientation bookkeeping. mIsLand is the current mode. mClick marks a manual toggle that the
     * sensor has not yet caught up with. mClickLand and mClickPort record that the sensor has
     * confirmed a manual landscape or portrait choice.
     */
    private boolean mClick = false;
    private boolean mClickLand = false;
    private boolean mClickPort = false;

    private OrientationEventListener mOrientationEventListener;
    /**
     * onResume restarts playback only when this is true. Otherwise surfaceCreated starts it once
     * the surface exists.
     */
    private boolean isSurfaceCreated = false;

    private float mTouchX;

    private RelativeLayout bar;
    private ImageView showGroupIv;
    private ImageView backIv;
    private TextView nearyByTv;

    /**
     * Whether the small-mode action bar and bottom row are visible; refreshSignalPosition reads it
     * to place the signal text.
     */
    private boolean actionbarIsShow = true;

    /**
     * currUrl is the URL last handed to playMRL. mPlayUrl is the requested URL, which can differ:
     * for program model 1, the program's own video URL is played instead.
     */
    protected String currUrl;
    protected String mPlayUrl;
    private ImageView chongbo;
    private ImageView signalIv;
    private TextView singalTv;
    private View swmReminderView;
    /**
     * Set in onCreateView only when the parent is a SelfmediaFragment, and cleared in
     * onDestroyView; the program list and program switching go through it.
     */
    private SelfmediaFragment parentFragment;
    private SwmConnectChangeBroadcastReceiver swmConnChangeReceiver;
    private ProgramOrderBean programOrderBean;
    protected String title;
    protected ProgramBean mProgramBean;

    /**
     * Gates startPlayUrl, setShowAsSmall and setLivePlayParams, so that no playback or layout
     * change happens between onPause and onResume.
     */
    private boolean isFragmentStopped;

    /**
     * phoneWidth is the shorter display side, used as the video height in full screen, where
     * landscape makes that side the height. startTvTime is set on the first startPlayUrl only and
     * is the start time postTvInfo reports.
     */
    private int phoneWidth;
    private long startTvTime = 0;

    /**
     * Builds a channel key "type@frequency@name@city". A missing frequency becomes "30" and an
     * empty city becomes "*". For example, an IPTV program named News with no frequency and no
     * saved city gives "IPTV@30@News@*". Non-IPTV, non-DVBC programs use the application's
     * terminal mode as the type.
     */
    public String createChannel() {
        String fre = "";
        String channelId = "";
        if (mProgramBean.getFreqValue() == null) {
            fre = "30";
        } else {
            fre = mProgramBean.getFreqValue();
        }
        String cityCode = PreferenceUtil.getString("cityCode", "");
        if (mProgramBean != null && mProgramBean.getIptv() == 1) {
            channelId = String.format("%s@%s@%s@%s", "IPTV", fre,
                    mProgramBean.getName(),
                    TextUtils.isEmpty(cityCode) ? "*" : cityCode);
        } else if (mProgramBean != null && mProgramBean.getDvbc() == 1) {
            channelId = String.format("%s@%s@%s@%s", "DVBC", fre,
                    mProgramBean.getName(),
                    TextUtils.isEmpty(cityCode) ? "*" : cityCode);
        } else {
            channelId = String.format("%s@%s@%s@%s",
                    MyApplication.getInstance().terminalMode, fre, mProgramBean.getName(),
                    TextUtils.isEmpty(cityCode) ? "*" : cityCode);
        }
        return channelId;
    }

    /**
     * Packs the arguments that onCreate reads back. An empty title is not stored, so onCreate
     * reads null and onCreateView leaves the title view as inflated.
     */
    public static SelfmediaPlayerFragment newInstance(boolean isLive, String url, String title, ProgramBean program, boolean small) {
        SelfmediaPlayerFragment fragment = new SelfmediaPlayerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putParcelable("program", program);
        args.putBoolean("isLive", isLive);
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title);
        }
        args.putBoolean("showsmall", small);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the overlay between the embedded and full-screen layouts and records the mode
     * globally. Full mode hides the small action bar; small mode hides the top overlay and fades
     * the action bar in. showOverlay then restarts the progress loop and the fade timer.
     */
    public void setShowAsSmall(boolean small) {
        if (!isFragmentStopped) {
            MyApplication.getInstance().setPlayerFullscreen(!small);
            this.showSmall = small;
            int toolbarVisible = (showSmall ? View.INVISIBLE : View.VISIBLE);

            // Drops a pending fade so it cannot hide the toolbar that is shown again below;
            // showOverlay schedules a new one.
            layoutHandler.removeMessages(LayoutHandler.FADE_OUT);
            getView().findViewById(R.id.player_overlay_tool).setVisibility(toolbarVisible);
            videoFunctionLL.setVisibility(toolbarVisible);
            topView.setVisibility(toolbarVisible);
            // The banner's tag must already hold an integer, as setLivePlayParams sets it, because
            // it is parsed here. A tag of 0 means the banner has not yet been shown for this
            // program; showing it sets 1 and schedules a hide after 5 seconds.
            if (0 == Integer.parseInt(player_overlay_buttom_new.getTag().toString())) {
                player_overlay_buttom_new.setVisibility(View.VISIBLE);
                player_overlay_buttom_new.setTag(1);
                layoutHandler.sendEmptyMessageDelayed(LayoutHandler.PLAYER_OVERLAY_BUTTOM_NEW_HIDE, 5000);
            }
            if (showSmall) {
                topView.setVisibility(View.INVISIBLE);
                showActionBar(false);
            } else {
                hideActionBar(false);
            }
            showOverlay();
        }
    }

    public void restartPlay() {
        mLibVLC.play();
    }

    public void pausePlay() {
        mLibVLC.pause();
    }

    public boolean isPlaying() {
        return mLibVLC.isPlaying();
    }

    /**
     * Switches to a new program. It hides the signal icon, re-arms the banner, fills the banner
     * text, stores title, program and URL, refreshes the labels, and then picks the URL to play
     * from the program's model.
     */
    public void setLivePlayParams(String title, final ProgramBean program, String url) {
        if (!isFragmentStopped) {
            signalIv.setVisibility(View.GONE);
            getSignalBtn.setVisibility(View.GONE);
            player_overlay_buttom_new.setTag(0);
            // Shows the ad after adsCurrNum and wraps to the first one. With adsCurrNum 0 and
            // three ads, the second ad's title is shown; with one ad, the first.
            if (adsList.size() > 0) {
                if (adsList.size() > adsCurrNum + 1) {
                    player_overlay_buttom_text_new.setText(adsList.get(adsCurrNum + 1).getTitle());
                } else {
                    player_overlay_buttom_text_new.setText(adsList.get(0).getTitle());
                }
            } else {
                // The ads request reports its JSON payload through the thrown exception's message.
                // Each resObject.adsList[].content is appended on the worker thread, and newHander
                // then sets the banner text on the thread that created it in onCreate.
                scheduleTaskExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ServerHelper.getInstance().qryAdsUnderFullScreen((AppCompatActivity) getActivity());
                        } catch (YunmaoException e) {
                            try {
                                JSONObject iptvObj = new JSONObject(e.getMessage()).getJSONObject("resObject");
                                JSONArray adObjects = iptvObj
                                        .optJSONArray("adsList");
                                for (int l = 0; l < adObjects.length(); l++) {
                                    JSONObject json = adObjects
                                            .getJSONObject(l);
                                    AdsBean adsBean = new AdsBean();
                                    adsBean.setTitle(json.optString("content"));
                                    adsList.add(adsBean);
                                }
                                newHander.sendEmptyMessage(ADS_UNDERFULL_SCREEN);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }


                        }
                    }
                });
            }
            // The banner appears only in full-screen mode and only once per program, because of
            // the tag check.
            if (!showSmall && 0 == Integer.parseInt(player_overlay_buttom_new.getTag().toString())) {
                player_overlay_buttom_new.setVisibility(View.VISIBLE);
                player_overlay_buttom_new.setTag(1);
                layoutHandler.sendEmptyMessageDelayed(LayoutHandler.PLAYER_OVERLAY_BUTTOM_NEW_HIDE, 5000);
            }

            this.title = title;
            mProgramBean = program;
            mPlayUrl = url;
            refreshViewsByProgram(program);

            // Model 0 plays the given URL and model 1 plays the program's video URL, and both
            // record the model in the application's admode. Model 2 plays the given URL only when
            // admode is already 1, otherwise the video URL, and then sets admode to 1. Any other
            // model starts nothing.
            int liveMode = program.getModel();
            if (liveMode == 0) {
                MyApplication.getInstance().admode = liveMode;
                startPlayUrl(url, false);
            } else if (liveMode == 1) {
                startPlayUrl(program.getVedio(), false);
                MyApplication.getInstance().admode = liveMode;
            } else if (liveMode == 2) {
                if (MyApplication.getInstance().admode == 1) {
                    startPlayUrl(url, false);
                } else {
                    startPlayUrl(program.getVedio(), false);
                }
                MyApplication.getInstance().admode = 1;
            }
            titleText.setText(title);
        }
    }

    /**
     * Stores the host activity; onCreate, the gesture handlers and LayoutHandler all dereference
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        attatchActivity = activity;
    }

    @Override
    public void onDetach() {
        LogUtil.i(TAG, "onDetach");
        attatchActivity = null;
        super.onDetach();
    }

    /**
     * Reads the arguments, binds the hardware volume keys to the music stream, registers for
     * LibVLC events and gets the shared LibVLC instance. The order matters: attatchActivity must
     * already be set by onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPlayUrl = bundle.getString("url");
            mProgramBean = bundle.getParcelable("program");
            isLive = bundle.getBoolean("isLive");
            title = bundle.getString("title");
            showSmall = bundle.getBoolean("showsmall");
        }
        // A live stream hides the bottom seek bar; any other program gets one.
        isBottomViewEnabled = !isLive;

        mAudioManager = (AudioManager) attatchActivity.getSystemService(Context.AUDIO_SERVICE);
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        attatchActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        EventHandler em = EventHandler.getInstance();
        em.addHandler(eventHandler);

        mLibVLC = VLCInstance.get();
        mLibVLC.setNetworkCaching(20000);
        mGestureDetector = new GestureDetector(attatchActivity, new MyGestureDetectorListener());
        DisplayMetrics metrics = new DisplayMetrics();
        attatchActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // Takes the shorter side, so the value holds whatever the current orientation is. For
        // example, 1080 for a 1080x1920 display in either orientation.
        phoneWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        // Created with no explicit Looper, so it is bound to the thread running onCreate; the ad
        // worker posts ADS_UNDERFULL_SCREEN here to touch the banner.
        newHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ADS_UNDERFULL_SCREEN && adsList.size() > 0) {
                    if (adsList.size() > adsCurrNum + 1) {
                        player_overlay_buttom_text_new.setText(adsList.get(adsCurrNum + 1).getTitle());
                    } else {
                        player_overlay_buttom_text_new.setText(adsList.get(0).getTitle());
                    }
                }
            }
        };
    }

    /**
     * Looks up and wires the views and registers the surface callback, which starts playback once
     * the surface exists. This fragment must be hosted as a child fragment, because
     * getParentFragment() is dereferenced for the terminal info view.
     */
    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_self_media_player, container, false);

        // Find the container and the surface
        containerView = (FrameLayout) v.findViewById(R.id.player_container);
        mSurface = (SurfaceView) v.findViewById(R.id.surface);
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceFrame = (FrameLayout) v.findViewById(R.id.player_surface_frame);
        if (LibVlcUtil.isGingerbreadOrLater()) {
            mSurfaceHolder.setFormat(ImageFormat.YV12);
        } else {
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        }
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder.addCallback(mSurfaceCallback);

        loadingView = v.findViewById(R.id.loading_lay);
        tvBuffer = (TextView) v.findViewById(R.id.tv_buffer);
        urlInvalidView = v.findViewById(R.id.url_invalid_view);
        statusView = (TextView) v.findViewById(R.id.player_overlay_info);
        titleText = (TextView) v.findViewById(R.id.switch_live_btn);
        // Overlay top layer
        topView = v.findViewById(R.id.player_overlay_top);
        titleView = (TextView) v.findViewById(R.id.player_overlay_title);
        termianlInfoView = (TerminalInfoView) v.findViewById(R.id.terminalinfo_ll);
        termianlInfoView.setFragmentManager(getParentFragment().getFragmentManager());
        videoFunctionLL = (LinearLayout) v.findViewById(R.id.video_function);
        guideTv = (TextView) v.findViewById(R.id.player_guide_name);
        getSignalBtn = (ImageButton) v.findViewById(R.id.get_signal_btn);
        singalTv = (TextView) v.findViewById(R.id.singal_tv);
        countdown = (TextView) v.findViewById(R.id.countdown);
        v.findViewById(R.id.fullorsmall_btn).setOnClickListener(this);
        v.findViewById(R.id.show_program_btn).setOnClickListener(this);
        v.findViewById(R.id.show_share_btn).setOnClickListener(this);
        v.findViewById(R.id.show_zoom_btn).setOnClickListener(new SizeViewClickListener());
        getSignalBtn.setOnClickListener(this);

        // Overlay bottom layer
        View toolView = v.findViewById(R.id.player_overlay_tool);
        lockView = (ImageView) v.findViewById(R.id.player_overlay_lock);
        bottomView = v.findViewById(R.id.player_overlay_bottom);
        playPauseButton = (ImageButton) bottomView.findViewById(R.id.mediacontroller_play_pause);
        currentTimeView = (TextView) bottomView.findViewById(R.id.mediacontroller_time_current);
        endTimeView = (TextView) bottomView.findViewById(R.id.mediacontroller_time_total);
        progressView = (SeekBar) bottomView.findViewById(R.id.mediacontroller_seekbar);
        progressView.setOnSeekBarChangeListener(mSeekListener);
        programView = (PlayerProgramsView) v.findViewById(R.id.program_ll);
        shareView = (PlayerShareView) v.findViewById(R.id.share_ll);
        IShowDismissCompleteListener iShowDismissCompleteListener = new MyShowDismissListener();
        shareView.setShowDismissCompleteListener(iShowDismissCompleteListener);
        programView.setShowDismissCompleteListener(iShowDismissCompleteListener);
        programView.setPlayerProgramItemListener(new MyProgramItemListener());
        lockView.setOnClickListener(new LockViewClickListener());
        v.findViewById(R.id.player_overlay_back).setOnClickListener(new BackViewClickListener());
        playPauseButton.setOnClickListener(new PlayPauseClickListener());

        player_overlay_buttom_new = v.findViewById(R.id.player_overlay_buttom_new);
        player_overlay_buttom_text_new = (TextView) v.findViewById(R.id.player_overlay_buttom_text_new);

        // Only a non-empty title replaces the inflated text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // In full-screen mode the tool row is shown at once with the default fade timeout.
        if (!showSmall) {
            toolView.setVisibility(View.VISIBLE);
            showOverlay();
        }
        startOrientionListener();
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof SelfmediaFragment) {
            LogUtil.i(TAG, "parent is MainGridFragment");
            parentFragment = (SelfmediaFragment) parent;
        }
        // The signal icon starts hidden; showOrHideSignal below sets its strength image and shows
        // the text only for a weak signal, because this call is not user-initiated.
        signalIv = (ImageView) v.findViewById(R.id.show_singal);
        bar = (RelativeLayout) v.findViewById(R.id.live_actionbar);
        signalIv.setOnClickListener(this);
        signalIv.setVisibility(View.GONE);
        showGroupIv = (ImageView) v.findViewById(R.id.show_group_iv);
        showGroupIv.setOnClickListener(this);
        nearyByTv = (TextView) v.findViewById(R.id.switch_nearby_btn);
        nearyByTv.setOnClickListener(this);
        //刚打开播放器时，也是自动隐藏顶部actionBar
        layoutHandler.sendEmptyMessageDelayed(LayoutHandler.ACTIONBAR_DESSEPAR, OVERLAY_TIMEOUT);
        backIv = (ImageView) v.findViewById(R.id.main_back_actionbar);
        backIv.setOnClickListener(this);
        chongbo = (ImageView) v.findViewById(R.id.chongbo);
        chongbo.setOnClickListener(this);
        showOrHideSignal(false, mProgramBean);
        swmReminderView = v.findViewById(R.id.swm_conn_reminder);
        swmReminderView.setOnClickListener(new SwmConnectReminderClickListener());
        return v;
    }

    /**
     * Registers for both connection broadcasts and refreshes immediately, because changes that
     * happened while the fragment was stopped were not received.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (swmConnChangeReceiver == null) {
            swmConnChangeReceiver = new SwmConnectChangeBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SWM_CONNECT_CHANGE);
        filter.addAction("cn.ellelia.yboxclient.TERMINAL_CONNECT_CHANGE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(swmConnChangeReceiver, filter);
        refreshSWMConnect();
    }

    /**
     * Unregisters the receiver registered in onStart, keeping the two calls paired.
     */
    @Override
    public void onStop() {
        super.onStop();
        stop = true;
        if (swmConnChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(swmConnChangeReceiver);
        }
    }

    /**
     * Fills the title and current guide entry from the program. The guide index is range-checked,
     * so an index of -1 or one past the end shows an empty guide. With a null program, both labels
     * are cleared and title becomes empty.
     */
    private void refreshViewsByProgram(ProgramBean program) {
        if (program == null) {
            titleView.setText("");
            guideTv.setText("");
        } else {
            titleView.setText(program.getName());
            program.refreshGuideByNow();
            // 刷新当前节目单
            List<GuideBean> guides = program.getGuideList();
            int index = program.getCurrentGuideIndex();
            if (index >= 0 && index < guides.size()) {
                guideTv.setText(guides.get(index).getGuideName());
            } else {
                guideTv.setText("");
            }
        }
        title = titleView.getText().toString();
        shareView.setProgram(program, getActivity());
    }

    /**
     * Disables the orientation listener so that sensor callbacks stop switching screen modes on a
     * view that is being destroyed.
     */
    @Override
    public void onDestroyView() {
        mOrientationEventListener.disable();
        parentFragment = null;
        super.onDestroyView();
    }

    /**
     * Loads url into LibVLC and decides the start position. reLoad true (replay button) starts
     * from 0. Otherwise the stored position for the program is used. An empty URL or missing
     * LibVLC shows the invalid-URL view instead. The background and overlay are refreshed
     * afterwards in both cases.
     */
    private void startPlayUrl(String url, Boolean reLoad) {
        if (startTvTime == 0) {
            startTvTime = System.currentTimeMillis();
        }
        if (!isFragmentStopped) {
            if (!TextUtils.isEmpty(url) && mLibVLC != null) {
                urlInvalidView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                chongbo.setVisibility(View.GONE);
                currUrl = url;
                mLibVLC.playMRL(url);
                if (mProgramBean != null && !reLoad) {
                    // Play resumes at the stored time for this wmId; a stored value of -1 skips
                    // the seek.
                    currPostion = LoaclProgramDao.getTime(mProgramBean.getWmId());
                    if (currPostion != -1) {
                        // Keeps the length next to the resume position; setProgress later
                        // overwrites both with live values.
                        vodioLength = mLibVLC.getLength();
                        mLibVLC.setTime(currPostion);
                    }
                } else {
                    mLibVLC.setTime(0);
                }
            } else {
                urlInvalidView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
            // Must follow the visibility changes above, because it decides the background from
            // whether urlInvalidView is shown.
            refreshContainerBackground();
            showOverlay();
        }
    }

    /**
     * Black behind a playable video; otherwise a placeholder image sized for the current mode.
     * isShown also needs every ancestor to be visible and attached.
     */
    private void refreshContainerBackground() {
        if (!urlInvalidView.isShown()) {
            containerView.setBackgroundColor(Color.BLACK);
        } else {
            //显示背景图
            if (showSmall) {
                containerView.setBackgroundResource(R.drawable.video_small_bcg);
            } else {
                containerView.setBackgroundResource(R.drawable.video_fullscreen_bcg);
            }
        }
    }

    /**
     * The flags are cleared before startPlayUrl because that method returns early while
     * isFragmentStopped is true. The restart uses mPlayUrl, not currUrl.
     */
    @Override
    public void onResume() {
        super.onResume();
        stop = false;
        isFragmentStopped = false;
        mSurface.setKeepScreenOn(true);
        if (isSurfaceCreated && mLibVLC != null) {
            startPlayUrl(mPlayUrl, false);
        }
    }

    /**
     * Marks the fragment stopped first, so playback cannot start while paused. LibVLC is stopped
     * on a new thread so the UI thread does not wait for it, unless avoidVLCPauseOrStopOnce was
     * called just before.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        isFragmentStopped = true;
        mSurface.setKeepScreenOn(false);
        if (!avoidVLCPauseOrStop && mLibVLC != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long l = System.currentTimeMillis();
                    mLibVLC.stop();
                    LogUtil.d(TAG, "stop time = " + String.valueOf(System.currentTimeMillis() - l));
                }
            }).start();
        }
        avoidVLCPauseOrStop = false;
    }

    /**
     * Removes the event handler added in onCreate, so LibVLC events no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(eventHandler);
    }


    /**
     * Lets the host keep playback running through exactly one onPause, which clears the flag
     * again.
     */
    @Override
    public void avoidVLCPauseOrStopOnce() {
        avoidVLCPauseOrStop = true;
    }

    /**
     * While playing, the back press is consumed: a non-cancelable loading dialog runs StopVLCTask,
     * which stops LibVLC and then posts FINISH_ACTIVITY to call the activity's onBackPressed. When
     * nothing is playing, false lets the host handle back.
     */
    @Override
    public boolean onBackPress() {
        boolean consumed = false;
        if (mLibVLC != null && mLibVLC.isPlaying()) {
            StopVLCTask stopVLCTask = new StopVLCTask();
            TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment("播放器关闭中...", false);
            fragment.setTask(stopVLCTask);
            fragment.show(getFragmentManager(), TaskDialogFragment.TAG);
            consumed = true;
        }
        return consumed;
    }

    /**
     * buffer is a percentage from the buffering event. At 100 or more the loading view hides. The
     * text truncates, so 57.8 shows as 57.
     */
    public void onBufferChanged(float buffer) {
        if (buffer >= 100) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        tvBuffer.setText("正在缓冲中..." + (int) buffer + "%");
    }

    /**
     * Shows the replay button, which calls startPlayUrl with reLoad true; the event handler also
     * uses this for playback errors.
     */
    private void endReached() {
        chongbo.setVisibility(View.VISIBLE);
    }

    private void handleVout(Message msg) {
        LogUtil.e(TAG, "Vout ==> " + msg.getData().getInt("data"));
    }

    private void encounteredError() {
        Util.toaster(R.string.url_play_fail);
        urlInvalidView.setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the stored geometry after rotation. If no video size has been reported,
     * setSurfaceLayout returns at once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 重新设置surface的大小
        setSurfaceLayout(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A zero width or height is ignored, so the last valid geometry stays in use. The resize
     * itself is deferred to layoutHandler as a SURFACE_SIZE message.
     */
    @Override
    public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = layoutHandler.obtainMessage(LayoutHandler.SURFACE_SIZE);
        layoutHandler.sendMessage(msg);
    }

    /**
     * Fits the video into the screen or small-player box according to mCurrentSize. For example, a
     * 640x480 video on a 1920x1080 landscape screen with best fit has ar 1.333 and dar 1.778, so
     * dw becomes 1080 * 1.333 = 1440 and the frame is 1440x1080.
     */
    private void changeSurfaceSize() {
        // get screen size
        int sw = attatchActivity.getWindow().getDecorView().getWidth();
        int sh = attatchActivity.getWindow().getDecorView().getHeight();
        double dw = sw;
        double dh = sh;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (showSmall) {
            dw = sw;
            dh = getResources().getDimensionPixelSize(R.dimen.small_video_height);
        } else if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // sanity check
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal sample aspect numerator and denominator, including both 0, mean square pixels.
        // With a 4:3 SAR and a 720x576 visible area, vw is 720 * 4 / 3 = 960 and ar is 960 / 576 =
        // 1.667.
        if (mSarDen == mSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                // Best fit letterboxes: if the screen is relatively taller than the video, the
                // width stays and the height shrinks, otherwise the height stays and the width
                // shrinks.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_HORIZONTAL: // 宽度充满屏幕
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // set display size
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mSurfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mSurfaceFrame.setLayoutParams(lp);

        mSurface.invalidate();
    }

    /**
     * attach and disattach surface to the lib
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.d(TAG, "surfaceChanged called");
            // Reattaches on every format or size change so LibVLC always renders into the current
            // Surface.
            if (mLibVLC != null)
                mLibVLC.attachSurface(holder.getSurface(), SelfmediaPlayerFragment.this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.d(TAG, "surfaceCreated called");
            // Recorded before playback starts so that later onResume calls know they can restart
            // directly.
            isSurfaceCreated = true;
            if (mLibVLC != null)
                mLibVLC.attachSurface(holder.getSurface(), SelfmediaPlayerFragment.this);
            // Restarts the last URL played (currUrl), or the given URL before anything has
            // played, and only when a program is set.
            if (mProgramBean != null) {
                startPlayUrl(currUrl != null ? currUrl : mPlayUrl, false);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.d(TAG, "surfaceDestroyed called");
            // Cleared so onResume waits for the next surfaceCreated instead of playing without a
            // surface.
            isSurfaceCreated = false;
            if (mLibVLC != null) {
                long l = System.currentTimeMillis();
                mLibVLC.detachSurface();
                LogUtil.i(TAG, "surfaceDestroyed time = " + (System.currentTimeMillis() - l));
            }
        }
    };

    /**
     * show overlay
     */
    private void showOverlay() {
        showOverlay(OVERLAY_TIMEOUT);
    }

    /**
     * show overlay
     */
    private void showOverlay(int time) {
        LogUtil.i(TAG, "small = " + showSmall);
        layoutHandler.sendEmptyMessage(LayoutHandler.SHOW_PROGRESS);
        if (!showSmall) {
            layoutHandler.removeMessages(LayoutHandler.FADE_OUT);
            if (!mShowing) {
                lockView.setVisibility(View.VISIBLE);
                if (!isLocked) {
                    topView.setVisibility(View.VISIBLE);
                    videoFunctionLL.setVisibility(View.VISIBLE);
                    if (isBottomViewEnabled) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                }
            }
            mShowing = true;
            // Runs after mShowing and the view visibility change, because the signal text is
            // placed below topView only while topView is shown.
            refreshSignalPosition();
            Message msg = layoutHandler.obtainMessage(LayoutHandler.FADE_OUT);
            if (time != SHOW_NO_DISAPPER) {
                layoutHandler.sendMessageDelayed(msg, time);
            }
        }
    }

    //隐藏popwindow视图
    private void hideplayer_overlay_buttom_new_hide() {
        // The banner fades and becomes INVISIBLE, keeping its layout space. Its tag stays 1, so
        // setShowAsSmall does not show it again until setLivePlayParams resets the tag.
        Animation animation = AnimationUtils.loadAnimation(attatchActivity,
                android.R.anim.fade_out);
        player_overlay_buttom_new.startAnimation(animation);
        player_overlay_buttom_new.setVisibility(View.INVISIBLE);
    }

    /**
     * hide overlay
     */
    private void hideOverlay(boolean fromUser, boolean showLock) {
        if (mShowing) {
            Animation animation = AnimationUtils.loadAnimation(attatchActivity,
                    android.R.anim.fade_out);
            if (!fromUser) {
                lockView.startAnimation(animation);
                if (!isLocked) {
                    topView.startAnimation(animation);
                }
                videoFunctionLL.startAnimation(animation);
            } else if (showLock) {
                lockView.startAnimation(animation);
            }
            //当点击锁的时候，bottomview.start()  先start 在setvisible  所以有了如下的判断
            if (videoFunctionLL.getVisibility() == View.VISIBLE) {
                videoFunctionLL.setVisibility(View.INVISIBLE);
            }
            // Hidden even when locked, because a locked overlay never shows it.
            topView.setVisibility(View.INVISIBLE);
            lockView.setVisibility(View.INVISIBLE);
            if (isBottomViewEnabled) {
                bottomView.setVisibility(View.INVISIBLE);
                layoutHandler.removeMessages(LayoutHandler.SHOW_PROGRESS);
            }
            mShowing = false;
            refreshSignalPosition();
        }
    }

    /**
     * Show text in the info view and hide it after the given duration
     *
     * @param text     text to show
     * @param duration time in milliseconds before hiding
     */
    private void showInfo(String text, int duration) {
        // Cancelling the earlier fade gives each new text its full duration. During a continuous
        // volume swipe, the text stays until one second after the last change.
        layoutHandler.removeMessages(LayoutHandler.FADE_OUT_INFO);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(text);
        layoutHandler.sendEmptyMessageDelayed(
                LayoutHandler.FADE_OUT_INFO, duration);
    }

    /**
     * Show text in the info view
     *
     * @param textid   string resource to show
     * @param duration time in milliseconds before hiding
     */
    private void showInfo(int textid, int duration) {
        showInfo(getString(textid), duration);
    }

    /**
     * hide the info view with "fade out" transition
     */
    private void fadeOutInfo() {
        // Only a visible view is faded, so a second call does nothing.
        if (statusView.getVisibility() == View.VISIBLE) {
            statusView.startAnimation(AnimationUtils.loadAnimation(
                    attatchActivity, android.R.anim.fade_out));
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshLockImage(boolean isLocked) {
        if (isLocked) {
            lockView.setImageResource(R.drawable.player_lock_press);
        } else {
            lockView.setImageResource(R.drawable.player_unlock_normal);
        }
    }

    /***
     * updates the play/pause button image (playing/paused)
     */
    private void updatePausePlay() {
        if (playPauseButton != null && mLibVLC != null) {
            if (mLibVLC.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.mediacontroller_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.mediacontroller_play);
            }
        }
    }

    /**
     * Reads time and length in milliseconds and returns the time, which sets the next
     * SHOW_PROGRESS delay. Only when both differ from -1 are they saved for postTvInfo. The seek
     * bar is updated only for a positive length, and it uses the length as its maximum so its
     * progress is in milliseconds.
     */
    private long setProgress() {
        if (mLibVLC == null)
            return 0;
        int time = (int) mLibVLC.getTime();
        int length = (int) mLibVLC.getLength();

        if (time != -1 && length != -1) {
            currPostion = time;
            vodioLength = length;
        }
        // Update progress slider
        if (progressView != null && length > 0) {
            progressView.setMax(length);
            progressView.setProgress(time);
        }

        // Update time text
        if (endTimeView != null && length >= 0)
            endTimeView.setText(Util.millisToString(length));
        if (currentTimeView != null && time >= 0)
            currentTimeView.setText(Util.millisToString(time));

        return time;
    }

    /**
     * Volume level and touch position captured at ACTION_DOWN; the volume change is computed from
     * this starting level.
     */
    private float mTouchY, mVol;
    private boolean mIsAudioOrBrightnessChanged;
    /**
     * Lazily set to the shorter screen side on the first full-screen touch; a swipe across this
     * distance changes volume by mAudioMax.
     */
    private int mSurfaceYDisplayRange;

    /**
     * In full mode, a vertical swipe adjusts volume on the right half or brightness on the left,
     * and a tap toggles the overlay and closes open panels. In small mode, lifting the finger
     * toggles the action bar. Every event also goes to the gesture detector, which handles double
     * taps.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!showSmall) {
            DisplayMetrics screen = new DisplayMetrics();
            attatchActivity.getWindowManager().getDefaultDisplay().getMetrics(screen);
            if (mSurfaceYDisplayRange == 0)
                mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);
            // Deltas are measured from the ACTION_DOWN point. A purely vertical move gives
            // x_changed 0, so coef is infinite and still passes the > 2 test, while no movement at
            // all gives NaN, which fails it.
            float y_changed = event.getRawY() - mTouchY;
            float x_changed = event.getRawX() - mTouchX;
            float coef = Math.abs(y_changed / x_changed);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchY = event.getRawY();
                    mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mIsAudioOrBrightnessChanged = false;
                    mTouchX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // A touch that changed volume or brightness does not also count as a tap.
                    if (!mIsAudioOrBrightnessChanged) {
                        if (mShowing) {
                            hideOverlay(true, false);
                        } else {
                            showOverlay();
                        }
                        if (shareView.isShow()) {
                            shareView.dismiss(true);
                        }
                        if (programView.isShow()) {
                            programView.dismiss(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The movement must be more than twice as vertical as horizontal. For example,
                    // 100 px up and 30 px sideways gives 3.33 and adjusts, while 100 up and 60
                    // sideways gives 1.67 and does not.
                    if (coef > 2) {
                        // right half of the screen adjusts volume, left half adjusts brightness
                        if (mTouchX > screen.widthPixels / 2) {
                            doVolumeTouch(y_changed);
                        } else if (mTouchX < screen.widthPixels / 2) {
                            doBrightnessTouch(y_changed);
                        }
                    }
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (actionbarIsShow) {
                        hideActionBar(true);
                    } else {
                        showActionBar(true);
                    }
            }
        }
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * isByUser false adds a fade-in animation. Each call schedules the bar to hide again after
     * OVERLAY_TIMEOUT.
     */
    private void showActionBar(boolean isByUser) {
        actionbarIsShow = true;
        if (!isByUser) {
            Animation am = AnimationUtils.loadAnimation(attatchActivity,
                    android.R.anim.fade_in);
            bar.startAnimation(am);
            bottomView.startAnimation(am);
        }
        bar.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        refreshSignalPosition();
        layoutHandler.sendEmptyMessageDelayed(LayoutHandler.ACTIONBAR_DESSEPAR, OVERLAY_TIMEOUT);
    }

    /**
     * Cancels the pending auto-hide first, so a bar hidden now is not hidden a second time later;
     * isByUser false fades it out.
     */
    private void hideActionBar(boolean isByUser) {
        actionbarIsShow = false;
        layoutHandler.removeMessages(LayoutHandler.ACTIONBAR_DESSEPAR);
        if (!isByUser) {
            Animation am = AnimationUtils.loadAnimation(attatchActivity,
                    android.R.anim.fade_out);
            bar.startAnimation(am);
            bottomView.startAnimation(am);
        }
        bar.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        refreshSignalPosition();
    }

    /**
     * 延时退出acitionbar
     */
    public void removeBarDelayed(boolean isRemove) {
        // true keeps the bar up by cancelling the auto-hide and swaps the menu icon; false
        // schedules the auto-hide again and refreshes the unread state.
        if (isRemove) {
            layoutHandler.removeMessages(LayoutHandler.ACTIONBAR_DESSEPAR);
            showGroupIv.setBackgroundResource(R.drawable.menu_more_up);
        } else {
            layoutHandler.sendEmptyMessageDelayed(LayoutHandler.ACTIONBAR_DESSEPAR, OVERLAY_TIMEOUT);
            refreshGroupUnread();
        }
    }


    /**
     * A double tap anywhere on the touched view toggles small and full screen, as the full/small
     * button does.
     */
    class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //双击的时候
            OnClickSmallOrFullScreenVideo();
            return super.onDoubleTap(e);
        }
    }

    private void doBrightnessTouch(float y_changed) {
        mIsAudioOrBrightnessChanged = true;
        float delta;
        // An upward swipe (negative y_changed) brightens. With a range of 1080 px and a finger 540
        // px above its start, each move event adds 0.035. y_changed is measured from the
        // touch-down point, so every move event adds again.
        delta = -y_changed / mSurfaceYDisplayRange * 0.07f;
        Window window = attatchActivity.getWindow();
        if (window.getAttributes().screenBrightness < 0)
            initBrightnessTouch();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clamped to 0.01..1. A window that has no brightness override reports -1, so the system
        // level is loaded first. The text shows the value on a 0-15 scale, for example 0.5
        // shows as 8.
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);
        window.setAttributes(lp);
        showInfo("亮度\u00A0" + Math.round(lp.screenBrightness * 15), 1000);
    }

    private void doVolumeTouch(float y_changed) {
        // The level is absolute, not incremental. With mAudioMax 15, a range of 1080 and 540 px
        // up, delta is 7, so a start level of 5 becomes 12. The cast truncates, so moves under 72
        // px give 0, leave the volume unchanged and still count as a tap.
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
        if (delta != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mIsAudioOrBrightnessChanged = true;
            showInfo("音量\u00A0" + Integer.toString(vol), 1000);
        }
    }

    /**
     * Seeds the window override from the system setting (0-255 scaled to 0-1, for example 128
     * gives 0.502), so the first swipe starts from the current level. If the setting is missing,
     * 0.01 is used.
     */
    private void initBrightnessTouch() {
        float brightnesstemp = 0.01f;
        try {
            brightnesstemp = Settings.System.getInt(attatchActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "亮度 = ");
        Window localWindow = attatchActivity.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = brightnesstemp;
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * Dispatches the overlay buttons. The action-bar back button requires the host activity to be
     * a SelfmediaActivity. The program button flattens the parent's programs into one group,
     * stores it in the parent, and shows the panel even when the parent has no list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back_actionbar:
                ((SelfmediaActivity) attatchActivity).onClick(v);
                break;
            case R.id.show_singal:
                showOrHideSignal(true, mProgramBean);
                break;
            case R.id.get_signal_btn:
                showOrHideSignal(true, mProgramBean);
                break;
            case R.id.show_program_btn:
                if (parentFragment != null) {
                    List<FrequencyBean> cclist = new ArrayList<>();
                    FrequencyBean tt = new FrequencyBean();
                    tt.setProgramList(new ArrayList<ProgramBean>());
                    if (parentFragment.getProgramList() != null) {
                        tt.getProgramList().addAll(parentFragment.getProgramList());
                        cclist.add(tt);
                        parentFragment.setFreqList((ArrayList<FrequencyBean>) cclist);
                    }
                    programView.setFreqList(cclist, mProgramBean);
                    programView.show(true);
                }
                break;
            case R.id.show_share_btn:
                shareView.show(true);
                break;
            case R.id.chongbo:
                // Replays mPlayUrl from the start because reLoad is true.
                startPlayUrl(mPlayUrl, true);
                break;
            case R.id.fullorsmall_btn:
                OnClickSmallOrFullScreenVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while a comment input is open. Otherwise it makes the window fullscreen, sizes
     * the video container to the shorter screen side, switches the overlay to full mode and
     * requests landscape. Exceptions are logged, not thrown, so callers still record the landscape
     * state.
     */
    private void fullScreenVideo() {
        try {
            if (!MyApplication.getInstance().isCommentInputOpen) {
                WindowManager.LayoutParams attrs = attatchActivity.getWindow()
                        .getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attatchActivity.getWindow().setAttributes(attrs);
                attatchActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                View videoView = attatchActivity.findViewById(R.id.video_layout);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, phoneWidth);
                params.setMargins(0, 0, 0, 0);
                videoView.setLayoutParams(params);
                setShowAsSmall(false);
                attatchActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                refreshSignalPosition();
                refreshContainerBackground();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "fullSreen error:" + e.getMessage());
        }
    }

    /**
     * Reverses fullScreenVideo: it clears the window flags, restores the small video height,
     * requests portrait, and closes the share and program panels without animation.
     */
    private void smallScreenVideo() {
        try {
            WindowManager.LayoutParams attrs = attatchActivity.getWindow()
                    .getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attatchActivity.getWindow().setAttributes(attrs);
            attatchActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View videoView = attatchActivity.findViewById(R.id.video_layout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.small_video_height));
            videoView.setLayoutParams(params);
            setShowAsSmall(true);
            attatchActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            refreshContainerBackground();

            if (shareView.isShow()) {
                shareView.dismiss(false);
            }
            if (programView.isShow()) {
                programView.dismiss(false);
            }
            refreshSignalPosition();
        } catch (Exception e) {
            LogUtil.e(TAG, "smallSreen error:" + e.getMessage());
        }
    }

    /**
     * 监听手机重力感应全屏
     */
    private void startOrientionListener() {
        mOrientationEventListener = new OrientationEventListener(attatchActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings from 0 to 29 or 300 and up count as upright, and 230 to 310 as
                // landscape; 300-310 falls into the upright branch first. A manual toggle holds
                // until the device actually matches it. For example, after tapping full screen
                // while upright, upright readings are ignored, and the first landscape reading
                // sets mClickLand and clears mClick, so automatic switching resumes.
                if ((orientation >= 0) && (orientation < 30)
                        || (orientation >= 300)) {
                    if (mClick) {//手动点击时
                        if (!mIsLand || mClickLand) {
                            mIsLand = false;
                            mClickPort = true;
                            mClick = false;
                        }
                    } else {//自动感应
                        if (mIsLand) {
                            smallScreenVideo();
                            mIsLand = false;
                            mClick = false;
                        }
                    }
                } else if ((orientation >= 230) && (orientation <= 310)) {
                    if (mClick) {
                        if (mIsLand || mClickPort) {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {//自动感应
                        if (!mIsLand) {
                            fullScreenVideo();
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            }
        };
        mOrientationEventListener.enable();
    }

    /**
     * Flips the current mode. Clearing mClickLand or mClickPort makes the orientation listener
     * wait for the device to match the new manual choice before switching automatically again.
     */
    public void OnClickSmallOrFullScreenVideo() {
        mClick = true;
        if (isLocked) {
            Util.toaster(R.string.screen_lock_back);
            return;
        }
        if (!mIsLand) {//小屏切换到大屏
            fullScreenVideo();
            mIsLand = true;
            mClickLand = false;
        } else {//大屏切换到小屏
            smallScreenVideo();
            mIsLand = false;
            mClickPort = false;
        }
    }

    public boolean getIsFull() {
        return mIsLand;
    }

    private void closeSingal() {
        singalTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels an earlier hide, places the text below the visible bar, and hides it after
     * showDuration unless that is SHOW_NO_DISAPPER.
     */
    private void showSingal(int showDuration, int resId) {
        layoutHandler.removeMessages(LayoutHandler.SINGAL_FINISH);
        LogUtil.e(TAG, actionbarIsShow ? "is showing" : "no showing");
        refreshSignalPosition();
        singalTv.setText(resId);
        singalTv.setVisibility(View.VISIBLE);
        if (showDuration != SHOW_NO_DISAPPER) {
            layoutHandler.sendEmptyMessageDelayed(LayoutHandler.SINGAL_FINISH, showDuration);
        }
    }

    /**
     * With no box connection or an IPTV program, only the icon is hidden. Without a status,
     * nothing changes. Levels 0-4 select the text and icon. The text appears when the user asked
     * or when the level is below 3, for example level 2 shows the normal-signal text for two
     * seconds.
     */
    public void showOrHideSignal(Boolean showByUser, ProgramBean mProgramBean) {

        if (!MyApplication.getInstance().isApConnected()) {
            signalIv.setVisibility(View.GONE);
            return;
        }

        if (mProgramBean != null && mProgramBean.getIptv() == 1) {
            signalIv.setVisibility(View.GONE);
            return;
        }
        StatusBean bean = ApHelper.getInstance().getCurrentStatus();
        if (bean == null) {
            return;
        }
        int signal = bean.getSignal();
        int singalRes = R.string.wifi_signal_null;
        switch (signal) {
            case 0:
                singalRes = R.string.wifi_signal_null;
                break;
            case 1:
            case 2:
                singalRes = R.string.wifi_signal_normal;
                break;
            case 3:
            case 4:
                singalRes = R.string.wifi_signal_good;
                break;
        }
        if (showByUser || signal < 3) {
            showSingal(SHOW_DEFAULT, singalRes);
        } else {
            if (signalIv.isShown()) {
                closeSingal();
            }
        }
        // Levels outside 0-4 keep the no-signal text and the strength0 icon.
        int singalIcon = R.drawable.tvsignal_strength0;
        switch (signal) {
            case 0:
                singalIcon = R.drawable.tvsignal_strength0;
                break;
            case 1:
                singalIcon = R.drawable.tvsignal_strength1;
                break;
            case 2:
                singalIcon = R.drawable.tvsignal_strength2;
                break;
            case 3:
                singalIcon = R.drawable.tvsignal_strength3;
                break;
            case 4:
                singalIcon = R.drawable.tvsignal_strength4;
                break;
        }
        signalIv.setBackgroundResource(singalIcon);
    }

    /**
     * Keeps the signal text just below whichever bar is visible: the top overlay's height in full
     * mode, the action bar height in small mode, or 0 when no bar is shown.
     */
    private void refreshSignalPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) singalTv.getLayoutParams();
        if (!showSmall) {
            if (topView.isShown()) {
                lp.topMargin = topView.getHeight();
            } else {
                lp.topMargin = 0;
            }
        } else {
            if (actionbarIsShow) {
                lp.topMargin = (int) getActivity().getResources().getDimension(R.dimen.actionbar_height);
            } else {
                lp.topMargin = 0;
            }
        }
        singalTv.setLayoutParams(lp);
    }

    /**
     * Toggles the terminal info panel and reloads battery and connection type each time it opens.
     */
    public void showOrHideTermianlinfo() {
        if (termianlInfoView != null) {
            if (termianlInfoView.getVisibility() == View.INVISIBLE || termianlInfoView.getVisibility() == View.GONE) {
                termianlInfoView.setVisibility(View.VISIBLE);
                updateBattery();
                updateWifiMode();
            } else if (termianlInfoView.getVisibility() == View.VISIBLE) {
                termianlInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateWifiMode() {
        termianlInfoView.setConnType(MyApplication.getInstance().connType);
    }

    public void updateBattery() {
        termianlInfoView.setBattery(MyApplication.getInstance().battery);
    }

    /**
     * 更新节目单
     */
    public void refreshProgramStatus() {
        // Refreshes only while the program panel is on screen.
        if (programView != null && programView.isShow()) {
            programView.refreshProgramStatus();
        }
    }

    private void refreshSWMConnect() {
        // The reminder shows whenever the current Wi-Fi SSID does not pass the access-point check;
        // tapping it opens the Wi-Fi search screen.
        swmReminderView.setVisibility(Util.isValidApSSID(HttpHelper.getWifiSsid(getActivity())) ? View.GONE : View.VISIBLE);
    }


    public void refreshGroupUnread() {
    }


    /**
     * init surface size
     */
    @Override
    public int configureSurface(Surface surface, int width, int height,
                                int hal) {
        // Returns -1 on Android 4.0 and later or when no surface is stored, and 0 for a zero size
        // or an interrupted wait. It blocks until the main thread has applied the size, so it must
        // not be called on the main thread.
        if (LibVlcUtil.isICSOrLater() || this.surface == null) {
            return -1;
        }
        if (width * height == 0) {
            return 0;
        }
        Log.d(TAG, "configureSurface: " + width + "x" + height);
        final ConfigureSurfaceHolder holder = new ConfigureSurfaceHolder(this.surface);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The resize applies only if the surface captured in holder is still the current
                // one. The waiter is notified in every case so the calling thread never stays
                // blocked.
                if (SelfmediaPlayerFragment.this.surface == holder.surface && mSurfaceHolder != null) {
                    if (hal != 0)
                        mSurfaceHolder.setFormat(hal);
                    mSurfaceHolder.setFixedSize(width, height);
                } else if (mSubtitleSurface == holder.surface && mSurfaceHolder != null) {
                    if (hal != 0)
                        mSurfaceHolder.setFormat(hal);
                    mSurfaceHolder.setFixedSize(width, height);
                }
                synchronized (holder) {
                    holder.configured = true;
                    holder.notifyAll();
                }
            }
        });
        try {
            synchronized (holder) {
                while (!holder.configured)
                    holder.wait();
            }
        } catch (InterruptedException e) {
            return 0;
        }
        return 1;
    }

    /**
     * Monitor and flag for one configureSurface handshake; configured is written and read only
     * while holding the holder's lock.
     */
    private static class ConfigureSurfaceHolder {
        private final Surface surface;
        private boolean configured;

        private ConfigureSurfaceHolder(Surface surface) {
            this.surface = surface;
        }
    }


    /**
     * Routes the error through EventHandler so VideoPlayerEventHandler handles it like any other
     * player event.
     */
    @Override
    public void eventHardwareAccelerationError() {
        EventHandler em = EventHandler.getInstance();
        em.callback(EventHandler.HardwareAccelerationError, new Bundle());
    }

    /**
     * Turns hardware decoding off and restarts mPlayUrl, which resumes from the stored position.
     */
    private void handleHardwareAccelerationError() {

        mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);

        startPlayUrl(mPlayUrl, false);
    }

    /**
     * Saves the last known position under the program's wmId for startPlayUrl to resume from.
     * Then, on a new thread, it reports the start and current times in seconds, with the program
     * and wmId ids; a failing report is ignored.
     */
    public void postTvInfo() {
        if (mProgramBean != null && mLibVLC != null) {
            LoaclProgramDao
                    .updateTime(mProgramBean.getWmId(), currPostion);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgramBean != null) {
                        long time = (System.currentTimeMillis() - startTvTime) / 1000;
                        String title = mProgramBean.getName();
                        ServerHelper.getInstance().postBehavior(
                                ((AppCompatActivity) getActivity()), title, "",
                                (startTvTime) / 1000 + "",
                                (System.currentTimeMillis() / 1000) + "",
                                mProgramBean.getId() + "", "2", mProgramBean.getWmId() + "");
                    }
                } catch (YunmaoException e) {

                }
            }
        }).start();
    }

    /**
     * Both the Wi-Fi and terminal connection broadcasts lead to the same SSID re-check.
     */
    private class SwmConnectChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "收到变化通知");
            if (intent.getAction().equals(ACTION_SWM_CONNECT_CHANGE)) {
                refreshSWMConnect();
            } else if (intent.getAction().equals("cn.ellelia.yboxclient.TERMINAL_CONNECT_CHANGE")) {
                refreshSWMConnect();
            }
        }
    }

    private class SwmConnectReminderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            WifiSearchActivity.show(getActivity());
        }
    }

    private class LockViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Locking disables the sensor, forces landscape, and sets mShowing true so that
            // hideOverlay runs and animates only the lock icon. Unlocking sets mShowing false so
            // that showOverlay makes every control visible again.
            isLocked = !isLocked;
            refreshLockImage(isLocked);
            if (isLocked) {
                mOrientationEventListener.disable();
                attatchActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Util.toaster(R.string.screen_lock);
                mShowing = true;
                hideOverlay(true, true);
            } else {
                mOrientationEventListener.enable();
                Util.toaster(R.string.screen_unlock);
                mShowing = false;
                showOverlay();
            }
        }
    }

    private class BackViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            attatchActivity.onBackPressed();
        }
    }

    private class PlayPauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The icon is updated right after the toggle; the event handler updates it again on
            // the next player event.
            if (mLibVLC != null) {
                if (mLibVLC.isPlaying()) {
                    mLibVLC.pause();
                } else {
                    mLibVLC.play();
                }
                updatePausePlay();
            }
        }
    }

    private void seek(long position) {
        seek(position, mLibVLC.getLength());
    }

    private void seek(long position, float length) {
        if (length == 0)
            mLibVLC.setTime(position);
        else
            mLibVLC.setTime(position);
    }

    /**
     * mDragging is true while the user holds the seek bar thumb.
     */
    boolean mDragging = false;

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
        }

        // Only user drags seek. Updates from setProgress arrive with fromUser false, so refreshing
        // the bar never seeks back. progress is in milliseconds and is kept for postTvInfo.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                mLibVLC.setTime(progress);
                currPostion = progress;
                currentTimeView.setText(millisToString(progress, false));
            }
        }
    };

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 gives "1:02:05",
     * or "1h02min" in text mode; 65000 gives "1:05"; 125000 in text mode gives "2min"; a negative
     * value gets a leading "-". After the divisions, millis equals the hour count, so the checks
     * test for whole hours. Locale.US keeps the padded digits ASCII.
     */
    String millisToString(long millis, boolean text) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (text) {
            if (millis > 0)
                time = (negative ? "-" : "") + hours + "h" + format.format(min)
                        + "min";
            else if (min > 0)
                time = (negative ? "-" : "") + min + "min";
            else
                time = (negative ? "-" : "") + sec + "s";
        } else {
            if (millis > 0)
                time = (negative ? "-" : "") + hours + ":"
                        + format.format(min) + ":" + format.format(sec);
            else
                time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * Runs the fragment's timed UI work. Messages arriving after the fragment is collected or
     * detached are dropped, so no view method runs without an activity.
     */
    private static class LayoutHandler extends WeakHandler<SelfmediaPlayerFragment> {
        private static final int FADE_OUT = 1;
        private static final int FADE_OUT_INFO = 2;
        private static final int SHOW_PROGRESS = 3;
        private static final int SURFACE_SIZE = 4;
        private static final int FINISH_ACTIVITY = 6;
        private static final int SINGAL_FINISH = 7;
        private static final int ACTIONBAR_DESSEPAR = 8;
        private static final int PLAYER_OVERLAY_BUTTOM_NEW_HIDE = 9;
        long pos;

        public LayoutHandler(SelfmediaPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelfmediaPlayerFragment selfmediaPlayerFragment = getOwner();
            if (selfmediaPlayerFragment == null || selfmediaPlayerFragment.attatchActivity == null) // WeakReference could be GC'ed early
                return;
            switch (msg.what) {
                case FADE_OUT:
                    selfmediaPlayerFragment.hideOverlay(false, false);
                    break;
                case FADE_OUT_INFO:
                    selfmediaPlayerFragment.fadeOutInfo();
                    break;
                case SHOW_PROGRESS:
                    // Reschedules itself for the next whole second of playback. For example, at
                    // 2300 ms the next update comes after 700 ms, and at 0 after 1000 ms. The loop
                    // runs until hideOverlay removes it.
                    pos = selfmediaPlayerFragment.setProgress();
                    msg = obtainMessage(LayoutHandler.SHOW_PROGRESS);
                    selfmediaPlayerFragment.layoutHandler.sendMessageDelayed(msg,
                            1000 - (pos % 1000));
                    break;
                case ACTIONBAR_DESSEPAR:
                    selfmediaPlayerFragment.hideActionBar(false);
                    break;
                case SURFACE_SIZE:
                    selfmediaPlayerFragment.changeSurfaceSize();
                    break;
                case FINISH_ACTIVITY:
                    // Sent by StopVLCTask once LibVLC has stopped, so the activity goes back only
                    // after playback ends.
                    selfmediaPlayerFragment.attatchActivity.onBackPressed();
                    break;
                case SINGAL_FINISH:
                    selfmediaPlayerFragment.closeSingal();
                    break;
                case PLAYER_OVERLAY_BUTTOM_NEW_HIDE:
                    selfmediaPlayerFragment.hideplayer_overlay_buttom_new_hide();
                    break;
            }
        }
    }

    /**
     * Maps the "event" code in each LibVLC message to a fragment action, then refreshes the
     * play/pause icon whatever the event was.
     */
    private static class VideoPlayerEventHandler extends WeakHandler<SelfmediaPlayerFragment> {
        private final String TAG = VideoPlayerEventHandler.class.getSimpleName();

        public VideoPlayerEventHandler(SelfmediaPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SelfmediaPlayerFragment owner = getOwner();
            if (owner == null)
                return;

            Bundle b = msg.getData();
            switch (b.getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    MyApplication.getInstance().isPlayIng = true;
                    owner.loadingView.setVisibility(View.GONE);
                    break;
                case EventHandler.MediaPlayerStopped:
                    MyApplication.getInstance().isPlayIng = false;
                    // A stop clears the global playing flag and saves and reports the position
                    // through postTvInfo.
                    getOwner().postTvInfo();
                    break;
                case EventHandler.MediaPlayerEndReached:
                    owner.endReached();
                    break;
                case EventHandler.MediaPlayerVout:
                    owner.handleVout(msg);
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    // Errors show the same replay button as the end of playback.
                    owner.endReached();
                    break;
                case EventHandler.MediaPlayerBuffering:
                    Log.d(TAG, "MediaPlayerBuffering");
                    getOwner().onBufferChanged(b.getFloat("data"));
                    break;
                case EventHandler.HardwareAccelerationError:
                    owner.handleHardwareAccelerationError();
                    break;
            }
            if (owner.mLibVLC != null)
                owner.updatePausePlay();
        }
    }

    /**
     * 全屏节目单回调
     **/
    private class MyProgramItemListener implements PlayerProgramsView.IPlayerProgramItemListener {

        @Override
        public void onItemClick(int freqIndex, int proIndex) {
            // Indexes are checked against the parent's frequency list before use. The chosen
            // program plays through the parent, and the list is rebuilt as a single group so the
            // panel marks the new program.
            if (parentFragment != null && freqIndex >= 0 && proIndex >= 0) {
                List<FrequencyBean> freqList = parentFragment.getFreqList();
                if (freqList != null && freqList.size() > freqIndex) {
                    List<ProgramBean> proList = freqList.get(freqIndex).getProgramList();
                    if (proList.size() > proIndex) {
                        ProgramBean programBean = proList.get(proIndex);
                        mProgramBean = programBean;
                        parentFragment.playProgram(programBean, true);

                        List<FrequencyBean> cclist = new ArrayList<>();
                        FrequencyBean tt = new FrequencyBean();
                        tt.setProgramList(new ArrayList());
                        if (parentFragment.getProgramList() != null) {
                            tt.getProgramList().addAll(parentFragment.getProgramList());
                            cclist.add(tt);
                            parentFragment.setFreqList((ArrayList<FrequencyBean>) cclist);
                        }
                        programView.setFreqList(cclist, mProgramBean);
                    }
                }
            }
        }
    }

    private class SizeViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing until a video size is known. The mode alternates between best fit and
            // fit horizontal (0 becomes 1, 1 becomes 0), the surface is resized through
            // SURFACE_SIZE, the mode name shows for one second, and the overlay timer restarts.
            if (mVideoHeight * mVideoWidth == 0)
                return;
            if (mCurrentSize < SURFACE_FIT_HORIZONTAL) {
                mCurrentSize++;
            } else {
                mCurrentSize = SURFACE_BEST_FIT;
            }
            layoutHandler.sendEmptyMessage(LayoutHandler.SURFACE_SIZE);
            // show text
            switch (mCurrentSize) {
                case SURFACE_BEST_FIT:
                    showInfo(R.string.surface_best_fit, 1000);
                    break;
                case SURFACE_FIT_HORIZONTAL:
                    showInfo(R.string.surface_fit_horizontal, 1000);
                    break;
                case SURFACE_FIT_VERTICAL:
                    showInfo(R.string.surface_fit_vertical, 1000);
                    break;
                case SURFACE_FILL:
                    showInfo(R.string.surface_fill, 1000);
                    break;
                case SURFACE_16_9:
                    showInfo("16:9", 1000);
                    break;
                case SURFACE_4_3:
                    showInfo("4:3", 1000);
                    break;
                case SURFACE_ORIGINAL:
                    showInfo(R.string.surface_original, 1000);
                    break;
            }
            showOverlay();
        }
    }

    /**
     * 节目单和分享视图显示/隐藏完成回调
     */
    private class MyShowDismissListener implements IShowDismissCompleteListener {

        /**
         * When a panel finishes showing, the overlay hides so the two do not overlap; when a panel
         * finishes dismissing, the overlay returns with a fresh timeout.
         */
        @Override
        public void showComplete(View v) {
            hideOverlay(true, false);
        }

        @Override
        public void dismissComplete(View v) {
            showOverlay();
        }
    }

    private class StopVLCTask extends BaseFragmentTask {

        @Override
        protected Integer doInBackground(Void... params) {
            // LibVLC is stopped off the UI thread while the loading dialog shows, and
            // FINISH_ACTIVITY is posted only after the stop returns.
            if (mLibVLC != null) {
                long l = System.currentTimeMillis();
                mLibVLC.stop();
                LogUtil.i(TAG, "stop time = " + String.valueOf(System.currentTimeMillis() - l));

            }
            layoutHandler.sendEmptyMessage(LayoutHandler.FINISH_ACTIVITY);
            return super.doInBackground(params);
        }

    }


    /**
     * Message code for newHander, sent after the ad worker fills adsList.
     */
    public static final int ADS_UNDERFULL_SCREEN = 22;
    /**
     * One worker thread, so ad requests run one at a time.
     */
    ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
    private TextView player_overlay_buttom_text_new;
    private View player_overlay_buttom_new;
    /**
     * Ad titles for the full-screen banner, filled by the ad worker and read on the UI thread;
     * adsCurrNum is the index that the next title is taken after.
     */
    List<AdsBean> adsList = new ArrayList<AdsBean>();
    private int adsCurrNum = 0;
    private Handler newHander;
    /**
     * Playback position in milliseconds. It starts at -1, so a postTvInfo call before any progress
     * update stores -1, which startPlayUrl treats as having no resume point.
     */
    private int currPostion = -1;
    private long vodioLength = 0;
    /**
     * stop is set in onStop and cleared in onResume.
     */
    private boolean stop = false;

}
