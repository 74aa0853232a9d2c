/*
 * Base for screens that react to terminal state broadcasts sent through LocalBroadcastManager
 * while they are started. Battery and wifi-mode actions go to their own hooks. Every other
 * registered action refreshes the menu and then the settings info.
 */
package cn.ellelia.yboxclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 接收魔盒状态广播的Actionbar基类
 */
public abstract class MainActionBarActivity extends BaseActionBarActivity {

	private BroadcastReceiver terminalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.ellelia.yboxclient.BATTERY_CHANGE".equals(action)) {
				updateBattery();
			} else if ("cn.ellelia.yboxclient.WIFI_MODE_CHANGE".equals(action)) {
				updateWifiMode();
			} else {
				showOrHideMenu();
				refreshSetInfo();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ellelia.yboxclient.BATTERY_CHANGE");
		filter.addAction("cn.ellelia.yboxclient.WIFI_MODE_CHANGE");
		filter.addAction("cn.ellelia.yboxclient.TERMINAL_MAC_CHANGE");
		filter.addAction("cn.ellelia.yboxclient.TERMINAL_VERSION_CHANGE");
		filter.addAction("cn.ellelia.yboxclient.TERMINAL_VERSION_TYPE_CHANGE");
		filter.addAction("cn.ellelia.yboxclient.WIFI_TV_CHANGE");
		filter.addAction("cn.ellelia.yboxclient.TERMINAL_CONNECT_CHANGE");
		filter.addAction("cn.ellelia.yboxclient.FULL_SCREEN_CHANGE");
		// Registered in onStart and removed in onStop, so only a started screen receives updates
		// and a stopped one misses any sent meanwhile.
		LocalBroadcastManager.getInstance(this).registerReceiver(terminalReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(terminalReceiver);
	}

	protected abstract void showOrHideMenu();

	protected abstract void updateWifiMode();

	protected abstract void updateBattery();

	/**
	 * Empty by default; subclasses override it when they show settings info.
	 */
	protected void refreshSetInfo() {
	}

	/**
	 * 当前wifi不是魔盒热点时打开wifi搜索
	 */
	protected void showOrDismissWifiSearch(boolean show) {
		// A false argument does nothing here; only showing is handled.
		if (show) {
			WifiSearchActivity.show(this);
		}
	}
}
