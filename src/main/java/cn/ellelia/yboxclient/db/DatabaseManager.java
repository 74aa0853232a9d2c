/*
 * Process-wide singleton that reference-counts one writable SQLiteDatabase. initializeInstance
 * must run before getInstance. Every method is synchronized, so the counter and the database
 * handle change under one lock.
 */
package cn.ellelia.yboxclient.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database among all DAOs and threads: every openDatabase is matched by a
 * closeDatabase, and the database is closed only when the last user closes it.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private final SQLiteOpenHelper helper;
	private int openCounter;
	private SQLiteDatabase database;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Only the first call takes effect; later calls keep the manager already set up.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager(helper);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			// Throws instead of returning null, so a missing initializeInstance shows up at the
			// first use.
			throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// Only the step from 0 to 1 fetches the database; every later caller shares the same
		// handle until the count returns to 0.
		if (++openCounter == 1) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		// Example: two opens then two closes move the counter 1, 2, 1, 0, and only the last close
		// actually closes the database.
		if (--openCounter == 0) {
			database.close();
		}
	}
}
