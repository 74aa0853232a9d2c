/*
 * Checks the app's box features against BoxServer and Robolectric's Wi-Fi shadows: beacon data,
 * status and programs on the home tab, joining box networks, the box's setting pages, reboot locks
 * and the upgrade flow. WebViews load nothing under Robolectric, so engine and reboot play the
 * page side: they call the app's WebView clients and fetch the box's pages directly. Reboot-lock
 * timers run on the main looper's clock and are advanced with idleFor. Beacon silence needs real
 * sleeps because background threads sleep in real time. Players a test opens are collected and
 * closed after it.
 */
package cn.ellelia.yboxclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.dialog.UpdateTerminalFragment;
import cn.ellelia.yboxclient.fragment.PassDialogFragment;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.server.InternetService;

/** The box jobs: detection, status on the home tab, Wi-Fi setup, the box's setting pages, reboot and upgrade. */
public class BoxJobsTest extends AppTestBase {
	/**
	 * The app loads the box's pages with ?app appended, as the link check in
	 * boxSettingPagesLoadRefreshKeepAppAndWalkBack shows.
	 */
	private static final String TV_PAGE = "http://127.0.0.1/phone/tvset/phone_tv_set.asp?app";
	private static final String NET_PAGE = "http://127.0.0.1/phone/netset/netset.asp?app";

