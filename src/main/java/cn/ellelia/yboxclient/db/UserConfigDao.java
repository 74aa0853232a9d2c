/*
 * Stores two flags, repeattips and push, in the userconfig table through the shared
 * DatabaseManager. Each method opens the database, works on the whole table and calls
 * closeDatabase before returning. The readers take the first row and fall back to "0" when the
 * table is empty.
 */
package cn.ellelia.yboxclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserConfigDao {
   
    /**
     * 获取是否重复提示的标志位
     */
    public static String isRepeatTips(Context cxt) {
        DatabaseManager dm = DatabaseManager.getInstance();
        SQLiteDatabase db = dm.openDatabase();
        Cursor cs = db.rawQuery("select * from userconfig", null);
        String isRepeat = "0";
        // Only the first row is read, and with no rows the default "0" is returned.
        if (cs.moveToNext()) {
            isRepeat = cs.getString(cs.getColumnIndex("repeattips"));
        }
        DatabaseManager.getInstance().closeDatabase();
        return isRepeat;
    }
    
    /**
     * 修改是否重复提示标志位
     */
    public static void updateRepeatTips(Context cxt, String isRepeat) {
        DatabaseManager dm = DatabaseManager.getInstance();
        SQLiteDatabase db = dm.openDatabase();
        Cursor cs = db.rawQuery("select * from userconfig", null);
        // An empty table gets a row inserted first, because the UPDATE below changes nothing when
        // no row exists. The update then rewrites every row, including the new one.
        if(!cs.moveToNext()){
            ContentValues cv = new ContentValues();
            cv.put("repeattips",isRepeat);
            db.insert("userconfig", null,cv);
        }
        db.execSQL("update userconfig set repeattips=?", new Object[] { isRepeat });
        DatabaseManager.getInstance().closeDatabase();
    }
    
    public static String isPush(Context cxt) {
        DatabaseManager dm = DatabaseManager.getInstance();
        SQLiteDatabase db = dm.openDatabase();
        Cursor cs = db.rawQuery("select * from userconfig", null);
        String isPush = "0";
        if (cs.moveToNext()) {
            isPush = cs.getString(cs.getColumnIndex("push"));
        }
        DatabaseManager.getInstance().closeDatabase();
        return isPush;
    }

    public static void updatePush(Context cxt, String isPush) {
        DatabaseManager dm = DatabaseManager.getInstance();
        SQLiteDatabase db = dm.openDatabase();
        // No row is inserted here, so on an empty table the value is not stored and isPush keeps
        // returning "0".
        db.execSQL("update userconfig set push=?", new Object[] { isPush });
        DatabaseManager.getInstance().closeDatabase();
    }
    
}
