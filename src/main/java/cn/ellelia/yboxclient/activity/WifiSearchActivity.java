/*
 * Searches for Wi-Fi access points, shows those whose SSID passes Util.isValidApSSID, and connects
 * to the one the user taps or to the only match found. Wi-Fi is switched on if needed, and a scan
 * is started through ScanHandler. System broadcasts arrive at a receiver that is registered in
 * onStart and unregistered in onStop. The receiver turns each broadcast into a handler message,
 * and the handler calls the matching handle method on the activity. Connecting goes through
 * connListener, which asks for a password with PassDialogFragment when a secured network has none
 * stored. currentScanItem and isAuthFail carry the last attempt into the supplicant-state
 * handling, which can retry after an authentication error.
 */
package cn.ellelia.yboxclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.WifiScanRsultAdapter;
import cn.ellelia.yboxclient.face.IWifiConnectionListener;
import cn.ellelia.yboxclient.fragment.PassDialogFragment;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.helper.WifiHelper;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class WifiSearchActivity extends DrawerBaseActionBarActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = WifiSearchActivity.class.getSimpleName();
	
	private WifiManager wifiManager;
	private View searchView;
	private ListView resultListView;
	
	private WifiScanRsultAdapter adapter;
	private AnimationDrawable animationDrawable;
	private ScanWifiResultBroadcastReceiver receiver;

	private ScanResult currentScanItem;
	/**
	 * Created as a field initializer so it exists before onCreate queues the first scan message.
	 */
	private ScanHandler handler = new ScanHandler(this);
	
	//wifi密码认证是否失败
	private boolean isAuthFail = false;
	
	public static void show(Context context) {
		Intent intent = new Intent(context, WifiSearchActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("搜索");
		setContentView(R.layout.layout_wifi_search);
		searchView = findViewById(R.id.wifi_search_view);
		ImageView animateView = (ImageView)findViewById(R.id.wifi_search_iv);
		resultListView = (ListView)findViewById(R.id.wifi_search_listview);
		animationDrawable = (AnimationDrawable) animateView.getDrawable();
		
		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		
		adapter = new WifiScanRsultAdapter(this, wifiManager);
		resultListView.setAdapter(adapter);
		resultListView.setOnItemClickListener(this);
		// Queued rather than calling startScan directly, so the scan starts from the handler after
		// onCreate returns.
		handler.sendEmptyMessage(ScanHandler.MSG_START_SCAN);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		register();
	}
	
	@Override
	public void onStop() {
		unregister();
		super.onStop();
	}
	
	/**
	 * The search view is hidden even if getConnectionInfo returns null, in which case the list
	 * keeps its old data. For example, three results with one valid SSID fill the list with that
	 * one entry and also start connecting to it automatically.
	 */
	private void handleScanComplete() {
		if (animationDrawable != null)
			animationDrawable.stop();
		searchView.setVisibility(View.GONE);
		resultListView.setVisibility(View.VISIBLE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			List<ScanResult> results = wifiManager.getScanResults();
			List<ScanResult> newArray = new ArrayList<ScanResult>();
			for (ScanResult result : results) {
				if (Util.isValidApSSID(result.SSID)) {
					newArray.add(result);
				}
			}
			if (newArray.size() == 1)
				connListener.connectSSID(newArray.get(0), null);
			adapter.setData(newArray);
		}
	}
	
	/**
	 * A missing EXTRA_SUPPLICANT_ERROR reads as 0 through Bundle.getInt. The branches are
	 * exclusive, so after an auth error a DISCONNECTED state arriving before INACTIVE clears the
	 * flag and no retry happens.
	 */
	private void handleSupplicateStateChange(Bundle bundle) {
		SupplicantState state = bundle.getParcelable(WifiManager.EXTRA_NEW_STATE);
		if (state != null) {
			int error = bundle.getInt(WifiManager.EXTRA_SUPPLICANT_ERROR);
			LogUtil.d(TAG, "error" + error + " - status = " + state);
			if (error == WifiManager.ERROR_AUTHENTICATING)
				isAuthFail = true;
			else if (isAuthFail && state == SupplicantState.INACTIVE) {
				// Drops the stored entry for the failed network and connects again with no
				// password, so connectSSID looks up the password afresh.
				WifiHelper.removeConfi(currentScanItem);
				connListener.connectSSID(currentScanItem, null);
			} else if (state == SupplicantState.DISCONNECTED || state == SupplicantState.COMPLETED) {
				isAuthFail = false;;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void handleWifiStateChange(Bundle bundle) {
		int wifiState = bundle.getInt(WifiManager.EXTRA_WIFI_STATE);
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			// Passing null clears the list while Wi-Fi is off; the adapter is left to deal with
			// the null.
			adapter.setData(null);
		}
	}
	
	/**
	 * Only logs when the current SSID is a valid AP and Util.isSwmConnect agrees; it changes no
	 * state.
	 */
	private void handleConnectionChange() {
		String ssid = HttpHelper.getWifiSsid(this);
		if (Util.isValidApSSID(ssid) && Util.isSwmConnect(this)) {
			LogUtil.i(TAG, "已经连接到视网魔网络");
		}
	}

	private void register() {
		// The receiver is created once and reused, so each onStart registers the same instance
		// that the previous onStop unregistered.
		if (receiver == null)
			receiver = new ScanWifiResultBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// SUPPLICANT_CONNECTION_CHANGE_ACTION is registered, but onReceive has no branch for it,
		// so those broadcasts are ignored.
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		registerReceiver(receiver, filter);
	}
	
	private void unregister() {
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	
	private void startScan() {
		searchView.setVisibility(View.VISIBLE);
		resultListView.setVisibility(View.GONE);
		if (animationDrawable != null)
			animationDrawable.start();
		wifiManager.startScan();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ScanResult result = adapter.getItem(position);
		connListener.connectSSID(result, null);
	}
	
	/**
	 * Runs every Wi-Fi event on the handler's thread; when getOwner returns null, the message is
	 * dropped without effect.
	 */
	private static class ScanHandler extends WeakHandler<WifiSearchActivity> {
		
		private static final int MSG_START_SCAN = 0;
		private static final int MSG_SCAN_COMPLETE = 1;
		private static final int MSG_CONN_CHANGE = 2;
		private static final int MSG_WIFI_STATE_CHANGE = 3;
		private static final int MSG_SUPPLICANT_STATE_CHANGE = 4;
		
		public ScanHandler(WifiSearchActivity owner) {
			super(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WifiSearchActivity owner = getOwner();
			if (owner != null) {
				switch (msg.what) {
				case MSG_START_SCAN:
					getOwner().startScan();
					break;
				case MSG_SCAN_COMPLETE:
					owner.handleScanComplete();
					break;
				case MSG_CONN_CHANGE:
					owner.handleConnectionChange();
					break;
				case MSG_WIFI_STATE_CHANGE:
					owner.handleWifiStateChange(msg.getData());
					break;
				case MSG_SUPPLICANT_STATE_CHANGE:
					owner.handleSupplicateStateChange(msg.getData());
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Scan-complete and connectivity events carry no data, while Wi-Fi and supplicant state events
	 * copy the intent extras into the message so the handler can read the new state.
	 */
	private class ScanWifiResultBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
				handler.sendEmptyMessage(ScanHandler.MSG_SCAN_COMPLETE);
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
				handler.sendEmptyMessage(ScanHandler.MSG_CONN_CHANGE);
			else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				Message msg = handler.obtainMessage(ScanHandler.MSG_WIFI_STATE_CHANGE);
				msg.setData(intent.getExtras());
				handler.sendMessage(msg);
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				Message msg = handler.obtainMessage(ScanHandler.MSG_SUPPLICANT_STATE_CHANGE);
				msg.setData(intent.getExtras());
				handler.sendMessage(msg);
			}
				
		}
	}

	
	/**
	 * Shared by item taps, the single-result auto-connect, the auth retry and PassDialogFragment,
	 * which gets this same listener back to pass in the typed password.
	 */
	private IWifiConnectionListener connListener = new IWifiConnectionListener() {
		
		@Override
		public void disconnectSSID(ScanResult item) {
			if (item != null)
				disconnectSSID(item.SSID);
		}
		
		@Override
		public void disconnectSSID(String ssid) {
			if (!TextUtils.isEmpty(ssid)) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// getSSID may be wrapped in quotes, so they are stripped before comparing with the
				// plain ssid; only the network that is connected now is disabled.
				if (wifiInfo != null && wifiInfo.getSSID() != null
						&& Util.removeQuotOfSSID(wifiInfo.getSSID()).equals(ssid)) {
					boolean result = wifiManager.disableNetwork(wifiInfo.getNetworkId());
					LogUtil.d(TAG, String.format("ssid = %s disconnect result = %b", ssid, result));
				}
			}
		}

		@Override
		public void connectSSID(ScanResult item, String password) {
			// Recorded before any check so that a later auth failure retries this same item, even
			// one that is waiting in the password dialog.
			currentScanItem = item;
			boolean result = false;
			if (item != null) {
				//首先，要根据wifi的加密类型，判断是否需要密码，当需要密码时，又判断用户是否已经输入了密码
				String configPass = TextUtils.isEmpty(password) ? WifiHelper.getPass(item) : password;
				if (WifiHelper.getSecurity(item) != WifiHelper.SecureType.NONE 
					&& TextUtils.isEmpty(configPass)) {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(PassDialogFragment.TAG);
					// Skips opening a second dialog while one with the same tag is already
					// visible.
					if (fragment == null || !fragment.isVisible()) {
						PassDialogFragment passFragment = PassDialogFragment.newInstance(item);
						passFragment.setWifiConnListener(connListener);
						passFragment.show(getSupportFragmentManager(), PassDialogFragment.TAG);
					}
				} else {
					int netId = -1;
					// Reset before each attempt so an auth failure from an earlier network cannot
					// trigger a retry of this one.
					isAuthFail = false;
					WifiConfiguration configuration = WifiHelper.getConfig(item, configPass);
					netId = wifiManager.addNetwork(configuration);
					result = wifiManager.enableNetwork(netId, true);
					// After a successful enable, an open network (no password) has any stored
					// entry removed, while a secured one keeps the password that was used. The
					// result is only logged and nothing else reads it.
					if (result) {
						if (TextUtils.isEmpty(configPass))
							WifiHelper.removeConfi(item);
						else 
							WifiHelper.storeConfig(item, configPass);
					}
					LogUtil.d(TAG, String.format("netId = %d result = %b", netId, result));
				}
			}
		}
	};
}