	@Test
	public void beaconShowsTheTerminalRowsAndSilenceHidesThem() throws Exception {
		MainTabActivity main = startMine();
		MyApplication app = MyApplication.getInstance();
		assertEquals("STANDIN0001", app.terminalSn);
		assertEquals("M101", app.terminalType);
		assertEquals(80, app.battery);
		// the player's terminal panel follows the beacon's WAN through MainActionBarActivity
		final View mobileData = startPlayer().findViewById(R.id.control_mobiledata);
		// The mobile-data control starts disabled and is enabled once the beacon carries wan 2.
		assertFalse(mobileData.isEnabled());
		box.setIdentity("wan", 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mobileData.isEnabled();
			}
		});
		box.setBeacon(false);
		// Real time, since background threads sleep in real time under RealSleepSystemClock. After
		// the silence the terminal rows are gone and vendorid is "-1".
		Thread.sleep(12000);
		waitFor(shows(main, "电视设置", false));
		assertEquals("-1", app.vendorid);
	}

	@Test
	public void internetCheckSetsAndClearsTheOfflineBanner() throws Exception {
		final View banner = Robolectric.buildActivity(MainTabActivity.class).setup().get().findViewById(R.id.inter_error);
		// Created bare; binding starts its check and unbinding stops it, so the host is switched
		// only between the two.
		InternetService check = Robolectric.buildService(InternetService.class).create().get();
		// a host ping refuses at once: no answer, as without internet
		pingHost(check, "255.255.255.255");
		check.onBind(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getVisibility() == View.VISIBLE;
			}
		});
		check.onUnbind(null);
		pingHost(check, "127.0.0.1");
		check.onBind(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getVisibility() == View.GONE;
			}
		});
		check.onUnbind(null);
	}

	@Test
	public void boxStatusLoadsReloadsAndRemovesTheBoxTab() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitFor(shows(main, "魔盒专享", true));
		ViewPager pager = (ViewPager) main.findViewById(R.id.program_pager);
		// The box's programs are on the pager's last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor(shows(main, "Sport", true));
		box.renameProgram("2", "Sport HD");
		// The new name shows once the app has reloaded the box's status.
		waitFor(shows(main, "Sport HD", true));
		box.stop();
		waitFor(shows(main, "魔盒专享", false));
	}

	@Test
	public void wifiSearchFromThePlayerJoinsTheOnlyBoxWithItsPassword() throws Exception {
		// One WPA2 box network and one open network not named like a box.
		scan(ap("SWM-BOX-0002", "[WPA2-PSK-CCMP][ESS]"), ap("HomeNet", "[ESS]"));
		MainGridActivity player = startPlayer();
		player.findViewById(R.id.swm_conn_reminder).performClick();
		final WifiSearchActivity search = Robolectric.buildActivity(WifiSearchActivity.class,
				shadowOf(player).getNextStartedActivity()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With a single box in the list, the password dialog opens without a tap.
				return passDialog(search) != null;
			}
		});
		String shown = screenText(search.getWindow().getDecorView());
		assertTrue(shown.contains("SWM-BOX-0002"));
		assertFalse(shown.contains("HomeNet"));
		enterPassword(search, "box-secret");
		WifiConfiguration joined = lastNetwork();
		// WifiConfiguration keeps the SSID and key in double quotes.
		assertEquals("\"SWM-BOX-0002\"", joined.SSID);
		assertEquals("\"box-secret\"", joined.preSharedKey);
	}

	@Test
	public void wifiPasswordIsKeptUntilRefusedAndOpenBoxesNeedNone() throws Exception {
		scan(ap("SWM-BOX-0002", "[WPA2-PSK-CCMP][ESS]"), ap("SWM-BOX-0003", "[ESS]"));
		final WifiSearchActivity search = Robolectric.buildActivity(WifiSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WifiSearchActivity.class)).setup().get();
		idle();
		ListView list = (ListView) search.findViewById(R.id.wifi_search_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the open box; joining it needs no password.
		list.performItemClick(null, 1, 1);
		idle();
		assertNull(passDialog(search));
		assertEquals("\"SWM-BOX-0003\"", lastNetwork().SSID);
		list.performItemClick(null, 0, 0);
		idle();
		enterPassword(search, "old-secret");
		// The second tap on the secured box reuses the kept password without asking.
		list.performItemClick(null, 0, 0);
		idle();
		assertNull(passDialog(search));
		assertEquals("\"old-secret\"", lastNetwork().preSharedKey);
		// the box refuses the password: it is forgotten and asked for again
		supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
		supplicant(SupplicantState.INACTIVE, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return passDialog(search) != null;
			}
		});
	}

	@Test
	public void boxSettingPagesLoadRefreshKeepAppAndWalkBack() throws Exception {
		MainTabActivity main = startMine();
		SettingMoreActivity settings = openTerminalRow(main, 0);
		WebView web = webView(settings);
		// getLastLoadedUrl is the URL the app asked for; engine then plays that load.
		assertEquals(TV_PAGE, shadowOf(web).getLastLoadedUrl());
		List<String> loads = engine(web);
		assertTrue(fetch(TV_PAGE, null).contains("signal 3"));
		// The link without ?app is loaded again with it, so exactly one load is recorded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/phone/netset/netset.asp");
		idle();
		assertEquals(Arrays.asList(NET_PAGE), loads);
		assertTrue(fetch(NET_PAGE, null).contains("Wi-Fi SWM-BOX-0001"));
		((PullToRefreshWebView) web.getParent()).setRefreshing(true);
		idle();
		assertEquals(Arrays.asList(NET_PAGE, NET_PAGE), loads);
		// The first home goes back in the page history to the TV page and leaves the activity
		// open; the second, with no history left, finishes it.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		idle();
		assertEquals(TV_PAGE, loads.get(2));
		assertFalse(settings.isFinishing());
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
		// Row 1 opens the network page directly.
		assertEquals(NET_PAGE, shadowOf(webView(openTerminalRow(main, 1))).getLastLoadedUrl());
	}

	@Test
	public void rebootLocksTheSettingsUntilTheBoxIsBackThenChecksTheWifi() throws Exception {
		login("13800000001", "123456");
		MainTabActivity main = startMine();
		((ListView) main.findViewById(R.id.mine_lv)).performItemClick(null, 0, 0);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((ListView) settings.findViewById(R.id.terminal_setting_lv)).performItemClick(null, 0, 0);
		idle();
		Fragment tv = settings.getSupportFragmentManager().findFragmentById(R.id.login_content);
		WebView web = webView(settings);
		List<String> loads = engine(web);
		reboot(web);
		// Back is ignored while rebooting, so the TV fragment stays.
		settings.onBackPressed();
		idle();
		assertSame(tv, settings.getSupportFragmentManager().findFragmentById(R.id.login_content));
		// the phone loses the box while it reboots
		onWifi("HomeNet");
		box.setBeacon(false);
		Thread.sleep(12000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !MyApplication.getInstance().isApConnected();
			}
		});
		// The lock outlasts 64 s of main-looper time and ends within the next second. The phone is
		// on another network by then, so the Wi-Fi search opens.
		shadowOf(Looper.getMainLooper()).idleFor(64, TimeUnit.SECONDS);
		assertTrue(MyApplication.getInstance().isRebooting);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(MyApplication.getInstance().isRebooting);
		assertEquals(Arrays.asList(TV_PAGE), loads);
		assertStarted(WifiSearchActivity.class, settings);
		// an A102 box is back after 50 s; on its Wi-Fi no search opens
		onWifi("SWM-BOX-0001");
		box.setIdentity("type", "A102");
		box.setBeacon(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "A102".equals(MyApplication.getInstance().terminalType);
			}
		});
		reboot(web);
		// 50 s stays under the 64 s the first box needed, so only a shorter lock for this type
		// ends within it.
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
		assertFalse(MyApplication.getInstance().isRebooting);
		assertNull(shadowOf(settings).getNextStartedActivity());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void upgradeFromThePlayerMenuPollsTheFlagAndLocksForTheReboot() throws Exception {
		// With flag 3 the menu request opens the upgrade dialog.
		box.setUpgradeFlag(3);
		MainGridActivity player = startPlayer();
		askForUpgrade(player);
		UpdateTerminalFragment first = upgradeDialog(player, null);
		String page = "http://127.0.0.1/phone/dialog/ap_upgrade2.asp?app";
		assertEquals(page, shadowOf(webView(first)).getLastLoadedUrl());
		// the box was asked for the image: its page offers the upgrade
		assertTrue(fetch(page, null).contains("Upgrade and reboot"));
		// closed, the flag polling opens the page again for the new flag
		first.getView().findViewById(R.id.close_webview).performClick();
		// The new dialog must differ from the closed one, which upgradeDialog checks.
		UpdateTerminalFragment dialog = upgradeDialog(player, first);
		reboot(webView(dialog));
		// Once the reboot starts, the dialog can no longer be closed or cancelled.
		assertEquals(View.INVISIBLE, dialog.getView().findViewById(R.id.close_webview).getVisibility());
		assertFalse(dialog.isCancelable());
		onWifi("HomeNet");
		shadowOf(Looper.getMainLooper()).idleFor(64, TimeUnit.SECONDS);
		assertTrue(MyApplication.getInstance().isRebooting);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(MyApplication.getInstance().isRebooting);
		assertStarted(WifiSearchActivity.class, player);
		// The dialog is removed when the lock ends.
		assertNull(player.getSupportFragmentManager().findFragmentByTag(UpdateTerminalFragment.TAG));
	}

	@Test
	public void upgradeFlagDecidesTheAnswer() throws Exception {
		MainGridActivity player = startPlayer();
		// Pairs of flag and expected toast: flag 0 gives update_other_app, and flag 4 gives
		// request_fail.
		int[][] answers = { { 0, R.string.update_other_app }, { 4, R.string.request_fail } };
		for (int[] answer : answers) {
			box.setUpgradeFlag(answer[0]);
			askForUpgrade(player);
			waitFor(toast(player.getString(answer[1])));
		}
		box.setUpgradeFlag(2);
		askForUpgrade(player);
		// Flag 2 opens the dialog; once the box is stopped, the request ends in request_fail_net.
		upgradeDialog(player, null);
		box.stop();
		askForUpgrade(player);
		waitFor(toast(player.getString(R.string.request_fail_net)));
	}

	private MainTabActivity startMine() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
		waitFor(shows(main, "电视设置", true));
		return main;
	}

	/** The player, opened for a box channel the way the home tab opens it. */
	private MainGridActivity startPlayer() throws Exception {
		ArrayList<ProgramBean> programs = new ArrayList<ProgramBean>(
				ApHelper.getInstance().getFrequencyList(true).get(0).getProgramList());
		ApHelper.getInstance().requestForStatus();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGridActivity.class);
		intent.putExtra("program", programs.get(0));
		intent.putParcelableArrayListExtra("mProgramList", programs);
		// Controllers are kept so closePlayers can destroy them.
		players.add(Robolectric.buildActivity(MainGridActivity.class, intent).setup());
		return players.get(players.size() - 1).get();
	}

	private final List<ActivityController<MainGridActivity>> players = new ArrayList<ActivityController<MainGridActivity>>();

	/** The players are closed after each test, so that no later test's player events reach them. */
	@After
	public void closePlayers() {
		for (ActivityController<MainGridActivity> player : players) {
			player.pause().stop().destroy();
		}
	}

	private static void askForUpgrade(MainGridActivity player) {
		player.findViewById(R.id.show_group_iv).performClick();
		ArrayList<View> item = new ArrayList<View>();
		// The menu button opens a popup; the upgrade entry is found by its visible text.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(item, "魔盒升级", View.FIND_VIEWS_WITH_TEXT);
		item.get(0).performClick();
	}

	private static UpdateTerminalFragment upgradeDialog(final MainGridActivity player, final Fragment previous) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment dialog = player.getSupportFragmentManager().findFragmentByTag(UpdateTerminalFragment.TAG);
				// Both conditions are needed: a reopened dialog has to differ from previous and
				// already have its view.
				return dialog != null && dialog != previous && dialog.getView() != null;
			}
		});
		return (UpdateTerminalFragment) player.getSupportFragmentManager().findFragmentByTag(UpdateTerminalFragment.TAG);
	}

	private SettingMoreActivity openTerminalRow(MainTabActivity main, int row) {
		((ListView) main.findViewById(R.id.terminal_setting_lv)).performItemClick(null, row, row);
		return Robolectric.buildActivity(SettingMoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static WebView webView(FragmentActivity activity) {
		View page = activity.getSupportFragmentManager().findFragmentById(R.id.login_content).getView();
		// The setting fragment's root view is the pull-to-refresh wrapper around the WebView.
		return ((PullToRefreshWebView) page).getRefreshableView();
	}

	private static WebView webView(UpdateTerminalFragment dialog) {
		return (WebView) dialog.getView().findViewById(R.id.update_webview);
	}

	/** Plays the WebView engine: the page being loaded starts, and every later load is made and recorded. */
	private static List<String> engine(WebView web) {
		final List<String> loads = new ArrayList<String>();
		// Starts the load the app asked for and runs the callbacks of a successful load, so the
		// app sees its page as loaded.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					// Progress 100 marks a finished load. The URL is recorded only then, so loads
					// lists only loads made after this call.
					loads.add(view.getUrl());
				}
			}
		});
		return loads;
	}

	/** The page's reboot form: the engine shows the request to the app, then posts it to the box. */
	private static void reboot(WebView web) throws IOException {
		String url = "http://127.0.0.1/goform/reboot";
		// The app learns of the reboot from the intercepted request; the empty POST then reaches
		// BoxServer itself.
		shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
		fetch(url, "");
		idle();
		assertTrue(MyApplication.getInstance().isRebooting);
	}

	private static String fetch(String url, String post) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			// setDoOutput makes the request a POST with the given body.
			connection.setDoOutput(true);
			connection.getOutputStream().write(post.getBytes("UTF-8"));
		}
		// The \A delimiter matches only at the start of input, so next returns the whole body.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static void pingHost(InternetService service, String host) throws Exception {
		// Both hosts the service checks are set to the same address.
		for (String name : new String[] { "baidu", "ip" }) {
			Field field = InternetService.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(service, host);
		}
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static void onWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	private static ScanResult ap(String ssid, String capabilities) {
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:01:00", capabilities, -50, 2412);
	}

	private static void scan(ScanResult... results) {
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
	}

	private static WifiConfiguration lastNetwork() {
		List<WifiConfiguration> networks = wifi().getConfiguredNetworks();
		// The newest configured network is the one the app added last.
		return networks.get(networks.size() - 1);
	}

	private static PassDialogFragment passDialog(FragmentActivity activity) {
		return (PassDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PassDialogFragment.TAG);
	}

	private static void enterPassword(FragmentActivity activity, String password) {
		View dialog = passDialog(activity).getView();
		((EditText) dialog.findViewById(R.id.pass_text)).setText(password);
		dialog.findViewById(R.id.dialog_positive_button).performClick();
		idle();
		// Confirming closes the dialog.
		assertNull(passDialog(activity));
	}

	private static void supplicant(SupplicantState state, int error) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error));
		// Runs the app's receivers for the broadcast before the test goes on.
		idle();
	}

	private static void assertStarted(Class<?> screen, Activity from) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static Callable<Boolean> shows(final Activity activity, final String text, final boolean shown) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares presence with shown, so one condition can wait for a text to appear or
				// to vanish.
				return screenText(activity.getWindow().getDecorView()).contains(text) == shown;
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static void idle() {
		// One pass over the main looper with no wait for background work, unlike waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
