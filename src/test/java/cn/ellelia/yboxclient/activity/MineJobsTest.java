/*
 * Drives the Mine tab and the screens it leads to through Robolectric, against the test base's
 * fake service. Login and binding are done through the service helper wherever only their outcome
 * matters. Helpers build the main screen on its Mine tab and pop each started intent to check
 * where a tap led. When a test goes on in the next screen, that intent is opened as a real
 * activity. Service replies arrive after the tap, so checks poll through waitFor. The binding
 * tests set up state as one user, switch user by logging in again, and read the box owner back as
 * an error code.
 */
package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.UserConfigDao;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.fragment.AboutUsFragment;
import cn.ellelia.yboxclient.fragment.FeedBackFragment;
import cn.ellelia.yboxclient.fragment.NetSettingFragment;
import cn.ellelia.yboxclient.fragment.SwmMainFragment;
import cn.ellelia.yboxclient.fragment.SwmNotMainFragment;
import cn.ellelia.yboxclient.fragment.TvSettingFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;

/** Mine tab, settings, update check and box binding, each reached as the user reaches it. */
public class MineJobsTest extends AppTestBase {

	/**
	 * Controller of the main screen that mine() built last; tests pause and resume this same
	 * instance after changing state outside it, then read the screen again.
	 */
	private ActivityController<MainTabActivity> mainTab;

	/**
	 * Each call builds a new screen and replaces mainTab, so a later pause().resume() always acts
	 * on the screen this call returned.
	 */
	private MainTabActivity mine() {
		mainTab = Robolectric.buildActivity(MainTabActivity.class).setup();
		((FragmentTabHost) mainTab.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
		idle();
		return mainTab.get();
	}

	/**
	 * Gives waitFor a condition that is true on its first check, so all it adds is what waitFor
	 * does before that check; it is called after taps and tab switches, before the result is read.
	 */
	private static void idle() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
	}

