/*
 * Drives the Discover tab and the points screens it opens through Robolectric, against the test
 * base's fake service. The tall screen qualifier gives lists room to lay out their rows, which
 * getChildAt and the screen-text reads depend on. Setup that only needs its outcome, such as
 * sign-in, a purchase or reading the points balance, goes straight through the service helper.
 * Where a tap starts a screen, next() checks the intent and builds that screen as a live activity,
 * so one test can follow the user across several screens.
 */
package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;

/** Discover tab, points tasks, history, mall, H5 game and app share, each reached as the user reaches it. */
@Config(qualifiers = "h2000dp")
public class PointsJobsTest extends AppTestBase {

	/**
	 * Pops the next started intent, checks its target and builds that activity through setup; if
	 * nothing was started it fails with a NullPointerException.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void waitText(final View v, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(v).contains(text);
			}
		});
	}

	/**
	 * The decor view covers the action bar as well as the content, so text shown in either is
	 * found.
	 */
	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Controller of the main screen built last, kept so that newIntent can be delivered to that
	 * same instance.
	 */
	private ActivityController<MainTabActivity> mainTab;

	private MainTabActivity discover() {
		mainTab = Robolectric.buildActivity(MainTabActivity.class).setup();
		tab(mainTab.get(), "faxian");
		return mainTab.get();
	}

	/**
	 * Switches the tab and lets the work it queued settle before returning the host, which callers
	 * then use to read the current tab.
	 */
	private static FragmentTabHost tab(Activity main, String tag) {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag(tag);
		idle();
		return tabs;
	}

