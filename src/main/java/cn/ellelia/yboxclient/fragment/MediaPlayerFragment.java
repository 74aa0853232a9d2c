/*
 * Plays a program's stream through the shared LibVLC instance on a SurfaceView, in either a small
 * embedded area or a landscape fullscreen area, and draws the overlays, gestures and purchase
 * prompts around it. Playback starts from setLivePlayParams or onResume. These choose, from the
 * program's IPTV/DVBC flags, free flag, watch permission, end time and model, whether to play the
 * stream, play the program's video, run a timed free preview, or query fee info and show a
 * purchase panel. LibVLC events reach VideoPlayerEventHandler, which hides the loading view,
 * starts the preview countdown, replays or cycles URLs on end or error, and reports viewing time
 * on stop. LayoutHandler runs the delayed UI work (overlay fades, progress ticks, surface
 * resizing, action bar hiding), while newHander takes messages from the countdown thread and the
 * background ads query. The orientation sensor, the zoom button and double taps share the
 * mIsLand/mClick flags to decide when to switch between small and fullscreen.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.activity.WifiSearchActivity;
import cn.ellelia.yboxclient.bean.AdsBean;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.StatusBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IFragmentBackPress;
import cn.ellelia.yboxclient.face.IMediaPlayerListener;
import cn.ellelia.yboxclient.face.IShowDismissCompleteListener;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.IptvJsonUtil;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.PlayerProgramsView;
import cn.ellelia.yboxclient.views.PlayerShareView;
import cn.ellelia.yboxclient.views.TerminalInfoView;

import java.util.ArrayList;
import java.util.List;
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
 * 播放器fragment
 */
