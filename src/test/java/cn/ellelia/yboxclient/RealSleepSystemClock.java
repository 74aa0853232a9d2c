/*
 * Replaces SystemClock.sleep under Robolectric's paused clock: the main thread advances the fake
 * clock without blocking, and every other thread blocks for real.
 */
package cn.ellelia.yboxclient;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/**
 * Robolectric makes SystemClock.sleep advance its clock at once, so the app's background loops
 * (ad carousel, countdowns) would spin; off the main thread they sleep for real here, as on a phone.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Advancing instead of blocking makes main-looper messages that fall due within millis
			// runnable at the next idle.
			advanceBy(Duration.ofMillis(millis));
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again and the sleep ends early.
			Thread.currentThread().interrupt();
		}
	}
}
