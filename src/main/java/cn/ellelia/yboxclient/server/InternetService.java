/*
 * Bound service that tracks network state while a client is bound, using a two-thread scheduler
 * started on bind and shut down on unbind. Every 13 seconds one task pings two hosts from string
 * resources, for up to three rounds, then sends a local broadcast with ACTION_INTENET_TRUE or
 * ACTION_INTENET_FALSE and stores the result in MyApplication's isconn. Every 2 seconds a second
 * task records in iswifi whether the device is on Wi-Fi.
 */
package cn.ellelia.yboxclient.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.http.HttpHelper;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InternetService extends Service {

    public static final String ACTION_INTENET_FALSE = "cn.ellelia.yboxclient.intenet_false";
    public static final String ACTION_INTENET_TRUE = "cn.ellelia.yboxclient.intenet_true";

    /**
     * Null after unbind; a fresh executor is created on the next bind.
     */
    private ScheduledExecutorService scheduleTaskExecutor = null; // 心跳线程
    /**
     * Host names are read once, when the service instance is constructed.
     */
    private final String baidu = MyApplication.getAppContext().getString(R.string.internet_check_host);
    private final String ip = MyApplication.getAppContext().getString(R.string.internet_check_host_second);

    /**
     * The returned Binder has no methods of its own; binding only drives the start and stop of the
     * checks.
     */
    @Override
    public IBinder onBind(Intent intent) {
        runTask();
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (this.scheduleTaskExecutor != null
                && !this.scheduleTaskExecutor.isShutdown()) {
            // Shutting down cancels the periodic runs; a run already in progress finishes.
            scheduleTaskExecutor.shutdown();
            scheduleTaskExecutor = null;
        }
        return super.onUnbind(intent);
    }

    private void runTask() {
        boolean runtask = false;
        // runtask stays false when a live executor exists, so a repeated bind schedules nothing
        // twice.
        if (scheduleTaskExecutor == null) {
            scheduleTaskExecutor = Executors.newScheduledThreadPool(2);
            runtask = true;
        } else {
            runtask = scheduleTaskExecutor.isShutdown();
        }
        if (runtask) {
            // One Intent is reused by every run; its action is reset before each broadcast.
            final Intent intent = new Intent();
            scheduleTaskExecutor.scheduleAtFixedRate(
                    new Runnable() {
                        public void run() {
                            // The second host is pinged only when the first fails; with three
                            // rounds this is at most 6 pings of about 2 s each, roughly 12 s,
                            // inside the 13 s period. At a fixed rate, a late run delays the next
                            // one rather than overlapping it.
                            boolean isconn = startPing(baidu) || startPing(ip);
                            if (isconn) {
                                intent.setAction(ACTION_INTENET_TRUE);
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(intent);
                            }
                            if (!isconn) {
                                isconn = startPing(baidu) || startPing(ip);
                                if (isconn) {
                                    intent.setAction(ACTION_INTENET_TRUE);
                                    LocalBroadcastManager.getInstance(getApplicationContext())
                                            .sendBroadcast(intent);
                                }
                                if (!isconn) {
                                    isconn = startPing(baidu) || startPing(ip);
                                    if (isconn) {
                                        intent.setAction(ACTION_INTENET_TRUE);
                                        LocalBroadcastManager.getInstance(getApplicationContext())
                                                .sendBroadcast(intent);
                                    }
                                }
                            }
                            // Sent only after all three rounds fail.
                            if (!isconn) {
                                intent.setAction(ACTION_INTENET_FALSE);
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(intent);
                            }
                            MyApplication.getInstance().isconn = isconn;
                        }
                    }, 0, 13, TimeUnit.SECONDS);

            // The second pool thread keeps this 2-second Wi-Fi check from waiting behind a slow
            // ping run.
            scheduleTaskExecutor.scheduleAtFixedRate(
                    new Runnable() {
                        public void run() {
                            if (!HttpHelper.isWifi(getApplicationContext())) {
                                MyApplication.getInstance().iswifi = false;
                            } else {
                                MyApplication.getInstance().iswifi = true;
                            }
                        }
                    }, 0, 2, TimeUnit.SECONDS);
        }

    }

    private boolean startPing(String ip) {
        boolean reached = false;

        Process p = null;
        try {
            // Sends one packet (-c 1) and waits up to 2 seconds for a reply (-W 2).
            p = Runtime.getRuntime().exec(
                    "ping -c 1 -i 0.2 -W 2 " + ip);
            int status = p.waitFor();

            // Exit status 0 means a reply arrived; any other status, a process that fails to
            // start, or an interrupt yields false.
            if (status == 0) {
                reached = true;
            } else {
                reached = false;
            }
        } catch (IOException e) {
            reached = false;
        } catch (InterruptedException e) {
            reached = false;
        } finally {
            if (p != null) {
                // Destroyed in every case so no ping process is left running.
                p.destroy();
            }
        }
        return reached;

    }
}