	private static void idle() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
	}

	private static View content(Activity a) {
		// The first child of the content frame is the root of the layout the activity set; for the
		// mall that is the web view itself.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The logged-in user's points, as the service keeps them. */
	private static int points() {
		// qryFee reports through YunmaoException, and its message is JSON whose resObject.integral
		// is the balance. A message that is not such JSON fails with the message shown, and a
		// normal return fails too.
		try {
			ServerHelper.getInstance().qryFee(null);
		} catch (YunmaoException e) {
			try {
				return new JSONObject(e.getMessage()).getJSONObject("resObject").getInt("integral");
			} catch (Exception je) {
				throw new AssertionError(e.getMessage());
			}
		}
		throw new AssertionError();
	}

	private static void waitPoints(final int expected) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return points() == expected;
			}
		});
	}

	private static void signIn() {
		try {
			// Reports task type "1" done for the logged-in user without any UI; only error code -2
			// is accepted.
			ServerHelper.getInstance().uploadIntegralTaskByType(null, "1");
		} catch (YunmaoException e) {
			assertEquals(-2, e.getErrorCode());
		}
	}

	@Test
	public void discoverCountsUndoneTasksAndBoughtPrograms() {
		login("13800000001", "123456");
		signIn();
		try {
			// Buys one unit of goods 2 directly, so that the Discover tab counts one bought
			// program.
			ServerHelper.getInstance().buy(null, "1", "[{\"goodsId\":2,\"goodsNum\":1}]", "", "");
		} catch (YunmaoException e) {
			assertEquals(-2, e.getErrorCode());
		}
		MainTabActivity main = discover();
		// Six tasks are listed (sign-in and the five checked in eachTaskKindOpensItsScreen), so
		// once sign-in is done, five remain undone.
		waitText(root(main), "5个未完成");
		waitText(root(main), "1个");
	}

	@Test
	public void guestSeesNoCountsAndIsAskedToLogInForTheMall() {
		MainTabActivity main = discover();
		// For a guest the points-count badge is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.n_zjf_num).getVisibility());
		main.findViewById(R.id.jfsc).performClick();
		idle();
		// The mall asks a guest to log in through a dialog instead of opening.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MyDialogFragment.TAG).isAdded());
	}

	@Test
	public void signInFromTheTaskListCreditsPointsAndMarksItDone() {
		login("13800000001", "123456");
		final IntegralActivity tasks = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		final ListView list = (ListView) tasks.findViewById(R.id.integral_listview);
		// The register task is the last row, so its text showing up means the whole list is in.
		waitText(list, "注册账号");
		waitText(tasks.findViewById(R.id.my_integral_num), "20");
		// Before sign-in, the first row offers the daily sign-in for 5 points, so tapping it takes
		// the balance from 20 to 25 and marks the row done.
		assertEquals("每日签到\n+5积分\n去完成\n", screenText(list.getChildAt(0)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitText(tasks.findViewById(R.id.my_integral_num), "25");
		waitText(list.getChildAt(0), "已完成");
	}

	@Test
	public void eachTaskKindOpensItsScreen() throws Exception {
		login("13800000002", "123456");
		final MainTabActivity main = discover();
		main.findViewById(R.id.zjf).performClick();
		IntegralActivity tasks = next(main, IntegralActivity.class);
		ListView list = (ListView) tasks.findViewById(R.id.integral_listview);
		waitText(list, "注册账号");
		// rows after sign-in: watch, share, game, comment, register
		Class<?>[] opens = { MainTabActivity.class, ShareDialogActivity.class, AwardActivity.class,
				MainTabActivity.class, LoginOrEditActivity.class };
		for (int i = 0; i < opens.length; i++) {
			// Positions run from 1 to 5, skipping the sign-in row at position 0.
			list.performItemClick(null, i + 1, i + 1);
			Intent intent = shadowOf(tasks).getNextStartedActivity();
			assertEquals(opens[i].getName(), intent.getComponent().getClassName());
			if (i == 4) {
				// The register row opens login with iszc set to true.
				assertTrue(intent.getBooleanExtra("iszc", false));
			} else if (i == 0) {
				// the main tab is single-task: it gets the intent back and shows the home tab
				assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
						main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
				// The main screen is moved to the Mine tab first, so that returning to tab 0 on
				// newIntent can be seen.
				FragmentTabHost tabs = tab(main, "mine");
				mainTab.newIntent(intent);
				assertEquals(0, tabs.getCurrentTab());
			}
		}
		// After these taps the task screen has finished itself.
		assertTrue(tasks.isFinishing());
		// The rules button opens the rules screen, whose text is checked.
		tasks.findViewById(R.id.n_gzsm).performClick();
		waitText(root(next(tasks, IntegralRuleActivity.class)), "每天分享一次");
	}

	/** Drags a pull-to-refresh view by dy pixels (negative: up). */
	private static void pull(View view, int dy) {
		// One down, two moves and an up, all with the same timestamp; for dy of -400 the finger
		// goes from the middle of the view to 200 and then 400 pixels higher, dragging the list
		// upward past its last row.
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void pointsHistoryLoadsTheNextPageAfterTheLastRow() {
		login("13800000001", "123456");
		IntegralDetailListActivity history = Robolectric.buildActivity(IntegralDetailListActivity.class).setup()
				.get();
		final PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.pull_refresh_list);
		waitText(list, "积分商城兑换\n2024-01-12\n-35\n");
		waitText(history.findViewById(R.id.my_integral_num), "20");
		// The first page holds 10 rows, and the older entry only appears after the pull.
		assertEquals(10, list.getRefreshableView().getAdapter().getCount());
		assertFalse(screenText(list).contains("2024-01-01"));
		pull(list, -400);
		waitText(list, "2024-01-01");
		// The pull past the last row loads the next page, and two more rows make 12.
		assertEquals(12, list.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void pointsMallOpensTheUsersLoginUrl() {
		// login returns the user's key, which the mall page has to receive as its uid.
		String key = login("13800000001", "123456");
		final MainTabActivity main = discover();
		main.findViewById(R.id.jfsc).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The mall is started only after a service reply, so the test peeks without
				// consuming until an intent is there.
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		CreditActivity mall = next(main, CreditActivity.class);
		String url = shadowOf((WebView) content(mall)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:8086/mall?uid=" + key));
	}

	private static WebView web(Activity a) {
		// The game screen wraps its web view in one more layout level than the mall does.
		return (WebView) ((ViewGroup) content(a)).getChildAt(0);
	}

	@Test
	public void gamePageLogsInByScriptAndCreditsAShare() throws Exception {
		MainTabActivity main = discover();
		main.findViewById(R.id.playgame).performClick();
		AwardActivity game = next(main, AwardActivity.class);
		String url = shadowOf(web(game)).getLastLoadedUrl();
		// For a guest the game URL has query parameters but no login key.
		assertTrue(url, url.startsWith(ServerHelper.GAME_URL + "?") && !url.contains("loginkey"));
		// Fetches the page from the fake service; the \A delimiter makes Scanner return the whole
		// stream as one token.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("魔盒小游戏"));
		// The page's bridge object is registered under the name android, and calling its methods
		// here does what script on the page would do.
		AwardActivity.JavaScriptInterface js = (AwardActivity.JavaScriptInterface) shadowOf(web(game))
				.getJavascriptInterface("android");
		// The bridge's login starts the login screen for a result instead of logging in itself.
		js.login();
		idle();
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(LoginOrEditActivity.class.getName(), request.getComponent().getClassName());
		String key = login("13800000001", "123456");
		// Sending RESULT_OK back makes the screen pass the new key into the page by loading a
		// javascript: URL.
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertEquals("javascript:setLoginKey('" + key + "')", shadowOf(web(game)).getLastLoadedUrl());
		// Gives the page a share target, so that the message button in the action bar can open the
		// share popup.
		js.setShareUrl("http://127.0.0.1:8086/h5game?id=1", "抽奖", "", "来玩");
		idle();
		game.getSupportActionBar().getCustomView().findViewById(R.id.message_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_wb)
				.performClick();
		// The same user shows 20 points in the tests above, so 23 is that plus three for one
		// share.
		waitPoints(23);
	}

	@Test
	public void sharingTheAppCreditsTheShareTask() {
		login("13800000001", "123456");
		ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class).setup().get();
		((ListView) content(share)).performItemClick(null, 0, 0);
		waitPoints(23);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "分享成功，积分已增加".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After a credited share the dialog activity finishes itself.
		assertTrue(share.isFinishing());
	}
}
