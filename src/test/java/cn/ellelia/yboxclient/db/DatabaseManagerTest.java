/*
 * Checks that DatabaseManager counts its openers. Repeated openDatabase calls share one
 * SQLiteDatabase, which stays open until every opener has called closeDatabase and can be opened
 * again afterwards.
 */
package cn.ellelia.yboxclient.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import cn.ellelia.yboxclient.YboxTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(YboxTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void theDatabaseClosesWhenItsLastUserCloses() {
		DatabaseManager.initializeInstance(DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()));
		// A second initializeInstance must not disturb the manager already in place.
		DatabaseManager.initializeInstance(DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()));
		DatabaseManager manager = DatabaseManager.getInstance();
		SQLiteDatabase db = manager.openDatabase();
		assertSame(db, manager.openDatabase());
		manager.closeDatabase();
		assertTrue(db.isOpen());
		manager.closeDatabase();
		assertFalse(db.isOpen());
		assertTrue(manager.openDatabase().isOpen());
		manager.closeDatabase();
	}
}
