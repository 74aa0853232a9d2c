/*
 * Drives LoginOrEditActivity through registration, login, password reset and change, profile edit
 * and logout, then checks the mine tab and the cloud server. Robolectric does not launch screens
 * started for result. openFromMineTab therefore builds the account activity from the recorded
 * intent, and finishTo hands its result back to the main activity, which is paused in between.
 * Server-side checks call ServerHelper directly; these calls deliver their answers as a
 * YunmaoException whose message is JSON, and the helpers read its resObject.
 */
package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.HeadImageDialogFragment;
import cn.ellelia.yboxclient.dialog.ImagePostDialog;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

/** The account jobs, from the mine tab's header as the app opens LoginOrEditActivity. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Set by startMain and used by openFromMineTab and finishTo within one test.
	 */
	private ActivityController<MainTabActivity> mainController;
	private MainTabActivity main;
	/**
	 * The intent the mine tab started for result, kept so finishTo can answer that same request.
	 */
	private Intent request;

	private void startMain() {
		// setup runs create, start, resume and visible in order.
		mainController = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = mainController.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
		// Runs what the tab switch posted.
		idle();
	}

	/** Taps the mine tab's header (once the tab shows the user, when logged in). */
	private LoginOrEditActivity openFromMineTab(String shown) {
		startMain();
		if (shown != null) {
			waitText(main, shown);
		}
		main.findViewById(R.id.mine_info_ll).performClick();
		// Robolectric records rather than starts the activity; the main screen is paused as it
		// would be behind the new one.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		mainController.pause();
		return Robolectric.buildActivity(LoginOrEditActivity.class, request).setup().get();
	}

	/** Waits for the account screen to close with RESULT_OK and hands the result back to the main screen. */
	private void finishTo(final LoginOrEditActivity account) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isFinishing turns true once the activity calls finish, which may follow
				// background work, hence the wait.
				return account.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		// Delivers the result to main's onActivityResult, then resumes main as on return.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(account).getResultIntent());
		mainController.resume();
	}

	private static void idle() {
		// An always-true condition makes waitFor idle the main looper once and return.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted before the next step looks at the screen.
		idle();
	}

	private static void waitText(final Activity a, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a).contains(text);
			}
		});
	}

	/** Waits for the toast, then forgets it, so that the next wait needs a new one. */
	private static void waitNewToast(String text) {
		waitToast(text);
		// Without the reset, the same toast text from an earlier step would satisfy the next wait
		// at once.
		ShadowToast.reset();
	}

	/** Asks for an SMS code on a code form and types the code the service sent. */
	private void requestCode(Activity a, final String phone) {
		type(a, R.id.register_phone_et, phone);
		click(a, R.id.register_verify_btn);
		waitNewToast("验证码已发送");
		// lastSmsCode gives the code the cloud server recorded for that phone.
		type(a, R.id.register_verify_et, cloud.lastSmsCode(phone));
	}

	private static void passwords(Activity a, String password, String confirm) {
		type(a, R.id.register_password_et, password);
		type(a, R.id.register_confirm_password_et, confirm);
	}

	private static void logInWith(Activity a, String phone, String password) {
		type(a, R.id.user_login_name_et, phone);
		type(a, R.id.user_login_password_et, password);
		click(a, R.id.user_login_btn);
	}

	private static JSONObject profile(String key) throws Exception {
		try {
			// The answer arrives through the exception; a normal return carries none, so the test
			// fails.
			ServerHelper.getInstance().getUserInfo(null, key, key);
		} catch (YunmaoException e) {
			return new JSONObject(e.getMessage()).getJSONObject("resObject");
		}
		throw new AssertionError();
	}

	private static boolean canLogIn(String phone, String password) {
		try {
			ServerHelper.getInstance().postForUserLogin(phone, password);
		} catch (YunmaoException e) {
			// True only for the -2 answer that login treats as success; a refusal code gives
			// false.
			return e.getErrorCode() == -2;
		}
		return false;
	}

	private static DialogFragment dialog(Activity a, String tag) {
		// Idles first so that a just-committed dialog fragment is in the fragment manager.
		idle();
		return (DialogFragment) ((LoginOrEditActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void pickAvatarSource(Activity a, int which) {
		AlertDialog choice = (AlertDialog) dialog(a, ImagePostDialog.TAG).getDialog();
		// which is the list position. In these tests, 1 leads to the built-in head grid and 2 to a
		// picture pick.
		choice.getListView().performItemClick(null, which, which);
		idle();
	}

	@Test
	public void registerWithSmsCodeThenSetNicknameSexAndBuiltInHead() throws Exception {
		final LoginOrEditActivity account = openFromMineTab(null);
		click(account, R.id.user_register_tv);
		type(account, R.id.register_phone_et, "13900000009");
		click(account, R.id.register_verify_btn);
		// The countdown label appears while the code button is disabled.
		waitText(account, "秒后重新获取");
		assertFalse(account.findViewById(R.id.register_verify_btn).isClickable());
		type(account, R.id.register_verify_et, cloud.lastSmsCode("13900000009"));
		passwords(account, "abc123", "abc123");
		click(account, R.id.register_btn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The profile form's nickname field exists only after registration succeeded.
				return account.findViewById(R.id.userinfo_nickname_tv) != null;
			}
		});
		type(account, R.id.userinfo_nickname_tv, "新人");
		((android.widget.RadioGroup) account.findViewById(R.id.radio_group_sex)).check(R.id.radio_female);
		click(account, R.id.user_info_image);
		pickAvatarSource(account, 1);
		AdapterView<?> heads = (AdapterView<?>) dialog(account, HeadImageDialogFragment.TAG).getView()
				.findViewById(R.id.head_image_gv);
		// Position 2 is the third head, stored on the server as head3.
		heads.performItemClick(null, 2, 2);
		click(account, R.id.userinfo_update_btn);
		finishTo(account);
		waitText(main, "新人");
		JSONObject me = profile(PreferenceUtil.getString("user_key", ""));
		assertEquals("female", me.getString("gender"));
		assertEquals("head3", me.getString("user_avatar"));
	}

	@Test
	public void registerRefusesRegisteredPhoneWrongCodeAndUnequalPasswords() {
		// Opened directly with the iszc extra set to true, which shows the registration form.
		LoginOrEditActivity account = Robolectric.buildActivity(LoginOrEditActivity.class,
				new Intent().putExtra("iszc", true)).setup().get();
		type(account, R.id.register_phone_et, "13800000001");
		click(account, R.id.register_verify_btn);
		// 13800000001 is already registered with the cloud server, so the code button keeps its
		// label and stays clickable.
		waitNewToast("该手机号已注册");
		assertEquals("获取验证码", ((TextView) account.findViewById(R.id.register_verify_btn)).getText().toString());
		assertTrue(account.findViewById(R.id.register_verify_btn).isClickable());
		requestCode(account, "13900000008");
		passwords(account, "abc123", "abc124");
		click(account, R.id.register_btn);
		waitNewToast("两次输入的密码不一致");
		// A leading x makes the code wrong while the passwords now match, so only the code check
		// can refuse.
		type(account, R.id.register_verify_et, "x" + cloud.lastSmsCode("13900000008"));
		passwords(account, "abc123", "abc123");
		click(account, R.id.register_btn);
		waitNewToast("验证码错误");
		// None of the refused attempts created the account.
		assertFalse(canLogIn("13900000008", "abc123"));
	}

	@Test
	public void logInSignsInReportsOnlineAndShowsTheUserOnTheMineTab() throws Exception {
		LoginOrEditActivity account = openFromMineTab(null);
		logInWith(account, "13800000001", "123456");
		finishTo(account);
		waitText(main, "小魔");
		// Logging in through the app also does the day's sign-in and reports the user online.
		assertTrue(signedInToday());
		waitPoints(points());
		assertEquals("13800000001", PreferenceUtil.getString("userName", ""));
		assertEquals("小魔", PreferenceUtil.getString("nickName", ""));
		waitOnline(PreferenceUtil.getString("user_key", ""), "online");
	}

	@Test
	public void logInRefusesEmptyFieldsUnknownUserAndWrongPassword() {
		// Without extras the activity shows the login form.
		LoginOrEditActivity account = Robolectric.buildActivity(LoginOrEditActivity.class).setup().get();
		logInWith(account, "", "123456");
		waitNewToast("请输入用户名");
		logInWith(account, "13800000001", "");
		waitNewToast("请输入密码");
		logInWith(account, "13900000000", "123456");
		waitNewToast("用户不存在");
		logInWith(account, "13800000001", "654321");
		waitNewToast("密码错误");
		// After every refusal the form stays open and the app stays logged out.
		assertFalse(account.isFinishing());
		assertFalse(MyApplication.getInstance().isLogin());
	}

	@Test
	public void forgotPasswordSetsANewPasswordWithTheSmsCode() {
		LoginOrEditActivity account = openFromMineTab(null);
		account.getSupportActionBar().getCustomView().findViewById(R.id.f_pwd).performClick();
		idle();
		requestCode(account, "13800000002");
		String code = cloud.lastSmsCode("13800000002");
		// Appending 1 keeps the real code as prefix but makes it wrong.
		type(account, R.id.register_verify_et, code + "1");
		passwords(account, "newpass", "newpass");
		click(account, R.id.update_password_btn);
		waitNewToast("验证码错误");
		type(account, R.id.register_verify_et, code);
		click(account, R.id.update_password_btn);
		waitNewToast("密码修改成功");
		// After the reset the login form opens with the phone number filled in.
		assertEquals("13800000002", ((TextView) account.findViewById(R.id.user_login_name_et)).getText().toString());
		logInWith(account, "13800000002", "123456");
		waitNewToast("密码错误");
		logInWith(account, "13800000002", "newpass");
		finishTo(account);
		waitText(main, "老王");
	}

	@Test
	public void changePasswordFromTheProfile() {
		// Logged in through the service first, so the mine tab already shows the user when the
		// account screen opens.
		login("13800000001", "123456");
		LoginOrEditActivity account = openFromMineTab("小魔");
		click(account, R.id.update_password_ll);
		type(account, R.id.userinfo_old_pass_et, "000000");
		type(account, R.id.userinfo_new_pass_et, "abcdef");
		type(account, R.id.userinfo_confirm_pass_et, "abcdef");
		click(account, R.id.userinfo_update_pass_btn);
		waitNewToast("原密码错误");
		type(account, R.id.userinfo_old_pass_et, "123456");
		click(account, R.id.userinfo_update_pass_btn);
		waitNewToast("密码修改成功");
		// After the change the profile page with the logout button shows again.
		waitText(account, "退出登录");
		assertTrue(canLogIn("13800000001", "abcdef"));
		assertFalse(canLogIn("13800000001", "123456"));
	}

	@Test
	public void editProfileWithAPictureFile() throws Exception {
		String key = login("13800000001", "123456");
		LoginOrEditActivity account = openFromMineTab("小魔");
		waitText(account, "小魔");
		click(account, R.id.update_mine_info_ll);
		assertEquals("小魔", ((TextView) account.findViewById(R.id.userinfo_nickname_tv)).getText().toString());
		type(account, R.id.userinfo_nickname_tv, "");
		click(account, R.id.userinfo_update_btn);
		waitNewToast("请输入昵称");
		type(account, R.id.userinfo_nickname_tv, "魔王");
		((android.widget.RadioGroup) account.findViewById(R.id.radio_group_sex)).check(R.id.radio_male);
		click(account, R.id.user_info_image);
		pickAvatarSource(account, 2);
		// An 8 × 8 PNG in the activity's cache directory serves as the picked picture.
		File picture = new File(account.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowActivity shadow = shadowOf(account);
		Intent picked = new Intent().setData(Uri.fromFile(picture));
		// The app makes two requests for result in turn; each is answered in order with the same
		// file's URI.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		click(account, R.id.userinfo_update_btn);
		waitText(account, "退出登录");
		waitText(account, "魔王");
		JSONObject me = profile(key);
		assertEquals("male", me.getString("gender"));
		assertEquals("custom", me.getString("avatar_type"));
		// The uploaded picture is served from the cloud server's files path.
		assertTrue(me.getString("user_avatar").startsWith("http://127.0.0.1:8086/files/"));
	}

	@Test
	public void logOutBringsTheMineTabBackToGuest() {
		login("13800000001", "123456");
		LoginOrEditActivity account = openFromMineTab("小魔");
		click(account, R.id.logout_btn);
		finishTo(account);
		waitText(main, "请登录");
		assertFalse(text(main).contains("小魔"));
		assertFalse(MyApplication.getInstance().isLogin());
	}

	@Test
	public void signInPointsAreCreditedOnceADay() throws Exception {
		login("13800000001", "123456");
		int before = points();
		startMain();
		// The sign-in on start adds 5 points. From 20, the mine tab shows 25, and a second start
		// on the same day leaves it at 25.
		waitPoints(before + 5);
		startMain();
		waitPoints(before + 5);
		assertEquals(before + 5, points());
	}

	private static int points() throws Exception {
		try {
			ServerHelper.getInstance().qryFee(null);
		} catch (YunmaoException e) {
			// The points are the integral field of the qryFee answer.
			return new JSONObject(e.getMessage()).getJSONObject("resObject").getInt("integral");
		}
		throw new AssertionError();
	}

	private static boolean signedInToday() throws Exception {
		try {
			ServerHelper.getInstance().qryIntegralTaskList(null);
		} catch (YunmaoException e) {
			JSONArray tasks = new JSONObject(e.getMessage()).getJSONArray("resObject");
			for (int i = 0; i < tasks.length(); i++) {
				// The entry with taskType 1 is read as the day's sign-in task; without one, the
				// AssertionError below fails the test.
				if (tasks.getJSONObject(i).getInt("taskType") == 1) {
					return tasks.getJSONObject(i).getBoolean("done");
				}
			}
		}
		throw new AssertionError();
	}

	private void waitPoints(int points) {
		// The ￥ text shows that the points panel has loaded before the count is read.
		waitText(main, "￥");
		assertEquals("" + points, ((TextView) main.findViewById(R.id.n_wdjf)).getText().toString());
	}

	@Test
	public void onlineOfflineAndRunTimeAreReported() throws Exception {
		final String key = login("13800000001", "123456");
		startMain();
		waitOnline(key, "online");
		// Moving the start time back by 10 s makes the reported run time at least 10 s without
		// waiting.
		MyApplication.getInstance().appStartTime -= 10000;
		// The close-system-dialogs broadcast with reason homekey is what a home-button press
		// sends.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitOnline(key, "offline");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cloud.recorded("runtime").size() == 1;
			}
		});
		assertTrue(cloud.recorded("runtime").get(0).get("seconds").getAsInt() >= 10);
		// Stopping and starting the main screen brings the user back online.
		mainController.stop().start();
		waitOnline(key, "online");
	}

	private static void waitOnline(final String key, final String status) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Each check asks the cloud server again, so the wait follows the server's state
				// rather than the screen's.
				return status.equals(profile(key).getString("online"));
			}
		});
	}

	@Test
	public void guestTapOnPointsLeadsToTheLoginScreen() {
		startMain();
		click(main, R.id.n_wdjf_li);
		MyDialogFragment prompt = (MyDialogFragment) main.getSupportFragmentManager().findFragmentByTag(MyDialogFragment.TAG);
		// The negative button of this prompt opens the login screen with a plain start, not a
		// request for result.
		prompt.getView().findViewById(R.id.dialog_click_negitive).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		LoginOrEditActivity account = Robolectric.buildActivity(LoginOrEditActivity.class, intent).setup().get();
		assertTrue(account.findViewById(R.id.user_login_btn).isShown());
	}
}
