/*
 * Hosts the home screen's program tabs in a ViewPager with a tab indicator and reacts to box and
 * network events to keep those tabs and their frequency data current. Tabs are shown first from
 * the local store, then fetched from the network on a worker thread and delivered back to the UI
 * through the TABS_OK message. onStart and onStop send messages to MyStatusHandler, which binds
 * TvStatusService and registers local broadcast receivers that feed status events back into the
 * same handler. The handler runs frequency-list refreshes on background threads, adds or removes
 * the "-1" tab, and drives a one-minute grid refresh timer. playProgram checks the network and
 * then opens a player activity chosen by the program's flags or by its switch state.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.activity.SelfmediaActivity;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.StatusBean;
import cn.ellelia.yboxclient.bean.TabBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.face.ISignalChangeListener;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.TVStatusHandler;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.server.TvStatusReceiver;
import cn.ellelia.yboxclient.server.TvStatusService;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.TabsJsonUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.TabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * use to choose the program
 */
public class TabHomeFragment extends Fragment {
	private static final String TAG = TabHomeFragment.class.getSimpleName();
    /**
     * Action handled by NetEpgVersionResultChangeBroadcast; the receiver is registered for it only
     * while status listening is active.
     */
    public static final String ACTION_NET_EPG_VERSION_RESULT = "cn.ellelia.yboxclient.NET_EPG_VERSION_RESULT_CHANGE";

	/**
	 * Message codes for the UI handler built in onCreate; TABS_OK is posted by the getTabs worker
	 * once the network fetch returns.
	 */
	private static final int INTERNET_OK = 0;
	private static final int INTERNET_ERROR = 1;
	private static final int ADS_OK = 3;
	private static final int TABS_OK = 407;

	private List<ProgramBean> ipTvList;
	/**
	 * Set to null when the switch state is unknown; on SWITCH_SUCCESS its name is saved under the
	 * preference key "playRecord".
	 */
	private ProgramBean currentProgram;// program on the video activity
	private ProgramBean oldProgram;
	private View view;
	
	/**
	 * Page fragment for the tab of type "-1", created in ProgramPageAdapter.getItem; stays null
	 * until that page is built, so the handler checks it before pushing frequencies or refreshing
	 * it.
	 */
	private ProgramRecyclerFragment localRecyclerFragment;

	private TextView inter_error; // 主页上面网络信号
	private InternetBroadcast internetBroadcast;// 网络状态广播接收器
	/**
	 * Created lazily in startStatusListening and set back to null in stopStatusListening, so each
	 * listening cycle registers a fresh instance.
	 */
	private NetEpgVersionResultChangeBroadcast netEpgVersionResultChangeReceiver;

	/**
	 * Context for service binding and LocalBroadcastManager; both listening methods do nothing
	 * while it is null.
	 */
	private Activity attatchedActivity;//home activity
	private TvStatusReceiver tvStatusReceiver;
	private TVStatusServiceConnection tvStatusConn = new TVStatusServiceConnection();
	/**
	 * Holds this fragment as its owner; every status message is handled there, and it drops
	 * messages once getOwner() returns null.
	 */
	private MyStatusHandler tvStatusHandler = new MyStatusHandler(this);
	/**
	 * Set only by the service connection callbacks; it guards unbindService so an unconnected
	 * binding is not unbound.
	 */
	private boolean isBound = false;
	/**
	 * Null until a PROGRAM_REFRESH_COMPLETE message carries data, and reset to null when the EPG
	 * URL changes; STATUS_COMPLETE skips a refresh while this list is non-empty.
	 */
	private ArrayList<FrequencyBean> freqList = null;
	/**
	 * Create time recorded after the last finished list refresh; when it differs from
	 * latestEpgCreateTime in net EPG mode, the next refresh is forced to reload the EPG.
	 */
	private String currentUsedEpgCreateTime = "";
	/**
	 * Seeded from the "local_epg_create_time" preference and replaced by the server's
	 * epg_create_time in handleNetEpgVersion.
	 */
	private String latestEpgCreateTime = "";
	/**
	 * Set by setStartTime and reset to the current millis on every SWITCH_SUCCESS.
	 */
	private long startTvTime = 0;
	/**
	 * Created with the no-argument constructor in onCreate, so it is tied to the main looper and
	 * its cases may touch views.
	 */
	private Handler handler;
	/**
	 * SIGNAL_CHANGE_CMMB refreshes the program list only when this is not already 0, then sets it
	 * to 0.
	 */
	private int mode = 0;
	private Timer guideRefreshTimer;
	/**
	 * Three-thread pool used by getTabs for the network tab fetch.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	
	private TabsJsonUtil tabsJsonUtil;
	private boolean wifiDia = false;// wifi对话框已弹出
	private boolean isjx = false;// 用户点击了继续播放
	private CustomDialogFragment dia;// wifi对话框
	
	ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);;

	/**
	 * The indicator, pager and adapter are created in initNewView; handler cases that use them
	 * expect onCreateView to have run.
	 */
	private TabPageIndicator indicator;
	private ViewPager programViewPager;
	private ProgramPageAdapter programPageAdapter;
	/**
	 * Shared tab list changed by the handler cases; the adapter works on its own copy, so every
	 * change here must be followed by setTabs before it reaches the pager.
	 */
	private List<TabBean> tabs=new ArrayList<TabBean>();

