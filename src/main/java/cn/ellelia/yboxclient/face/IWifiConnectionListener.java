/*
 * Wi-Fi callbacks that connect to a scanned network with a password, or disconnect by scan result
 * or by SSID string.
 */
package cn.ellelia.yboxclient.face;

import android.net.wifi.ScanResult;

public interface IWifiConnectionListener
{
	public void connectSSID(ScanResult result, String password);
	public void disconnectSSID(ScanResult result);
	public void disconnectSSID(String ssid);
}
