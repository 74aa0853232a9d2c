/*
 * Stores and reads ads in the same adsInfo table as DBManager, but identifies a row by image URL
 * and navid together, so one image can have a separate row for each navid. Each method opens and
 * closes the database through DatabaseManager. initialValues builds the columns that are written,
 * and getOneByCourse reads them back; both cover the same ten fields, including navid and
 * subtitle.
 */
package cn.ellelia.yboxclient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.AdsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：数据库操作类
 */

public class HomeAdsDao {

    /**
     * 插入广告信息
     *
     * @param bean 要插入的广告实例
     */
    public void insertOrUpdate(final AdsBean bean) {
        // The database is opened outside the try and closed after the catch, so it is released
        // even when update or insert throws; errors are only printed.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            if (!TextUtils.isEmpty(bean.getImgUrl())) {
                ContentValues values = initialValues(bean);
                // Update first, keyed on both URL and navid. A bean with URL x and navid 3
                // overwrites rows holding x and 3, and adds a row only when none matched; a row
                // with x and navid 5 is left untouched.
                int result = db.update(DBOpenHelper.TABLENAME, values,
                        DBOpenHelper.IMAGEURL + "=?"
                                + " and " + DBOpenHelper.NAVID + "=?",
                        new String[]{bean.getImgUrl(), String.valueOf(bean.getNavid())});
                if (0 == result) {
                    db.insert(DBOpenHelper.TABLENAME, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Every column in this map is written on update, so a null field on the bean clears the stored
     * value rather than keeping it.
     */
    private ContentValues initialValues(AdsBean bean) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.TITLE, bean.getTitle());
        values.put(DBOpenHelper.IMAGEURL, bean.getImgUrl());
        values.put(DBOpenHelper.STARTTIME, bean.getStartTime());
        values.put(DBOpenHelper.ENDTIME, bean.getEndTime());
        values.put(DBOpenHelper.ADSTYPE, bean.getType());
        values.put(DBOpenHelper.ADSURL, bean.getUrl());
        values.put(DBOpenHelper.LINKTYPE, bean.getLinkType());
        values.put(DBOpenHelper.TVURL, bean.getTvUrl());
        values.put(DBOpenHelper.NAVID, bean.getNavid());
        values.put(DBOpenHelper.SUBTITLE, bean.getSubTitle());
        return values;
    }


    /**
     * 返回所用广告的集合
     *
     * @param type 广告类型
     * @return 广告的集合
     */
    public List<AdsBean> queryAllAdsBean(String type, String navid) {
        // Both filters are required. String.valueOf turns a null type or navid into the text
        // "null", which matches only rows holding that literal text, not rows where the column is
        // NULL.
        List<AdsBean> adsBeans = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(DBOpenHelper.TABLENAME).append(" where ");
        sql.append(DBOpenHelper.ADSTYPE).append("=?");
        sql.append(" and ");
        sql.append(DBOpenHelper.NAVID).append("=?");
        Cursor cr = db.rawQuery("" + sql, new String[]{String.valueOf(type), String.valueOf(navid)});
        if (null != cr) {
            while (cr.moveToNext()) {
                AdsBean bean = getOneByCourse(cr);
                adsBeans.add(bean);
            }
        }
        cr.close();
        DatabaseManager.getInstance().closeDatabase();
        return adsBeans;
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
            try {
                // If delete throws, setTransactionSuccessful is skipped, so the endTransaction in
                // finally rolls back before the outer catch prints the error.
                db.delete(DBOpenHelper.TABLENAME, DBOpenHelper.IMAGEURL + "=?" + " and "
                        + DBOpenHelper.NAVID + "=?",
                        new String[]{String.valueOf(bean.getImgUrl()), String.valueOf(bean.getNavid())});
                db.setTransactionSuccessful();
            } finally {
                // endTransaction closes the transaction this method begins.
                db.endTransaction();
            }
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Columns are looked up by name, so the mapping works with select * whatever the column order.
     */
    private AdsBean getOneByCourse(final Cursor cr) {
        AdsBean bean = new AdsBean();
        bean.setStartTime(cr.getString(cr.getColumnIndex(DBOpenHelper.STARTTIME)));
        bean.setEndTime(cr.getString(cr.getColumnIndex(DBOpenHelper.ENDTIME)));
        bean.setTitle(cr.getString(cr.getColumnIndex(DBOpenHelper.TITLE)));
        bean.setImgUrl(cr.getString(cr.getColumnIndex(DBOpenHelper.IMAGEURL)));
        bean.setType(cr.getString(cr.getColumnIndex(DBOpenHelper.ADSTYPE)));
        bean.setUrl(cr.getString(cr.getColumnIndex(DBOpenHelper.ADSURL)));
        bean.setLinkType(cr.getString(cr.getColumnIndex(DBOpenHelper.LINKTYPE)));
        bean.setTvUrl(cr.getString(cr.getColumnIndex(DBOpenHelper.TVURL)));
        bean.setNavid(cr.getString(cr.getColumnIndex(DBOpenHelper.NAVID)));
        bean.setSubTitle(cr.getString(cr.getColumnIndex(DBOpenHelper.SUBTITLE)));
        return bean;
    }
}
