/*
 * Drives MainGridActivity, the player screen, through each way it is opened and through its
 * controls. The tests cover playing a tile's URL and reporting watch sessions, the box's signal
 * readout and guide, the box lock, channel switching, the prompt off Wi-Fi, pause and full screen,
 * a trial followed by a purchase, the terminal panel and sharing. A player is opened by clicking a
 * home tile and launching the recorded intent, or by open, which builds the same extras. Either
 * way start waits for the box connection first, and plays polls until the expected URL is playing
 * with the loading view gone.
 */
package cn.ellelia.yboxclient.fragment;

import static cn.ellelia.yboxclient.fragment.HomeJobsTest.click;
import static cn.ellelia.yboxclient.fragment.HomeJobsTest.find;
import static cn.ellelia.yboxclient.fragment.HomeJobsTest.home;
import static cn.ellelia.yboxclient.fragment.HomeJobsTest.launch;
import static cn.ellelia.yboxclient.fragment.HomeJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.activity.MainTabActivity;
import cn.ellelia.yboxclient.activity.ProgramGuideActivity;
import cn.ellelia.yboxclient.activity.ProgramPayActivity;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.DBOpenHelper;
import cn.ellelia.yboxclient.db.DatabaseManager;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.IptvJsonUtil;

/** The player screen (MainGridActivity) as the home tab opens it, and what its buttons do. */
public class PlayerJobsTest extends AppTestBase {

	/**
	 * Uses HomeJobsTest's list, so activities launched here are torn down the same way.
	 */
	@After
	public void closeActivities() {
		HomeJobsTest.close();
	}

	/**
	 * CCTV1 is the stream of the first program; NEWS is the stream the box program plays, which
	 * CCTV-13 in the channel list also uses.
	 */
	private static final String CCTV1 = "http://127.0.0.1:8086/live/1001.m3u8";
	private static final String NEWS = "http://127.0.0.1:80/live/474/101";

	@Test
	public void iptvTilePlaysItsUrlWithTheAdTickerAndReportsTheWatch() throws Exception {
		MainTabActivity main = home("CCTV-1");
		click(find(main, "CCTV-1"));
		// The tile click only records an intent; start launches it once the box is connected.
		final MainGridActivity grid = start(shadowOf(main).getNextStartedActivity());
		waitFor(plays(grid, CCTV1));
		// on the box's Wi-Fi there is no reminder to connect to it
		assertEquals(View.GONE, grid.findViewById(R.id.swm_conn_reminder).getVisibility());
		// the player is covered by another screen for a while, then shown again
		ActivityController<? extends Activity> screen = HomeJobsTest.started.get(HomeJobsTest.started.size() - 1);
		screen.pause().stop();
		// Stopping ends the first watch session, so exactly one behavior report must arrive.
		waitFor(reports(1));
		// The pause lasts over a second, so the resumed session starts measurably later than the
		// first; the last assertion depends on this.
		Thread.sleep(1100);
		screen.restart().start().resume();
		waitFor(plays(grid, CCTV1));
		// After switching to full screen the ticker text must appear.
		grid.findViewById(R.id.fullorsmall_btn_live).performClick();
		waitFor(shows(grid, "欢迎使用魔盒，签到可领积分"));

		// The first back leaves full screen and the second closes the player, which ends the
		// second session.
		grid.onBackPressed();
		grid.onBackPressed();
		waitFor(reports(2));
		assertTrue(grid.isFinishing());
		// each watch session is reported once
		List<JsonObject> sessions = cloud.recorded("behavior");
		// The report carries the program's joined identifier, and the two sessions must have
		// different start values.
		assertTrue(sessions.toString().contains("IPTV@30@CCTV-1@000000"));
		assertNotEquals(sessions.get(0).get("start"), sessions.get(1).get("start"));
	}

