/*
 * Reads and writes advertisement rows in the adsInfo table that DBOpenHelper creates, matching
 * rows by image URL and filtering them by the ad type column. The constructor gets the shared
 * helper and hands it to DatabaseManager. Every method then wraps its work between
 * DatabaseManager.getInstance().openDatabase() and closeDatabase(). Rows are mapped to AdsBean
 * field by field, and this class never reads or writes the navid or subtitle columns.
 */
package cn.ellelia.yboxclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.AdsBean;
import cn.ellelia.yboxclient.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import static cn.ellelia.yboxclient.db.DBOpenHelper.ADSTYPE;
import static cn.ellelia.yboxclient.db.DBOpenHelper.ADSURL;
import static cn.ellelia.yboxclient.db.DBOpenHelper.ENDTIME;
import static cn.ellelia.yboxclient.db.DBOpenHelper.IMAGEURL;
import static cn.ellelia.yboxclient.db.DBOpenHelper.LINKTYPE;
import static cn.ellelia.yboxclient.db.DBOpenHelper.STARTTIME;
import static cn.ellelia.yboxclient.db.DBOpenHelper.TABLENAME;
import static cn.ellelia.yboxclient.db.DBOpenHelper.TITLE;
import static cn.ellelia.yboxclient.db.DBOpenHelper.TVURL;

/**
 * 描述：数据库操作类
 */

public class DBManager {
    /**
     * Values for the ad type column; queryHomeAds writes ADS_TYPE_HOME directly into its SQL.
     */
    public static final String ADS_TYPE_HOME = "type_home";
    public static final String ADS_TYPE_LOADING = "type_loading";
    public static final String ADS_TYPE_BOTTOM = "type_bottom";
    private DBOpenHelper helper;
    private final String TAG = DBManager.class.getSimpleName();

    /**
     * 构造方法，实例化帮助类和管理类
     * @param context 上下文
     */
    public DBManager(Context context) {
        // All DBManager instances share one helper, and it keeps the context from the first
        // getInstance call.
        helper = DBOpenHelper.getInstance(context);
        // This is the only DatabaseManager initialization in this document; HomeAdsDao,
        // LoaclProgramDao and RelationDao call getInstance without doing it themselves.
        DatabaseManager.initializeInstance(helper);
    }


