/*
 * Turns TvStatusService's local broadcasts into messages on a TVStatusHandler. The action name,
 * minus the service's prefix, is looked up in ACTIONS, and the code at the same index of CODES is
 * sent as an empty message; unknown actions are ignored.
 */
package cn.ellelia.yboxclient.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ellelia.yboxclient.helper.TVStatusHandler;

import java.util.Arrays;
import java.util.List;

/**
 * Hands each box status broadcast to the handler as the matching TVStatusHandler code.
 */
public class TvStatusReceiver extends BroadcastReceiver {

    /**
     * ACTIONS and CODES are parallel: the i-th action maps to the i-th code, so both must keep the
     * same order and length.
     */
    private static final List<String> ACTIONS = Arrays.asList("SWITCH_STATE_CHANGE",
            "REMOTE_EPG_CHANGE", "STATUS_COMPLETE", "SIGNAL_CHANGE", "SIGNAL_CHANGE_SIGNAL_IPTV",
            "SIGNAL_CHANGE_SIGNAL_IPTVACMMB", "SIGNAL_CHANGE_SIGNAL_CMMB",
            "SIGNAL_CHANGE_CONNECT_FALSE", "INTENET_TRUE", "INTENET_FALSE");
    private static final int[] CODES = {TVStatusHandler.SWITCH_STATE_CHANGE,
            TVStatusHandler.REMOTE_EPG_CHANGE, TVStatusHandler.STATUS_COMPLETE,
            TVStatusHandler.SIGNAL_CHANGE, TVStatusHandler.SIGNAL_CHANGE_IPTV,
            TVStatusHandler.SIGNAL_CHANGE_IPTVACMMB, TVStatusHandler.SIGNAL_CHANGE_CMMB,
            TVStatusHandler.SIGNAL_CONNECT_FALSE, TVStatusHandler.INTENET_TRUE,
            TVStatusHandler.INTENET_FALSE};

    private TVStatusHandler<?> handler;

    public TvStatusReceiver(TVStatusHandler<?> handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // e.g. "cn.ellelia.yboxclient.SIGNAL_CHANGE" becomes "SIGNAL_CHANGE", index 3, so
        // SIGNAL_CHANGE is sent; a mode action that is not listed gives -1 and is dropped.
        int index = ACTIONS.indexOf(intent.getAction().substring(TvStatusService.ACTION_PREFIX.length()));
        if (index >= 0) {
            handler.sendEmptyMessage(CODES[index]);
        }
    }
}
