/*
 * While bound, one scheduler thread runs poll(), which asks ApHelper for the box status and
 * compares it with lastStatus, the only state, touched only on that thread. Each difference
 * becomes a prefixed local broadcast. A failed request sends only the connection-lost action.
 * Unbinding shuts the thread down, so polling lasts only while a client is bound.
 */
package cn.ellelia.yboxclient.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.ellelia.yboxclient.bean.StatusBean;
import cn.ellelia.yboxclient.helper.ApHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Bound service that polls the box status every 3 s while a client is bound, compares it with the
 * last one and sends a local broadcast for each change; TvStatusReceiver turns them into
 * TVStatusHandler messages.
 */
public class TvStatusService extends Service {

    public static final String ACTION_PREFIX = "cn.ellelia.yboxclient.";

    private ScheduledExecutorService scheduleTaskExecutor = null;
    private StatusBean lastStatus;

    @Override
    public IBinder onBind(Intent intent) {
        // The null check keeps a repeated onBind from starting a second poller.
        if (scheduleTaskExecutor == null) {
            scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
            // Fixed delay: the next poll starts 3 s after the last one ends, so a slow request
            // pushes the schedule back; the first poll runs at once.
            scheduleTaskExecutor.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    poll();
                }
            }, 0, 3, TimeUnit.SECONDS);
        }
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (scheduleTaskExecutor != null) {
            // shutdownNow also interrupts a poll in progress; clearing the field lets the next
            // bind start a new executor.
            scheduleTaskExecutor.shutdownNow();
            scheduleTaskExecutor = null;
        }
        return super.onUnbind(intent);
    }

    private void poll() {
        StatusBean status = ApHelper.getInstance().requestForStatus();
        if (status == null) {
            send("SIGNAL_CHANGE_CONNECT_FALSE");
        } else {
            if (!status.switchStateEqual(lastStatus)) {
                send("SWITCH_STATE_CHANGE");
            }
            if (status.isEpgNeedUpdate(lastStatus)) {
                send("REMOTE_EPG_CHANGE");
            }
            // The mode is the signal source, e.g. CMMB -> SIGNAL_CHANGE_SIGNAL_CMMB.
            if (!status.isModeEqual(lastStatus)) {
                send("SIGNAL_CHANGE_SIGNAL_" + status.getMode().toUpperCase());
            }
            // With no earlier status, any signal counts as a change.
            if (lastStatus == null || lastStatus.getSignal() != status.getSignal()) {
                send("SIGNAL_CHANGE");
            }
            // Sent last in every successful round, after that round's change actions.
            send("STATUS_COMPLETE");
        }
        // Saved even when null, so after a lost connection the next reply is compared with null.
        lastStatus = status;
    }

    private void send(String action) {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent(ACTION_PREFIX + action));
    }
}