	public void setStartTime(long startTvTime){
		this.startTvTime = startTvTime;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attatchedActivity = activity;
		if (activity instanceof ISignalChangeListener) {
		}
	}

	/**
	 * Sets up the UI handler before any view exists; its view-touching cases rely on messages
	 * arriving only after onCreateView, which TABS_OK does because getTabs is called from there.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
		tabsJsonUtil=new TabsJsonUtil();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case ADS_OK:
						break;
					case INTERNET_OK:
						inter_error.setVisibility(View.GONE);
						break;
					case INTERNET_ERROR:
						inter_error.setVisibility(View.VISIBLE);
						break;
					// Reads the tabs again with selectAll, replacing the list the worker assigned,
					// then gives the adapter a copy and refreshes the indicator.
					case TABS_OK:
						tabs= tabsJsonUtil.selectAll();
						programPageAdapter.setTabs((ArrayList)tabs);
						programPageAdapter.notifyDataSetChanged();
						indicator.notifyDataSetChanged();
						break;
				}
			}
		};
		latestEpgCreateTime = PreferenceUtil.getString("local_epg_create_time", "");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// The inflated view is kept across onDestroyView and reused; a View can have only one
			// parent, so it is detached from the old container before being returned.
			if (view != null) {
				ViewGroup p = (ViewGroup) view.getParent();
				if (p != null) {
					p.removeView(view);
				}
				inter_error = (TextView)view.findViewById(R.id.inter_error);
				// On reuse the banner is synced from the app-wide connection flag, because
				// broadcasts may have been missed while listening was stopped.
				if(MyApplication.getInstance().isconn){
					inter_error.setVisibility(View.GONE);
				}
				else{
					inter_error.setVisibility(View.VISIBLE);
				}
				return view;
			}
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			view = inflater.inflate(R.layout.layout_tabhome, container, false);
			inter_error = (TextView)view.findViewById(R.id.inter_error);//出错
			inter_error.setVisibility(View.GONE);
			initNewView();
			getTabs();
			return view;
	}

	/**
	 * 新界面
	 */
	private void initNewView() {
		indicator = (TabPageIndicator)view.findViewById(R.id.program_tabs);
		programViewPager = (ViewPager)view.findViewById(R.id.program_pager);
		programViewPager.setOffscreenPageLimit(1);// 缓存一页 防止回收
		
		// The child fragment manager makes each tab page a nested fragment of this one; onDetach
		// and dettachMediaFragment depend on the same manager.
		programPageAdapter = new ProgramPageAdapter(getChildFragmentManager());
		programViewPager.setAdapter(programPageAdapter);
		indicator.setViewPager(programViewPager);
		
		// The indicator takes over the pager's page listener; these callbacks are deliberately
		// empty.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// The Wi-Fi dialog is built once with the view; wifiConnectFalse calls dia.isVisible() and
		// needs this to have run.
		dia = CustomDialogFragment.newInstance(getResources().getString(R.string.wifi_error_title),
				getResources().getString(R.string.wifi_error_msg),
				getResources().getString(R.string.wifi_error_ok),
				getResources().getString(R.string.wifi_error_canel), false);
	}
	
