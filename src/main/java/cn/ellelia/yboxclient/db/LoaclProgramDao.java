/*
 * Keeps one saved playback position per integer id in the userplayerprogram table, using static
 * methods that each open and close the database through DatabaseManager. updateTime checks whether
 * a row exists, then updates it or inserts a new one.
 */
package cn.ellelia.yboxclient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 描述：保存节目播放位置
 */

public class LoaclProgramDao {

    /**
     * Returns 0 when no row exists for the id, otherwise the first row's pos; because the id is an
     * int, the concatenated SQL holds only a number.
     */
    public static int getTime(int wid) {
        int time = 0;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from userplayerprogram where id=" + wid;
        Cursor cursor = mDb.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            time = cursor.getInt(cursor.getColumnIndex("pos"));
        }
        DatabaseManager.getInstance().closeDatabase();
        return time;
    }

    /**
     * For example, updateTime(7, 1200) changes pos when a row with id 7 exists, and otherwise
     * inserts (7, 1200). The table declares no key on id, so this check, not the schema, is what
     * stops a second row.
     */
    public static void updateTime(int wid, int pos) {
        boolean isexit = isExit(wid);
        if (isexit) {
            setTime(wid, pos);
        } else {
            insert(wid, pos);
        }

    }

    private static boolean isExit(int wid) {
        boolean flag = false;
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from userplayerprogram where id=" + wid;
        Cursor cursor = mDb.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            flag = true;
        }
        DatabaseManager.getInstance().closeDatabase();
        return flag;
    }

    private static void insert(int wid, int pos) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", wid);
        initialValues.put("pos", pos);
        db.insert("userplayerprogram", null, initialValues);
        DatabaseManager.getInstance().closeDatabase();
    }

    private static void setTime(int wid, int pos) {
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        String sql = "update userplayerprogram set pos=" + pos + " where id=" + wid;
        mDb.execSQL(sql);
        DatabaseManager.getInstance().closeDatabase();
    }

}
