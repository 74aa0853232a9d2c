/*
 * Runs the home tab of MainTabActivity against the box and cloud fixtures: tabs and programs with
 * an offline cache, a box tab that follows the box's mode and connection, the ad carousel and a
 * branch's program list. The static helpers launch activities through controllers kept in started,
 * poll Callable conditions, and find visible views by id or text; PlayerJobsTest reuses them.
 * Every activity launched is torn down after each test, newest first.
 */
package cn.ellelia.yboxclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.AllProgramActivity;
import cn.ellelia.yboxclient.activity.HomeImggeViewActivity;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.activity.MainTabActivity;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.HomeAdsDao;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

/** The home tab: service tabs and programs, the box's own tab, the ad carousel, a branch's programs. */
public class HomeJobsTest extends AppTestBase {

	@Test
	public void tabsAndProgramsComeFromTheServiceAndStayCached() throws Exception {
		// home returns only once both texts are shown, so the first tab's programs and the box tab
		// have loaded.
		final MainTabActivity main = home("CCTV-1", "魔盒专享");
		// The tab labels must appear next to each other and in this order in the screen's text.
		assertTrue(text(main).contains("央视\n卫视\n自媒体\n魔盒专享"));
		click(find(main, "魔盒专享"));
		waitFor(shows(main, "News", "Sport"));
		assertEquals(R.drawable.program_play, playIcon(main, "News"));
		// the box is locked and reaches its limit: that switch-state change redraws the tiles
		box.setStatus("lock", true);
		box.setStatus("limit", true);
		// The redraw comes later, so the test polls until News shows the icon for a program that
		// cannot be switched.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playIcon(main, "News") == R.drawable.play_can_not_switch;
			}
		});

		// With the service stopped, a new home screen must still show tabs and programs from the
		// earlier load.
		cloud.stop();
		MainTabActivity offline = home("央视", "CCTV-1");
		// pulling to refresh while the service is down keeps the cached grid and stops the spinner
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown(offline.getWindow().getDecorView(), R.id.swipe_refresh);
		// The refresh listener is read from SwipeRefreshLayout's private mListener field, so a
		// refresh can be fired without a swipe gesture. setRefreshing(true) first puts the spinner
		// up as a swipe would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		assertTrue(text(offline).contains("CCTV-1"));
	}

	@Test
	public void boxTabFollowsTheBoxModeItsConnectionAndTheEpgSource() {
		MainTabActivity main = home("魔盒专享");
		// Each mode change arrives from the box after a delay and is polled: DVBC hides the box
		// tab and CMMB brings it back.
		box.setStatus("mode", "DVBC");
		waitFor(hides(main, "魔盒专享"));
		box.setStatus("mode", "CMMB");
		waitFor(shows(main, "魔盒专享"));

		// the service names another EPG source with a newer list: programs and guide are loaded again
		PreferenceUtil.putString("local_epg_guide", "");
		// The version result carries a creation time far in the future, so the named list counts
		// as newer than the stored one.
		MyApplication.getInstance().setNetEpgVersionResult(
				new YunmaoException("{\"epg_create_time\":\"2099-01-01 00:00:00\"}", -2, 200));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The reload is done when the stored guide holds an entry from the new list and
				// the stored creation time has been rewritten to the list's own value.
				return PreferenceUtil.getString("local_epg_guide", "").contains("Evening news")
						&& PreferenceUtil.getString("local_epg_create_time", "").equals("2024-01-01 00:00:00");
			}
		});

		box.stop();
		waitFor(hides(main, "魔盒专享"));
	}

	@Test
	public void adsScrollByThemselvesAndOpenTheirPageOrPlayTheirProgram() {
		MainTabActivity main = home("CCTV-1");
		final View root = main.getWindow().getDecorView();
		// Two ads are loaded. Their captions take turns as the carousel scrolls by itself, and
		// both are saved in the home ads table.
		waitFor(adText(root, "签到领积分"));
		waitFor(adText(root, "CCTV-5 随心看"));
		assertEquals(2, new HomeAdsDao().queryAllAdsBean("type_home", "1").size());

		final ViewPager ads = (ViewPager) shown(root, R.id.tabhome_viewpager);
		// the ads show their pictures
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Volley hands its images on in batches, 100 ms after they arrive
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				for (int i = 0; i < ads.getChildCount(); i++) {
					// Passes once any page has a bitmap; the casts assume every page is an
					// ImageView holding a BitmapDrawable.
					if (((BitmapDrawable) ((ImageView) ads.getChildAt(i)).getDrawable()).getBitmap() != null) {
						return true;
					}
				}
				return false;
			}
		});
		// The page is chosen without animation, so page can find it at once by its position.
		ads.setCurrentItem(2, false);
		page(ads).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each click is checked
		// against its own intent.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeImggeViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8086/h5game", web.getStringExtra("url"));
		assertEquals("魔盒小游戏", web.getStringExtra("title"));

		// Page 1 is a program ad: it opens MainGridActivity with the program as a parcelable
		// extra.
		ads.setCurrentItem(1, false);
		page(ads).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(MainGridActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("CCTV-5", ((ProgramBean) play.getParcelableExtra("program")).getName());
	}

	@Test
	public void branchLabelOpensAllProgramsOfTheBranch() {
		MainTabActivity main = home("CCTV-1");
		// The second tab lists branches. Tapping one starts AllProgramActivity with the whole
		// branch list, not just the tapped branch.
		click(find(main, "卫视"));
		waitFor(shows(main, "西部"));
		click(find(main, "西部"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Arrays.asList("东部", "西部"), intent.getStringArrayListExtra("branchlist"));

		// Robolectric only records started activities, so the captured intent is launched by hand.
		AllProgramActivity all = launch(AllProgramActivity.class, intent);
		waitFor(shows(all, "四川卫视"));
		click(find(all, "四川卫视"));
		Intent play = shadowOf(all).getNextStartedActivity();
		assertEquals(MainGridActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("四川卫视", ((ProgramBean) play.getParcelableExtra("program")).getName());
	}

	/**
	 * Controllers of every activity started through launch, shared with PlayerJobsTest; close
	 * empties the list.
	 */
	static final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	/** Activities are closed after each test, so that their players, countdowns and ad loops end with it. */
	@After
	public void closeActivities() {
		close();
	}

	static void close() {
		// Newest first, so a screen opened from another is paused, stopped and destroyed before
		// its opener.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).pause().stop().destroy();
		}
		started.clear();
	}

	/**
	 * setup takes the activity through create, start and resume and makes it visible. It is on
	 * screen when returned, and its controller is kept for close.
	 */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	static MainTabActivity home(String... texts) {
		MainTabActivity main = launch(MainTabActivity.class, null);
		waitFor(shows(main, texts));
		return main;
	}

	/**
	 * Holds only when every text is in the activity's text; with no texts it always holds.
	 */
	static Callable<Boolean> shows(final Activity activity, final String... texts) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String t : texts) {
					if (!text(activity).contains(t)) {
						return false;
					}
				}
				return true;
			}
		};
	}

	static Callable<Boolean> hides(final Activity activity, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !text(activity).contains(text);
			}
		};
	}

	/**
	 * Holds when the visible ad caption equals the text exactly; a hidden or missing caption
	 * fails.
	 */
	private static Callable<Boolean> adText(final View root, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View ad = shown(root, R.id.ads_text);
				return ad != null && text.equals(((TextView) ad).getText().toString());
			}
		};
	}

	/** The play icon of the tile that shows the name. */
	private static int playIcon(Activity activity, String name) {
		View tile = find(activity, name);
		// Walks up from the matched label to the first ancestor that holds the state image, which
		// is the tile.
		while (tile.findViewById(R.id.program_state) == null) {
			tile = (View) tile.getParent();
		}
		return shadowOf(((ImageView) tile.findViewById(R.id.program_state)).getDrawable()).getCreatedFromResId();
	}

	/** The page of the pager that is on screen. */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A pager scrolls by offset, so the page on screen is the child whose left edge equals
			// scrollX.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/**
	 * Depth-first search for the first view with this id that is actually shown, so copies on
	 * hidden pages or tabs are skipped. Returns null when none is found.
	 */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/**
	 * The same search by exact text, over visible TextViews.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view, or the nearest parent that takes clicks (a tile, a tab). */
	static void click(View v) {
		// A label without a listener passes the click up to the nearest ancestor that has one; the
		// loop expects such an ancestor to exist.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}
}