public class MediaPlayerFragment extends Fragment implements OnTouchListener, IVideoPlayer, IFragmentBackPress,
		IMediaPlayerListener, OnClickListener {

	/**
	 * Local broadcast action; together with the terminal-connect action it makes the receiver
	 * re-check the Wi-Fi reminder.
	 */
	public static final String ACTION_SWM_CONNECT_CHANGE = "cn.ellelia.yboxclient.SWM_CONNECT_CHANGE";
	/**
	 * Message code on newHander, sent once ads have been loaded in the background so the ad text
	 * is set on the handler's thread.
	 */
	public static final int ADS_UNDERFULL_SCREEN = 22;

	private final String TAG = MediaPlayerFragment.class.getName();
	private SurfaceView mSurface;
	private FrameLayout mSurfaceFrame;
	private SurfaceHolder mSurfaceHolder;
	private Surface surface = null;
	private Surface mSubtitleSurface = null;
	/**
	 * Index into the SURFACE_* modes that changeSurfaceSize reads; the zoom button only switches
	 * it between SURFACE_BEST_FIT and SURFACE_FIT_HORIZONTAL.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;
	private EventHandler em;
	/**
	 * When true, the overlay shows only the lock icon, orientation sensing is off and the
	 * small/full toggle is refused.
	 */
	private boolean isLocked = false;
	protected boolean isLive;
	protected String title;
	protected boolean showSmall = false;
	protected String currUrl;
	/**
	 * Set in onPause and cleared in onResume; setShowAsSmall, setLivePlayParams and startPlayUrl
	 * return at once while it is set.
	 */
	private boolean isFragmentStopped;
	/**
	 * Main-thread handler built in onCreate: 101 ends a preview and queries fees, 102 shows the
	 * purchase panel, 103 updates the countdown text, and ADS_UNDERFULL_SCREEN sets the ad text.
	 */
	private Handler newHander;
	private FrameLayout containerView;
	private TextView statusView;
	private ImageButton playPauseButton;
	private View topView;
	private View bottomView;
	private View loadingView;
	private View urlInvalidView;
	private SeekBar progressView;
	private TextView currentTimeView;
	private TextView endTimeView;
	private TextView titleView;
	private LinearLayout videoFunctionLL;
	private PlayerProgramsView programView;
	private ImageView lockView;
	private TerminalInfoView termianlInfoView;
	private TextView titleText;
	private TextView singalTv;

	private ImageButton programGuideBtn;
	private ImageButton getSignalBtn;

	private TextView guideTv;

	private View smallBottomView;
	/**
	 * The bottom progress bar and its SHOW_PROGRESS loop are used only when the content is not
	 * live; onCreate sets this from isLive.
	 */
	private boolean isBottomViewEnabled = true;
	/**
	 * One-shot flag: the next onPause skips stopping LibVLC, then onPause clears it again.
	 */
	private boolean avoidVLCPauseOrStop = false;
	private LayoutHandler layoutHandler = new LayoutHandler(this);
	private GestureDetector mGestureDetector;
	/**
	 * What codes for layoutHandler; each case in LayoutHandler.handleMessage calls one UI method
	 * on the owner.
	 */
	private static final int FADE_OUT = 1;
	private static final int FADE_OUT_INFO = 2;

	private static final int SHOW_PROGRESS = 3;
	private static final int SURFACE_SIZE = 4;
	private static final int FINISH_ACTIVITY = 6;
	private static final int SINGAL_FINISH = 7;
	private static final int ACTIONBAR_DESSEPAR = 8;
	// 用于隐藏广告栏
	private static final int PLAYER_OVERLAY_BUTTOM_NEW_HIDE = 9;

	/**
	 * Passing this as a timeout to showOverlay or showSingal means no auto-hide message is queued.
	 */
	public static final int SHOW_NO_DISAPPER = 0;
	public static final int SHOW_DEFAULT = 2000;

	private LibVLC mLibVLC;
	/**
	 * Video geometry and sample aspect ratio stored by setSurfaceLayout so changeSurfaceSize and
	 * onConfigurationChanged can use them later.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	/**
	 * Raw touch position and music volume taken at ACTION_DOWN; the move handlers measure drags
	 * from here.
	 */
	private float mTouchY;
	private float mTouchX;
	private float mVol;
	private AudioManager mAudioManager;
	private int mAudioMax;
	private boolean mShowing;
	/**
	 * Display-fit modes handled by changeSurfaceSize; the zoom button cycles through the first
	 * two.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Default delay in milliseconds before the overlay and the action bar hide themselves.
	 */
	private static final int OVERLAY_TIMEOUT = 4000;
	/**
	 * Set when a drag changed volume or brightness, so that ACTION_UP does not also toggle the
	 * overlay.
	 */
	private boolean mIsAudioOrBrightnessChanged;
	protected String mPlayUrl;
	private Activity attatchActivity;
	/**
	 * Orientation state: mIsLand says fullscreen is active; mClick marks a user toggle that the
	 * sensor must settle before it may switch again; mClickLand and mClickPort note which way the
	 * user went.
	 */
	private boolean mIsLand = false;
	private boolean mClick = false;
	private boolean mClickLand = false;
	private boolean mClickPort = false;
	/**
	 * Vertical drag range for volume and brightness, set on the first fullscreen touch to the
	 * shorter screen side.
	 */
	private int mSurfaceYDisplayRange;
	/**
	 * Shorter screen side, taken in onCreate and used as the video layout height in fullscreen.
	 */
	private int phoneWidth;
	private RelativeLayout bar;
	private TextView countdown;
	protected ProgramBean mProgramBean;
	private PlayerShareView shareView;
	private ImageView signalIv;
	private ImageView showGroupIv;
	private boolean isSurfaceCreated = false;
	private boolean actionbarIsShow = true;
	/**
	 * Wall-clock milliseconds of the first PLAYING event; postTvInfo reports the span from here
	 * and resets it to 0.
	 */
	private long startTvTime = 0;
	private TextView nearyByTv;
	private ImageView backIv;

	private MainGridFragment parentFragment;
	private OrientationEventListener mOrientationEventListener;

	private View player_overlay_buttom_new;
	private TextView player_overlay_buttom_text_new;
	private TextView small_buy_view_text;
	private TextView small_buy_money;
	private TextView small_buy;

	private ProgramOrderBean programOrderBean;
	private View small_buy_view;
	private TextView sk_text;
	private TextView sk_buy;
	private SwmConnectChangeBroadcastReceiver swmConnChangeReceiver;
	private View swmReminderView;
	/**
	 * Set to 1 for IPTV programs that carry a URL list; endReached then cycles through urls
	 * instead of replaying mPlayUrl.
	 */
	private int iptvtype = 0;
	private List<String> urls = new ArrayList<String>();
	/**
	 * Seconds of free preview counted so far by the refaceTimeText thread, compared against
	 * sktimecount.
	 */
	private int sktime = 0;
	private int sktimecount = 0;
	/**
	 * Set to 1 by jumpToBuy so the next onResume does not restart playback, then cleared there.
	 */
	private int buy = 0;
	/**
	 * Set in onStop and cleared in onResume; it ends the countdown thread.
	 */
	private boolean stop = false;

	/**
	 * 频道名称，例如：CMMB@259@ATV@612
	 */
	public String createChannel() {
		// The frequency defaults to "30" when the program has none, and an empty city code becomes
		// "*". For an IPTV program named News with no frequency or city, the result is
		// IPTV@30@News@*.
		String fre = mProgramBean.getFreqValue() == null ? "30" : mProgramBean.getFreqValue();
		String cityCode = PreferenceUtil.getString("cityCode", "");
		String channel;
		// IPTV is checked before DVBC, so a program with both flags gets the IPTV prefix; other
		// programs use the application's terminal mode as the prefix.
		if (mProgramBean != null && mProgramBean.getIptv() == 1) {
			channel = String.format("%s@%s@%s@%s", "IPTV", fre, mProgramBean.getName(),
					TextUtils.isEmpty(cityCode) ? "*" : cityCode);
		} else if (mProgramBean != null && mProgramBean.getDvbc() == 1) {
			channel = String.format("%s@%s@%s@%s", "DVBC", fre, mProgramBean.getName(),
					TextUtils.isEmpty(cityCode) ? "*" : cityCode);
		} else {
			channel = String.format("%s@%s@%s@%s", MyApplication.getInstance().terminalMode, fre,
					mProgramBean.getName(), TextUtils.isEmpty(cityCode) ? "*" : cityCode);
		}
		return channel;
	}

	public MediaPlayerFragment() {
	}

	/**
	 * Stores all parameters in the argument bundle so onCreate can read them back after the
	 * fragment is recreated; the title is stored only when it is not empty.
	 */
	public static MediaPlayerFragment newInstance(boolean isLive, String url, String title, ProgramBean program,
			boolean showSmall) {
		MediaPlayerFragment fragment = new MediaPlayerFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putParcelable("program", program);
		args.putBoolean("isLive", isLive);
		if (!TextUtils.isEmpty(title)) {
			args.putString("title", title);
		}
		args.putBoolean("showsmall", showSmall);
		fragment.setArguments(args);
		return fragment;
	}

	public void setShowAsSmall(boolean showSmall) {
		if (isFragmentStopped) {
			return;
		}
		// Records the mode on the application object, then hides the tool, function and top views
		// in small mode and shows them in fullscreen.
		MyApplication.getInstance().setPlayerFullscreen(!showSmall);
		this.showSmall = showSmall;
		final int visible = this.showSmall ? View.INVISIBLE : View.VISIBLE;
		layoutHandler.removeMessages(FADE_OUT);
		getView().findViewById(R.id.player_overlay_tool).setVisibility(visible);
		videoFunctionLL.setVisibility(visible);
		topView.setVisibility(visible);
		// The ad bar's tag works as a pending flag: 0 means not yet shown for this channel, so it
		// is shown, marked 1 and hidden after 5 seconds. parseInt expects the tag to hold an
		// integer string.
		if (Integer.parseInt(player_overlay_buttom_new.getTag().toString()) == 0) {
			player_overlay_buttom_new.setVisibility(View.VISIBLE);
			player_overlay_buttom_new.setTag(1);
			layoutHandler.sendEmptyMessageDelayed(PLAYER_OVERLAY_BUTTOM_NEW_HIDE, 1000 * 5);
		}

		// Small mode hides every fullscreen overlay and fades the compact action bar in;
		// fullscreen fades that bar out instead.
		if (this.showSmall) {
			topView.setVisibility(View.INVISIBLE);
			bottomView.setVisibility(View.INVISIBLE);
			player_overlay_buttom_new.setVisibility(View.INVISIBLE);
			showActionBar(false);
		} else {
			hideActionBar(false);
		}
		showOverlay();
	}

	/**
	 * Background countdown for a free preview. Each loop adds one second before sleeping and sends
	 * the seconds left as message 103; when sktime reaches sktimecount it sends 101. With
	 * sktimecount 3 it sends 2, 1 and 0, then 101. The loop also ends early once playback stops,
	 * the fragment is not visible, or stop is set.
	 */
	public void refaceTimeText() {
		new Thread() {
			public void run() {
				while (true) {
					if (!isPlaying() || !isVisible() || stop) {
						break;
					}
					sktime = sktime + 1;
					try {
						sleep(1000);
						Bundle bunder = new Bundle();
						bunder.putInt("tt", sktimecount - sktime);
						Message msg = new Message();
						msg.setData(bunder);
						msg.what = 103;
						newHander.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (sktime >= sktimecount) {
						newHander.sendEmptyMessage(101);
						break;
					}
				}

			};
		}.start();
	}

	/**
	 * Thin wrappers over the shared LibVLC instance; they need onCreate to have set mLibVLC.
	 */
	public void restartPlay() {
		mLibVLC.play();
	}

	public void pausePlay() {
		mLibVLC.pause();
	}

	public boolean isPlaying() {
		return mLibVLC.isPlaying();
	}

	public void setLivePlayParams(String title, ProgramBean tv, String playUrl) {
		if (isFragmentStopped) {
			return;
		}

		// IPTV and m_zmt programs do not use the terminal signal, so its icon and button are
		// hidden for them.
		if (tv.getIptv() == 1 || tv.getM_zmt() == 1) {
			signalIv.setVisibility(View.GONE);
			getSignalBtn.setVisibility(View.GONE);
		} else {
			signalIv.setVisibility(View.VISIBLE);
			getSignalBtn.setVisibility(View.VISIBLE);
		}

		// Resetting the tag to 0 makes the ad bar show again for the new channel.
		player_overlay_buttom_new.setTag(0);
		// With cached ads, the entry after adsCurrNum is shown, wrapping to the first one; with
		// adsCurrNum 0 and three ads, the second title is shown.
		if (adsList.size() > 0) {
			if (adsList.size() > adsCurrNum + 1) {
				player_overlay_buttom_text_new.setText(adsList.get(adsCurrNum + 1).getTitle());
			} else {
				player_overlay_buttom_text_new.setText(adsList.get(0).getTitle());
			}
		} else {
			// With no cached ads, they are fetched on the single-thread executor. The ads arrive
			// as the JSON message of the thrown exception: each resObject.adsList entry's content
			// becomes an AdsBean title, and ADS_UNDERFULL_SCREEN makes newHander show one.
			scheduleTaskExecutor.submit(new Runnable() {
				public void run() {
					JSONObject json;
					try {
						ServerHelper.getInstance().qryAdsUnderFullScreen((AppCompatActivity) getActivity());
					} catch (YunmaoException e) {
						JSONArray iptvObj;
						try {
							json = new JSONObject(e.getMessage()).getJSONObject("resObject");
							iptvObj = json.optJSONArray("adsList");
							for (int i = 0; i < iptvObj.length(); i++) {
								JSONObject json_i = iptvObj.getJSONObject(i);
								AdsBean bean = new AdsBean();
								bean.setTitle(json_i.optString("content"));
								adsList.add(bean);
							}
							newHander.sendEmptyMessage(ADS_UNDERFULL_SCREEN);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
		// The ad bar shows only in fullscreen; in small mode the tag stays 0, so setShowAsSmall
		// shows the bar on the next switch to full.
		if (!showSmall && Integer.parseInt(player_overlay_buttom_new.getTag().toString()) == 0) {
			player_overlay_buttom_new.setVisibility(View.VISIBLE);

			player_overlay_buttom_new.setTag(1);
			layoutHandler.sendEmptyMessageDelayed(PLAYER_OVERLAY_BUTTOM_NEW_HIDE, 1000 * 5);
		}

		// All purchase and preview views are hidden first; only the branches below show them
		// again.
		small_buy_view.setVisibility(View.GONE);
		sk_buy.setVisibility(View.GONE);
		sk_text.setVisibility(View.GONE);

		this.title = title;
		mProgramBean = tv;
		mPlayUrl = playUrl;
		// Number of free preview seconds the countdown thread runs against.
		sktimecount = tv.getFreeTime();

		refreshViewsByProgram(tv);
		// The stored copy of this program, looked up by id, overrides the watch permission and end
		// time passed in, so a preview or purchase recorded earlier is taken into account.
		ProgramBean tbean = new IptvJsonUtil().doSelectOne(this.mProgramBean.getProgramId());
		if (tbean != null) {
			this.mProgramBean.setWatchPermission(tbean.getWatchPermission());
			this.mProgramBean.setEndtime(tbean.getEndtime());
		}

		// IPTV branch. free 0 plays at once; otherwise the permission and end time decide between
		// a preview, playback and a fee query.
		if (tv.getIptv() == 1) {
			iptvtype = tv.getIptvtype();
			// Only iptvtype 1 keeps the URL list; endReached uses it to move to the next stream.
			if (iptvtype == 1) {
				urls = tv.getUrls();
			}
			showOrHideSignal(false, mProgramBean);
			if (tv.getFree() == 0) {
				// Model 0 plays the stream and model 1 plays the program's video. Model 2
				// alternates using the admode left by the last call: after admode 0 it plays the
				// video, after admode 1 the stream, then sets admode to 1.
				int mode = tv.getModel();
				if (mode == 0) {
					MyApplication.getInstance().admode = mode;
					startPlayUrl(playUrl);
				} else if (mode == 1) {
					startPlayUrl(tv.getVedio());
					MyApplication.getInstance().admode = mode;
				} else if (mode == 2) {
					if (MyApplication.getInstance().admode == 1) {
						startPlayUrl(playUrl);
					} else {
						startPlayUrl(tv.getVedio());
					}
					MyApplication.getInstance().admode = 1;
				}
			} else {
				// No permission and no end time: a program with free seconds starts a preview and
				// stores watchPermission 1 with endtime 0, the state in which the PLAYING event
				// starts refaceTimeText. With no free seconds, fee query type "4" shows the panel
				// without a preview.
				if (tv.getWatchPermission() == 0 && tv.getEndtime() == 0) {
					if (tv.getFreeTime() > 0) {
						startPlayUrl(playUrl);
						sk_buy.setVisibility(View.VISIBLE);
						sk_text.setVisibility(View.VISIBLE);
						refraceSk_text(tv.getFreeTime());
						mProgramBean.setWatchPermission(1);
						mProgramBean.setEndtime(0);
						new IptvJsonUtil().updateWatchPermission(mProgramBean);
					} else {
						QryProgramFeeInfo objectTask = new QryProgramFeeInfo(createChannel(), "4");
						objectTask.execute();
					}
				} else if (tv.getEndtime() != 0) {
					int mode = tv.getModel();
					if (mode == 0) {
						MyApplication.getInstance().admode = mode;
						startPlayUrl(playUrl);
					} else if (mode == 1) {
						startPlayUrl(tv.getVedio());
						MyApplication.getInstance().admode = mode;
					} else if (mode == 2) {
						if (MyApplication.getInstance().admode == 1) {
							startPlayUrl(playUrl);
						} else {
							startPlayUrl(tv.getVedio());
						}
						MyApplication.getInstance().admode = 1;
					}
				} else {
					QryProgramFeeInfo objectTask = new QryProgramFeeInfo(createChannel(), "0");
					objectTask.execute();
				}
			}
		} else if (tv.getDvbc() == 1) {
			// DVBC follows the same rules but has no model choice. Its no-preview case shows the
			// panel directly, reading programOrderBean, so an earlier fee query must have filled
			// it.
			if (tv.getFree() == 0) {
				startPlayUrl(playUrl);
			} else {
				if (tv.getWatchPermission() == 0 && tv.getEndtime() == 0) {
					if (tv.getFreeTime() > 0) {
						startPlayUrl(playUrl);
						sk_buy.setVisibility(View.VISIBLE);
						sk_text.setVisibility(View.VISIBLE);
						refraceSk_text(tv.getFreeTime());
					} else {
						refraceByViewNoFree();
					}
				} else if (tv.getEndtime() != 0) {
					startPlayUrl(playUrl);
				} else {
					QryProgramFeeInfo objectTask = new QryProgramFeeInfo(createChannel(), "0");
					objectTask.execute();
				}
			}
		} else {
			// Programs that are neither IPTV nor DVBC always play their URL directly.
			startPlayUrl(playUrl);
		}

		titleText.setText(title);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.i(TAG, "onAttach");
		// Kept for the lifetime of the attachment; onCreate and most UI methods use it, and
		// LayoutHandler drops messages once it is null.
		attatchActivity = activity;
	}

	@Override
	public void onDetach() {
		LogUtil.i(TAG, "onDetach");
		attatchActivity = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
		// Arguments written by newInstance; without them, the defaults of the fields stay.
		Bundle data = getArguments();
		if (data != null) {
			mPlayUrl = data.getString("url");
			mProgramBean = data.getParcelable("program");
			isLive = data.getBoolean("isLive");
			title = data.getString("title");
			showSmall = data.getBoolean("showsmall");
		}
		isBottomViewEnabled = !isLive;
		mAudioManager = (AudioManager) attatchActivity.getSystemService(Context.AUDIO_SERVICE);
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		/*
		 * Allow the user to change the volume while inside the player
		 */
		attatchActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Registers the event handler with LibVLC's shared EventHandler; onDestroy removes it, so
		// events stop once the fragment is destroyed.
		em = EventHandler.getInstance();
		em.addHandler(eventHandler);

		mLibVLC = VLCInstance.get();

		mGestureDetector = new GestureDetector(attatchActivity, new MyGestureDetectorListener());

		// 为了支持播放器横屏和全屏切换
		DisplayMetrics dm = new DisplayMetrics();
		attatchActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The shorter display side, so the value is the same whether the fragment is created in
		// portrait or landscape.
		phoneWidth = (width < height) ? width : height;
		newHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 101 comes from the countdown thread when the preview ends: playback stops and
				// fee query type "0" brings up the purchase panel.
				if (msg.what == 101) {
					mLibVLC.stop();
					QryProgramFeeInfo objectTask = new QryProgramFeeInfo(createChannel(), "0");
					objectTask.execute();
				} else if (msg.what == 102) {
					refraceByView();
				} else if (msg.what == 103) {
					int tt = msg.getData().getInt("tt");
					refraceSk_text(tt);
					return;
				} else if (msg.what == ADS_UNDERFULL_SCREEN) {
					if (adsList.size() > 0) {
						if (adsList.size() > adsCurrNum + 1) {
							player_overlay_buttom_text_new.setText(adsList.get(adsCurrNum + 1).getTitle());
						} else {
							player_overlay_buttom_text_new.setText(adsList.get(0).getTitle());
						}
					}
				}
				return;
			};
		};
	}

	/**
	 * 试看结束，并且没有购买
	 */
	private void refraceByView() {
		small_buy_view.setVisibility(View.VISIBLE);
		small_buy_money.setVisibility(View.VISIBLE);
		small_buy_view_text.setText(attatchActivity.getResources().getString(R.string.new_small_buy_view_text));
		small_buy_money.setText(String.format(attatchActivity.getResources().getString(
				R.string.new_small_buy_view_money), programOrderBean.getPrice()));
		small_buy.setOnClickListener(this);
	}

	/**
	 * 新的 显示购买界面
	 */
	private void refraceByViewNoFree() {
		small_buy_view.setVisibility(View.VISIBLE);
		small_buy_view_text.setText(attatchActivity.getResources().getString(
				R.string.new_small_buy_view_nofree_text));
		small_buy_money.setVisibility(View.VISIBLE);
		small_buy_money.setText(String.format(attatchActivity.getResources().getString(
				R.string.new_small_buy_view_money), programOrderBean.getPrice()));
		small_buy.setOnClickListener(this);
	}

	private void hideBuyView() {
		small_buy_view.setVisibility(View.GONE);
	}

	/**
	 * Countdown messages can arrive after detach, so the text is set only while an activity is
	 * attached.
	 */
	private void refraceSk_text(int tt) {
		if (attatchActivity != null)
			sk_text.setText(String
					.format(attatchActivity.getResources().getString(R.string.new_sk_text), "" + tt));
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		// Inflates the player layout and binds every view the other methods use; none of them
		// should run before this has returned.
		View v = inflater.inflate(R.layout.layout_player, container, false);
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
		// The callback attaches the surface to LibVLC when it is created and detaches it on
		// destroy; onResume plays only once isSurfaceCreated is true.
		mSurfaceHolder.addCallback(mSurfaceCallback);

		loadingView = v.findViewById(R.id.loading_lay);
		urlInvalidView = v.findViewById(R.id.url_invalid_view);
		statusView = (TextView) v.findViewById(R.id.player_overlay_info);
		titleText = (TextView) v.findViewById(R.id.switch_live_btn);

		topView = v.findViewById(R.id.player_overlay_top);
		titleView = (TextView) v.findViewById(R.id.player_overlay_title);

		termianlInfoView = (TerminalInfoView) v.findViewById(R.id.terminalinfo_ll);
		// Uses the parent fragment's manager, so this fragment must be nested inside another
		// fragment.
		termianlInfoView.setFragmentManager(getParentFragment().getFragmentManager());
		videoFunctionLL = (LinearLayout) v.findViewById(R.id.video_function);
		guideTv = (TextView) v.findViewById(R.id.player_guide_name);
		getSignalBtn = (ImageButton) v.findViewById(R.id.get_signal_btn);
		singalTv = (TextView) v.findViewById(R.id.singal_tv);
		countdown = (TextView) v.findViewById(R.id.countdown);

		smallBottomView = v.findViewById(R.id.player_small_bottom_view);
		programGuideBtn = (ImageButton) v.findViewById(R.id.program_guide_btn);
		programGuideBtn.setOnClickListener(this);
		View scaleView = v.findViewById(R.id.fullorsmall_btn_live);
		scaleView.setOnClickListener(this);
		View program = v.findViewById(R.id.show_program_btn);
		program.setOnClickListener(this);
		View share = v.findViewById(R.id.show_share_btn);
		share.setOnClickListener(this);
		View sizeView = v.findViewById(R.id.show_zoom_btn);
		sizeView.setOnClickListener(new SizeViewClickListener());
		getSignalBtn.setOnClickListener(this);

		View toolView = v.findViewById(R.id.player_overlay_tool);
		lockView = (ImageView) v.findViewById(R.id.player_overlay_lock);
		bottomView = v.findViewById(R.id.player_overlay_bottom);

		playPauseButton = (ImageButton) bottomView.findViewById(R.id.mediacontroller_play_pause);
		currentTimeView = (TextView) bottomView.findViewById(R.id.mediacontroller_time_current);
		endTimeView = (TextView) bottomView.findViewById(R.id.mediacontroller_time_total);
		progressView = (SeekBar) bottomView.findViewById(R.id.mediacontroller_seekbar);

		programView = (PlayerProgramsView) v.findViewById(R.id.program_ll);
		shareView = (PlayerShareView) v.findViewById(R.id.share_ll);
		IShowDismissCompleteListener listener = new MyShowDismissListener();
		shareView.setShowDismissCompleteListener(listener);
		programView.setShowDismissCompleteListener(listener);
		programView.setPlayerProgramItemListener(new MyProgramItemListener());

		lockView.setOnClickListener(new LockViewClickListener());
		v.findViewById(R.id.player_overlay_back).setOnClickListener(new BackViewClickListener());
		playPauseButton.setOnClickListener(new PlayPauseClickListener());

		this.sk_text = (TextView) v.findViewById(R.id.sk_text);
		this.sk_buy = (TextView) v.findViewById(R.id.sk_buy);
		this.sk_buy.setOnClickListener(this);

		this.small_buy_view = v.findViewById(R.id.small_buy_view);
		this.small_buy_view_text = (TextView) v.findViewById(R.id.small_buy_view_text);
		this.small_buy_money = (TextView) v.findViewById(R.id.small_buy_money);
		this.small_buy = (TextView) v.findViewById(R.id.small_buy);

		this.player_overlay_buttom_new = v.findViewById(R.id.player_overlay_buttom_new);
		this.player_overlay_buttom_text_new = (TextView) v.findViewById(R.id.player_overlay_buttom_text_new);

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		// In fullscreen the overlay is shown at once and fades after OVERLAY_TIMEOUT.
		if (!showSmall) {
			toolView.setVisibility(View.VISIBLE);
			showOverlay();
		}

		startOrientionListener();
		Fragment parent = this.getParentFragment();
		// parentFragment stays null unless the parent is a MainGridFragment; the program list and
		// item clicks check this first.
		if (parent != null && parent instanceof MainGridFragment) {
			LogUtil.i(TAG, "parent is MainGridFragment");
			parentFragment = (MainGridFragment) parent;
		}
		// 信号控制
		signalIv = (ImageView) v.findViewById(R.id.show_singal);
		bar = (RelativeLayout) v.findViewById(R.id.live_actionbar);
		signalIv.setOnClickListener(this);
		signalIv.setVisibility(View.GONE);
		showGroupIv = (ImageView) v.findViewById(R.id.show_group_iv);
		showGroupIv.setOnClickListener(this);

		this.nearyByTv = (TextView) v.findViewById(R.id.switch_nearby_btn);
		nearyByTv.setOnClickListener(this);

		// The action bar starts shown and hides itself after OVERLAY_TIMEOUT unless something
		// cancels it.
		layoutHandler.sendEmptyMessageDelayed(ACTIONBAR_DESSEPAR, OVERLAY_TIMEOUT);
		// 返回
		backIv = (ImageView) v.findViewById(R.id.main_back_actionbar);
		backIv.setOnClickListener(this);
		// The initial signal state is set from the program in the arguments, which may be null.
		showOrHideSignal(false, mProgramBean);

		swmReminderView = v.findViewById(R.id.swm_conn_reminder);
		swmReminderView.setOnClickListener(new SwmConnectReminderClickListener());

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered here and removed in onStop, so connection changes are handled
		// only while the fragment is started.
		if (swmConnChangeReceiver == null) {
			swmConnChangeReceiver = new SwmConnectChangeBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SWM_CONNECT_CHANGE);
		filter.addAction("cn.ellelia.yboxclient.TERMINAL_CONNECT_CHANGE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(swmConnChangeReceiver, filter);
		refreshSWMConnect();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Setting stop here ends any running countdown thread at its next check.
		stop = true;
		if (swmConnChangeReceiver != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(swmConnChangeReceiver);
	}

	private void refreshViewsByProgram(ProgramBean program) {
		if (program == null) {
			titleView.setText("");
			guideTv.setText("");
		} else {
			titleView.setText(program.getName());
			// The guide is refreshed against the current time before the index is read; an index
			// outside the list shows an empty guide name.
			program.refreshGuideByNow();
			List<GuideBean> guides = program.getGuideList();
			int index = program.getCurrentGuideIndex();
			if (index >= 0 && index < guides.size()) {
				guideTv.setText(guides.get(index).getGuideName());
			} else {
				guideTv.setText("");
			}
		}
		// title follows the view, so a null program leaves it empty.
		title = titleView.getText().toString();
		shareView.setProgram(program, getActivity());

	}

	@Override
	public void onDestroyView() {
		// Disables the sensor listener created in onCreateView so it no longer changes the layout
		// of a destroyed view.
		mOrientationEventListener.disable();
		parentFragment = null;
		super.onDestroyView();
	}

	private void startPlayUrl(String url) {
		if (this.isFragmentStopped) {
			return;
		}
		// An empty URL or a missing LibVLC shows the invalid-URL view instead of the loading view.
		if (!TextUtils.isEmpty(url) && mLibVLC != null) {
			urlInvalidView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			// currUrl records the URL actually playing; endReached finds it in urls to choose the
			// next one.
			this.currUrl = url;
			mLibVLC.playMRL(url);
		} else {
			urlInvalidView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		refreshContainerBackground();
	}

	private void refreshContainerBackground() {
		// Black behind live video; while the invalid-URL view is shown, a placeholder background
		// for the current size appears instead.
		if (!urlInvalidView.isShown()) {
			containerView.setBackgroundColor(Color.BLACK);
		} else if (this.showSmall) {
			containerView.setBackgroundResource(R.drawable.video_small_bcg);
		} else {
			containerView.setBackgroundResource(R.drawable.video_fullscreen_bcg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		stop = false;
		this.isFragmentStopped = false;
		mSurface.setKeepScreenOn(true);

		// Playback restarts only when the surface already exists; otherwise surfaceCreated
		// attaches it later. buy 1 means the purchase flow was just opened, so that restart is
		// skipped once.
		if (this.isSurfaceCreated && mLibVLC != null) {
			if (buy != 1) {
				startPlayUrl(mPlayUrl);
			} else {
				buy = 0;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
		this.isFragmentStopped = true;
		mSurface.setKeepScreenOn(false);
		// LibVLC is stopped on a separate thread so the UI thread does not wait for it; the time
		// it takes is logged.
		if (!avoidVLCPauseOrStop && mLibVLC != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					long h = System.currentTimeMillis();
					mLibVLC.stop();
					LogUtil.d(TAG, "stop time = " + String.valueOf(System.currentTimeMillis() - h));
				}
			}).start();
		}
		// Cleared on every pause, so avoidVLCPauseOrStopOnce covers a single pause.
		avoidVLCPauseOrStop = false;
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
		em.removeHandler(eventHandler);

	}

	public void avoidVLCPauseOrStopOnce() {
		this.avoidVLCPauseOrStop = true;
	}

	@Override
	public boolean onBackPress() {
		boolean res = false;
		// While playing, the back press is taken: a loading dialog runs StopVLCTask, which stops
		// the player and then finishes through FINISH_ACTIVITY. Returning false lets the caller
		// handle back normally.
		if (mLibVLC != null && mLibVLC.isPlaying()) {
			StopVLCTask task = new StopVLCTask();
			TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment("播放器关闭中...", false);
			fragment.setTask(task);
			fragment.show(getFragmentManager(), TaskDialogFragment.TAG);
			res = true;
		}
		return res;
	}

	private void endReached() {
		// Multi-URL IPTV with playType 0 moves to the next URL and wraps; with three URLs and the
		// last playing, index 2 becomes 0. An unknown current URL restarts at the first entry when
		// there is more than one. Any other playType picks a random index.
		if (iptvtype == 1) {
			if (mProgramBean.getPlayType() == 0) {
				if (urls.contains(currUrl)) {
					int ii = -1;
					for (int b = 0; b < urls.size(); b++) {
						if (urls.get(b).equals(currUrl)) {
							ii = b;
							break;
						}
					}
					if (ii != -1) {
						if (ii == urls.size() - 1) {
							ii = 0;
						} else {
							ii = ii + 1;
						}
					}
					startPlayUrl(urls.get(ii));
				} else {
					if (urls.size() > 1) {
						startPlayUrl(urls.get(0));
					}
				}

			} else {
				int luckIndex = (int) (Math.random() * (urls.size() - 1));
				startPlayUrl(urls.get(luckIndex));
			}
		} else {
			// All other programs replay the same URL, which also serves as a retry after errors.
			startPlayUrl(mPlayUrl);
		}
	}

	private void handleVout(Message msg) {
		LogUtil.e(TAG, "Vout ==> " + msg.getData().getInt("data"));
	}

	private void encounteredError() {
		Util.toaster(R.string.url_play_fail);
		urlInvalidView.setVisibility(View.VISIBLE);
	}

	/**
	 * Handle configuration changes (rotation, keyboard, keyboard hidden)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The stored video size is applied again so the surface is resized for the new
		// orientation.
		setSurfaceLayout(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
		// Zero-area sizes are ignored, so the last valid geometry stays.
		if (width * height == 0)
			return;

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;

		// Resizing is deferred through layoutHandler, so changeSurfaceSize runs on that handler's
		// thread rather than on the caller's.
		Message msg = layoutHandler.obtainMessage(SURFACE_SIZE);
		layoutHandler.sendMessage(msg);
	}

	private void changeSurfaceSize() {
		// Starts from the window decor size, which is what the video must fit.
		int sw = attatchActivity.getWindow().getDecorView().getWidth();
		int sh = attatchActivity.getWindow().getDecorView().getHeight();
		double dw = sw, dh = sh;
		boolean isPortrait;

		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Small mode fits into full width by the small_video_height dimension. In fullscreen, the
		// sides are swapped when the decor's shape disagrees with the configured orientation,
		// which happens while a rotation is still being applied.
		if (showSmall) {
			dw = sw;
			dh = getResources().getDimensionPixelSize(R.dimen.small_video_height);
		} else if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
			dw = sh;
			dh = sw;
		}

		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			Log.e(TAG, "Invalid surface size");
			return;
		}

		// calculate aspect ratio
		double ar, vw;
		// Equal SAR parts mean square pixels. Otherwise the width is scaled: visible 720x576 with
		// SAR 16/15 gives vw 768 and ar 768/576 = 1.33.
		if (mSarDen == mSarNum) {
			/* No indication about the density, assuming 1:1 */
			vw = mVideoVisibleWidth;
			ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
			ar = vw / mVideoVisibleHeight;
		}

		// calculate display aspect ratio
		double dar = dw / dh;

		// Best fit keeps the aspect ratio: on a 1920x1080 display dar is 1.78 against ar 1.33, so
		// the width shrinks to 1080 * 1.33 = 1440.
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = dw / ar;
			break;
		case SURFACE_FIT_VERTICAL:
			dw = dh * ar;
			break;
		case SURFACE_FILL:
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Fullscreen uses drags for volume and brightness and taps for the overlay; small mode
		// uses taps only, to toggle the action bar.
		if (!showSmall) {
			DisplayMetrics screen = new DisplayMetrics();
			attatchActivity.getWindowManager().getDefaultDisplay().getMetrics(screen);

			if (mSurfaceYDisplayRange == 0)
				mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

			float y_changed = event.getRawY() - mTouchY;
			float x_changed = event.getRawX() - mTouchX;

			// coef is the gradient's move to determine a neutral zone
			final float coef = Math.abs(y_changed / x_changed);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Audio
				mTouchY = event.getRawY();
				mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mIsAudioOrBrightnessChanged = false;
				mTouchX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (coef > 2) {
					// vertical move
					if (mTouchX > (screen.widthPixels / 2)) {
						// 音量
						doVolumeTouch(y_changed);
					} else if (mTouchX < (screen.widthPixels / 2)) {
						doBrightnessTouch(y_changed);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap that changed nothing toggles the overlay and closes any open share or
				// program panel.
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
			}
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (actionbarIsShow) {
					hideActionBar(true);
				} else {
					showActionBar(true);
				}
				break;
			}
		}

		// Every event also goes to the gesture detector, whose double tap toggles between small
		// and fullscreen.
		return mGestureDetector.onTouchEvent(event);
	}

	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	/**
	 * Any pending fade is cancelled and requeued, so each call restarts the timeout. While locked
	 * only the lock icon appears; the bottom bar and its progress loop start only for non-live
	 * content.
	 */
	private void showOverlay(int timeout) {
		LogUtil.i(TAG, "small = " + showSmall);
		if (!showSmall) {
			layoutHandler.removeMessages(FADE_OUT);
			if (!mShowing) {
				lockView.setVisibility(View.VISIBLE);

				if (!isLocked) {
					topView.setVisibility(View.VISIBLE);
					videoFunctionLL.setVisibility(View.VISIBLE);
					if (isBottomViewEnabled) {
						bottomView.setVisibility(View.VISIBLE);
						layoutHandler.sendEmptyMessage(SHOW_PROGRESS);
					}
				}
			}
			mShowing = true;
			refreshSignalPosition();
			Message msg = layoutHandler.obtainMessage(FADE_OUT);
			if (timeout != SHOW_NO_DISAPPER) {
				layoutHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}

	/**
	 * 淡出并隐藏底部广告栏
	 */
	private void hideplayer_overlay_buttom_new_hide() {
		// Fades out the ad bar; PLAYER_OVERLAY_BUTTOM_NEW_HIDE calls this 5 seconds after the bar
		// is shown.
		Animation fadeAnim = AnimationUtils.loadAnimation(attatchActivity, android.R.anim.fade_out);
		player_overlay_buttom_new.startAnimation(fadeAnim);
		player_overlay_buttom_new.setVisibility(View.INVISIBLE);
	}

	private void hideOverlay(boolean fromUser, boolean fromLock) {
		if (mShowing) {
			Animation fadeAnim = AnimationUtils.loadAnimation(attatchActivity, android.R.anim.fade_out);
			// Timer-driven hides animate the views; user-driven hides skip the animation, except
			// for the lock icon when fromLock is set.
			if (!fromUser) {
				lockView.startAnimation(fadeAnim);
				if (!isLocked) {
					topView.startAnimation(fadeAnim);
				}
				videoFunctionLL.startAnimation(fadeAnim);
			} else {
				if (fromLock) {
					lockView.startAnimation(fadeAnim);
				}
			}
			if (videoFunctionLL.getVisibility() == View.VISIBLE) {
				videoFunctionLL.setVisibility(View.INVISIBLE);
			}
			topView.setVisibility(View.INVISIBLE);
			lockView.setVisibility(View.INVISIBLE);
			// Removing SHOW_PROGRESS ends the self-rescheduling progress loop while the bar is
			// hidden.
			if (isBottomViewEnabled) {
				bottomView.setVisibility(View.INVISIBLE);
				layoutHandler.removeMessages(SHOW_PROGRESS);
			}
			mShowing = false;
			refreshSignalPosition();
		}
	}

	/**
	 * Each call cancels the previous info fade, so rapid volume or brightness changes keep the
	 * text up until duration after the last one.
	 */
	private void showInfo(String text, int duration) {
		layoutHandler.removeMessages(FADE_OUT_INFO);
		statusView.setVisibility(View.VISIBLE);
		statusView.setText(text);
		layoutHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	private void showInfo(int textid, int duration) {
		showInfo(getString(textid), duration);
	}

	private void fadeOutInfo() {
		if (statusView.getVisibility() == View.VISIBLE) {
			statusView.startAnimation(AnimationUtils.loadAnimation(attatchActivity, android.R.anim.fade_out));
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

	private void updatePausePlay() {
		if (playPauseButton == null || mLibVLC == null) {
			return;
		}
		if (mLibVLC.isPlaying()) {
			playPauseButton.setImageResource(R.drawable.mediacontroller_pause);
		} else {
			playPauseButton.setImageResource(R.drawable.mediacontroller_play);
		}
	}

	/**
	 * The bar shows percent played: time 30000 of length 120000 gives 25. The returned time lets
	 * LayoutHandler wait until the next whole second.
	 */
	private long setProgress() {
		if (mLibVLC == null)
			return 0;

		long time = mLibVLC.getTime();
		long length = mLibVLC.getLength();

		// Update progress slider
		if (progressView != null && length > 0) {
			long pos = 100 * time / length;
			progressView.setProgress((int) pos);
		}

		// Update all view elements
		if (endTimeView != null && length >= 0) {
			endTimeView.setText(Util.millisToString(length));
		}

		if (currentTimeView != null && time >= 0) {
			currentTimeView.setText(Util.millisToString(time));
		}

		return time;
	}

	private void showActionBar(boolean fromUser) {
		actionbarIsShow = true;
		if (!fromUser) {
			Animation am = AnimationUtils.loadAnimation(attatchActivity, android.R.anim.fade_in);
			bar.startAnimation(am);
			smallBottomView.startAnimation(am);
		}
		bar.setVisibility(View.VISIBLE);
		smallBottomView.setVisibility(View.VISIBLE);
		// The program-guide button is hidden in network EPG mode.
		if (Util.isNetEpgMode()) {
			programGuideBtn.setVisibility(View.GONE);
		} else {
			programGuideBtn.setVisibility(View.VISIBLE);
		}
		refreshSignalPosition();
		// Every show queues a new auto-hide after OVERLAY_TIMEOUT.
		layoutHandler.sendEmptyMessageDelayed(ACTIONBAR_DESSEPAR, OVERLAY_TIMEOUT);
	}

	/**
	 * Cancels the auto-hide so it cannot fire on the bar after it has already gone.
	 */
	private void hideActionBar(boolean fromUser) {
		actionbarIsShow = false;
		layoutHandler.removeMessages(ACTIONBAR_DESSEPAR);
		if (!fromUser) {
			Animation am = AnimationUtils.loadAnimation(attatchActivity, android.R.anim.fade_out);
			bar.startAnimation(am);
			smallBottomView.startAnimation(am);
		}
		bar.setVisibility(View.GONE);
		smallBottomView.setVisibility(View.GONE);
		refreshSignalPosition();
	}

	/**
	 * true keeps the action bar up, for example while a menu is open, and changes the group icon;
	 * false queues the auto-hide again.
	 */
	public void removeBarDelayed(boolean isRemove) {
		if (isRemove) {
			layoutHandler.removeMessages(ACTIONBAR_DESSEPAR);
			showGroupIv.setBackgroundResource(R.drawable.menu_more_up);
		} else {
			layoutHandler.sendEmptyMessageDelayed(ACTIONBAR_DESSEPAR, OVERLAY_TIMEOUT);
			refreshGroupUnread();
		}
	}

	private void doBrightnessTouch(float y_changed) {
		mIsAudioOrBrightnessChanged = true;
		// A full-range drag changes brightness by 0.07: with a range of 1080, a drag of 540 px up
		// adds 0.035.
		float delta = -y_changed / mSurfaceYDisplayRange * 0.07f;
		Window window = attatchActivity.getWindow();
		// A negative value means the window follows the system brightness, so the system value is
		// loaded first to have a base to add to.
		if (window.getAttributes().screenBrightness < 0)
			initBrightnessTouch();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Clamped to 0.01..1.0 and shown on a 0..15 scale, so 1.0 displays as 15.
		lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1.0f);
		window.setAttributes(lp);
		showInfo("亮度" + "\u00A0" + Math.round(lp.screenBrightness * 15), 1000);
	}

	private void doVolumeTouch(float y_changed) {
		// The change is measured from the volume at ACTION_DOWN: with a maximum of 15 and a range
		// of 1080, a drag of 360 px up gives +5.
		int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
		int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
		// Nothing is applied or shown until the drag is large enough to move at least one step.
		if (delta != 0) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			mIsAudioOrBrightnessChanged = true;
			showInfo("音量" + "\u00A0" + Integer.toString(vol), 1000);
		}
	}

	/**
	 * Converts the 0..255 system brightness to a 0..1 window value; if the setting cannot be read,
	 * it stays 0.01.
	 */
	private void initBrightnessTouch() {
		float brightnesstemp = 0.01f;
		try {
			brightnesstemp = Settings.System.getInt(attatchActivity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.i(TAG, "亮度 = ");
		Window window = attatchActivity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = brightnesstemp;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_group_iv:
		// Both ids are handled by the host activity, which must be a MainGridActivity.
		case R.id.main_back_actionbar:
			((MainGridActivity) attatchActivity).onClick(v);
			break;
		case R.id.show_singal:
			// A user tap forces the signal text to show even when the signal is good.
			showOrHideSignal(true, mProgramBean);
			break;
		case R.id.get_signal_btn:
			showOrHideSignal(true, mProgramBean);
			break;
		case R.id.show_program_btn:
			// The parent's programs are wrapped in a single frequency tab and stored back in the
			// parent, so MyProgramItemListener's tab 0 lookup finds the same list.
			if (parentFragment != null) {
				List<FrequencyBean> cclist = new ArrayList<FrequencyBean>();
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
		case R.id.sk_buy: {
			// Type "1" opens the purchase flow once the fee info is loaded.
			QryProgramFeeInfo objectTask = new QryProgramFeeInfo(createChannel(), "1");
			objectTask.execute();
			break;
		}

		case R.id.fullorsmall_btn_live:
			OnClickSmallOrFullScreenVideo();
			break;
		case R.id.program_guide_btn:
			((MainGridActivity) attatchActivity).jumpToProgramGuide();
			break;
		case R.id.small_buy:
			jumpToBuy();
			break;
		default:
			break;
		}
	}

	/**
	 * 将播放器从小屏幕切换为全屏播放
	 */
	@SuppressLint("InlinedApi")
	private void fullScreenVideo() {
		try {
			// Fullscreen is refused while the comment input is open. The layout height is set to
			// phoneWidth, the shorter side, which fills the screen once landscape takes effect.
			if (!MyApplication.getInstance().isCommentInputOpen) {
				WindowManager.LayoutParams attrs = attatchActivity.getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				attatchActivity.getWindow().setAttributes(attrs);
				attatchActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				View videoView = attatchActivity.findViewById(R.id.video_layout);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						phoneWidth);
				params.setMargins(0, 0, 0, 0);
				videoView.setLayoutParams(params);

				setShowAsSmall(false);
				attatchActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				refreshSignalPosition();
				refreshContainerBackground();
				((MainGridActivity) this.attatchActivity).hidePopWindow();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "fullSreen error:" + e.getMessage());
		}
	}

	/**
	 * 将播放器从全屏播放变成小屏幕播放
	 */
	private void smallScreenVideo() {
		try {
			WindowManager.LayoutParams attrs = attatchActivity.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			attatchActivity.getWindow().setAttributes(attrs);

			attatchActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			View videoView = attatchActivity.findViewById(R.id.video_layout);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.small_video_height));
			videoView.setLayoutParams(params);

			setShowAsSmall(true);
			attatchActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			refreshContainerBackground();
			// Panels are closed without the user-driven flag.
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
	 * 监听屏幕旋转方向
	 */
	private void startOrientionListener() {
		mOrientationEventListener = new OrientationEventListener(attatchActivity) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Readings of 0..29 and 300 and above count as portrait; as portrait is tested
				// first, landscape covers 230..299.
				if ((orientation >= 0 && orientation < 30) || (orientation >= 300)) {// PORTRAIT
					// After a button toggle the sensor only updates the flags and clears mClick
					// once the device reaches the matching position; without a pending click,
					// turning the device switches modes directly.
					if (mClick) {
						if (!mIsLand || mClickLand) {
							mIsLand = false;
							mClickPort = true;
							mClick = false;
						}
					} else {
						if (mIsLand) {
							smallScreenVideo();
							mIsLand = false;
							mClick = false;
						}
					}
				} else if (orientation >= 230 && orientation <= 310) {// LANDSCAPE

					if (mClick) {
						if (mIsLand || mClickPort) {
							mClickLand = true;
							mClick = false;
							mIsLand = true;
						}
					} else {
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
	 * mClick is set even when locked; while locked the toggle is refused with a toast.
	 */
	public void OnClickSmallOrFullScreenVideo() {
		mClick = true;
		if (isLocked) {
			Util.toaster(R.string.screen_lock_back);
		} else if (!mIsLand) {
			fullScreenVideo();
			mIsLand = true;
			mClickLand = false;
		} else {
			smallScreenVideo();
			mIsLand = false;
			mClickPort = false;
		}
	}

	public boolean getIsFull() {
		return mIsLand;
	}

	/**
	 * Holds the fragment through WeakHandler, and every message is dropped once the owner is gone
	 * or its activity is detached.
	 */
	private static class LayoutHandler extends WeakHandler<MediaPlayerFragment> {
		long pos;

		public LayoutHandler(MediaPlayerFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MediaPlayerFragment player = getOwner();

			if (player == null || player.attatchActivity == null) {
				return;
			}
			switch (msg.what) {
			case FADE_OUT:
				player.hideOverlay(false, false);
				break;
			case FADE_OUT_INFO:
				player.fadeOutInfo();
				break;
			case SHOW_PROGRESS:
				pos = player.setProgress();
				// Reschedules itself at the next whole second of playback: time 2300 ms gives a
				// 700 ms delay.
				sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
				break;
			case SURFACE_SIZE:
				player.changeSurfaceSize();
				break;
			case FINISH_ACTIVITY:
				player.attatchActivity.onBackPressed();
				break;
			case SINGAL_FINISH:
				player.closeSingal();
				break;
			case ACTIONBAR_DESSEPAR:
				player.hideActionBar(false);
				break;
			case PLAYER_OVERLAY_BUTTOM_NEW_HIDE:
				// 隐藏广告轮播区
				player.hideplayer_overlay_buttom_new_hide();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Index of the current ad; the entry after it is the one shown.
	 */
	private int adsCurrNum = 0;

	@SuppressWarnings("rawtypes")
	private final Handler eventHandler = new VideoPlayerEventHandler(this);

	private static class VideoPlayerEventHandler extends WeakHandler<MediaPlayerFragment> {
		private final String TAG = VideoPlayerEventHandler.class.getSimpleName();

		public VideoPlayerEventHandler(MediaPlayerFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			MediaPlayerFragment player = getOwner();

			if (player == null) {
				return;
			}
			Bundle b = msg.getData();
			// LibVLC puts the event kind in the "event" key of the message data.
			switch (b.getInt("event")) {
			case EventHandler.MediaParsedChanged:
				LogUtil.i(TAG, "MediaParsedChanged");
				break;
			case EventHandler.MediaPlayerPlaying:
				LogUtil.i(TAG, "MediaPlayerPlaying");
				// Only the first PLAYING event sets the start time, so pauses and resumes do not
				// reset the viewing span.
				if (getOwner().startTvTime == 0) {
					getOwner().startTvTime = System.currentTimeMillis();
				}
				MyApplication.getInstance().isPlayIng = true;
				// This is the preview state stored by setLivePlayParams, so the countdown starts
				// only for previews.
				if (getOwner().mProgramBean.getWatchPermission() == 1
						&& getOwner().mProgramBean.getEndtime() == 0
						&& getOwner().mProgramBean.getFree() == 1) {
					player.refaceTimeText();
				}
				player.loadingView.setVisibility(View.GONE);
				break;
			case EventHandler.MediaPlayerPaused:
				LogUtil.i(TAG, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				LogUtil.i(TAG, "MediaPlayerStopped");
				MyApplication.getInstance().isPlayIng = false;
				// Each stop reports the viewing span; postTvInfo then clears startTvTime.
				getOwner().postTvInfo();
				break;
			case EventHandler.MediaPlayerEndReached:
				LogUtil.i(TAG, "MediaPlayerEndReached");
				player.endReached();
				break;
			// Errors are handled like end of stream: the next or the same URL is played again.
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(TAG, "MediaPlayerEncounteredError");
				player.endReached();
				break;
			case EventHandler.MediaPlayerVout:
				LogUtil.i(TAG, "MediaPlayerVout");
				player.handleVout(msg);
				break;
			case EventHandler.HardwareAccelerationError:
				player.handleHardwareAccelerationError();
				break;
			default:
				break;
			}
			// Runs after every event so the play/pause icon follows the real player state.
			player.updatePausePlay();
		}
	};

	private void closeSingal() {
		singalTv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Requeues the auto-hide, so a new message gets its full display time.
	 */
	private void showSingal(int delayed, int stringId) {
		layoutHandler.removeMessages(SINGAL_FINISH);
		LogUtil.e(TAG, actionbarIsShow ? "is showing" : "no showing");
		refreshSignalPosition();
		singalTv.setText(stringId);
		singalTv.setVisibility(View.VISIBLE);
		if (delayed != SHOW_NO_DISAPPER) {
			layoutHandler.sendEmptyMessageDelayed(SINGAL_FINISH, delayed);
		}
	}

	public void showOrHideSignal(Boolean isByUser, ProgramBean mProgramBean) {
		// The icon is hidden with no AP connection or for IPTV programs; otherwise the current
		// status decides the text and icon, and nothing changes when no status is available.
		if (!MyApplication.getInstance().isApConnected()) {
			signalIv.setVisibility(View.GONE);
		} else if (mProgramBean != null && mProgramBean.getIptv() == 1) {
			signalIv.setVisibility(View.GONE);
		} else {
			StatusBean bean = ApHelper.getInstance().getCurrentStatus();
			if (bean != null) {
				int signal = bean.getSignal();
				int stringId = R.string.wifi_signal_null;
				switch (signal) {
				case 0:
					stringId = R.string.wifi_signal_null;
					break;
				case 1:
				case 2:
					stringId = R.string.wifi_signal_normal;
					break;
				case 3:
				case 4:
					stringId = R.string.wifi_signal_good;
					break;
				default:
					break;
				}

				// Weak signals below 3 are always reported: signal 2 without a user tap shows the
				// normal text for 2000 ms and the strength2 icon.
				if (isByUser || signal < 3) {
					showSingal(SHOW_DEFAULT, stringId);
				} else {
					if (signalIv.isShown()) {
						closeSingal();
					}
				}
				int drawableId = R.drawable.tvsignal_strength0;
				switch (signal) {
				case 0:
					drawableId = R.drawable.tvsignal_strength0;
					break;
				case 1:
					drawableId = R.drawable.tvsignal_strength1;
					break;
				case 2:
					drawableId = R.drawable.tvsignal_strength2;
					break;
				case 3:
					drawableId = R.drawable.tvsignal_strength3;
					break;
				case 4:
					drawableId = R.drawable.tvsignal_strength4;
					break;
				default:
					break;
				}
				signalIv.setBackgroundResource(drawableId);
			}
		}
	}

	/**
	 * Moves the signal text below whichever bar is at the top: the overlay's top view in
	 * fullscreen, the action bar in small mode.
	 */
	private void refreshSignalPosition() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) singalTv.getLayoutParams();
		if (!showSmall) {
			if (topView.isShown()) {
				params.topMargin = topView.getHeight();
			} else {
				params.topMargin = 0;
			}
		} else {
			if (actionbarIsShow) {
				params.topMargin = (int) getActivity().getResources()
						.getDimension(R.dimen.actionbar_height);
				;
			} else {
				params.topMargin = 0;
			}
		}
		singalTv.setLayoutParams(params);
	}

	/**
	 * Toggles the terminal info panel and refreshes battery and connection type each time it is
	 * shown.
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

	public void refreshProgramStatus() {
		if (programView != null && programView.isShow()) {
			programView.refreshProgramStatus();
		}
	}

	/** SWM连接变化处理 **/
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
	};

	private class SwmConnectReminderClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			/** 跳转SWM已连接page page，进行连接 */
			WifiSearchActivity.show(getActivity());
		}
	}

	/** 刷新SWM连接状态 **/
	private void refreshSWMConnect() {
		// The reminder shows whenever the current SSID is not a valid AP SSID, and the click
		// listener then opens the Wi-Fi search screen.
		swmReminderView.setVisibility(Util.isValidApSSID(HttpHelper.getWifiSsid(getActivity())) ? View.GONE : View.VISIBLE);
	}

	public void refreshGroupUnread() {

	}

	class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap has the same effect as the full/small button.
			OnClickSmallOrFullScreenVideo();
			return super.onDoubleTap(e);
		}
	};

	private class MyProgramItemListener implements PlayerProgramsView.IPlayerProgramItemListener {

		@Override
		public void onItemClick(int tabIndex, int position) {
			// Tab and position are bounds-checked against the parent's lists; the program plays
			// through the parent, and the list is rebuilt so the panel marks the new program.
			if (parentFragment != null && tabIndex >= 0 && position >= 0) {
				List<FrequencyBean> freqList = parentFragment.getFreqList();
				if (freqList != null && freqList.size() > tabIndex) {
					List<ProgramBean> programList = freqList.get(tabIndex).getProgramList();
					if (programList.size() > position) {
						ProgramBean program = programList.get(position);
						mProgramBean = program;
						parentFragment.playProgram(program, true);
						parentFragment.ref(program);

						List<FrequencyBean> cclist = new ArrayList<FrequencyBean>();
						FrequencyBean tt = new FrequencyBean();
						tt.setProgramList(new ArrayList<ProgramBean>());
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

	private class LockViewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Locking forces landscape and turns off the sensor. mShowing is set before
			// hideOverlay so the hide runs; unlocking sets it false so showOverlay shows every
			// view again.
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

	private class SizeViewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignored until a video size is known.
			if (mVideoHeight * mVideoWidth == 0)
				return;
			// 只在最佳适配和水平适配之间切换
			if (mCurrentSize < SURFACE_FIT_HORIZONTAL) {
				mCurrentSize++;
			} else {
				mCurrentSize = SURFACE_BEST_FIT;
			}
			// The new mode takes effect through SURFACE_SIZE on layoutHandler.
			layoutHandler.sendEmptyMessage(SURFACE_SIZE);

			/* Show the new aspect ratio to the user */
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

	private class PlayPauseClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles the player and updates the icon at once, without waiting for the event.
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

	private class BackViewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			attatchActivity.onBackPressed();
		}
	}

	private class MyShowDismissListener implements IShowDismissCompleteListener {

		/**
		 * Opening a panel hides the overlay, and closing it shows the overlay again with a new
		 * timeout.
		 */
		@Override
		public void showComplete(View view) {
			hideOverlay(true, false);
		}

		@Override
		public void dismissComplete(View view) {
			showOverlay();
		}
	}

	private void handleHardwareAccelerationError() {
		// Turns hardware acceleration off and restarts the same URL.
		mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
		startPlayUrl(mPlayUrl);
	}

	/**
	 * Stops the player off the UI thread for onBackPress, then asks layoutHandler to run the
	 * activity's back press.
	 */
	private class StopVLCTask extends BaseFragmentTask {

		@Override
		protected Integer doInBackground(Void... params) {
			if (mLibVLC != null) {
				long h = System.currentTimeMillis();
				mLibVLC.stop();
				LogUtil.i(TAG, "stop time = " + String.valueOf(System.currentTimeMillis() - h));
			}
			layoutHandler.sendEmptyMessage(FINISH_ACTIVITY);
			return super.doInBackground(params);
		}
	}

	@Override
	public int configureSurface(Surface mmsurface, int width, int height, int hal) {
		// Returns -1 on ICS or later or with no surface, and 0 for a zero size. Otherwise the
		// resize is posted to the main looper and the caller waits for it, so this must not be
		// called on the main thread. It returns 1 when done and 0 if interrupted.
		if (LibVlcUtil.isICSOrLater() || surface == null)
			return -1;
		if (width * height == 0)
			return 0;
		Log.d(TAG, "configureSurface: " + width + "x" + height);
		final ConfigureSurfaceHolder holder = new ConfigureSurfaceHolder(surface);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (surface == holder.surface && mSurfaceHolder != null) {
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
			return 1;
		} catch (InterruptedException e) {
			return 0;
		}
	}

	/**
	 * Handshake between configureSurface and its main-thread runnable; configured is read and
	 * written under the holder's monitor.
	 */
	private static class ConfigureSurfaceHolder {
		private final Surface surface;
		private boolean configured;

		private ConfigureSurfaceHolder(Surface surface) {
			this.surface = surface;
		}
	}

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			LogUtil.d(TAG, "surfaceChanged called");
			if (mLibVLC != null) {
				// Attaches the surface on every change so LibVLC draws into the current one.
				mLibVLC.attachSurface(holder.getSurface(), MediaPlayerFragment.this);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogUtil.d(TAG, "surfaceCreated called");
			// onResume reads this to decide whether playback can restart right away.
			isSurfaceCreated = true;
			if (mLibVLC != null) {
				mLibVLC.attachSurface(holder.getSurface(), MediaPlayerFragment.this);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogUtil.d(TAG, "surfaceDestroyed called");
			// Cleared before detaching, so a resume during teardown does not start playback.
			isSurfaceCreated = false;
			if (mLibVLC != null) {
				long h = System.currentTimeMillis();
				mLibVLC.detachSurface();
				LogUtil.i(TAG, "surfaceDestroyed time = " + (System.currentTimeMillis() - h));
			}
		}

	};

	@Override
	public void eventHardwareAccelerationError() {
		// Sends the error through the shared EventHandler so it is handled on eventHandler like
		// other player events.
		em.callback(EventHandler.HardwareAccelerationError, new Bundle());
	}

	// 刷新跑马灯的广告
	List<AdsBean> adsList = new ArrayList<AdsBean>();

	// 后台查询广告
	ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

	/**
	 * buy stops the next onResume from restarting playback; the parent fragment must be a
	 * MainGridFragment to open the purchase screen.
	 */
	private void jumpToBuy() {
		buy = 1;
		((MainGridFragment) getParentFragment()).jumpToBuy(programOrderBean);
	}

	/**
	 * Type "2" re-reads the pricing state and restarts setLivePlayParams when the program turns
	 * out to be paid.
	 */
	public void QryProgramFeeInfo() {
		QryProgramFeeInfo objectTask = new QryProgramFeeInfo(createChannel(), "2");
		objectTask.execute();
	}

	/**
	 * Fee query whose type decides the follow-up: "0" shows the post-preview panel, "1" opens
	 * purchase, "4" shows the no-preview panel, and "2" updates free and end time.
	 */
	class QryProgramFeeInfo extends BaseFragmentTask {
		private String channel;
		private String type;
		private String response;

		public QryProgramFeeInfo(String channel, String type) {
			this.channel = channel;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hideBuyView();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int resultCode = -1;
			try {
				// Results come back only as exceptions; code -2 carries the JSON response in its
				// message, other codes are returned with no follow-up, and no exception leaves -1.
				ServerHelper.getInstance().qryProgramFeeInfoByChannel(
						(AppCompatActivity) MediaPlayerFragment.this.getActivity(), (this.channel),
						mProgramBean.getProgramId());
			} catch (YunmaoException e) {
				int error = e.getErrorCode();
				switch (error) {
				case -2:
					resultCode = -2;
					this.response = e.getMessage();
					break;

				default:
					resultCode = error;
					break;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case -2:
				if (!TextUtils.isEmpty(response)) {
					JSONObject json;

					try {
						json = new JSONObject(this.response).getJSONObject("resObject");
						JSONObject json_goodsDetail = json.getJSONObject("goodsDetail");

						// Replaces programOrderBean, which the purchase panels and jumpToBuy read.
						programOrderBean = new ProgramOrderBean();
						programOrderBean.setGoodsId(json_goodsDetail.optInt("goodsId"));
						programOrderBean.setGoodsName(json_goodsDetail.optString("goodsName"));
						programOrderBean.setMsg(json_goodsDetail.optString("desc"));
						programOrderBean.setPicurl(json_goodsDetail.optString("pic"));
						programOrderBean.setPrice(json_goodsDetail.optDouble("price"));
						programOrderBean.setSaleNum(json_goodsDetail.optInt("saleNum"));
						programOrderBean.setStock(json_goodsDetail.optInt("stock"));
						programOrderBean.setUnit(json_goodsDetail.optString("unit"));
						programOrderBean.setLifeTime(json_goodsDetail.optLong("lifeTime"));
						programOrderBean.setDelete(json_goodsDetail.optBoolean("delete", false));

						if ("0".equals(type)) {
							newHander.sendEmptyMessage(102);
						} else if ("1".equals(type)) {
							jumpToBuy();
						} else if ("4".equals(type)) {
							// 没有试看
							refraceByViewNoFree();

						}

						// Type "2" is checked apart from the chain above. When not free, it stores
						// free 1 and the end time, saves them and runs setLivePlayParams again,
						// which then takes the paid or preview path.
						if ("2".equals(type)) {
							long endtime = json.optLong("endtime");
							if (!json.optBoolean("free")) {
								mProgramBean.setFree(1);
								mProgramBean.setEndtime(endtime);
								new IptvJsonUtil().updateWatchPermission(mProgramBean);
								setLivePlayParams(title, mProgramBean, mPlayUrl);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Reports on a background thread; any error from the request is ignored.
	 */
	public void postTvInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs only after a PLAYING event has set startTvTime, and resets it
					// afterwards, so each play span is reported once.
					if (mProgramBean != null && startTvTime != 0) {
						long l = (System.currentTimeMillis() - startTvTime) / 1000;
						String channel = createChannel();
						// Programs with an IPTV URL have a CMMB prefix in the channel replaced by
						// IPTV.
						if (mProgramBean.getIpTvUrl() != null && !"".equals(mProgramBean.getIpTvUrl())) {
							if (channel != null) {
								channel = channel.replace("CMMB", "IPTV");
							}
						}
						String programName = mProgramBean.getName();
						// Start and end times are sent in seconds since the epoch.
						ServerHelper.getInstance().postBehavior((AppCompatActivity) getActivity(), programName,
								channel, "" + startTvTime / 1000, "" + System.currentTimeMillis() / 1000,
								"" + mProgramBean.getId(), "1", "0");
						startTvTime = 0;
					}

				} catch (YunmaoException e) {
				}
			}
		}).start();
	}
}