	/**
	 * Shows stored tabs at once when there are any, then fetches from the network on the executor;
	 * the worker writes tabs off the main thread and posts TABS_OK for the UI update.
	 */
	private void getTabs() {
		tabs=tabsJsonUtil.selectAll();
		if(tabs.size()>0){
			programPageAdapter.setTabs((ArrayList)tabs);
			indicator.notifyDataSetChanged();
		}
		
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				tabs=tabsJsonUtil.getFromNet((AppCompatActivity) getActivity());
				handler.sendEmptyMessage(TABS_OK);
			}
		});
	}



	@Override
	public void onStart() {
		super.onStart();
        // Listening starts through the handler, so binding and receiver registration run in a
        // later main-looper pass rather than inside onStart.
        tvStatusHandler.sendEmptyMessage(MyStatusHandler.STATUS_START_LISTEN);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
        // Stops the timer before the receivers; both are restarted by the next onStart and
        // PROGRAM_REFRESH_COMPLETE.
        tvStatusHandler.sendEmptyMessage(MyStatusHandler.GUIDE_REFRESH_TIMER_STOP);
        tvStatusHandler.sendEmptyMessage(MyStatusHandler.STATUS_STOP_LISTEN);
		super.onStop();
	}

	/**
	 * After detaching, the support Fragment's private mChildFragmentManager field is set to null
	 * through reflection; a missing field or denied access is rethrown as a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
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
		// Removes the video fragment before the view goes away, then sends the same stop messages
		// as onStop; the checks in stopStatusListening make the second stop a no-op.
		dettachMediaFragment();
		tvStatusHandler.sendEmptyMessage(MyStatusHandler.GUIDE_REFRESH_TIMER_STOP);
		tvStatusHandler.sendEmptyMessage(MyStatusHandler.STATUS_STOP_LISTEN);
		super.onDestroyView();
	}

	/**
	 * The app-wide net EPG result is a YunmaoException carrying status and error codes; nothing
	 * happens when it is null.
	 */
	private void handleNetEpgVersion() {
		YunmaoException error = MyApplication.getInstance()
				.getNetEpgVersionResult();
		if (error != null) {
			String currentEpgUrl = ServerHelper.getInstance().getNetEpgUrl();
			String localEpgUrl = PreferenceUtil.getString(
					"local_epg_url", "");
			boolean isUrlEqual = currentEpgUrl.equalsIgnoreCase(localEpgUrl);
			// If the server's EPG URL differs from the saved one, the cached frequencies are
			// cleared, freqList is reset and the grid timer is stopped.
			if (!isUrlEqual) {
				ApHelper.getInstance().clearFrequency(true);
				freqList = null;
				tvStatusHandler.sendEmptyMessage(MyStatusHandler.GUIDE_REFRESH_TIMER_STOP);
			}
			latestEpgCreateTime = PreferenceUtil.getString(
					"local_epg_create_time", "");
			// Error code -2 carries a JSON message; for example, a saved time "A" with
			// {"epg_create_time":"B"} from the server differs and starts a program list refresh.
			if (error.getErrorCode() == -2) {
				try {
					JSONObject obj = new JSONObject(error.getMessage());
					latestEpgCreateTime = obj.optString("epg_create_time");
					String localCreateTime = PreferenceUtil.getString(
							"local_epg_create_time", "");
					if (!latestEpgCreateTime.equals(localCreateTime)) {
						tvStatusHandler.sendEmptyMessage(MyStatusHandler.PROGRAM_REFRESH_START);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			refreshProgramEmptyReminder(error.getErrorCode(),
					error.getStatusCode());
		}
	}

    /**
     * refresh program guide in a background thread
     */
    public void refreshProgramGuide() {
        // Runs the guide fetch on a new plain thread; the result is not handed back to this
        // fragment.
        new Thread(new Runnable() {
            public void run() {
                ApHelper.getInstance().getProgramGuide();
            }
        }).start();
    }

	private void refreshProgramEmptyReminder(int errorCode, int statusCode) {
	}

    /**
     * Cancels any earlier timer first so only one runs; the first tick comes 60 s after the start
     * and then every 60 s, for example at t+60 s and t+120 s.
     */
    private void startGuideAutoRefreshTimer() {
        stopGuideAutoRefreshTimer();
        guideRefreshTimer = new Timer();
        guideRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it only posts GRIDVIEW_REFRESH and
                // leaves the view work to the handler.
                tvStatusHandler.sendEmptyMessage(MyStatusHandler.GRIDVIEW_REFRESH);
            }
        },
        60 * 1000,
        60 * 1000);
    }

    private void stopGuideAutoRefreshTimer() {
        if (guideRefreshTimer != null) {
            // Timer.cancel may be called more than once, so leaving the field set is harmless for
            // the repeated stop messages.
            guideRefreshTimer.cancel();
        }
    }

    private void dettachMediaFragment() {
    	LogUtil.d(TAG, "MainGrid onDettach");
        // The player lives in the child manager under R.id.video_layout; commitAllowingStateLoss
        // lets removal happen even after the state has been saved.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_layout);
        if (fragment != null) {
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

	private void startStatusListening() {
		if (attatchedActivity != null) {
			LogUtil.d(TAG, "start status listening");
			Intent intent = new Intent(attatchedActivity, TvStatusService.class);
			// BIND_AUTO_CREATE starts the service if needed; isBound turns true only when
			// onServiceConnected arrives.
			attatchedActivity.bindService(intent, tvStatusConn,
					Context.BIND_AUTO_CREATE);
			if (tvStatusReceiver == null) {
				tvStatusReceiver = new TvStatusReceiver(tvStatusHandler);
			}
			IntentFilter filter = new IntentFilter();
			// The uppercase INTENET_TRUE/INTENET_FALSE actions go to tvStatusReceiver, while the
			// lowercase intenet_true/intenet_false below go to InternetBroadcast; action matching
			// is case-sensitive, so these are separate actions.
			filter.addAction("cn.ellelia.yboxclient.STATUS_COMPLETE");
			filter.addAction("cn.ellelia.yboxclient.SWITCH_STATE_CHANGE");
			filter.addAction("cn.ellelia.yboxclient.REMOTE_EPG_CHANGE");
			filter.addAction("cn.ellelia.yboxclient.SIGNAL_CHANGE");
			filter.addAction("cn.ellelia.yboxclient.SIGNAL_CHANGE_SIGNAL_IPTV");
			filter.addAction("cn.ellelia.yboxclient.SIGNAL_CHANGE_SIGNAL_CMMB");
			filter.addAction("cn.ellelia.yboxclient.SIGNAL_CHANGE_SIGNAL_IPTVACMMB");
			filter.addAction("cn.ellelia.yboxclient.SIGNAL_CHANGE_CONNECT_FALSE");
			filter.addAction("cn.ellelia.yboxclient.INTENET_TRUE");
			filter.addAction("cn.ellelia.yboxclient.INTENET_FALSE");
			LocalBroadcastManager.getInstance(attatchedActivity)
					.registerReceiver(tvStatusReceiver, filter);
			if (netEpgVersionResultChangeReceiver == null) {
				netEpgVersionResultChangeReceiver = new NetEpgVersionResultChangeBroadcast();
			}
			LocalBroadcastManager.getInstance(attatchedActivity)
					.registerReceiver(
							netEpgVersionResultChangeReceiver,
							new IntentFilter(ACTION_NET_EPG_VERSION_RESULT));

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.ellelia.yboxclient.intenet_true");
			intentFilter.addAction("cn.ellelia.yboxclient.intenet_false");
			if (internetBroadcast == null) {
				internetBroadcast = new InternetBroadcast();
			}
			LocalBroadcastManager.getInstance(attatchedActivity)
					.registerReceiver(internetBroadcast, intentFilter);
		}
	}

	/**
	 * Each receiver is unregistered and then nulled, so a second call, such as onStop followed by
	 * onDestroyView, finds nothing to do.
	 */
	private void stopStatusListening() {
		if (attatchedActivity != null) {
			LogUtil.d(TAG, "stop status listening");
			if (isBound) {
				attatchedActivity.unbindService(tvStatusConn);
				isBound = false;
			}
			if (tvStatusReceiver != null) {
				LocalBroadcastManager.getInstance(attatchedActivity)
						.unregisterReceiver(tvStatusReceiver);
				tvStatusReceiver = null;
			}
			if (netEpgVersionResultChangeReceiver != null) {
				LocalBroadcastManager.getInstance(attatchedActivity)
						.unregisterReceiver(netEpgVersionResultChangeReceiver);
				netEpgVersionResultChangeReceiver = null;
			}

			if (internetBroadcast != null) {
				LocalBroadcastManager.getInstance(attatchedActivity)
						.unregisterReceiver(internetBroadcast);
				internetBroadcast = null;
			}
		}
	}

	protected List<FrequencyBean> getFreqList() {
		return freqList;
	}

	protected List<ProgramBean> getIptvs() {
		return ipTvList;
	}

	protected void wifiConnectFalse() {
		// Returns early when there is no network or the dialog is already showing; dia is made
		// with the view in initNewView.
		if(!HttpHelper.checkNetwork(getActivity())||dia.isVisible()){
			return ;
		}
		// wifiDia is set before showing so repeated network events do not stack dialogs; isjx
		// stays true once the user chooses to continue, which suppresses the dialog for good.
		if(!isjx&&!wifiDia){
			wifiDia = true;
			if(!isjx){
				// A visible MediaPlayerFragment in the video slot is paused while the dialog is
				// up, and the positive button restarts it.
				Fragment findFragmentById = getChildFragmentManager().findFragmentById(R.id.video_layout);
				if (findFragmentById != null && findFragmentById.isVisible()
						&& findFragmentById instanceof MediaPlayerFragment) {
					LogUtil.i(TAG, "find the video");
					((MediaPlayerFragment)findFragmentById).pausePlay();
				}
				dia.setDialogService(new IDialogService() {

					@Override
					public void onClick(DialogFragment fragment, int actionId) {
						switch (actionId) {
						case R.id.dialog_click_positive:
							isjx = true;
							Fragment findFragmentById = getChildFragmentManager().findFragmentById(R.id.video_layout);
							if (findFragmentById != null && findFragmentById.isVisible()
									&& findFragmentById instanceof MediaPlayerFragment) {
								LogUtil.i(TAG, "find the video");
								((MediaPlayerFragment)findFragmentById).restartPlay();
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
				// Shown on the activity's support fragment manager, not the child manager, so it
				// is not removed along with the tab pages.
				dia.show(getActivity().getSupportFragmentManager(),CustomDialogFragment.TAG);
			}
		}
	}

	/**
	 * play the program
	 */
	public void playProgram(List<ProgramBean> mProgramList,
							ProgramBean position, String navtype,String navid, boolean byUser) {
		// Clears the dialog-shown flag unless the user chose to continue, so a later network drop
		// can show the dialog again.
		if(!isjx){
			wifiDia = false;
		}
		if(!HttpHelper.checkNetwork(getActivity())){
			Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT)
			.show();
			return ;
		}
		play(mProgramList, position, navtype, navid, byUser) ;
	}

	private void play(List<ProgramBean> mProgramList,
			ProgramBean position, String navtype, String navid, boolean byUser) {
		// Only unbought free programs (hadBuy 0, free 1) trigger updateTime for their nav type and
		// id.
		if (position.getHadBuy()==0&&position.getFree()==1) {
			tabsJsonUtil.updateTime(navtype, navid, true);
		}
		// Routing order is fixed: iptv == 1 opens MainGridActivity, otherwise m_zmt == 1 opens
		// SelfmediaActivity, and anything else goes through the switch state check; mProgramList
		// must be an ArrayList or the cast throws ClassCastException.
		if(position.getIptv() == 1){//网络电视
			Intent i = new Intent(getActivity(), MainGridActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("program", position);
			bundle.putParcelableArrayList("mProgramList", (ArrayList<? extends Parcelable>) mProgramList);
			i.putExtras(bundle);
			startActivity(i);
			handler.sendEmptyMessage(4);
			return ;
		}else if(position.getM_zmt()==1){//自媒体
			Intent i = new Intent(getActivity(), SelfmediaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("program", position);
			bundle.putParcelableArrayList("mProgramList", (ArrayList<? extends Parcelable>) mProgramList);
			i.putExtras(bundle);
			startActivity(i);
			handler.sendEmptyMessage(4);
			return ;
		}
		ApHelper.StatusState ret = ApHelper.getInstance().getSwitchState(
				position);
		// Toasts appear only for user-started plays; SWITCHABLE and any other state reach the
		// default branch silently.
		switch (ret) {
		case NULL:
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
		default:
			break;
		}
		// Only SWITCHABLE launches the player, with the list and program under the same bundle
		// keys as the iptv path.
		if (ret == ApHelper.StatusState.SWITCHABLE) {
			Intent i = new Intent(getActivity(), MainGridActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("mProgramList", (ArrayList<? extends Parcelable>) mProgramList);
			bundle.putParcelable("program", position);
			i.putExtras(bundle);
			startActivity(i);
			handler.sendEmptyMessage(4);
		}
	}
	protected void stopPlayProgram() {
		
	}
	private void refreshCurrentProgram() {
	}

	private void refreshProgramList(final boolean refreshEpg) {
		LogUtil.i(TAG, "refreshEsg === " + refreshEpg);
        // The local freqList shadows the field; the field is written only on the handler thread in
        // PROGRAM_REFRESH_COMPLETE.
        new Thread(new Runnable() {
    		public void run() {
    			List<FrequencyBean> freqList = null;
 			Message msg = tvStatusHandler.obtainMessage(MyStatusHandler.PROGRAM_REFRESH_COMPLETE);
 			// The exception is swallowed so the completion message is still sent; without it,
 			// isProgramListRefreshing would stay true and block every later refresh.
 			try {
     				freqList = ApHelper.getInstance().getFrequencyList(refreshEpg);
     			} catch (YunmaoException e) {
     			}
 			if (freqList != null) {
				Bundle data = new Bundle();
 				data.putParcelableArrayList("freqs", (ArrayList<? extends Parcelable>) freqList);
 				msg.setData(data);
			}
    			tvStatusHandler.sendMessage(msg);
    			
    			String localEpgGuideUrl = PreferenceUtil.getString(
                        "local_epg_guide_url", "");
                // A guide refresh is requested only when the app's guide URL is non-empty and
                // differs from the saved one.
                if (!localEpgGuideUrl.equals(MyApplication.getInstance().getLocalEpgGuideUrl()) && !TextUtils.isEmpty(MyApplication.getInstance().getLocalEpgGuideUrl())) {
                    tvStatusHandler.sendEmptyMessage(MyStatusHandler.PROGRAM_GUIDE_REFRES);
                }
    		}
    	}).start();
	}
	
	/**
	 * Mirrors the create-time check in handleNetEpgVersion but compares against
	 * "local_epg_guide_create_time" and requests a guide refresh instead.
	 */
	public void checkGuideList() {
        YunmaoException error = MyApplication.getInstance()
                .getNetEpgVersionResult();
        if (error != null) {
            String latestEpgGuideCreateTime = PreferenceUtil.getString(
                    "local_epg_guide_create_time", "");
            if (error.getErrorCode() == -2) {
                try {
                    JSONObject obj = new JSONObject(error.getMessage());
                    latestEpgGuideCreateTime = obj.optString("epg_create_time");
                    String localEpgGuideCreateTime = PreferenceUtil.getString(
                            "local_epg_guide_create_time", "");
                    if (!latestEpgGuideCreateTime.equals(localEpgGuideCreateTime)) {
                        tvStatusHandler.sendEmptyMessage(MyStatusHandler.PROGRAM_GUIDE_REFRES);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<FrequencyBean> getProgramFreq() {
		return freqList;
	}
	/**
	 * Static so it does not hold the fragment directly; codes defined here share one switch with
	 * the codes inherited from TVStatusHandler and must stay distinct from them.
	 */
	private static class MyStatusHandler extends TVStatusHandler<TabHomeFragment> {
		private static final int STATUS_START_LISTEN = 102;
		private static final int STATUS_STOP_LISTEN = 103;
		private static final int PROGRAM_REFRESH_START = 104;
		private static final int PROGRAM_REFRESH_COMPLETE = 105;
		private static final int GUIDE_REFRESH_TIMER_START = 106;
		private static final int GUIDE_REFRESH_TIMER_STOP = 107;
		private static final int GRIDVIEW_REFRESH = 108;
		private static final int NET_EPG_VERSION = 109;
        private static final int PROGRAM_IPTV_OK = 12;
        private static final int POSTINFO_OK = 13;
        private static final String BUNDLE_FREQS = "freqs";
        private static final int PROGRAM_GUIDE_CHECK = 11;
        private static final int PROGRAM_GUIDE_REFRES = 110;
		/**
		 * Both flags are read and written only in handleMessage, so they change only on the
		 * handler's thread.
		 */
		private boolean isProgramListRefreshing = false;
		private boolean isGuideRefreshTimerStart = false;

		public MyStatusHandler(TabHomeFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getOwner() == null) {
				return;
			}
			switch (msg.what) {
			case SWITCH_STATE_CHANGE:
				sendEmptyMessage(GRIDVIEW_REFRESH);
				break;
			// arg1 = 1 marks the refresh as one that must reload the EPG; PROGRAM_REFRESH_START
			// reads it as refreshEpg.
			case REMOTE_EPG_CHANGE: {
				Message newMsg = obtainMessage(PROGRAM_REFRESH_START);
				newMsg.arg1 = 1;
				sendMessage(newMsg);
			}
				break;
			case STATUS_COMPLETE: {
				StatusBean bean = ApHelper.getInstance().getCurrentStatus();
				// refresh only when status is known and no frequencies are loaded yet
				if ((!Util.isNetEpgMode() && bean == null)
						|| (getOwner().freqList != null && !getOwner().freqList.isEmpty())) {
					break;
				}
				sendEmptyMessage(PROGRAM_REFRESH_START);
			}
				break;
			case SWITCH_SUCCESS:
				if (getOwner().currentProgram != null) {
					PreferenceUtil.putString("playRecord",
							getOwner().currentProgram.getName());
					getOwner().refreshCurrentProgram();
				}
				if (getOwner().startTvTime != 0) {
				}
				// Every switch success restarts the play time at the current moment.
				getOwner().startTvTime = System.currentTimeMillis();
				break;
			case SIGNAL_CHANGE_CMMB:
				if (getOwner().mode != 0) {
					getOwner().mode = 0;
					getOwner().refreshProgramList(true);
				}
				break;
			case SIGNAL_CONNECT_FALSE: {
				TabBean xbean = null;
				// Only the first tab of type "-1" is removed; the adapter then gets a fresh copy.
				for (int i = 0; i < getOwner().tabs.size(); i++) {
					if ("-1".equals(getOwner().tabs.get(i).getType())) {
						xbean = getOwner().tabs.get(i);
						break;
					}
				}
				if (xbean != null) {
					getOwner().tabs.remove(xbean);
				}
				getOwner().programPageAdapter.setTabs((ArrayList)getOwner().tabs);
				getOwner().indicator.notifyDataSetChanged();
			}
				break;
			case PROGRAM_GUIDE_CHECK:
			    getOwner().checkGuideList();
			    break;
			case PROGRAM_GUIDE_REFRES:
			    getOwner().refreshProgramGuide();
			    break;
			case MyStatusHandler.STATUS_START_LISTEN:
				getOwner().startStatusListening();
				break;
			case MyStatusHandler.STATUS_STOP_LISTEN:
				getOwner().stopStatusListening();
				break;
			case MyStatusHandler.PROGRAM_REFRESH_START:
				// Skipped while a refresh is running; otherwise it runs unless the result has
				// status 200 with an error code other than -2. For example: null runs, 200/-2
				// runs, 200/0 skips, 500/any runs.
				if (!isProgramListRefreshing) {
					YunmaoException error = MyApplication.getInstance()
							.getNetEpgVersionResult();
					if (error == null
							|| !(error.getStatusCode() == 200 && error
									.getErrorCode() != -2)) {
						isProgramListRefreshing = true;
						boolean refreshEpg = msg.arg1 == 1;
						// In net EPG mode, a non-empty used create time that differs from the
						// latest forces an EPG reload even if arg1 was not 1.
						if (Util.isNetEpgMode()
								&& !TextUtils.isEmpty(getOwner().currentUsedEpgCreateTime)
								&& !getOwner().latestEpgCreateTime
										.equals(getOwner().currentUsedEpgCreateTime)) {
							refreshEpg = true;
						}
						getOwner().refreshProgramList(refreshEpg);
					}
				}
				break;
			case MyStatusHandler.PROGRAM_REFRESH_COMPLETE:
				// The flag is cleared even when no data came back, so the next
				// PROGRAM_REFRESH_START can run.
				isProgramListRefreshing = false;
				getOwner().currentUsedEpgCreateTime = PreferenceUtil.getString(
						"local_epg_create_time", "");
				// peekData returns null when the worker attached no bundle, so a failed fetch
				// keeps the old freqList.
				Bundle data = msg.peekData();
				if (data != null) {
					getOwner().freqList = data.getParcelableArrayList("freqs");
					// A DVBC terminal drops the "-1" tab; other modes add it, and whether it
					// already counts as present depends on TabBean.equals.
					if("DVBC".equals(MyApplication.getInstance().terminalMode)){
						TabBean xbean = null;
						for (int i = 0; i < getOwner().tabs.size(); i++) {
							if ("-1".equals(getOwner().tabs.get(i).getType())) {
								xbean = getOwner().tabs.get(i);
								break;
							}
						}
						if (xbean != null) {
							getOwner().tabs.remove(xbean);
						}
						getOwner().programPageAdapter.setTabs((ArrayList)getOwner().tabs);
						getOwner().indicator.notifyDataSetChanged();
					}else{
						TabBean xbean = new TabBean("", "魔盒专享", "-1", 0);
						if (!getOwner().tabs.contains(xbean)) {
							getOwner().tabs.add(xbean);
							getOwner().programPageAdapter.setTabs((ArrayList)getOwner().tabs);
							getOwner().indicator.notifyDataSetChanged();
						}
						if (getOwner().localRecyclerFragment != null) {
							getOwner().localRecyclerFragment.setFreqList(getOwner().freqList);
						}
					}
					// Only a refresh that brought data starts the grid refresh timer.
					sendEmptyMessage(MyStatusHandler.GUIDE_REFRESH_TIMER_START);
				}
				break;
			case MyStatusHandler.GUIDE_REFRESH_TIMER_START:
				// The flag keeps repeated completions from rescheduling a running timer;
				// GUIDE_REFRESH_TIMER_STOP resets it.
				if (!isGuideRefreshTimerStart) {
					isGuideRefreshTimerStart = true;
					getOwner().startGuideAutoRefreshTimer();
				}
				break;
			case MyStatusHandler.GUIDE_REFRESH_TIMER_STOP:
				isGuideRefreshTimerStart = false;
				getOwner().stopGuideAutoRefreshTimer();
				break;
			case MyStatusHandler.GRIDVIEW_REFRESH:
				if (getOwner().localRecyclerFragment != null) {
					getOwner().localRecyclerFragment.notifyDataSetChanged();
				}
				break;
			case NET_EPG_VERSION:
				getOwner().handleNetEpgVersion();
				break;
            default:
				break;
			}
		}
	}
	private class TVStatusServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}
	}

	// 接收网络广播
	private class InternetBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Toggles the banner that onCreateView syncs from the app-wide connection flag when
			// the view is reused.
			if (intent.getAction().equals("cn.ellelia.yboxclient.intenet_true")) {

				inter_error.setVisibility(View.GONE);
			} else if (intent.getAction().equals("cn.ellelia.yboxclient.intenet_false")) {

				inter_error.setVisibility(View.VISIBLE);
			}
		}
	}
    private class NetEpgVersionResultChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ACTION_NET_EPG_VERSION_RESULT)) {
                // Both messages go to the same handler and are handled in this order: the EPG
                // version check first, then the guide check.
                tvStatusHandler
                        .sendEmptyMessage(MyStatusHandler.NET_EPG_VERSION);
                tvStatusHandler
                        .sendEmptyMessage(MyStatusHandler.PROGRAM_GUIDE_CHECK);
            }
        }
    }
    
    /**
     * FragmentPagerAdapter keys pages by position and keeps their fragments, so getItem runs only
     * when no fragment exists for a position, and notifyDataSetChanged alone does not rebuild
     * pages that already exist.
     */
    private class ProgramPageAdapter extends FragmentPagerAdapter {

		private ArrayList<TabBean> tabsList;
		public ProgramPageAdapter(FragmentManager fm) {
			super(fm);
			tabsList=new ArrayList<TabBean>();
		}

		public  void  setTabs(ArrayList<TabBean> tabsList) {
			// ArrayList.clone makes a shallow copy, so later changes to the fragment's tabs list
			// reach the pager only through another setTabs call.
			this.tabsList = (ArrayList<TabBean>) tabsList.clone();
			notifyDataSetChanged();
		}
		
		/**
		 * ViewPagerIndicator的回调用于显示对应的title
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return tabsList.get(position).getName();
		}

		/**
		 * 创建对应标签页的Fragment
		 */
		@Override
		public Fragment getItem(int arg0) {
			// The "-1" tab gets a page built from the current freqList and is remembered as
			// localRecyclerFragment; other tabs are built from their id and type.
			ProgramRecyclerFragment mProgramRecyclerFragment;
			if ("-1".equals(tabsList.get(arg0).getType())) {
				localRecyclerFragment = ProgramRecyclerFragment.newIntance(freqList);
				localRecyclerFragment.setMainFragment(TabHomeFragment.this);
				mProgramRecyclerFragment = localRecyclerFragment;
			} else {
				mProgramRecyclerFragment = ProgramRecyclerFragment.newIntance(tabsList.get(arg0).getId(),tabsList.get(arg0).getType());
				mProgramRecyclerFragment.setMainFragment(TabHomeFragment.this);
			}
			return mProgramRecyclerFragment;
		}

		@Override
		public int getCount() {
			// The page count follows the copied list, so the indicator shows the tabs from the
			// last setTabs call.
			return tabsList.size();
		}

	}
}
