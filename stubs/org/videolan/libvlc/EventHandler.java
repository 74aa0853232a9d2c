/* Stand-in for the old libvlc EventHandler: passes each player event, its number under "event" in
 * the message data, to every handler added. */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {

	public static final int MediaParsedChanged = 3;
	public static final int MediaPlayerBuffering = 0x103;
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerEncounteredError = 0x10a;
	public static final int MediaPlayerVout = 0x112;
	public static final int HardwareAccelerationError = 0x3000;

	private static final EventHandler instance = new EventHandler();

	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public static EventHandler getInstance() {
		return instance;
	}

	public void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public void callback(int event, Bundle b) {
		b.putInt("event", event);
		for (Handler handler : handlers) {
			Message msg = Message.obtain();
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