    /**
     * 插入广告信息
     *
     * @param bean 要插入的广告实例
     */
    public void insertOrUpdate(AdsBean bean) {
        // The database is opened before the try and closed after the catch, so closeDatabase runs
        // even if update or insert throws; the exception is only printed, and the caller cannot
        // tell that nothing was saved.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // A null or empty image URL skips the write entirely, because the URL is the match key
            // for the update.
            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                ContentValues values = new ContentValues();
                values.put(TITLE, bean.getTitle());
                values.put(IMAGEURL, bean.getImgUrl());
                values.put(STARTTIME, bean.getStartTime());
                values.put(ENDTIME, bean.getEndTime());
                values.put(ADSTYPE, bean.getType());
                values.put(ADSURL, bean.getUrl());
                values.put(LINKTYPE, bean.getLinkType());
                values.put(TVURL, bean.getTvUrl());

                // Update first, insert only if nothing matched. If two rows share the URL, result
                // is 2, both are overwritten and nothing is inserted; if none matches, result is 0
                // and one row is added. Here an update leaves navid and subtitle as they were, and
                // an insert leaves them null.
                int result = db.update(TABLENAME, values, IMAGEURL + "=?", new String[]{bean.getImgUrl()});
                LogUtil.d(TAG, "update-->" + result);

                if (0 == result) {
                    long id = db.insert(TABLENAME, null, values);
                    LogUtil.d(TAG, "insert-->" + id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 描述：查询广告信息
     * @param curDate   为空时不查询
     */
    public List<AdsBean> query(String curDate, String type) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<AdsBean> beans = new ArrayList<AdsBean>();
        StringBuilder sql = new StringBuilder();
        String[] args = null;
        // curDate is only tested for emptiness and never appears in the SQL. An empty or null date
        // leaves the builder empty, so no query runs and an empty list comes back. A non-empty
        // date with an empty type selects every row.
        if (!TextUtils.isEmpty(curDate)) {
            sql.append("select * from ").append(TABLENAME);
            if (!TextUtils.isEmpty(type)) {
                sql.append(" where ");
                sql.append("?");
                sql.append(" = ");
                sql.append(ADSTYPE);
                args = new String[]{type};
            }
        }
        LogUtil.i("sql is:", sql.toString());
        // rawQuery runs only when SQL was built; otherwise cr stays null, and both null checks
        // below depend on that.
        Cursor cr = sql.length() == 0 ? null : db.rawQuery(sql.toString(), args);
        if (cr != null) {
            while (cr.moveToNext()) {
                AdsBean bean = new AdsBean();
                bean.setStartTime(cr.getString(cr.getColumnIndex(STARTTIME)));
                bean.setEndTime(cr.getString(cr.getColumnIndex(ENDTIME)));
                bean.setTitle(cr.getString(cr.getColumnIndex(TITLE)));
                bean.setImgUrl(cr.getString(cr.getColumnIndex(IMAGEURL)));
                bean.setUrl(cr.getString(cr.getColumnIndex(ADSURL)));
                bean.setType(cr.getString(cr.getColumnIndex(ADSTYPE)));
                bean.setLinkType(cr.getString(cr.getColumnIndex(LINKTYPE)));
                bean.setTvUrl(cr.getString(cr.getColumnIndex(TVURL)));
                LogUtil.d(TAG,"startTime = "+bean.getStartTime()+"; endTime = "+bean.getEndTime());
                beans.add(bean);
            }
        }
        // Skipped when no query was run and cr is null.
        if (cr != null) {
            cr.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return beans;
    }

    /**
     * 描述：删除过期的广告信息
     */
    public void deleteOverdue() {
        // Deletes rows whose end time is less than SQLite's date('now'), which is the current UTC
        // date as year-month-day text. The column is varchar, so the comparison is textual and
        // only finds expired rows when end times are stored in a form that sorts the same way.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(DBOpenHelper.ENDTIME).append("<").append("date('now')");
        // The transaction is always marked successful right after the delete, so the delete
        // commits as soon as it returns.
        db.beginTransaction();
        int delete = db.delete(DBOpenHelper.TABLENAME, whereClause.toString(), null);
        db.setTransactionSuccessful();
        // endTransaction closes the transaction begun above.
        db.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
        LogUtil.d(TAG,"delete--->"+delete);
    }

    /**
     * 根据图片的url来删除对应的广告
     *
     * @param bean 广告实例
     */
    public void deleteAdsBean(AdsBean bean) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.beginTransaction();
            // String.valueOf turns a null URL into the text "null" instead of throwing, so only
            // rows holding that literal text would be removed.
            int result = db.delete(DBOpenHelper.TABLENAME, IMAGEURL + " = ?", new String[]{String.valueOf(bean.getImgUrl())});
            LogUtil.d(TAG, "delete-->" + result);
            db.setTransactionSuccessful();
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回所用广告的集合
     *
     * @param type 广告类型
     * @return 广告的集合
     */
    public List<AdsBean> queryAllAdsBean(String type) {
        // An empty or null type drops the where clause and returns every ad; otherwise the type is
        // bound as a parameter. Unlike query, this method takes no date, so the SQL is never
        // empty.
        List<AdsBean> adsBeans = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        StringBuilder sql = new StringBuilder();
        String[] args = null;
        sql.append("select * from ").append(TABLENAME);
        if (!TextUtils.isEmpty(type)) {
            sql.append(" where ").append(ADSTYPE).append(" = ?");
            args = new String[]{type};
        }
        Cursor cr = db.rawQuery(sql.toString(), args);
        if (cr != null) {
            while (cr.moveToNext()) {
                AdsBean bean = new AdsBean();
                bean.setStartTime(cr.getString(cr.getColumnIndex(STARTTIME)));
                bean.setEndTime(cr.getString(cr.getColumnIndex(ENDTIME)));
                bean.setTitle(cr.getString(cr.getColumnIndex(TITLE)));
                bean.setImgUrl(cr.getString(cr.getColumnIndex(IMAGEURL)));
                bean.setType(cr.getString(cr.getColumnIndex(ADSTYPE)));
                bean.setUrl(cr.getString(cr.getColumnIndex(ADSURL)));
                bean.setLinkType(cr.getString(cr.getColumnIndex(LINKTYPE)));
                bean.setTvUrl(cr.getString(cr.getColumnIndex(TVURL)));
                LogUtil.d(TAG,"startTime = "+bean.getStartTime()+"; endTime = "+bean.getEndTime());
                adsBeans.add(bean);
            }
        }
        cr.close();
        DatabaseManager.getInstance().closeDatabase();
        return adsBeans;
    }

    /**
     * Uses the same row mapping as queryAllAdsBean, but the home type is fixed in the SQL as a
     * quoted literal; that constant has no quote character, so the literal stays well formed.
     */
    public List<AdsBean> queryHomeAds() {
        List<AdsBean> adsList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(TABLENAME)
                .append(" where ").append(ADSTYPE).append(" = '").append(DBManager.ADS_TYPE_HOME).append("'");
        Cursor cr = db.rawQuery(sql.toString(), null);
        if (cr != null) {
            while (cr.moveToNext()) {
                AdsBean bean = new AdsBean();
                bean.setStartTime(cr.getString(cr.getColumnIndex(STARTTIME)));
                bean.setEndTime(cr.getString(cr.getColumnIndex(ENDTIME)));
                bean.setTitle(cr.getString(cr.getColumnIndex(TITLE)));
                bean.setImgUrl(cr.getString(cr.getColumnIndex(IMAGEURL)));
                bean.setType(cr.getString(cr.getColumnIndex(ADSTYPE)));
                bean.setUrl(cr.getString(cr.getColumnIndex(ADSURL)));
                bean.setLinkType(cr.getString(cr.getColumnIndex(LINKTYPE)));
                bean.setTvUrl(cr.getString(cr.getColumnIndex(TVURL)));
                LogUtil.d(TAG,"startTime = "+bean.getStartTime()+"; endTime = "+bean.getEndTime());
                adsList.add(bean);
            }
        }
        cr.close();
        DatabaseManager.getInstance().closeDatabase();
        return adsList;
    }
}
