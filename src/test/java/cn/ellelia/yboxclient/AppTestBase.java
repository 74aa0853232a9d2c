/*
 * Base of the app's Robolectric tests. Before each test it starts the cloud and box servers, fakes
 * a Wi-Fi connection to the box and creates the app's services so binds reach them. After each
 * test it unbinds and destroys the services, then stops both servers. Its static helpers run the
 * main looper while waiting on background work, read the texts on screen and log a user in,
 * storing the key the app reads.
 */
package cn.ellelia.yboxclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.server.InternetService;
import cn.ellelia.yboxclient.server.TvStatusService;
import cn.ellelia.yboxclient.server.UdpBroadcastService;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import standin.box.BoxServer;
import standin.cloud.CloudServer;

/**
 * Starts the cloud replacement (127.0.0.1:8086, the app's server_url) and the stand-in box
 * (127.0.0.1:80, beacon to 12345), and puts the phone on the box's Wi-Fi with 127.0.0.1 as gateway.
 */
@RunWith(YboxTestRunner.class)
public abstract class AppTestBase {

	protected CloudServer cloud;
	protected BoxServer box;

	@Before
	public void startServices() throws Exception {
		// The servers start before the services are created, so nothing a service contacts on
		// creation or binding finds a closed port.
		cloud = CloudServer.start(8086);
		box = BoxServer.start(80, 12345);
		joinBoxWifi();
		services = offerServices();
	}

	@After
	public void stopServices() {
		for (ServiceController<? extends Service> service : services) {
			// onUnbind stops the service's listener threads, which would otherwise outlive the test
			service.unbind().destroy();
		}
		cloud.stop();
		box.stop();
	}

	/**
	 * Filled by startServices with one controller per service class; stopServices releases them.
	 */
	private List<ServiceController<? extends Service>> services;

	/**
	 * Robolectric runs no service by itself: the app's services are created here, and a bindService
	 * for one of them gets its real binder, as on a device.
	 */
	@SuppressWarnings("unchecked")
	public static List<ServiceController<? extends Service>> offerServices() {
		List<ServiceController<? extends Service>> list = new ArrayList<ServiceController<? extends Service>>();
		// Each controller is only created. onBind is called once, and every bindService for that
		// class's intent is answered with that one binder.
		Class<?>[] classes = { UdpBroadcastService.class, InternetService.class, TvStatusService.class };
		for (Class<?> cls : classes) {
			ServiceController<? extends Service> controller = Robolectric.buildService((Class<Service>) cls).create();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(RuntimeEnvironment.getApplication(), cls), controller.get().onBind(intent));
			list.add(controller);
		}
		return list;
	}

	public static void joinBoxWifi() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("SWM-BOX-0001");
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With an active, connected Wi-Fi network, connectivity checks in the app see the phone
		// online.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Logs in through the service as the app does and keeps the user_key. */
	protected String login(String phone, String password) {
		try {
			// A successful login comes back as a YunmaoException with code -2 whose message is the
			// answer's JSON. A normal return or any other code counts as refused.
			ServerHelper.getInstance().postForUserLogin(phone, password);
		} catch (YunmaoException e) {
			if (e.getErrorCode() == -2) {
				try {
					String key = new org.json.JSONObject(e.getMessage()).optString("key");
					PreferenceUtil.putString("user_key", key);
					return key;
				} catch (org.json.JSONException je) {
					throw new AssertionError(je);
				}
			}
		}
		throw new AssertionError("login refused");
	}

	/** The texts that an activity shows. */
	protected static String text(android.app.Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	/** Waits until the latest toast says the text. */
	protected static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with the same text still
				// satisfies the wait.
				return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The texts that a view tree shows, in drawing order. */
	public static String screenText(android.view.View view) {
		StringBuilder sb = new StringBuilder();
		collectText(view, sb);
		return sb.toString();
	}

	private static void collectText(android.view.View view, StringBuilder sb) {
		// INVISIBLE and GONE views end the walk, so nothing under a hidden parent is collected.
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return;
		}
		if (view instanceof android.widget.TextView) {
			CharSequence text = ((android.widget.TextView) view).getText();
			// Empty texts add no line; every collected text ends in a newline.
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), sb);
			}
		}
	}

	/** Runs the main looper and waits for background work until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Posted main-thread work runs first, so a condition about the UI sees whatever
				// background results have posted.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The condition is checked before the deadline, so a last check that holds still
				// passes.
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				// The pause gives background threads time to work; the condition is checked about
				// every 50 ms plus the idle's own time.
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			// Timeouts and failed assertions inside the condition pass through unchanged. Any
			// other exception from the condition becomes an AssertionError with it as cause.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