	@Test
	public void boxTilePlaysTheBoxUrlWithItsSignalScheduleAndGuide() {
		MainTabActivity main = home("魔盒专享");
		click(find(main, "魔盒专享"));
		waitFor(shows(main, "News"));
		click(find(main, "News"));
		MainGridActivity grid = start(shadowOf(main).getNextStartedActivity());
		waitFor(plays(grid, NEWS));
		grid.findViewById(R.id.get_signal_btn).performClick();
		TextView signal = (TextView) grid.findViewById(R.id.singal_tv);
		assertEquals("信号良好", signal.getText().toString());
		// the text closes by itself and shows again when asked for
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaPlayerFragment.SHOW_DEFAULT));
		assertEquals(View.INVISIBLE, signal.getVisibility());
		grid.findViewById(R.id.get_signal_btn).performClick();
		assertEquals(View.VISIBLE, signal.getVisibility());
		// Signal strength is compared by the drawable resource the indicator was created from.
		assertEquals(R.drawable.tvsignal_strength3,
				shadowOf(grid.findViewById(R.id.show_singal).getBackground()).getCreatedFromResId());

		// Opening this tab lists the guide entries of the box program.
		click(find(grid, "预告"));
		waitFor(shows(grid, "Morning news", "Noon news", "Evening news"));

		grid.findViewById(R.id.program_guide_btn).performClick();
		// The guide button only records an intent. It is launched here so the full guide screen
		// can be checked for its program names, headings and entries.
		ProgramGuideActivity guide = launch(ProgramGuideActivity.class, shadowOf(grid).getNextStartedActivity());
		waitFor(shows(guide, "News", "Sport", "今天", "周日", "Evening news"));
	}

	@Test
	public void lockedBoxRefusesATileAndAChannelSwitch() throws Exception {
		MainTabActivity main = home("魔盒专享");
		click(find(main, "魔盒专享"));
		waitFor(shows(main, "News"));
		// Polls ApHelper's cached status, so the tile click below sees the lock.
		box.setStatus("lock", true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ApHelper.getInstance().getCurrentStatus() != null && ApHelper.getInstance().getCurrentStatus().isLock();
			}
		});
		click(find(main, "News"));
		// A refused tile shows a toast and starts no activity.
		assertEquals("该节目暂不可切换", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void channelListSwitchesToAnotherChannel() throws Exception {
		// Posts a comment on the box channel first so the comments tab has something to show. The
		// reply comes back as a YunmaoException, whose code must be -2.
		try {
			ServerHelper.getInstance().postComments(null, "mac", "DVBC@474@CCTV-13@000000", "0", "十三台见", "text", "",
					login("13800000002", "123456"), "2", "1013");
		} catch (YunmaoException e) {
			assertEquals(-2, e.getErrorCode());
		}
		ApHelper.getInstance().requestForStatus();
		ArrayList<ProgramBean> list = programs();
		MainGridActivity grid = open(list.get(0), list);
		waitFor(plays(grid, CCTV1));
		grid.findViewById(R.id.show_program_btn).performClick();
		// The channel list is the visible ListView under program_ll. Index 2 is CCTV-13, which
		// plays the box stream.
		ListView channels = listIn(grid.findViewById(R.id.program_ll));
		channels.performItemClick(channels.getChildAt(2), 2, 2);
		waitFor(plays(grid, NEWS));
		assertEquals("CCTV-13", ((TextView) grid.findViewById(R.id.player_overlay_title)).getText().toString());
		// the comments tab follows the channel
		waitFor(shows(grid, "十三台见"));
	}

	@Test
	public void offWifiThePlayerAsksBeforePlaying() {
		// A connected mobile network is reported, so the app's iswifi flag drops before the player
		// opens.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !MyApplication.getInstance().iswifi;
			}
		});
		ArrayList<ProgramBean> list = programs();
		final MainGridActivity grid = open(list.get(0), list);
		// Off Wi-Fi the player shows the CustomDialogFragment prompt and sets no URL until the
		// positive button is pressed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.TAG) != null;
			}
		});
		assertNull(player(grid).currUrl);
		DialogFragment dialog = (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.TAG);
		dialog.getView().findViewById(R.id.dialog_click_positive).performClick();
		waitFor(plays(grid, CCTV1));
		// once the user chose to go on, a channel switch plays without asking again
		grid.findViewById(R.id.show_program_btn).performClick();
		// This switch must reach NEWS with no second prompt.
		ListView channels = listIn(grid.findViewById(R.id.program_ll));
		channels.performItemClick(channels.getChildAt(2), 2, 2);
		waitFor(plays(grid, NEWS));
	}

	@Test
	public void pauseFullScreenLockAndAspect() {
		ArrayList<ProgramBean> list = programs();
		MainGridActivity grid = open(list.get(0), list);
		MediaPlayerFragment player = player(grid);
		waitFor(plays(grid, CCTV1));
		// Each press toggles playback.
		grid.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertFalse(player.isPlaying());
		grid.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertTrue(player.isPlaying());

		grid.findViewById(R.id.fullorsmall_btn_live).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, grid.getRequestedOrientation());
		// A 720 by 576 surface layout gives the zoom button a video size to fit. Each press moves
		// to the next fit mode and names it in the overlay info.
		player.setSurfaceLayout(720, 576, 720, 576, 1, 1);
		grid.findViewById(R.id.show_zoom_btn).performClick();
		assertEquals("水平适配", ((TextView) grid.findViewById(R.id.player_overlay_info)).getText().toString());
		grid.findViewById(R.id.show_zoom_btn).performClick();
		assertEquals("最佳适配", ((TextView) grid.findViewById(R.id.player_overlay_info)).getText().toString());

		// While locked, back is refused with a toast and full screen stays. After unlocking, back
		// leaves full screen and returns to portrait without finishing the activity.
		grid.findViewById(R.id.player_overlay_lock).performClick();
		grid.onBackPressed();
		assertEquals("屏幕已锁定，请先解锁", ShadowToast.getTextOfLatestToast());
		assertTrue(player.getIsFull());
		grid.findViewById(R.id.player_overlay_lock).performClick();
		grid.onBackPressed();
		assertFalse(player.getIsFull());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, grid.getRequestedOrientation());
		assertFalse(grid.isFinishing());
	}

	@Test
	public void trialThenBuyFromThePlayer() {
		// Buying needs a logged-in account; list item 1 is the trial program.
		login("13800000001", "123456");
		ArrayList<ProgramBean> list = programs();
		MainGridActivity grid = open(list.get(1), list);
		waitFor(shows(grid, "试看剩余"));
		grid.findViewById(R.id.sk_buy).performClick();
		// The buy button starts the pay screen for a result. The request is captured and launched
		// by hand with the same intent.
		ShadowActivity.IntentForResult buy = waitForResultRequest(grid);
		ArrayList<ProgramOrderBean> goods = buy.intent.getParcelableArrayListExtra("list");
		assertEquals("CCTV-5", goods.get(0).getGoodsName());

		final ProgramPayActivity pay = launch(ProgramPayActivity.class, buy.intent);
		waitFor(shows(pay, "￥50.0"));
		// Ticks the account option and confirms; the pay screen finishes when the order is done.
		pay.findViewById(R.id.account_check).performClick();
		pay.findViewById(R.id.js_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		// The pay screen's result code is handed back to the player as its activity result. The
		// trial text then goes away and the program's own stream plays.
		shadowOf(grid).receiveResult(buy.intent, shadowOf(pay).getResultCode(), null);
		waitFor(HomeJobsTest.hides(grid, "试看剩余"));
		assertEquals("http://127.0.0.1:8086/live/1005.m3u8", player(grid).currUrl);
	}

	@Test
	public void trialIsGrantedOnce() {
		// The first opening grants the trial. A second opening of the same program shows the
		// ended-trial text and a price instead.
		ArrayList<ProgramBean> list = programs();
		waitFor(shows(open(list.get(1), list), "试看剩余"));
		waitFor(shows(open(list.get(1), list), "试看结束，购买后可继续观看", "￥0.5元"));
	}

	@Test
	public void terminalPanelShowsTheBoxAndSwitchesDataAndPower() throws Exception {
		// The player opens on the program list of the box's first frequency, read from the status
		// fetched just before.
		ApHelper.getInstance().requestForStatus();
		ArrayList<ProgramBean> list = new ArrayList<ProgramBean>(ApHelper.getInstance().getFrequencyList(true).get(0).getProgramList());
		final MainGridActivity grid = open(list.get(0), list);
		waitFor(plays(grid, NEWS));
		grid.findViewById(R.id.show_group_iv).performClick();
		// The group button opens a popup window, so the entry is looked up in the popup's content
		// view rather than in the activity.
		click(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "魔盒信息"));
		assertEquals(View.VISIBLE, grid.findViewById(R.id.terminalinfo_ll).getVisibility());

		// Toasts are reset before each control so that an earlier success toast cannot satisfy the
		// wait.
		ShadowToast.reset();
		grid.findViewById(R.id.control_mobiledata).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Switching mobile data must also set connType to 2 and redraw the data icon as
				// on.
				return ShadowToast.showedToast("操作成功") && MyApplication.getInstance().connType == 2
						&& shadowOf(((ImageView) grid.findViewById(R.id.status_mobile_data)).getDrawable())
								.getCreatedFromResId() == R.drawable.status_data_on;
			}
		});

		ShadowToast.reset();
		grid.findViewById(R.id.control_poweroff).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("操作成功");
			}
		});
		// After power off, the status request returns null.
		assertNull(ApHelper.getInstance().requestForStatus());
	}

	@Test
	public void shareFromThePlayerCreditsTheSharePoints() {
		login("13800000001", "123456");
		ArrayList<ProgramBean> list = programs();
		MainGridActivity grid = open(list.get(0), list);
		waitFor(plays(grid, CCTV1));
		grid.findViewById(R.id.show_share_btn).performClick();
		ListView platforms = (ListView) grid.findViewById(R.id.sharelist);
		// Shares to the first listed platform. The wait then reads the points task list until task
		// type 3 is marked done.
		platforms.performItemClick(platforms.getChildAt(0), 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// qryIntegralTaskList delivers its reply as a YunmaoException whose message is
				// JSON, with the tasks under resObject.
				try {
					ServerHelper.getInstance().qryIntegralTaskList(null);
				} catch (YunmaoException e) {
					JSONArray tasks = new org.json.JSONObject(e.getMessage()).getJSONArray("resObject");
					for (int i = 0; i < tasks.length(); i++) {
						if (tasks.getJSONObject(i).getInt("taskType") == 3) {
							return tasks.getJSONObject(i).getBoolean("done");
						}
					}
				}
				// Any other outcome, including no task of type 3, keeps the wait going.
				return false;
			}
		});
	}

	/** The programs of the service's first tab (CCTV-1, CCTV-5 on trial, CCTV-13 from the box), as the home tab loads them. */
	private static ArrayList<ProgramBean> programs() {
		// Repeating this initialization is harmless, as DatabaseManagerTest checks.
		DatabaseManager.initializeInstance(DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()));
		// Programs of navigation 1 that are not grouped by branch, stored under the
		// enable_branch_false key.
		return new ArrayList<ProgramBean>(new IptvJsonUtil().qryProgramByNav(null, "1", "1").get("enable_branch_false"));
	}

	/** Opens the player with the extras the home tab sends. */
	private static MainGridActivity open(ProgramBean program, ArrayList<ProgramBean> list) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGridActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("program", program);
		bundle.putParcelableArrayList("mProgramList", list);
		intent.putExtras(bundle);
		return start(intent);
	}

	/** Starts the player once the phone has heard the box's beacon (which also says the box shows no video ads). */
	private static MainGridActivity start(Intent intent) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.getInstance().isApConnected();
			}
		});
		return launch(MainGridActivity.class, intent);
	}

	/**
	 * The player fragment is nested: the fragment in content_frame holds it in its child manager
	 * at video_layout.
	 */
	private static MediaPlayerFragment player(MainGridActivity grid) {
		return (MediaPlayerFragment) grid.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentById(R.id.video_layout);
	}

	private static Callable<Boolean> plays(final MainGridActivity grid, final String url) {
		return new Callable<Boolean>() {
			public Boolean call() {
				MediaPlayerFragment player = player(grid);
				// Playing means the expected URL is set, playback is running and the loading view
				// is gone.
				return url.equals(player.currUrl) && player.isPlaying()
						&& grid.findViewById(R.id.loading_lay).getVisibility() == View.GONE;
			}
		};
	}

	/**
	 * Requires exactly n behavior reports, so an extra report also keeps the wait from passing.
	 */
	private Callable<Boolean> reports(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return cloud.recorded("behavior").size() == n;
			}
		};
	}

	/**
	 * Depth-first search for the first visible ListView under v; returns null when there is none.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The anonymous Callable can only capture final locals, so the request is kept in a
	 * one-element array. Polling takes the request off the queue, so it has to be kept for the
	 * return.
	 */
	private static ShadowActivity.IntentForResult waitForResultRequest(final MainGridActivity grid) {
		final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				request[0] = shadowOf(grid).getNextStartedActivityForResult();
				return request[0] != null;
			}
		});
		return request[0];
	}
}
