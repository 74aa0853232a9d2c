/*
 * Singleton that init() installs as the default uncaught-exception handler. A crash is logged
 * through DLog at SEVERE and then passed to the handler that was there before, so the usual crash
 * handling still runs.
 */
package cn.ellelia.yboxclient.utils;

import android.content.Context;
import android.util.Log;

import java.util.logging.Level;

/**
 * Writes an uncaught exception to the DLog file, then hands it to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Guards a repeated init: otherwise defaultHandler would become this handler, and every
		// crash would call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		DLog.getInstance().writeLog(Level.SEVERE, TAG, "%s", Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
