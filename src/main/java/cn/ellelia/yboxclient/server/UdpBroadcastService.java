/*
 * Runs a bound Android service that listens on a fixed UDP port for JSON status datagrams from a
 * terminal and copies their fields into shared MyApplication state. Binding starts one background
 * thread that loops on a receive with a five-second timeout and passes each decoded datagram to
 * handleReceiveMessage. That method updates the application fields and sends local broadcasts when
 * values change. A run of failed receives marks the access point as disconnected. Unbinding sets
 * the stop flag, closes the socket and shuts down the executor, which ends the loop.
 */
package cn.ellelia.yboxclient.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpBroadcastService extends Service {
    private final String TAG = UdpBroadcastService.class.getSimpleName();

    /**
     * Fixed port that generateUdpSocket binds to on all local addresses.
     */
    private final int UdpPort = 12345;
    private DatagramSocket udpSocket;
    /**
     * Volatile because onBind and onUnbind write it on the caller's thread while the listener loop
     * reads it on the executor thread.
     */
    private volatile boolean stopListen = false;
    /**
     * Held from onBind to onUnbind; an Android multicast lock lets the Wi-Fi stack deliver
     * multicast and broadcast packets that it may otherwise filter.
     */
    private WifiManager.MulticastLock multiLock = null;
    private ExecutorService executor = null;
    private IBinder mBinder = new Binder();
    public static final int TYPE_HOME_LISTEN = 1;
    public static final int TYPE_LIVE_LISTEN = 2;
    public static final int TYPE_IPTV = 3;
    /**
     * Static and shared by every instance, and read on each message to pick the parsing branch;
     * TYPE_IPTV matches neither branch, so then only the common fields are stored.
     */
    public static int type = TYPE_LIVE_LISTEN;

    /**
     * Misses left before disconnection: each packet resets it to 3, so three 5-second timeouts in
     * a row (about 15 seconds of silence) clear the connection. It starts at 0, so a timeout
     * before any packet arrives clears the connection at once.
     */
    private int count;

    @Override
    public IBinder onBind(Intent arg0) {
        LogUtil.d(TAG, "---onBind---");
        if (mBinder == null) {
            mBinder = new Binder();
        }
        // Reset so that a new bind after onUnbind runs the loop again.
        stopListen = false;
        // onUnbind shuts down and nulls the executor, so each bind after an unbind creates a fresh
        // one.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (!executor.isShutdown()) {
            // The receive loop blocks, so it runs on the executor's single thread rather than on
            // the thread that calls onBind.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    startBroadcastListener();
                }
            });
        }

        WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        multiLock = wifi.createMulticastLock(TAG);
        multiLock.acquire();

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d(TAG, "---unBind---");
        // The loop checks this flag only between receives; closing the socket below makes a
        // blocked receive throw, so the loop sees the flag without waiting out the timeout.
        stopListen = true;
        if (multiLock != null) {
            multiLock.release();
        }
        if (udpSocket != null && !udpSocket.isClosed()) {
            udpSocket.close();
            udpSocket = null;
        }

        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts the worker, which together with the flag and the closed
            // socket ends the loop.
            executor.shutdownNow();
            executor = null;
        }

        return super.onUnbind(intent);
    }

    /**
     * An empty message is ignored. The A/M defaults are set before parsing, so for malformed JSON
     * they are the only change and the exception is just printed.
     */
    private void handleReceiveMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            MyApplication.getInstance().isTerminalTypeA = true;
            MyApplication.getInstance().isTerminalTypeM = false;
            JSONObject obj;
            try {
                obj = new JSONObject(message);
                // optString returns the given default when a key is missing: "0" for videoads,
                // "-1" for vendorid and an empty string for ESN and devType.
                MyApplication.getInstance().videoads = obj.optString("videoads", "0");
                MyApplication.getInstance().vendorid = obj.optString("vendorid", "-1");
                MyApplication.getInstance().terminalSn = obj.optString("ESN");
                MyApplication.getInstance().boxType = obj.optString("devType");
                String vendor_name = obj.optString("vendorname", "");
                // A missing or empty vendorname keeps the previous name.
                if (!"".equals(vendor_name)) {
                    MyApplication.getInstance().vendorname = vendor_name;
                }
                PreferenceUtil.putString("cityCode", obj.optString("cityCode"));
                MyApplication.getInstance().setApConnected(true);

                if (type == TYPE_LIVE_LISTEN) {
                    String TerminalType = obj.optString("type");
                    String oldType = MyApplication.getInstance().terminalType;
                    MyApplication.getInstance().terminalType = TerminalType;
                    // The first letter picks the terminal kind: "M..." also tracks battery and WAN
                    // state, "A..." keeps the A defaults, and any other prefix leaves the defaults
                    // set above.
                    if (TerminalType.startsWith("M")) {
                        MyApplication.getInstance().isTerminalTypeA = false;
                        MyApplication.getInstance().isTerminalTypeM = true;
                        int oldBattery = MyApplication.getInstance().battery;
                        // optInt gives 0 for a missing key, so a packet without power after a
                        // nonzero reading counts as a change and is broadcast.
                        int newBattery = obj.optInt("power");
                        if (oldBattery != newBattery) {
                            MyApplication.getInstance().battery = newBattery;
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.ellelia.yboxclient.BATTERY_CHANGE"));
                        }

                        int oldConnType = MyApplication.getInstance().connType;
                        int newConnType = obj.optInt("wan");
                        if (oldConnType != newConnType) {
                            MyApplication.getInstance().connType = newConnType;
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.ellelia.yboxclient.WIFI_MODE_CHANGE"));
                        }

                    } else if (TerminalType.startsWith("A")) {
                        MyApplication.getInstance().isTerminalTypeA = true;
                        MyApplication.getInstance().isTerminalTypeM = false;
                    }

                    String oldMac = MyApplication.getInstance().terminalMac;
                    String newMac = obj.optString("mac");
                    if (!oldMac.equals(newMac)) {
                        MyApplication.getInstance().terminalMac = newMac;
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.ellelia.yboxclient.TERMINAL_MAC_CHANGE"));
                    }

                    MyApplication.getInstance().terminalAddress = obj.optString("address");

                    // Marks a change of either version or type so that one combined broadcast
                    // follows, besides the version-only one.
                    boolean isTypeVersionChange = false;
                    String oldVersion = MyApplication.getInstance().terminalVersion;
                    String newVersion = obj.optString("version");
                    if (!oldVersion.equalsIgnoreCase(newVersion)) {
                        MyApplication.getInstance().terminalVersion = newVersion;
                        isTypeVersionChange = true;
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.ellelia.yboxclient.TERMINAL_VERSION_CHANGE"));
                    }

                    String newType = obj.optString("type");
                    // terminalType was already overwritten above, so the comparison uses oldType
                    // captured before that; an old "A1" and a new "M2" set the flag.
                    if (!oldType.equalsIgnoreCase(newType)) {
                        MyApplication.getInstance().terminalType = newType;
                        isTypeVersionChange = true;
                    }

                    if (isTypeVersionChange) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.ellelia.yboxclient.TERMINAL_VERSION_TYPE_CHANGE"));
                    }

                    String oldMode = MyApplication.getInstance().terminalMode;
                    String newMode = obj.optString("mode");
                    if (!oldMode.equalsIgnoreCase(newMode)) {
                        MyApplication.getInstance().terminalMode = newMode;
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.ellelia.yboxclient.WIFI_TV_CHANGE"));
                    }
                } else if (type == TYPE_HOME_LISTEN) {
                    // Home listening stores only the MAC and sends no broadcasts.
                    MyApplication.getInstance().terminalMac = obj.optString("mac");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startBroadcastListener() {
        // The socket is created lazily on the worker thread.
        if (udpSocket == null) {
            generateUdpSocket();
        }
        // A local copy, so onUnbind nulling the field does not affect the running loop.
        final DatagramSocket socket = udpSocket;
        if (socket != null) {
            // Datagrams longer than 1024 bytes are truncated to the buffer size.
            byte[] buf = new byte[1024];
            // One packet is reused; getLength gives the size of the latest datagram, so old bytes
            // past it are never decoded.
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            while (!stopListen) {
                try {
                    int timeout = 5 * 1000;
                    // With the timeout, receive throws SocketTimeoutException, an IOException,
                    // after each 5 seconds of silence, so the stop flag and the miss counter are
                    // checked regularly.
                    socket.setSoTimeout(timeout);
                    socket.receive(packet);
                    count = 3;

                    MyApplication.getInstance().setApConnected(true);
                    // Decoded with the platform default charset.
                    String message = new String(packet.getData(), 0, packet.getLength());
                    handleReceiveMessage(message);
                } catch (IOException e) {
                    // Any IOException counts as a miss, including the one raised when onUnbind
                    // closes the socket.
                    count--;
                    if (count <= 0) {
                        MyApplication.getInstance().setApConnected(false);
                        // On disconnection vendorid goes back to its default "-1" and the stored
                        // cityCode is cleared.
                        MyApplication.getInstance().vendorid = "-1";
                        PreferenceUtil.putString("cityCode", "");
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    private void generateUdpSocket() {
        try {
            // Created unbound so that SO_REUSEADDR can be set before binding; the option must be
            // set before bind to take effect.
            udpSocket = new DatagramSocket(null);
            udpSocket.setReuseAddress(true);
            udpSocket.bind(new InetSocketAddress(UdpPort));
        } catch (BindException e) {
            // A bind failure is only logged.
            LogUtil.e(TAG, "has socket bind to the port");
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

}
