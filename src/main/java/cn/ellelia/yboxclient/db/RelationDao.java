/*
 * Keeps the user's friend list in the relation table; these constants name its columns, and
 * DBOpenHelper uses them to create it. saveRelationList replaces the whole table, updateRelation
 * changes or adds one user, and findRelation and queryUserInfo read the data back. Each method
 * wraps its work between DatabaseManager openDatabase and closeDatabase.
 */
package cn.ellelia.yboxclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.MD5Util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：用户关系表的操作类
 */

public class RelationDao {
    public static final String TABLE_NAME = "relation";
    public static final String COLUMN_USER_KEY = "userId";
    public static final String COLUMN_USER_AVATAR = "userAvatar";
    public static final String COLUMN_USER_NICKNAME = "nickName";
    public static final String COLUMN_USER_RELATION = "relationship";
    private static final String TAG = RelationDao.class.getSimpleName();

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public RelationDao(Context context) {
    }

    /**
     * 保存所有的好友信息，先把原先数据全部删除，然后将新的数据插入数据库
     * @param relationList 好友信息集合
     */
    public void saveRelationList(List<UserBean> relationList) {
        // All rows are cleared first, so an empty list leaves an empty table. The only key is the
        // autoincrement _id, which is never supplied, so replace meets no conflict and acts as a
        // plain insert; a user listed twice gets two rows.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(TABLE_NAME, null, null);
        for (UserBean user : relationList) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_KEY, user.getUserId());
            values.put(COLUMN_USER_AVATAR, user.getAvatar());
            values.put(COLUMN_USER_NICKNAME, user.getNickName());
            values.put(COLUMN_USER_RELATION, user.getRelationShip());
            db.replace(TABLE_NAME, null, values);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 根据好友id查询用户与好友的关系
     * @param friendId 好友id
     * @return 关系
     */
    public String findRelation(String friendId) {
        String relation = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // With several matching rows, the relation of the last one wins; a null value or no match
        // both end as an empty string.
        Cursor cr = db.rawQuery("select " + COLUMN_USER_RELATION + " from " + TABLE_NAME + " where " + COLUMN_USER_KEY + " = ?", new String[]{String.valueOf(friendId)});
        if (cr != null) {
            while (cr.moveToNext()) {
                relation = cr.getString(cr.getColumnIndex(COLUMN_USER_RELATION));
            }
        }
        cr.close();
        DatabaseManager.getInstance().closeDatabase();
        if (relation == null) {
            relation = "";
        }
        return relation;
    }

    /**
     * 当关系发生变化的时候，将更改的用户的信息更新。
     * @param user 用户实体类
     */
    public void updateRelation(UserBean user) {
        // Inside one transaction, only the relation column is updated first. If no row matched,
        // the same values plus id and nickname are inserted and the avatar stays null; a new user
        // gives update rows 0 followed by one insert.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        ContentValues value = new ContentValues();
        value.put(COLUMN_USER_RELATION, user.getRelationShip());
        int result = db.update(TABLE_NAME, value, RelationDao.COLUMN_USER_KEY + " = ?", new String[]{String.valueOf(user.getUserId())});
        LogUtil.i(TAG, "update rows:" + result);
        if (0 == result) {
            value.put(RelationDao.COLUMN_USER_KEY, user.getUserId());
            value.put(RelationDao.COLUMN_USER_NICKNAME, user.getNickName());
            long id = db.insert(TABLE_NAME, null, value);
            LogUtil.i(TAG,"insert id:" + id);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     *查询本地数据库中的所有好友信息
     * @return 好友信息的集合
     */
    public ConcurrentHashMap<String, UserBean> queryUserInfo() {
        ConcurrentHashMap<String, UserBean> map = new ConcurrentHashMap<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(RelationDao.TABLE_NAME);
        Cursor cr = db.rawQuery(sql.toString(), null);
        if (cr != null) {
            while (cr.moveToNext()) {
                UserBean user = new UserBean();
                String userId = cr.getString(cr.getColumnIndex(RelationDao.COLUMN_USER_KEY));
                user.setUserId(userId);
                user.setAvatar(cr.getString(cr.getColumnIndex(RelationDao.COLUMN_USER_AVATAR)));
                user.setNickName(cr.getString(cr.getColumnIndex(RelationDao.COLUMN_USER_NICKNAME)));
                user.setRelationShip(cr.getString(cr.getColumnIndex(RelationDao.COLUMN_USER_RELATION)));
                // Keyed by MD5Util.MD5 of the user id, not the raw id, so lookups in the returned
                // map must apply the same call to the id.
                map.put(MD5Util.MD5(userId), user);
            }
        }
        cr.close();
        DatabaseManager.getInstance().closeDatabase();
        return map;
    }
}
