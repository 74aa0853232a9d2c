/*
 * Feeds a list view with Wi-Fi scan results, moving any network whose SSID matches the current
 * connection to the top and adding section headers. setData stores the list and calls
 * notifyDataSetChanged, which snapshots the connection info, rebuilds the list in display order
 * and resets hasFindConnectWifi. getView then compares each row's quote-stripped SSID with that
 * snapshot to choose the header text and connection status, and picks a signal icon from strength
 * and security. hasFindConnectWifi is set while binding row 0 and read for row 1, so row 1's
 * header depends on row 0 having been bound first after the last refresh.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.helper.WifiHelper;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描wifi，列表显示的信息
 */
public class WifiScanRsultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Reassigned to a reordered copy on every refresh, so positions here can differ from the list
     * passed to setData.
     */
    private List<ScanResult> scanRsults;
    private WifiManager wifiManager;
    private ConnectivityManager connManager;
    /**
     * Connection snapshot taken in notifyDataSetChanged and reused by getView; it is not refreshed
     * while rows are bound.
     */
    private WifiInfo wifiInfo;
    /**
     * True only after row 0 was bound as the connected network, which makes row 1 show the
     * "nearby" header.
     */
    private boolean hasFindConnectWifi = false;

    public WifiScanRsultAdapter(Context context, WifiManager wifiManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.wifiManager = wifiManager;
        this.connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A null list is allowed: getCount then reports 0 and no reordering happens.
     */
    public void setData(List<ScanResult> scanResults) {
        this.scanRsults = scanResults;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scanRsults == null ? 0 : scanRsults.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return scanRsults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // With no data there is nothing to reorder, and the connection snapshot is left unchanged.
        if (scanRsults == null) {
            super.notifyDataSetChanged();
            return;
        }

        wifiInfo = wifiManager.getConnectionInfo();

        /**
         * 连接Wifi判断规则：
         * 1. wifiInfo不为空
         * 2. ssid是从wifiInfo中获取到的。如果获取不到，则表示当前不连接 wifi
         * 3. wifiInfo.getSSID()和item中的ssid相等，则表示连接
         *
         * 已连接的wifi排在列表首位
         */

        List<ScanResult> scanResultArray = new ArrayList<ScanResult>();

        // Connected matches are inserted at index 0 and the others appended in scan order; if two
        // entries share the connected SSID, the later one ends up first.
        for (ScanResult item : scanRsults) {
            String ssid = Util.removeQuotOfSSID(item.SSID);
            boolean isConnected = false;
            if ((wifiInfo != null) && (wifiInfo.getSSID() != null)) {
                String current_ssid = Util.removeQuotOfSSID(wifiInfo.getSSID());
                isConnected = current_ssid.equals(ssid);
            }

            if (isConnected) {
                scanResultArray.add(0, item);
            } else {
                scanResultArray.add(item);
            }
        }
        // The reordered list is a new ArrayList, so the caller's list object is not itself
        // reordered.
        scanRsults = scanResultArray;
        // Cleared so that row 1's header is decided again by the next binding of row 0.
        hasFindConnectWifi = false;

        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows reuse the holder stored in the tag and skip inflating and view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.wifi_scan_result_item, null);
            holder.scanNameTv = (TextView) convertView.findViewById(R.id.wifi_scan_name);
            holder.scanTypeTv = (TextView) convertView.findViewById(R.id.wifi_scan_connect_type);
            holder.scanLevelIv = (ImageView) convertView.findViewById(R.id.wifi_scan_level);

            holder.header1 = (TextView) convertView.findViewById(R.id.wifi_header1);
            holder.header2 = convertView.findViewById(R.id.wifi_header2);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScanResult result = getItem(position);
        String ssid = Util.removeQuotOfSSID(result.SSID);

        holder.scanNameTv.setText(ssid);

        // Same SSID comparison as the reordering step, against the same snapshot, so a matching
        // row is the one moved to position 0.
        boolean isConnected = (wifiInfo != null) && (wifiInfo.getSSID() != null);
        if (isConnected) {
            String current_ssid = Util.removeQuotOfSSID(wifiInfo.getSSID());
            isConnected = current_ssid.equals(ssid);
        }

        // For rows [A connected, B, C]: row 0 shows "当前连接", row 1 shows "附近的SWM-BOX WiFi", and row
        // 2 has no header. With no connected network, row 0 gets the nearby header instead.
        if (isConnected && (position == 0)) {
            holder.header1.setVisibility(View.VISIBLE);
            holder.header2.setVisibility(View.VISIBLE);
            holder.header1.setText("当前连接");
            hasFindConnectWifi = true;

        } else if ((position == 0)) {
            holder.header1.setVisibility(View.VISIBLE);
            holder.header2.setVisibility(View.VISIBLE);
            holder.header1.setText("附近的SWM-BOX WiFi");

        } else if (hasFindConnectWifi && (position == 1)) {
            holder.header1.setVisibility(View.VISIBLE);
            holder.header2.setVisibility(View.VISIBLE);
            holder.header1.setText("附近的SWM-BOX WiFi");

        } else {
            holder.header1.setVisibility(View.GONE);
            holder.header2.setVisibility(View.GONE);
        }

        if (isConnected) {
            // An SSID match whose active network is not a connected Wi-Fi network shows the
            // "connecting" text, still in the success color.
            if (isWifiConnected()) {
                holder.scanTypeTv.setText(R.string.wifi_connect_success);
            } else {
                holder.scanTypeTv.setText(R.string.wifi_connecting);
            }
            holder.scanTypeTv.setTextColor(context.getResources().getColor(
                    R.color.wifi_connect_success));

        } else {
            holder.scanTypeTv.setText(R.string.wifi_unconnect);
            holder.scanTypeTv.setTextColor(context.getResources().getColor(R.color.wifi_unconnect));
        }

        // Any security type other than NONE gets the padlock variant of the icon.
        boolean isLock = WifiHelper.getSecurity(result) == WifiHelper.SecureType.NONE ? false : true;
        holder.scanLevelIv.setImageResource(getStrengthQuality(result.level, isLock));
        return convertView;
    }

    /**
     * 获取信号强度对应的图标
     * 
     * @param level
     * @param isLock
     */
    private int getStrengthQuality(int level, boolean isLock) {
        // Android maps the RSSI value in dBm into three buckets, 0 to 2; bucket 0 keeps the
        // strength1 icon chosen just below.
        int signalLevel = WifiManager.calculateSignalLevel(level, 3);// 从0 ~ 2
        int resourceId = 0;
        if (isLock) {
            resourceId = R.drawable.wifi_search_strength1_lock;
        } else {
            resourceId = R.drawable.wifi_search_strength1;
        }

        switch (signalLevel) {
            case 0:
                break;
            case 1:
                if (isLock) {
                    resourceId = R.drawable.wifi_search_strength2_lock;
                } else {
                    resourceId = R.drawable.wifi_search_strength2;
                }
                break;
            case 2:
                if (isLock) {
                    resourceId = R.drawable.wifi_search_strength3_lock;
                } else {
                    resourceId = R.drawable.wifi_search_strength3;
                }
                break;
        }

        return resourceId;
    }

    /**
     * 判断wifi是否连接上
     */
    private boolean isWifiConnected() {
        boolean isConnected = false;
        // Connected only when the active network is of Wi-Fi type and reports connected; no active
        // network gives false.
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {

            // 获取wifi连接信息
            isConnected = netInfo.isConnected();
        }

        return isConnected;
    }

    private class ViewHolder {
        TextView scanNameTv;
        TextView scanTypeTv;
        ImageView scanLevelIv; // 扫描到的强度

        TextView header1;
        View header2;
    }
}
