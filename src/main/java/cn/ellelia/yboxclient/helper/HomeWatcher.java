/*
 * Wraps a receiver for the close-system-dialogs broadcast and maps the broadcast's reason extra to
 * listener calls. startWatch registers the receiver on the given context and stopWatch unregisters
 * it. The watching flag makes repeated calls do nothing, so both methods can be called from
 * lifecycle callbacks without tracking state.
 */
package cn.ellelia.yboxclient.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the Home key (or, long pressed, the recent apps key) sends the app to the
 * background, through the close-system-dialogs broadcast.
 */
public class HomeWatcher {
	private final Context context;
	private OnHomePressedListener listener;
	private boolean watching;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts with no reason or some other reason are ignored, and so is any broadcast
			// that arrives before a listener is set.
			if (listener == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				listener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				listener.onHomeLongPressed();
			}
		}
	};

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		if (!watching) {
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			watching = true;
		}
	}

	public void stopWatch() {
		if (watching) {
			context.unregisterReceiver(receiver);
			watching = false;
		}
	}
}
