/*
 * Reads Wi-Fi and connectivity state from the system services and offers small HTTP helpers.
 * getGateway and getWifiSsid use WifiManager through the application context, while isWifi and
 * checkNetwork look only at the active network. The two HTTP helpers encode request parameters and
 * read reply bodies as UTF-8, turning read failures into YunmaoException.
 */
package cn.ellelia.yboxclient.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.utils.Util;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Network state of the phone and the request helpers MyHttpClient uses.
 */
public class HttpHelper {

	/**
	 * The Wi-Fi gateway handed out by DHCP, as a dotted IP ("" when there is none); on the box's
	 * access point this is the box.
	 */
	public static String getGateway(Context context) {
		DhcpInfo info = wifiManager(context).getDhcpInfo();
		// A gateway of 0 means no gateway is known.
		if (info == null || info.gateway == 0) {
			return "";
		}
		int g = info.gateway;
		return (g & 0xff) + "." + (g >> 8 & 0xff) + "." + (g >> 16 & 0xff) + "." + (g >>> 24);
	}

	/**
	 * SSID of the current Wi-Fi without quotes, "" when unknown.
	 */
	public static String getWifiSsid(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		return info == null ? "" : Util.removeQuotOfSSID(info.getSSID());
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean checkNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * The params as an URL-encoded UTF-8 query, without the "?".
	 */
	public static String getBasicParamsString(List<NameValuePair> params) {
		// e.g. [a=1, b=x y] gives "a=1&b=x+y".
		return URLEncodedUtils.format(params, HTTP.UTF_8);
	}

	/**
	 * The reply body as UTF-8 text; a failed read is a network failure.
	 */
	public static String readHttpResponse(HttpResponse response) throws YunmaoException {
		HttpEntity entity = response.getEntity();
		try {
			// A reply with no entity reads as "" rather than failing.
			return entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);
		} catch (IOException e) {
			throw new YunmaoException(e);
		}
	}

	private static WifiManager wifiManager(Context context) {
		// The application context is used because a WifiManager obtained from an activity context
		// can keep that activity alive.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