	/**
	 * Polls until the text collected from the activity contains the string; it is used wherever
	 * that text comes from a service reply.
	 */
	private static void waitText(final Activity a, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a).contains(text);
			}
		});
	}

	private static Intent started(Activity a, Class<?> cls) {
		// Robolectric hands out started intents in launch order and returns null when none is
		// left, so a tap that started nothing fails here with a NullPointerException; each call
		// consumes exactly one launch.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the new activity through create, start and resume, so its views and
		// fragments are live when it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void row(Activity a, int list, int position) {
		((ListView) a.findViewById(list)).performItemClick(null, position, position);
		idle();
	}

	private static View dialog(FragmentActivity a, String tag) {
		// Throws if no fragment carries the tag, which is why callers first wait for a dialog that
		// opens on a service reply.
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Opens the bar's menu and taps one of its items. */
	private static void menu(AppCompatActivity a, int item) {
		// The button sits in the action bar's custom view, and tapping it shows a popup window.
		a.getSupportActionBar().getCustomView().findViewById(R.id.showdig).performClick();
		// Robolectric tracks the last popup the app showed, so the item must be looked up right
		// after the line above opened the menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
		idle();
	}

	private static void waitConnected() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Tests that bind or change the binding call this first, because the calls they
				// make use the terminalSn of the connected box.
				return MyApplication.getInstance().isApConnected();
			}
		});
	}

	private static void bind() {
		try {
			// Binds the box straight through the helper, with no UI. The helper reports the
			// outcome by throwing; only error code -2 is accepted, any other code fails the test,
			// and a normal return passes without a check.
			ServerHelper.getInstance().bind(null, MyApplication.getInstance().terminalSn, "", "family");
		} catch (YunmaoException e) {
			assertEquals(-2, e.getErrorCode());
		}
	}

	/** Who the service says the box is bound to: 31008 this user, 31007 another, 31006 nobody. */
	private static int boxType() {
		try {
			// The answer is the error code of the thrown exception. A normal return means the
			// helper gave no answer, and that fails the test through the AssertionError below.
			ServerHelper.getInstance().qryBoxType(null, MyApplication.getInstance().terminalSn, "", "family");
		} catch (YunmaoException e) {
			return e.getErrorCode();
		}
		throw new AssertionError();
	}

	@Test
	public void mineTabShowsGuestThenTheLoggedInUsersMoneyAndPoints() {
		MainTabActivity main = mine();
		// As a guest the screen shows the login prompt, and the points field holds two dashes
		// instead of a number.
		assertTrue(text(main).contains("请登录"));
		assertEquals("--", ((TextView) main.findViewById(R.id.n_wdjf)).getText().toString());
		// For a guest, the first row of the Mine list leads to login; the next test shows it
		// opening settings once a user is logged in.
		row(main, R.id.mine_lv, 0);
		started(main, LoginOrEditActivity.class);
		// For a guest, tapping points opens the login dialog instead of the points history.
		main.findViewById(R.id.n_wdjf_li).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MyDialogFragment.TAG).isAdded());
		login("13800000001", "123456");
		// Login happened outside the screen, so it is paused and resumed; the balance, name and
		// points are then expected to come from the service.
		mainTab.pause().resume();
		waitText(main, "￥50.0");
		String shown = text(main);
		// The screen text is passed as the assertion message, so a failure shows what was actually
		// displayed.
		assertTrue(shown, shown.contains("小魔") && shown.contains("20") && !shown.contains("请登录"));
	}

	@Test
	public void mineRowsLeadToTheirScreens() {
		login("13800000001", "123456");
		final MainTabActivity main = mine();
		// The terminal rows are tapped below, so the test waits until their list is shown.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.terminal_setting_lv).getVisibility() == View.VISIBLE;
			}
		});
		main.findViewById(R.id.n_wdjf_li).performClick();
		started(main, IntegralDetailListActivity.class);
		main.findViewById(R.id.n_wdye_li).performClick();
		started(main, AccountBalanceActivity.class);
		main.findViewById(R.id.mine_comment_ll).performClick();
		// The comments screen learns whose records to show through the user_key extra.
		assertTrue(started(main, CommentRecorderActivity.class).hasExtra("user_key"));
		row(main, R.id.mine_lv, 0);
		started(main, SettingActivity.class);
		// Terminal rows and common rows open the same host activity; the fragment it shows is
		// passed by class name in the fragmentname extra.
		Class<?>[] terminal = { TvSettingFragment.class, NetSettingFragment.class };
		for (int i = 0; i < 2; i++) {
			row(main, R.id.terminal_setting_lv, i);
			assertEquals(terminal[i].getName(), started(main, SettingMoreActivity.class).getStringExtra("fragmentname"));
		}
		Class<?>[] common = { FeedBackFragment.class, AboutUsFragment.class };
		for (int i = 0; i < 2; i++) {
			// Common rows are offset by one because position 0 runs the update check, so feedback
			// is row 1 and about us is row 2.
			row(main, R.id.common_lv, i + 1);
			assertEquals(common[i].getName(), started(main, SettingMoreActivity.class).getStringExtra("fragmentname"));
		}
	}

	@Test
	public void clearCacheEmptiesTheCacheAfterTheConfirm() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath() + "cache");
		dir.mkdirs();
		File file = new File(dir, "a");
		FileOutputStream out = new FileOutputStream(file);
		// 1572864 bytes is 1.5 × 1024 × 1024, so the size label has to read 1.5M.
		out.write(new byte[1572864]);
		out.close();
		MainTabActivity main = mine();
		waitText(main, "1.5M");
		main.findViewById(R.id.mine_comment_clear).performClick();
		idle();
		// The cache is cleared only after the positive button of the confirm dialog; afterwards
		// the label reads 0.0M and the file is gone.
		dialog(main, CustomDialogFragment.TAG).findViewById(R.id.dialog_click_positive).performClick();
		waitText(main, "0.0M");
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
	}

	@Test
	public void pushSwitchTurnsPushOffAndOn() {
		MainTabActivity main = mine();
		PushAgent push = PushAgent.getInstance(main);
		// Push starts enabled. Each tap on the switch flips the push agent at once and stores the
		// choice in user config as "0" or "1", which is why nothing is awaited between the tap and
		// the checks.
		assertTrue(push.isEnabled());
		main.findViewById(R.id.mine_comment_push_img).performClick();
		assertFalse(push.isEnabled());
		assertEquals("0", UserConfigDao.isPush(main));
		main.findViewById(R.id.mine_comment_push_img).performClick();
		assertTrue(push.isEnabled());
		assertEquals("1", UserConfigDao.isPush(main));
	}

	@Test
	public void feedbackGoesToTheChosenTargetFromSettings() {
		login("13800000001", "123456");
		waitConnected();
		MainTabActivity main = mine();
		row(main, R.id.mine_lv, 0);
		// The intent fired by the main screen becomes a real settings activity through a
		// controller, so that the activity can be recreated.
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
				started(main, SettingActivity.class)).setup();
		// turning the phone keeps one settings list
		screen.recreate();
		SettingActivity settings = screen.get();
		// After recreate exactly one fragment may be held; restoring the old one and also adding a
		// new one would make two.
		assertEquals(1, settings.getSupportFragmentManager().getFragments().size());
		assertEquals("设置", ((TextView) settings.getSupportActionBar().getCustomView()
				.findViewById(R.id.actionbar_title)).getText().toString());
		row(settings, R.id.common_lv, 1);
		// Sending with empty content is refused with the empty-content message, before any contact
		// or target is set.
		settings.findViewById(R.id.btn).performClick();
		assertEquals(settings.getString(R.string.feed_back_error_msg_null), ShadowToast.getTextOfLatestToast());
		((EditText) settings.findViewById(R.id.add_content)).setText("遥控器没反应");
		((EditText) settings.findViewById(R.id.lxfs)).setText("13800000001");
		// Choosing this target makes the recorded request carry target 1.
		settings.findViewById(R.id.repeat_sangjia).performClick();
		settings.findViewById(R.id.btn).performClick();
		waitToast(settings.getString(R.string.feed_back_success));
		// The fake service keeps every feedback body it received. Content, contact and target of
		// the first one are joined with bars, so one assertEquals checks all three fields.
		JsonObject sent = cloud.recorded("feedback").get(0);
		assertEquals("遥控器没反应|13800000001|1", sent.get("content").getAsString() + "|"
				+ sent.get("contact").getAsString() + "|" + sent.get("target").getAsString());
	}

	@Test
	public void aboutUsRowsOpenTheirLinksButTheMailRow() {
		// Settings is opened directly here, with no login and no main screen before it.
		SettingActivity settings = open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SettingActivity.class));
		row(settings, R.id.common_lv, 2);
		// the box comes or goes while about us is shown
		MyApplication.getInstance().setApConnected(!MyApplication.getInstance().isApConnected());
		idle();
		// Row 1 starts no activity, so nothing is left to pop and the result is null.
		row(settings, R.id.aboutus_listview, 1);
		assertNull(shadowOf(settings).getNextStartedActivity());
		row(settings, R.id.aboutus_listview, 0);
		Intent link = shadowOf(settings).getNextStartedActivity();
		// Action and data are joined into one string, so a single comparison checks both.
		assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", link.getAction() + " " + link.getDataString());
	}

	@Test
	public void updateRowSaysLatestThenOffersTheNewRelease() {
		final MainTabActivity main = mine();
		// With no newer release on the service, the update row only shows the up-to-date toast.
		row(main, R.id.common_lv, 0);
		waitToast("已是最新版本");
		// Publishes release 1.1.0 on the fake service, so the second check finds something newer
		// than the installed version.
		cloud.release(5, "1.1.0");
		row(main, R.id.common_lv, 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.TAG) != null;
			}
		});
		View offer = dialog(main, CustomDialogFragment.TAG);
		assertTrue(screenText(offer).contains("发现新版本 1.1.0"));
		// Accepting the offer starts an activity whose data is the apk on the local fake service,
		// named after the version.
		offer.findViewById(R.id.dialog_click_positive).performClick();
		assertEquals("http://127.0.0.1:8086/app/yboxclient-1.1.0.apk", shadowOf(main).getNextStartedActivity()
				.getDataString());
	}

	@Test
	public void startOffersANewRelease() {
		// The release exists before the screen is built, so the check run at startup finds it
		// without any tap.
		cloud.release(5, "1.1.0");
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.TAG) != null;
			}
		});
		assertTrue(screenText(dialog(main, CustomDialogFragment.TAG)).contains("发现新版本 1.1.0"));
	}

	@Test
	public void mineBindingRowBindsTheBoxThenShowsItBound() {
		login("13800000001", "123456");
		waitConnected();
		MainTabActivity main = mine();
		// A logged-in user whose box is connected but bound to no one sees the unbound label.
		waitText(main, "未绑定");
		main.findViewById(R.id.mine_swm_binding).performClick();
		SwmBindingActivity binding = open(SwmBindingActivity.class, started(main, SwmBindingActivity.class));
		binding.findViewById(R.id.swm_bind_btn).performClick();
		waitToast("绑定成功");
		// After a successful bind the binding screen finishes itself, and boxType then gives
		// 31008, meaning bound to this user.
		assertTrue(binding.isFinishing());
		assertEquals(31008, boxType());
		// Resuming makes the label read bound, and after that the same row opens the bound screen
		// instead of the binding one.
		mainTab.pause().resume();
		waitText(main, "已绑定");
		main.findViewById(R.id.mine_swm_binding).performClick();
		started(main, SwmHasBindingActivity.class);
	}

	@Test
	public void mainBinderUnbindsAndAnotherPhoneSeesTheOwner() {
		login("13800000001", "123456");
		waitConnected();
		bind();
		// The first user owns the box; logging in as a second user lets the bound screen be seen
		// by someone who is not the owner.
		login("13800000002", "123456");
		SwmHasBindingActivity other = open(SwmHasBindingActivity.class, new Intent());
		waitText(other, "138****0001");
		// The non-owner sees the owner's number masked and gets the not-main fragment.
		assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.login_content) instanceof SwmNotMainFragment);
		login("13800000001", "123456");
		final SwmHasBindingActivity owner = open(SwmHasBindingActivity.class, new Intent());
		// Which fragment the owner gets is decided after the service reply, so the test polls for
		// the main one.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return owner.getSupportFragmentManager().findFragmentById(R.id.login_content) instanceof SwmMainFragment;
			}
		});
		// The first menu item starts the change-binding screen; the second asks for a confirm
		// before unbinding.
		menu(owner, R.id.swm_hb);
		started(owner, SwmChangeBindingActivity.class);
		menu(owner, R.id.swm_jb);
		// In this dialog it is the negitive button that confirms the unbinding.
		dialog(owner, MyDialogFragment.TAG).findViewById(R.id.dialog_click_negitive).performClick();
		waitToast(owner.getString(R.string.new_swm_jb_ok));
		assertTrue(owner.isFinishing());
		// 31006 means that no one is bound to the box any more.
		assertEquals(31006, boxType());
	}

	@Test
	public void changeBindingMovesTheBoxToAnotherPhone() {
		login("13800000001", "123456");
		waitConnected();
		bind();
		SwmChangeBindingActivity change = open(SwmChangeBindingActivity.class, new Intent());
		((EditText) change.findViewById(R.id.swm_phone_et)).setText("13800000002");
		// The new owner's phone has to be entered before a code is requested for it.
		change.findViewById(R.id.swm_code_btn).performClick();
		// The fake service records the SMS code it would send, so waiting for it proves the
		// request went out, and the code is then typed in as a user would.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.lastSmsCode("13800000002") != null;
			}
		});
		((EditText) change.findViewById(R.id.swm_code_et)).setText(cloud.lastSmsCode("13800000002"));
		change.findViewById(R.id.swm_submit_btn).performClick();
		waitToast("换绑成功");
		// 31007 means the box now belongs to someone other than the logged-in first user.
		assertEquals(31007, boxType());
	}
}
