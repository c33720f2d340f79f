/*
 * Creates and evolves the app's local SQLite schema and hands out database handles. On first
 * creation SQLiteOpenHelper calls onCreate, which runs the twelve CREATE TABLE strings held in the
 * fields. Later schema changes are not made in onUpgrade. They are made in updateDbToVersion,
 * which a caller runs explicitly and which applies steps V1 to V5 in order; each step adds the
 * columns and tables it finds missing, and V1 also rebuilds four tables by rename, recreate and
 * copy. open() keeps one static handle shared by every instance, built through openDatabase from
 * the file under the app's databases folder, and close() releases and clears it.
 */
package net.telvonix.mobile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.util.SharePreferenceUtil;

/**
 * Table names are public constants, and most DDL and upgrade SQL below is built from them. Several
 * V1 ALTER statements spell table names as literals instead, so renaming a constant also needs
 * those literal strings edited.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Serves both as the helper's file name (via the one-argument constructor) and as the file
     * openDatabase() builds a path to, so both routes reach one file only when the helper was
     * built with this name.
     */
    public static final String DATABASE_NAME = "mobile.db3";
    /**
     * SQLiteOpenHelper stores this as the file's user_version. Opening a file with a lower stored
     * version calls onUpgrade, which changes nothing here, so raising this number alone does not
     * alter the schema.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String BASE_UNITINFO = "BASE_UNITINFO";
    public static final String T_TASK_REGIONS = "T_TASK_REGIONS";//检查任务中的表示对象表
    public static final String T_TASKINFO = "T_TASKINFO";//检查任务表
    public static final String BASE_LINEINFO = "BASE_LINEINFO";//任务路线
    public static final String BASE_LOGINFO = "BASE_LOGINFO";//记录行为操作日志
    public static final String ONLINE_USER = "ONLINE_USER";//用户表

    public static final String T_ICINPLACE = "T_ICINPLACE";
    public static final String PLACE = "PLACE";


    public static final String BASE_DEVICEINFO = "BASE_DEVICEINFO";//设备树
    public static final String BASE_REGIONINFO = "BASE_REGIONINFO";//表示对象基础表

    public static final String BASE_ISD_INFO = "BASE_ISD_INFO";//检查项基础信息表
    public static final String T_TASK_ITEMS = "T_TASK_ITEMS";//检查任务中的检查项

    public static final String BASE_IRTINFO = "BASE_IRTINFO";//路线基础表
    public static final String BASE_IRTLIN_INFO = "BASE_IRTLIN_INFO";//路线中表示对象基础表
    public static final String BASE_REGIONLIN_INFO = "BASE_REGIONLIN_INFO";//表示对象中检查项基础表

    /**
     * Static, so every DBHelper instance shares one handle: open() on any instance reuses it, and
     * close() on any instance closes it and sets it to null for all of them.
     */
    public static SQLiteDatabase mSqLiteDB; // 数据库


    // 流量提醒表
    public static final String TRAFFIC = "TRAFFIC";
    /**
     * Built by onCreate. V1 also issues CREATE TABLE IF NOT EXISTS for a table named traffic, and
     * since SQLite compares table names case-insensitively, that statement finds this table and
     * does nothing when it exists.
     */
    private String createTrafficTable = "create table " + TRAFFIC + "(" +
            "id integer primary key autoincrement," +
            "year integer," +
            "month integer," +
            "day integer," +
            "total integer," +
            "daily integer," +
            "shutdown integer)";

    /**
     * Absolute app data directory, set by the constructor; openDatabase() appends a subfolder and
     * file name to it.
     */
    String DATABASE_PATH;
    /**
     * SQLite does not enforce the lengths in VARCHAR2(n) or VARCHAR(n). These type names contain
     * CHAR, so they only give the columns TEXT affinity, and longer strings are stored whole.
     */
    private String createDeviceInfoTable = "CREATE TABLE " + BASE_DEVICEINFO + " (" +
            " ELC_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " ELC_NAM" + " VARCHAR2(100)" +
            ");";
    /**
     * Because IPT_NO is unique, the INSERT OR IGNORE copy in V1 keeps only the first row seen for
     * each IPT_NO.
     */
    private String createRegionInfoTable = "CREATE TABLE " + BASE_REGIONINFO + " (" +
            " IPT_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " IPT_ID" + " VARCHAR2(100)" + " NOT NULL" + "," +
            " IPT_DSC" + " VARCHAR(100)" + "," +
            " IPT_SHT" + " VARCHAR(100)" + "," +
            " IPT_NOT" + " VARCHAR(100)" + "," +

            " STA" + " VARCHAR2(40)" + " , UNIQUE(IPT_NO)" +
            ");";
    private String createUnitInfoTable = "CREATE TABLE " + BASE_UNITINFO + " (" +
            " UNIT_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " UNIT_NAME" + " VARCHAR2(80)" +
            ");";
    /**
     * Holds one row per (REL_NO, IPT_NO, ISD_NO). The 28 columns listed here are the layout V1
     * recreates, and its positional SELECT * copy needs the renamed table to have the same count.
     * V4 later appends HHIGH_VAL, LLOW_VAL and CHK_USR after these.
     */
    private String createTaskItemsTable = "CREATE TABLE " + T_TASK_ITEMS + " (" +
            " REL_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " ISD_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " ISD_STA" + " VARCHAR2(10)" + "," +  // 是否已上传，0未上传，1已上传

            " ISD_SHT" + " VARCHAR2(100)" + "," +
            " IRT_NO" + " VARCHAR2(40)"+"," +

            " IPT_NO" + " VARCHAR2(40)" + "," +
            " IPT_SHT" + " VARCHAR2(100)" + "," +
            " FLG_TYP" + " VARCHAR2(10)" + "," +
            " MGRCHANNEL_TYP" + " VARCHAR2(60)" + "," +
            " MGRCHANNEL_TYPNO" + " INT" + "," +
            " ELC_NO" + " INT" + "," +
            " ELC_NAM" + " VARCHAR2(40)" + "," +
            " ISD_DSC" + " VARCHAR2(80)" + "," +
            " JUDGE_DSC" + " VARCHAR2(200)" + "," +
            " CHK_DTM" + " VARCHAR2(20)" + "," +
            " VAL_NUM" + " VARCHAR2(200)" + "," +  // 填写的值
            " STAND_VAL" + " VARCHAR2(40)" + "," +  // 标准值
            " IPT_DSC" + " VARCHAR2(100)" + ","+
            " FILE_NAM" + " VARCHAR2(255)" + "," +  // 照片路径
            " FLG_UPLOAD" + " VARCHAR2(10)" + "," + // 是否有照片
            " HIGH_VAL" + " VARCHAR2(40)" + "," +
            " LOW_VAL" + " VARCHAR2(40)" + "," +
            " DIGITS_VAL" + " VARCHAR2(40)" + "," +
            " UNI_DSC" + " VARCHAR2(40)" + "," +
            " VAL_DSC" + " VARCHAR2(255)" + "," +

            // 语音备注内容
            " ISD_DM" + " VARCHAR2(255)" + "," +

            // 记录巡检项的类型
            " CHK_TYP" + " VARCHAR2(255)" + "," +

            // 记录巡检项的排序
            " LIN_SEQ" + " VARCHAR2(20)" + "," +

            " UNIQUE(REL_NO,IPT_NO,ISD_NO)" +
            ");";
    /**
     * One row per (REL_NO, IPT_NO), so a task lists each region at most once.
     */
    private String createTaskRegionsTable = "CREATE TABLE " + T_TASK_REGIONS + " (" +
            " REL_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " IPT_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " IPT_SHT" + " VARCHAR(100)" + "," +
            " IPT_NOT" + " VARCHAR(100)" + "," +
            " LIN_SEQ" + " VARCHAR2(20)" + "," + // 根据排序字段排序

            " IPT_DSC" + " VARCHAR(100)" + "," +
            " IRT_NO"+ " VARCHAR2(40)" + "," +
            " IRT_SHT" + " VARCHAR(100)" + "," +

            // “表示对象”的语音备注数据
            " IPT_DM"+ " VARCHAR2(255)" + "," +

            " UNIQUE(REL_NO,IPT_NO)" +
            ");";
    /**
     * ID is an autoincrement key, and REL_NO is separately unique. This definition has 13 columns.
     * A table built from it and then renamed and rebuilt by V1 therefore copies across column for
     * column.
     */
    private String createTaskInfoTable = "CREATE TABLE " + T_TASKINFO + " (" +
            " ID"  +" INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                    " REL_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " REL_SHT" + " VARCHAR2(50)" + "," +
            " TSK_DTM" + " VARCHAR2(20)" + "," +
            " UNIT_NO" + " VARCHAR2(40)" + "," +
            " USR_ID" + " VARCHAR2(40)" + ","+ // 任务提交人

            " UNIT_NAM" + " VARCHAR(20)" + "," + // 任务所属单位部门名称
            " USR_NAM" + " VARCHAR(20)" + "," + // 任务提交人名称

            " REL_STA" + " VARCHAR2(40)" + "," +
            " REL_DSC" + " VARCHAR2(100)" + "," +
            " GRP_NO" + " VARCHAR2(40)" + "," +

            // 任务的语音备注信息
            " REL_DM"+ " VARCHAR2(255)" + "," +
            " IRT_NO"+ " VARCHAR2(40)" + "," +
            " UNIQUE(REL_NO)" +
            ");";
    /**
     * No key or UNIQUE constraint, so repeated inserts of the same IRT_NO produce separate rows.
     */
    private String createBaseLineInfoTable = "CREATE TABLE " + BASE_LINEINFO + " (" +
            " IRT_NO" + " VARCHAR2(40)" + " NOT NULL" + "," +
            " IRT_SHT" + " VARCHAR(100)" + "," +
            " IRT_TYP" + " VARCHAR(20)" + "," +
            " IRT_TYPNO" + " VARCHAR(2)" + "," +
            " UNIT_NO" + " VARCHAR2(40)" + "," +
            " UNIT_NAM" + " VARCHAR(20)" + "," + // 所属单位名称

            " GRP_NO" + " VARCHAR(20)" + "," +
            " GRP_NAM" + " VARCHAR(20)" +
            ");";


    // 本地数据库记录行为操作表
    private String createBaseLogInfoTable = "CREATE TABLE " + BASE_LOGINFO + " (" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "USR_ID VARCHAR2(40), " + // 用户ID
            "ACTION_PAGE VARCHAR2(40), " + // 操作的页面ID
            "ACTION_NAM VARCHAR2(40)," + // 操作的页面名称
            "LOG_INFO VARCHAR2(255)," +
            "LOG_TYP VARCHAR(2)," + // 默认存储0，1--作废，0--没有作废
            "LOG_DTM VARCHAR2(40)" +
            ");";

    // 当前用户信息表的建表语句
    private String createOnlineUserTable = "CREATE TABLE " + ONLINE_USER + " (" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "USR_NAM VARCHAR2(40), " + // 用户名
            "USR_PSD VARCHAR2(40), " + // 密码
            "IMG_ID VARCHAR2(255)," + // 头像
            "CARD_ID VARCHAR2(255)," +
            "ORG_NO VARCHAR(40)," +
            "ORG_NAM VARCHAR(100)," +
            "USR_REALNAM VARCHAR2(40)," +
            "IS_RECORD_PWD INT," +// 是否记住密码
            "IS_GESTURE INT" +
            ");";

    // 本地IC卡登录布点表
    private String createICinplace = "CREATE TABLE " + T_ICINPLACE + " (" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "PLACEID VARCHAR2(32), " + // IC卡PLACEID
            "REL_NO VARCHAR2(40), " + // REL_NO
            "IRT_NO VARCHAR2(40), " + // IRT_NO
            "USR_ID VARCHAR2(40)," + // USR_ID
            "IPT_DSC VARCHAR2(40)," + // 区域卡号
            "ADATE VARCHAR2(32)" +  // 刷卡日期
            ");";

    // 用户位置信息表
    private String createPlaceTable = "CREATE TABLE " + PLACE + "(" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            " TSK_NO VARCHAR2(40)," +
            " USR_ID VARCHAR2(40)," +
            " LONGITUDE VARCHAR2(40), " + // 经度
            " LATITUDE VARCHAR2(40), " + // 纬度
            " ALTITUDE VARCHAR2(40), " + // 针对安卓的海拔高度
            " DISTANCE VARCHAR2(40), " + // 与上次位置的距离
            " SPEED VARCHAR2(40), " + // 速度
            " TIM VARCHAR2(40)" + // 时间
            ");";


    // 路线基础表,在更新V5中新增了字段DELAY_HOUR VARCHAR2(40) DW_FLG VARCHAR2(40)
    private String createBaseIrtTable = "CREATE TABLE IF NOT EXISTS " + BASE_IRTINFO + " (" +
            " IRT_NO" + " VARCHAR2(40)" + "," +
            " IRT_SHT" + " VARCHAR2(100)" + "," +
            " IRT_ID" + " VARCHAR2(40)" + "," +
            " STA" + " VARCHAR2(40)" + ", " +
            " IRT_TYP" + " VARCHAR2(20)" + ", " +
            " UNIQUE(IRT_NO)" +
            ");";
    /**
     * This table and the next two IF NOT EXISTS tables are not made by onCreate. Only updateToV1
     * creates them, so a fresh database lacks them until V1 runs with the stored counter below 5.
     */
    private String createIrtLinTable = "CREATE TABLE IF NOT EXISTS " + BASE_IRTLIN_INFO + " (" +
            " IRTLN_NO" + " VARCHAR2(40)" + "," +
            " IRT_NO" + " VARCHAR2(40)" + "," +
            " IPT_NO" + " VARCHAR2(40)" + "," +
            " LIN_SEQ" + " VARCHAR2(40)" + "," +
            " STA" + " VARCHAR2(40)" + ", " +

            " UNIQUE(IRT_NO,IPT_NO)" +
            ");";
    private String createRegionLinTable = "CREATE TABLE IF NOT EXISTS " + BASE_REGIONLIN_INFO + " (" +
            " IPTLN_NO" + " VARCHAR2(40)" + "," +
            " IPT_NO" + " VARCHAR2(40)" + "," +
            " ISD_NO" + " VARCHAR2(40)" + "," +
            " LIN_SEQ" + " VARCHAR2(40)" + "," +
            " STA" + " VARCHAR2(40)" + "," +

            " UNIQUE(IPT_NO,ISD_NO)" +
            ");";
    /**
     * Unique per (ISD_NO, ORG_NO), so one item can have one row per organisation. V2 to V4 check
     * it for UNI_NAM, ELC_NAM, STAND_VAL, HHIGH_VAL and LLOW_VAL and add the ones that are
     * missing.
     */
    private String createBaseIsdTable = "CREATE TABLE IF NOT EXISTS " + BASE_ISD_INFO + "(" +
            " ISD_NO" + " VARCHAR2(40)" + "," +
            " ISD_ID" + " VARCHAR2(40)" + "," +
            " ISD_SHT" + " VARCHAR2(255)" + "," +
            " ECL_NO" + " VARCHAR2(40)" + "," +
            " ISD_DSC" + " VARCHAR2(255)" + "," +
            " MGRCHANNELTYPNO" + " VARCHAR2(40)" + "," +
            " MGRCHANNELTYPNAME" + " VARCHAR2(100)" + "," +
            " JUDGE_DSC" + " VARCHAR2(100)" + "," +
            " HIGH_VAL" + " VARCHAR2(40)" + "," +
            " LOW_VAL" + " VARCHAR2(40)" + "," +
            " UNI_NO" + " VARCHAR2(40)" + "," +
            " UNI_NAM" + " VARCHAR2(100)" + "," +
            " DIGISTS_VAL" + " VARCHAR2(40)" + "," +
            " ORG_NO" + " VARCHAR2(40)" + "," +
            " STA" + " VARCHAR2(40)" + "," +
            " REL_DSCS" + " VARCHAR2(255)" + "," +

            " UNIQUE(ISD_NO,ORG_NO)" +
            ")";

    // 构造方法
    DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper only records the arguments here. The file is created or opened lazily
        // on the first getReadableDatabase or getWritableDatabase call.
        super(context, name, factory, version);
        // 应用自己的数据目录（设备上即 /data/data/<包名>），与 SQLiteOpenHelper 建库的目录一致
        DATABASE_PATH = context.getApplicationInfo().dataDir;
    }

    // 构造方法
    public DBHelper(Context context, String name, int version) {
        // A null factory makes SQLite return its default cursor type.
        this(context, name, null, version);
    }

    // 构造方法
    public DBHelper(Context context) {
        // Binds the helper to DATABASE_NAME and DATABASE_VERSION, the same file that
        // openDatabase() targets.
        this(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Locks on this instance, so two threads sharing one DBHelper cannot run the helper's open
     * logic at the same time. Separate instances do not share the lock.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Runs only when SQLiteOpenHelper finds no database file. The helper runs it inside its own
     * transaction, so if any CREATE fails, the tables made by this call are rolled back.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 数据库创建完成之后建表
        System.out.println("onCreate method");
        // These are plain CREATE TABLE statements without IF NOT EXISTS, so calling createTable on
        // a database that already holds any of these tables throws.
        createTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        System.out.println("onOpen method");
        super.onOpen(db);
    }

    /**
     * 数据库版本变化时调用，此处只打印日志，不做表结构更改
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Leaves the schema as it is. The helper still records the new version after this returns,
        // so this step is not offered again for that file.
        System.out.println("onUpgrade method");
    }

    /**
     * 逐级更新数据库
     *
     * @param db
     */
    public void updateDbToVersion(SQLiteDatabase db) {
        // V1 must come first, because it creates BASE_IRTINFO and BASE_ISD_INFO, which V2 to V5
        // alter. V2 to V5 run on every call and change nothing once their columns exist, because
        // each checks with checkColumnExsit before an ALTER. If a table they touch is missing, the
        // check returns false, the ALTER throws out of this method and the later steps are
        // skipped.
        updateToV1(db);
        updateToV2(db);
        updateToV3(db);
        updateToV4(db);
        updateToV5(db);
    }


    // 创建项目中所使用的表
    public void createTable(SQLiteDatabase db) {
        // Twelve tables in all. Their order has no effect, since none declares a reference to
        // another. The route base tables used by the upgrade steps are not among them.
        db.execSQL(createDeviceInfoTable);// 设备树
        db.execSQL(createRegionInfoTable);// 对象基础表
        db.execSQL(createTaskInfoTable);// 设备任务表
        db.execSQL(createTaskItemsTable); // 创建任务项表
        db.execSQL(createTaskRegionsTable); // 创建位置信息表
        db.execSQL(createUnitInfoTable); // 创建单位表
        db.execSQL(createBaseLineInfoTable); // 巡检线路表
        // 记录用户操作行为的表
        db.execSQL(createBaseLogInfoTable);
        db.execSQL(createOnlineUserTable); // 用户表
        db.execSQL(createICinplace); // IC卡登录布点表
        db.execSQL(createPlaceTable); // 用户位置信息表
        db.execSQL(createTrafficTable); //流量提醒数据表
    }


    /*---------------------------数据库操作方法----------------------------*/
    /**
     * 打开数据库操作方法
     *
     * @return
     */
    public SQLiteDatabase openDatabase() {
        // Targets <dataDir>/databases/mobile.db3, the folder SQLiteOpenHelper uses for a plain
        // file name.
        return this.openDatabase("/databases", DATABASE_NAME);
    }

    /**
     * 打开数据库，失败时改用只读方式获取
     *
     * @return
     */
    public SQLiteDatabase open() {
        // Fills the shared static handle lazily. When openDatabase() returns null, mSqLiteDB stays
        // null, null is returned, and the next call tries again.
        try {
            if (mSqLiteDB == null)
                mSqLiteDB = this.openDatabase();
        } catch (SQLiteException e) {
            // If the direct open throws SQLiteException, the helper's readable handle becomes the
            // shared one, and later calls return it until close() clears it.
            mSqLiteDB = this.getReadableDatabase();
        }
        return mSqLiteDB;
    }

    /**
     * 关闭数据库连接，数据库对象置空
     */
    @Override
    public void close() {
        // Only the shared handle is released here, because super.close() is not called. A handle
        // the helper opened for itself and that is not the shared one stays open.
        if (mSqLiteDB != null) {
            mSqLiteDB.close();
            // Clearing the field lets the next open() build a fresh handle rather than return a
            // closed one.
            mSqLiteDB = null;
        }
    }

    /**
     * 打开数据库
     *
     * @param dbPath  --数据库所在目录
     * @param mDbName --数据库文件名
     */
    public SQLiteDatabase openDatabase(String dbPath, String mDbName) {
        SQLiteDatabase database = null;

        // With the arguments from openDatabase(), dbPathString becomes <dataDir>/databases, and
        // dbf is that folder plus /mobile.db3.
        String dbPathString = DATABASE_PATH + dbPath;
        File dbp = new File(dbPathString); // 创建文件对象
        File dbf = new File(dbPathString + "/" + mDbName); // 创建文件对象

        if (!dbp.exists()) { // 如果文件夹不存在
            // mkdir creates only the last folder level, and its boolean result is ignored.
            dbp.mkdir(); // 创建空的文件夹
        }

        boolean isFileCreateSuccess = false;
        // A missing file is created through the helper rather than directly. That way onCreate
        // builds the tables and the file gets the helper's version number before the direct open
        // below.
        if (!dbf.exists()) { // 如果文件不存在
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                // Closing here drops the helper's handle but leaves the file in place, so the
                // handle this method returns is the one opened below.
                db.close();
                isFileCreateSuccess = true;
            } catch (Exception e) {
                // On failure the flag stays false, and the method returns null.
                e.printStackTrace();
            }

        } else {
            isFileCreateSuccess = true;
        }
        // A direct handle is returned when the file is writable, and the helper's readable handle
        // when it is only readable. In every other case the method returns null.
        if (isFileCreateSuccess) {
            if (dbf.canWrite()) {
                // Opens the file outside SQLiteOpenHelper, so no version check, onCreate or
                // onUpgrade runs for this handle. It is also a separate connection from any the
                // helper holds.
                database = SQLiteDatabase.openOrCreateDatabase(dbf, null);
            } else {
                if (dbf.canRead())
                    database = this.getReadableDatabase();
            }
        }
        return database;
    }

    // 检查指定表中是否已经存在某个字段
    public boolean checkColumnExsit(SQLiteDatabase db, String tableName,
                                    String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 只查询列信息
            String sql = "select * from " + tableName + " limit 0";
            cursor = db.rawQuery(sql, null);
            // With limit 0 the cursor has no rows but still carries the table's column names, and
            // getColumnIndex returns -1 when a name is absent. Example: an ONLINE_USER table made
            // by onCreate has no LAST_TIME, so this returns false and V1 adds the column.
            if ((cursor != null)
                    && (cursor.getColumnIndex(columnName) != -1))
                result = true;
        } catch (Exception e) {
            // Any failure, such as a missing table, is logged and reported as false, so callers
            // cannot tell an absent table from an absent column.
            Log.e("DBHelper", "ckeckColumnExsit" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    // 执行当前Sql语句，更新对应的SQLite表
    public void updateSqliteTable(SQLiteDatabase db, String sql) {
        // Nothing here catches the SQLException that execSQL throws on bad SQL, so an error stops
        // the calling upgrade step.
        db.execSQL(sql);
    }

    /*---实现本地数据库的逐级版本更新---*/
    // 更新数据库至V1版
    private void updateToV1(SQLiteDatabase db) {
        // V1 runs whenever the stored sync count is below 5, and it sets the count to 5 only after
        // the copy transaction commits. A failed copy leaves the count unchanged, so the whole
        // step repeats on the next updateDbToVersion call. A repeat adds nothing twice: the ALTERs
        // check for their columns first, the CREATEs use IF NOT EXISTS, and leftover temp tables
        // are dropped before the renames.
        SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(MyApplication.getInstance(),
                "setting_preference_name");
        int curSyncCount = sharePreferenceUtil.getSyncDatabaseCount();
        // 若数据库同步版本号，小于目前版本号，则进行同步操作
        if (curSyncCount < 5) {
            // USER_GRP_LNK is created only by this statement; neither onCreate nor any other step
            // makes it.
            String createUserGrpTable = "create table if not exists USER_GRP_LNK(" +
                    "USER_ID varchar2(40), " +
                    "GRP_NO VARCHAR2(40))";

            String createTrafficTable = "create table if not exists traffic(" +
                    "id integer primary key autoincrement," +
                    "year integer," +
                    "month integer," +
                    "day integer," +
                    "total integer," +
                    "daily integer," +
                    "shutdown integer)";

            updateSqliteTable(db, createUserGrpTable);
            updateSqliteTable(db, createTrafficTable);

            // 检查各表中的字段是否已存在
            boolean isExistTime = checkColumnExsit(db, ONLINE_USER,
                    "LAST_TIME");
            // Every check runs before any ALTER, so each flag reflects the table as it was on
            // entry, and each flag guards exactly one ALTER below.
            boolean isExistImageId = checkColumnExsit(db, ONLINE_USER,
                    "IMAGEID");
            boolean isExistValDsc = checkColumnExsit(db, T_TASK_ITEMS,
                    "VAL_DSC");
            boolean isExistGrpNoTaskINfo = checkColumnExsit(db, T_TASKINFO,
                    "GRP_NO");

            boolean isExistRel_Dm = checkColumnExsit(db, T_TASKINFO,
                    "REL_DM");

            boolean isExistIpt_Dm = checkColumnExsit(db, T_TASK_REGIONS,
                    "IPT_DM");
            boolean isExistIsd_Dm = checkColumnExsit(db, T_TASK_ITEMS,
                    "ISD_DM");

            boolean isExistChk_Typ = checkColumnExsit(db, T_TASK_ITEMS,
                    "CHK_TYP");

            boolean isExistUp_Dtm = checkColumnExsit(db, ONLINE_USER, "UP_DTM");

            boolean isExistSkl_No = checkColumnExsit(db, BASE_UNITINFO, "SKL_NO");
            boolean isExistSkl_Nam = checkColumnExsit(db, BASE_UNITINFO,
                    "SKL_NAM");

            boolean isExitsLin_Seq = checkColumnExsit(db, T_TASK_ITEMS,
                    "LIN_SEQ");
            boolean isExistFLG_UPLOAD = checkColumnExsit(db, T_ICINPLACE, "FLG_UPLOAD");
            boolean isExistElcSta = checkColumnExsit(db, BASE_DEVICEINFO, "ELC_STA");
            boolean isExistUnitSta = checkColumnExsit(db, BASE_UNITINFO, "UNIT_STA");
            // 对用户表追加字段
            if (!isExistTime) {
                // LONG gives this column NUMERIC affinity in SQLite, since the type name contains
                // none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB.
                String userAddSQL = "alter table ONLINE_USER add LAST_TIME LONG";
                updateSqliteTable(db, userAddSQL);
            }
            if (!isExistImageId) {
                String userAddSQL = "alter table ONLINE_USER add IMAGEID VARCHAR2(255)";
                updateSqliteTable(db, userAddSQL);
            }

            // On a database built by the current onCreate, this column and the other T_TASK_ITEMS,
            // T_TASKINFO and T_TASK_REGIONS columns checked here already exist, so their ALTERs
            // are skipped. ONLINE_USER, BASE_UNITINFO, T_ICINPLACE and BASE_DEVICEINFO still gain
            // columns.
            if (!isExistValDsc) {
                String userAddSQL = "alter table T_TASK_ITEMS add VAL_DSC VARCHAR2(255)";
                updateSqliteTable(db, userAddSQL);
            }

            // 对任务表追加字段
            if (!isExistGrpNoTaskINfo) {
                String taskAddSQL = "alter table T_TASKINFO add GRP_NO VARCHAR2(40)";
                updateSqliteTable(db, taskAddSQL);
            }
            if (!isExistRel_Dm) {
                String taskAddSQL = "alter table T_TASKINFO add REL_DM VARCHAR2(255)";
                updateSqliteTable(db, taskAddSQL);
            }

            // 对“表示对象表”添加语音备注字段
            if (!isExistIpt_Dm) {
                String IptRegionAddSQL = "alter table T_TASK_REGIONS add IPT_DM VARCHAR2(255)";
                updateSqliteTable(db, IptRegionAddSQL);
            }

            // 对“检查项”添加语音备注字段
            if (!isExistIsd_Dm) {
                String isdRegionAddSQL = "alter table T_TASK_ITEMS add ISD_DM VARCHAR2(255)";
                updateSqliteTable(db, isdRegionAddSQL);
            }

            // 添加检查项类型字段
            if (!isExistChk_Typ) {
                String isdRegionAddSQL = "alter table T_TASK_ITEMS add CHK_TYP VARCHAR2(255)";
                updateSqliteTable(db, isdRegionAddSQL);
            }

            if (!isExistUp_Dtm) {
                String isdRegionAddSQL = "alter table ONLINE_USER add UP_DTM VARCHAR2(255)";
                updateSqliteTable(db, isdRegionAddSQL);
            }

            // 添加区域树分级需要的字段
            if (!isExistSkl_Nam) {
                String isdRegionAddSQL = "alter table BASE_UNITINFO add SKL_NAM VARCHAR2(255)";
                updateSqliteTable(db, isdRegionAddSQL);
            }

            if (!isExistSkl_No) {
                String isdRegionAddSQL = "alter table BASE_UNITINFO add SKL_NO VARCHAR2(255)";
                updateSqliteTable(db, isdRegionAddSQL);
            }

            if (!isExitsLin_Seq) {
                String linSeqRegionAddSQL = "alter table T_TASK_ITEMS add LIN_SEQ VARCHAR2(20)";
                updateSqliteTable(db, linSeqRegionAddSQL);
            }

            if (!isExistFLG_UPLOAD) {
                String upLoadSQL = "alter table T_ICINPLACE add FLG_UPLOAD VARCHAR2(255)";
                updateSqliteTable(db, upLoadSQL);
            }

            if (!isExistElcSta) {
                String upLoadSQL = "alter table BASE_DEVICEINFO add ELC_STA VARCHAR(40)";
                updateSqliteTable(db, upLoadSQL);
            }

            if (!isExistUnitSta) {
                String upLoadSQL = "alter table BASE_UNITINFO add UNIT_STA VARCHAR(40)";
                updateSqliteTable(db, upLoadSQL);
            }

            // 对任务线路及其中明细
            db.execSQL(createIrtLinTable);
            // 区域线路表
            db.execSQL(createBaseIrtTable);
            // 区域对象表
            db.execSQL(createRegionLinTable);
            // 区域检查项表
            db.execSQL(createBaseIsdTable);

            // 将任务表和对象基础表重命名为临时表，按新结构重建后再导回数据
            String temp_tasks = "TEMP_TASKS";
            // None of these four names may match a real table, because each is dropped before use
            // and again after the copy.
            String temp_regions = "TEMP_REGIONS";
            String temp_items = "TEMP_ITEMS";

            String temp_base_region_info = "TEMP_REGIONINFO";

            // 删除旧表
            db.execSQL("DROP TABLE IF EXISTS " + temp_tasks);
            // Dropping first clears leftovers from an earlier interrupted run. Otherwise the
            // RENAME below would fail because the target name is taken.
            db.execSQL("DROP TABLE IF EXISTS " + temp_regions);
            db.execSQL("DROP TABLE IF EXISTS " + temp_items);

            db.execSQL("DROP TABLE IF EXISTS " + temp_base_region_info);

            // T_TASKINFO
            String updateTaskTable = "ALTER TABLE " + T_TASKINFO + " RENAME TO "
                    + temp_tasks;
            // The renames and rebuilds run before and outside the transaction below, so its
            // rollback does not undo them. The !copied block is what puts the old tables back.
            db.execSQL(updateTaskTable);
            // 重新建表
            db.execSQL(createTaskInfoTable);

            // T_TASK_REGIONS
            updateTaskTable = "ALTER TABLE " + T_TASK_REGIONS + " RENAME TO "
                    + temp_regions;
            db.execSQL(updateTaskTable);
            // 重新建表
            db.execSQL(createTaskRegionsTable);

            // T_TASK_ITEMS
            updateTaskTable = "ALTER TABLE " + T_TASK_ITEMS + " RENAME TO "
                    + temp_items;
            db.execSQL(updateTaskTable);
            // 重新建表
            db.execSQL(createTaskItemsTable);

            // 下面是加入单位树的表
            String taskRegionTable = "ALTER TABLE " + BASE_REGIONINFO + " RENAME TO "
                    + temp_base_region_info;
            // BASE_REGIONINFO is rebuilt as well and takes the UNIQUE(IPT_NO) layout from
            // createRegionInfoTable.
            db.execSQL(taskRegionTable);
            // 重新建表
            db.execSQL(createRegionInfoTable);

            // copied turns true right after setTransactionSuccessful, so it matches whether
            // endTransaction commits.
            boolean copied = false;
            try {
                db.beginTransaction(); //开始事务

                // 初始化为空
                String sql = "UPDATE ONLINE_USER SET UP_DTM = ''";
                // Because this runs inside the transaction, a failed copy also undoes this reset
                // of UP_DTM in every ONLINE_USER row.
                db.execSQL(sql);

                // 由临时表导入基础记录
                sql = "INSERT OR IGNORE INTO " + T_TASKINFO + " SELECT * FROM " + temp_tasks;
                // SELECT * matches columns by position, not by name. The renamed table must have
                // the same column count as the rebuilt one, or SQLite raises an error that lands
                // in the catch. OR IGNORE skips rows that break a UNIQUE or NOT NULL rule instead
                // of failing; for example, if two old T_TASKINFO rows share a REL_NO, only the
                // first is kept.
                db.execSQL(sql);
                sql = "INSERT OR IGNORE INTO " + T_TASK_REGIONS + " SELECT * FROM " + temp_regions;
                db.execSQL(sql);
                sql = "INSERT OR IGNORE INTO " + T_TASK_ITEMS + " SELECT * FROM " + temp_items;
                db.execSQL(sql);

                // 单位树
                sql = "INSERT OR IGNORE INTO " + BASE_REGIONINFO + " SELECT * FROM " + temp_base_region_info;
                db.execSQL(sql);

                // 设置完成
                db.setTransactionSuccessful();
                copied = true;
                // Reached only on the success path, so a copy that throws skips it and V1 runs
                // again next time.
                sharePreferenceUtil.setSyncDatabseCount(5);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 结束事务
                db.endTransaction();
            }

            // On this restore path each rebuilt table is dropped and its renamed original takes
            // the name back. The data is then as it was before V1, except that the columns added
            // above and the new base tables remain.
            if (!copied) {
                // 复制失败时恢复原表
                db.execSQL("DROP TABLE IF EXISTS " + T_TASKINFO);
                db.execSQL("ALTER TABLE " + temp_tasks + " RENAME TO " + T_TASKINFO);
                db.execSQL("DROP TABLE IF EXISTS " + T_TASK_REGIONS);
                db.execSQL("ALTER TABLE " + temp_regions + " RENAME TO " + T_TASK_REGIONS);
                db.execSQL("DROP TABLE IF EXISTS " + T_TASK_ITEMS);
                db.execSQL("ALTER TABLE " + temp_items + " RENAME TO " + T_TASK_ITEMS);
                db.execSQL("DROP TABLE IF EXISTS " + BASE_REGIONINFO);
                db.execSQL("ALTER TABLE " + temp_base_region_info + " RENAME TO " + BASE_REGIONINFO);
            }

            // 清除临时表
            String sql = "DROP TABLE IF EXISTS " + temp_tasks;
            // After a restore the temp names no longer exist, so these drops do nothing. After a
            // commit they delete the old copies.
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS " + temp_regions;
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS " + temp_items;
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS " + temp_base_region_info;
            db.execSQL(sql);
        }
    }

    // 更新数据库至V2版
    private void updateToV2(SQLiteDatabase db) {
        /**
         * 如果表中不存在此字段，则追加相应的字段，否则不进行更改
         **/

        // 路线基础表，添加字段
        boolean rtTyp = checkColumnExsit(db, BASE_IRTINFO, "IRT_TYP");
        // A table created by createBaseIrtTable already has IRT_TYP, so this ALTER runs only for
        // an older BASE_IRTINFO that lacks it.
        if (!rtTyp) {
            String delaySql = "alter table " + BASE_IRTINFO + " add IRT_TYP VARCHAR2(20)";
            updateSqliteTable(db, delaySql);
        }

        //检查项基础表添加字段
        //UNI_NAM
        boolean uniNam = checkColumnExsit(db, BASE_ISD_INFO, "UNI_NAM");
        // UNI_NAM is part of createBaseIsdTable, so this adds it only to an older table built
        // without it.
        if (!uniNam) {
            String uniNamSql = "alter table " + BASE_ISD_INFO + " add UNI_NAM VARCHAR2(100)";
            updateSqliteTable(db, uniNamSql);
        }
    }

    /**
     * Follows the same check-then-ALTER pattern. SQLite's ADD COLUMN appends at the end and fills
     * existing rows with NULL, since no default is given.
     */
    private void updateToV3(SQLiteDatabase db) {
        /**
         * 为检查项基础表添加设备名称和标准值字段
         * 如果表中不存在此字段，则追加相应的字段，否则不进行更改
         **/
        boolean isExistELC_NAM = checkColumnExsit(db, BASE_ISD_INFO, "ELC_NAM");
        if (!isExistELC_NAM) {
            String elcNamSql = "alter table " + BASE_ISD_INFO + " add ELC_NAM VARCHAR2(255)";
            updateSqliteTable(db, elcNamSql);
        }

        // 添加standval字段
        boolean isExistStandVal = checkColumnExsit(db, BASE_ISD_INFO, "STAND_VAL");
        if (!isExistStandVal) {
            String standValSql = "alter table " + BASE_ISD_INFO + " add STAND_VAL VARCHAR2(40)";
            updateSqliteTable(db, standValSql);
        }
    }

    private void updateToV4(SQLiteDatabase db) {
        /**
         * 添加高高值、低低值字段以及检查人字段
         * 如果表中不存在此字段，则追加相应的字段，否则不进行更改
         **/
        boolean isExistHhval = checkColumnExsit(db, BASE_ISD_INFO, "HHIGH_VAL");
        // Both checks run before either ALTER. That works because each flag refers to a different
        // column.
        boolean isExistLlval = checkColumnExsit(db, BASE_ISD_INFO, "LLOW_VAL");
        if (!isExistHhval) {
            String updateSql = "alter table " + BASE_ISD_INFO + " add HHIGH_VAL VARCHAR2(40)";
            updateSqliteTable(db, updateSql);
        }
        if (!isExistLlval) {
            String updateSql = "alter table " + BASE_ISD_INFO + " add LLOW_VAL VARCHAR2(40)";
            updateSqliteTable(db, updateSql);
        }

        //任务中的数据填报标准
        isExistHhval = checkColumnExsit(db, T_TASK_ITEMS, "HHIGH_VAL");
        // The flags are reassigned for T_TASK_ITEMS before use, so the BASE_ISD_INFO results do
        // not carry over.
        isExistLlval = checkColumnExsit(db, T_TASK_ITEMS, "LLOW_VAL");
        if (!isExistHhval) {
            String updateSql = "alter table " + T_TASK_ITEMS + " add HHIGH_VAL VARCHAR2(40)";
            updateSqliteTable(db, updateSql);
        }
        if (!isExistLlval) {
            String updateSql = "alter table " + T_TASK_ITEMS + " add LLOW_VAL VARCHAR2(40)";
            updateSqliteTable(db, updateSql);
        }
        //检查项中的检查人
        boolean isIscUser = checkColumnExsit(db, T_TASK_ITEMS, "CHK_USR");
        // CHK_USR is added only here; neither createTaskItemsTable nor V1 defines it.
        if (!isIscUser) {
            String updateSql = "alter table " + T_TASK_ITEMS + " add CHK_USR VARCHAR2(40)";
            updateSqliteTable(db, updateSql);
        }
    }

    /**
     * Neither of V5's two columns is in createBaseIrtTable, so wherever BASE_IRTINFO exists they
     * are added the first time this step runs.
     */
    private void updateToV5(SQLiteDatabase db) {
        /**
         * 为路线基础表添加DELAY_HOUR和DW_FLG字段
         * 如果表中不存在此字段，则追加相应的字段，否则不进行更改
         **/
        //路线表添加字段	DELAY_HOUR数字
        boolean isExistDelay = checkColumnExsit(db, BASE_IRTINFO, "DELAY_HOUR");
        if (!isExistDelay) {
            String delaySql = "alter table " + BASE_IRTINFO + " add DELAY_HOUR VARCHAR2(40)";
            updateSqliteTable(db, delaySql);
        }
        //路线表添加字段	DW_FLG  字符
        boolean isDwFlg = checkColumnExsit(db, BASE_IRTINFO, "DW_FLG");
        if (!isDwFlg) {
            String dwFlgSql = "alter table " + BASE_IRTINFO + " add DW_FLG VARCHAR2(40)";
            updateSqliteTable(db, dwFlgSql);
        }
    }
    /*---------------------------数据库操作方法----------------------------*/


}
