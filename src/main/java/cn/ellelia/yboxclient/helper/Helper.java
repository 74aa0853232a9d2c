/*
 * A singleton, created eagerly, that reads strings and drawable ids from the application context.
 * It also reads the phone's Wi-Fi MAC address through the WifiManager of the given context.
 */
package cn.ellelia.yboxclient.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.ellelia.yboxclient.MyApplication;

/**
 * Resources and device ids over the application context.
 */
public class Helper {
	private static final Helper instance = new Helper();

	public static Helper getInstance() {
		return instance;
	}

	public String getString(int resId) {
		return MyApplication.getAppContext().getString(resId);
	}

	/**
	 * The phone's Wi-Fi MAC address, "" when unknown.
	 */
	public String getDevicesMac(Context context) {
		// Uses the application context to get the system service, whatever context is passed in.
		WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/**
	 * Id of a built-in drawable by name ("head1".."head17" for avatars), 0 when there is none.
	 */
	public int getDrawableIdFromImageName(String name) {
		Context context = MyApplication.getAppContext();
		// Names are looked up only among drawables in this app's own package.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
