/*
 * Defines the schema of the ybox_ads.db SQLite file and the column-name constants the DAOs share.
 * One helper lives in a static field and is handed out by getInstance. The framework calls
 * onCreate when the database is first created and onUpgrade when its stored version is below
 * VERSION. onCreate builds seven tables and seeds one userconfig row. onUpgrade drops all seven
 * tables and reruns onCreate, so a version change discards every stored row.
 */
package cn.ellelia.yboxclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ellelia.yboxclient.utils.LogUtil;

/**
 * 描述：数据库的帮助类，
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    // 数据库名
    public static final String DBNAME = "ybox_ads.db";
    // 数据库表名
    public static final String TABLENAME = "adsInfo";
    // 广告标题
    public static final String TITLE = "adsTitle";
    // 图片的链接地址
    public static final String IMAGEURL = "adsImageUrl";
    // 图片的描述
    public static final String DESCRIPTION = "adsDescription";
    // 图片有效时间
    public static final String STARTTIME = "adsStartTime";
    // 图片失效时间
    public static final String ENDTIME = "adsEndTime";
    // 图片对应的url
    public static final String ADSURL = "adsUrl";
    // 广告类型
    public static final String ADSTYPE = "type";
    /**
     * More adsInfo columns: DBManager writes LINKTYPE and TVURL, while HomeAdsDao also writes
     * SUBTITLE and NAVID.
     */
    public static final String LINKTYPE = "linktype";
    public static final String TVURL = "tvurl";
    public static final String SUBTITLE = "subtitle";

    private static final String USER_CONFIG = "create table userconfig(id INTEGER,repeattips text,push text);";
    private static final String USER_PLAYER_PROGRAM = "create table userplayerprogram(id INTEGER,pos INTEGER);";

    public static final String NAVID = "navid";
    // 数据库版本号
    private static final int VERSION = 10;
    /**
     * Set on the first getInstance call and never replaced.
     */
    private static DBOpenHelper instance;

    private static final String INIVTE_MESSAGE_TABLE_CREATE =
            "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";
    /**
     * The column names come from RelationDao's constants, so renaming one affects only newly
     * created databases. An installed database keeps its old columns until VERSION is raised and
     * onUpgrade rebuilds the tables.
     */
    private static final String RELATION_TABLE_CREATE = "create table "
            + RelationDao.TABLE_NAME + "(_id integer primary key autoincrement,"
            + RelationDao.COLUMN_USER_KEY + " text," + RelationDao.COLUMN_USER_AVATAR + " text," +
            RelationDao.COLUMN_USER_NICKNAME + " text," + RelationDao.COLUMN_USER_RELATION + " text)";
    private static final String IPVT_ESG = "create table iptvesg(id INTEGER,programId text,serviceId text,freqValue text,name text,logo text,ipTvUrl text,createat INTEGER,branch text,currentGuide INTEGER," +
            "nextGuide INTEGER,iptv INTEGER,encode INTEGER,iptvtype INTEGER,playType INTEGER,model INTEGER,title text,vedio text,ratio INTEGER,channel text,show text,snap text,endtime text,free INTEGER,freeTime INTEGER," +
            "tvId INTEGER,watchPermission INTEGER,dvbc INTEGER,tabstype text,hadbuy INTEGER,ownerhadbuy INTEGER,urls text,navid text,navtype text,coverImgUrl text,createtime INTEGER,duration INTEGER,mediaUrl text,playNum INTEGER," +
            "wmId INTEGER,zmt INTEGER,desc text,source text,praiseNum INTEGER);";
    private static final String IPVT_TABS = "create table iptvtabs(navid text,navname text,navtype text,createtime INTEGER,branch INTEGER);";

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    private DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Synchronized so two threads cannot each create a helper; the first caller's context is kept,
     * and later contexts are ignored.
     */
    public static synchronized DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBOpenHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // The image URL column is not null, so inserting a bean with a null URL fails. The start
        // and end times are varchar, which makes deleteOverdue compare them as text.
        sql.append("create table ").append(TABLENAME).append("(")
                .append("_id integer primary key autoincrement,")
                .append(TITLE).append(" text,")
                .append(IMAGEURL).append(" text not null,")
                .append(STARTTIME).append(" varchar,")
                .append(ENDTIME).append(" varchar,")
                .append(DESCRIPTION).append(" text,")
                .append(ADSURL).append(" text,")
                .append(ADSTYPE).append(" text,")
                .append(NAVID).append(" text,")
                .append(" " + LINKTYPE + " text,")
                .append(TVURL + " text,")
                .append(SUBTITLE + " text);");
        LogUtil.i("create sql is", sql.toString());
        db.execSQL(sql.toString());
        db.execSQL(RELATION_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(IPVT_ESG);
        db.execSQL(IPVT_TABS);
        db.execSQL(USER_CONFIG);
        db.execSQL(USER_PLAYER_PROGRAM);
        // Seeds the userconfig row with id 1; since onUpgrade calls onCreate, an upgrade also
        // resets this row to these values.
        String user_config_sql = "insert into userconfig values(1,'0','1')";
        db.execSQL(user_config_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            StringBuilder sql = new StringBuilder();
            // Drops every table onCreate creates; IF EXISTS lets an upgrade go through even when
            // some table is missing. A table added to onCreate also needs a drop here, or
            // rerunning onCreate fails on the existing table.
            sql.append("DROP TABLE IF EXISTS ").append(TABLENAME);
            db.execSQL(sql.toString());
            db.execSQL("DROP TABLE IF EXISTS " + RelationDao.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS new_friends_msgs");
            db.execSQL("DROP TABLE IF EXISTS iptvesg");
            db.execSQL("DROP TABLE IF EXISTS iptvtabs");
            db.execSQL("DROP TABLE IF EXISTS userconfig");
            db.execSQL("DROP TABLE IF EXISTS userplayerprogram");
            onCreate(db);
        }
    }
}
