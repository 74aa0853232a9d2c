/*
 * Maps a scan result's capabilities to a security type and builds a WifiConfiguration from it,
 * with the password quoted as that type requires. Passwords are stored, read and removed under a
 * key made from the SSID alone, so networks sharing an SSID share one saved password.
 */
package cn.ellelia.yboxclient.helper;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import cn.ellelia.yboxclient.utils.PreferenceUtil;

/**
 * Wi-Fi configurations for the scanned access points; passwords are kept per SSID in the
 * preferences.
 */
public class WifiHelper {

	public enum SecureType {
		NONE, WEP, PSK, EAP
	}

	public static SecureType getSecurity(ScanResult result) {
		String capabilities = result.capabilities;
		// Checked in this order, so the first match wins; e.g. "[WPA2-PSK-CCMP][ESS]" gives PSK,
		// and "[ESS]" gives NONE.
		if (capabilities.contains("WEP")) {
			return SecureType.WEP;
		} else if (capabilities.contains("PSK")) {
			return SecureType.PSK;
		} else if (capabilities.contains("EAP")) {
			return SecureType.EAP;
		}
		return SecureType.NONE;
	}

	public static String getPass(ScanResult result) {
		// Returns "" when nothing is saved for this SSID.
		return PreferenceUtil.getString(getKey(result), "");
	}

	public static void storeConfig(ScanResult result, String pass) {
		PreferenceUtil.putString(getKey(result), pass);
	}

	public static void removeConfi(ScanResult result) {
		PreferenceUtil.remove(getKey(result));
	}

	public static WifiConfiguration getConfig(ScanResult result, String pass) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a plain-text SSID inside double quotes.
		config.SSID = "\"" + result.SSID + "\"";
		switch (getSecurity(result)) {
		case WEP:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			// WEP key in slot 0, quoted as an ASCII key; both open and shared authentication are
			// allowed.
			config.wepKeys[0] = "\"" + pass + "\"";
			config.wepTxKeyIndex = 0;
			break;
		case PSK:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + pass + "\"";
			break;
		case EAP:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			// Unlike WEP and PSK, the EAP password goes in unquoted.
			config.enterpriseConfig.setPassword(pass);
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}

	private static String getKey(ScanResult result) {
		return "wifi_pass_" + result.SSID;
	}
}
