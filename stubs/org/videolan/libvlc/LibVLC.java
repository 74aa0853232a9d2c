/* Stand-in for the old libvlc player (org.videolan.libvlc.LibVLC); no video is decoded. playMRL
 * reads the media's length with MediaMetadataRetriever off the calling thread, then reports
 * Buffering (100%), Playing and Vout, or EncounteredError if the media cannot be opened, through
 * EventHandler. The time runs with SystemClock while playing; EndReached comes at the length
 * (no length = a stream without end). stop reports Stopped if something was playing. */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;

public class LibVLC {

	public static final int HW_ACCELERATION_DISABLED = 0;

	private static final int IDLE = 0, OPENING = 1, PLAYING = 2, PAUSED = 3, ENDED = 4;

	private final Handler clock = new Handler(Looper.getMainLooper());
	private int state = IDLE;
	// Counts playMRL and stop calls, so the answer of an outdated open is dropped.
	private int opening;
	private long length = -1;
	// The time (ms): while playing, the time at the uptime since.
	private long time;
	private long since;

	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			synchronized (LibVLC.this) {
				if (state == PLAYING) {
					state = ENDED;
					time = length;
					send(EventHandler.MediaPlayerEndReached, new Bundle());
				}
			}
		}
	};

	public synchronized void playMRL(final String mrl) {
		final int id = ++opening;
		state = OPENING;
		time = 0;
		length = -1;
		schedule();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long len = open(mrl);
				synchronized (LibVLC.this) {
					if (id != opening) {
						return;
					}
					if (len < 0) {
						state = IDLE;
						send(EventHandler.MediaPlayerEncounteredError, new Bundle());
						return;
					}
					length = len;
					Bundle b = new Bundle();
					b.putFloat("data", 100f);
					send(EventHandler.MediaPlayerBuffering, b);
					start();
					b = new Bundle();
					b.putInt("data", 1);
					send(EventHandler.MediaPlayerVout, b);
				}
			}
		}).start();
	}

	// The length in ms, 0 when the media has none, -1 when it cannot be opened.
	private static long open(String mrl) {
		try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
			retriever.setDataSource(mrl, new HashMap<String, String>());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	private void start() {
		state = PLAYING;
		since = SystemClock.uptimeMillis();
		schedule();
		send(EventHandler.MediaPlayerPlaying, new Bundle());
	}

	private void schedule() {
		clock.removeCallbacks(end);
		if (state == PLAYING && length > 0) {
			clock.postDelayed(end, Math.max(0, length - time));
		}
	}

	private static void send(int event, Bundle b) {
		EventHandler.getInstance().callback(event, b);
	}

	public synchronized void play() {
		if (state == ENDED) {
			time = 0;
		}
		if (state == PAUSED || state == ENDED) {
			start();
		}
	}

	public synchronized void pause() {
		if (state == PLAYING) {
			time = getTime();
			state = PAUSED;
			schedule();
			send(EventHandler.MediaPlayerPaused, new Bundle());
		}
	}

	public synchronized void stop() {
		opening++;
		boolean loaded = state >= PLAYING;
		state = IDLE;
		length = -1;
		schedule();
		if (loaded) {
			send(EventHandler.MediaPlayerStopped, new Bundle());
		}
	}

	public synchronized boolean isPlaying() {
		return state == PLAYING;
	}

	public synchronized long getTime() {
		if (state == IDLE || state == OPENING) {
			return -1;
		}
		if (state != PLAYING) {
			return time;
		}
		long now = time + SystemClock.uptimeMillis() - since;
		return length > 0 ? Math.min(now, length) : now;
	}

	public synchronized long getLength() {
		return length;
	}

	public synchronized long setTime(long time) {
		this.time = time;
		since = SystemClock.uptimeMillis();
		schedule();
		return time;
	}

	/**
	 * Ignored, as no video is decoded, while libvlc picks hardware or software decoding by this
	 * mode.
	 */
	public void setHardwareAcceleration(int mode) {
	}

	/**
	 * Ignored, while libvlc uses this as its network buffering time for the next media.
	 */
	public void setNetworkCaching(int networkCaching) {
	}

	/**
	 * Nothing is drawn and the surface and player are dropped, while libvlc renders into the
	 * surface and calls the player's IVideoPlayer methods.
	 */
	public void attachSurface(Surface surface, IVideoPlayer player) {
	}

	public void detachSurface() {
	}
}
