/*
 * Keeps login accounts in ONLINE_USER, one row per USR_NAM and ORG_NO pair as maintained by
 * insertOrupdate, through one SQLiteDatabase opened in the constructor. insert and updateOneData
 * stamp LAST_TIME with the current epoch milliseconds, which queryAllData and queryRecordData sort
 * on, newest first. Every query projects the same ten columns and hands the cursor to
 * convertToList, which returns null when there are no rows. Login lookups match the uppercased
 * name together with either USR_PSD or IMG_ID. The task-time pair reads and writes UP_DTM for the
 * user held by Session.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.entity.OnlineUser;

/**
 * 在线用户表 ONLINE_USER
 */
public class OnlineUserDao {
    private static final String DB_TABLE = "ONLINE_USER";

    private SQLiteDatabase db;
    private final Context context;

    public OnlineUserDao(Context _context) {
        this.context = _context;
        db = MyApplication.getDbHelper().open();
    }

    /**
     * 插入一条数据
     *
     * @param onlineUser
     * @return
     */
    public long insert(OnlineUser onlineUser) {
        ContentValues contentValues = new ContentValues();
        // USR_NAM is stored exactly as given, while the lookups below uppercase the name before
        // matching, so those lookups find only names stored in uppercase.
        contentValues.put("USR_NAM", onlineUser.getUserName());
        contentValues.put("USR_PSD", onlineUser.getPassword());
        contentValues.put("IMG_ID", onlineUser.getImageId());
        contentValues.put("CARD_ID", onlineUser.getCardId());
        contentValues.put("ORG_NO", onlineUser.getOrgNo());
        contentValues.put("ORG_NAM", onlineUser.getOrgName());
        contentValues.put("USR_REALNAM", onlineUser.getUserRealName());
        contentValues.put("IS_RECORD_PWD", onlineUser.getIsRecordPwd());
        contentValues.put("IS_GESTURE", onlineUser.getIs_gesture());
        // LAST_TIME holds milliseconds since the epoch, so a later save always sorts ahead under
        // the LAST_TIME desc orderings.
        contentValues.put("LAST_TIME", new Date().getTime());
        return db.insert(DB_TABLE, null, contentValues);
    }


    /**
     * 插入或更新一条数据
     *
     * @param onlineUser
     * @return
     */
    public long insertOrupdate(OnlineUser onlineUser) {
        // queryOneData returns null when no row has this name and org, so null means insert, and +
        // "" turns a null ORG_NO into the text "null". Example: user "ABC" in org "01" with no row
        // inserts and returns the new row ID; with a row it updates and returns the number of
        // matched rows.
        if (null == queryOneData(onlineUser.getUserName(), onlineUser.getOrgNo() + "")) { // 没有记录,插入
            return insert(onlineUser);
        } else {
            return updateOneData(onlineUser);
        }
    }

    /**
     * 查询全部数据
     *
     * @return
     */
    public List<OnlineUser> queryAllData() {
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        // Newest LAST_TIME first, so index 0 is the account saved or updated most recently.
        String orderBy = "LAST_TIME desc";
        Cursor results = db.query(DB_TABLE, columns, null, null, null, null, orderBy);
        return convertToList(results);
    }

    /**
     * 条件查询多条数据
     *
     * @param selects
     * @param args
     * @return
     */
    public List<OnlineUser> querySomeData(String selects, String[] args) {
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        // selects and args go straight to SQLite as the where clause and its bound values. Passing
        // null for both returns every row, unsorted.
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 根据USERNAME和ORGID查询一条数据
     *
     * @param username
     * @param orgid
     * @return
     */
    public List<OnlineUser> queryOneData(String username, String orgid) {
        // A null username throws NullPointerException here. Matching uses the uppercased name, so
        // "abc" is looked up as "ABC".
        String s = username.toUpperCase();
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        String selects = "USR_NAM =?  and ORG_NO=?";
        String[] args = new String[]{s, orgid};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 根据USERNAME查询一条数据
     *
     * @param username
     * @return
     */
    public List<OnlineUser> queryOneData(String username) {
        String s = username.toUpperCase();
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        // Can return several rows, one per org the name is saved under; queryOrgData runs the
        // identical query.
        String selects = "USR_NAM =?";
        String[] args = new String[]{s};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 根据是否记住密码查询用户
     *
     * @param record
     * @return
     */
    public List<OnlineUser> queryRecordData(String record) {
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        String selects = "IS_RECORD_PWD =?";
        String[] args = new String[]{record};
        // Rows come newest first, so the first entry is the latest account saved with this
        // remember-password value.
        String orderStr = "LAST_TIME desc";
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, orderStr);
        return convertToList(results);
    }

    /**
     * 用户名密码登陆
     *
     * @param username
     * @param pwd
     * @return
     */
    public List<OnlineUser> queryLoginData(String username, String pwd) {
        String s = username.toUpperCase();
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        // Matches only a row holding this uppercased name and exactly this USR_PSD value. The
        // result is null when none does, and may hold one row per org otherwise.
        String selects = "USR_NAM =? and USR_PSD=? ";
        String[] args = new String[]{s, pwd};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 手势密码登陆
     *
     * @param username
     * @param pwd
     * @return
     */
    public List<OnlineUser> queryLoginPattern(String username, String pwd) {
        String s = username.toUpperCase();
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        // Works like queryLoginData but compares the pattern with IMG_ID, the column that
        // updatePatternPwd writes.
        String selects = "USR_NAM =? and IMG_ID=?";
        String[] args = new String[]{s, pwd};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 根据username 查询所有单位数据
     *
     * @param username
     * @return
     */
    public List<OnlineUser> queryOrgData(String username) {
        String s = username.toUpperCase();
        final String[] columns = new String[]{
                "ID", "USR_NAM", "USR_PSD", "IMG_ID", "CARD_ID", "ORG_NO",
                "ORG_NAM", "USR_REALNAM", "IS_GESTURE", "IS_RECORD_PWD"};
        String selects = "USR_NAM =?";
        String[] args = new String[]{s};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }


    /**
     * 将表中获取的游标封装为list
     *
     * @param cursor
     * @return
     */
    private List<OnlineUser> convertToList(Cursor cursor) {
        // Stays null for a null or empty cursor, which insertOrupdate relies on to choose insert.
        List<OnlineUser> beans = null;
        if (cursor != null) {
            int resultCounts = cursor.getCount();
            if (!(resultCounts == 0 || !cursor.moveToFirst())) {
                beans = new ArrayList<>();
                for (int i = 0; i < resultCounts; i++) {
                    OnlineUser entity = new OnlineUser();
                    entity.setUserName(cursor.getString(cursor.getColumnIndex("USR_NAM")));
                    entity.setPassword(cursor.getString(cursor.getColumnIndex("USR_PSD")));
                    entity.setImageId(cursor.getString(cursor.getColumnIndex("IMG_ID")));
                    entity.setCardId(cursor.getString(cursor.getColumnIndex("CARD_ID")));
                    entity.setOrgNo(cursor.getString(cursor.getColumnIndex("ORG_NO")));
                    entity.setOrgName(cursor.getString(cursor.getColumnIndex("ORG_NAM")));
                    entity.setUserRealName(cursor.getString(cursor.getColumnIndex("USR_REALNAM")));
                    // Both flags are read with getInt, so IS_GESTURE, written as text by
                    // updateOneData, comes back as an int here.
                    entity.setIs_gesture(cursor.getInt(cursor.getColumnIndex("IS_GESTURE")));
                    entity.setIsRecordPwd(cursor.getInt(cursor.getColumnIndex("IS_RECORD_PWD")));
                    beans.add(entity);
                    cursor.moveToNext();
                }
                // The cursor is closed on both branches, so callers never have to close it.
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * 删除全部数据
     *
     * @return
     */
    public long deleteAllData() {
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 根据USR_NAM和ORG_NO删除单条数据
     *
     * @param userid
     * @param orgid
     * @return
     */
    public long deleteOneData(String userid, String orgid) {
        // Matches the name exactly as given, without the uppercasing the queries apply.
        final String whereClause = "USR_NAM = ? and ORG_NO =?";
        final String[] whereArgs = new String[]{userid, orgid};
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 根据USERNAME和ORGID 更新一条数据
     *
     * @param onlineUser
     * @return
     */
    public long updateOneData(OnlineUser onlineUser) {
        ContentValues contentValues = new ContentValues();
        // An empty or null password leaves the stored USR_PSD unchanged, so updating the other
        // fields keeps a saved password.
        if (!TextUtils.isEmpty(onlineUser.getPassword())) {
            contentValues.put("USR_PSD", onlineUser.getPassword());
        }
        contentValues.put("IMG_ID", onlineUser.getImageId());
        contentValues.put("CARD_ID", onlineUser.getCardId());
        contentValues.put("ORG_NAM", onlineUser.getOrgName());
        contentValues.put("USR_REALNAM", onlineUser.getUserRealName());
        contentValues.put("IS_RECORD_PWD", onlineUser.getIsRecordPwd());
        // Written as text here, but as the getter's value in insert.
        contentValues.put("IS_GESTURE", onlineUser.getIs_gesture() + "");
        contentValues.put("LAST_TIME", new Date().getTime());


        // USR_NAM and ORG_NO appear only in the where clause, so an update never changes them. The
        // + "" turns null values into the text "null".
        String whereClause = "USR_NAM =?  and ORG_NO =?";
        String[] whereArgs = new String[]{onlineUser.getUserName() + "", onlineUser.getOrgNo() + ""};
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 修改所有记录的记住密码状态
     *
     * @param val
     * @return
     */
    public long updateAllRecordData(String val) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IS_RECORD_PWD", val);
        // With no where clause every account gets this value; returns the count of rows changed.
        return db.update(DB_TABLE, contentValues, null, null);
    }

    /**
     * 根据username 修改手势密码
     *
     * @param userName
     * @param pattern
     * @return
     */
    public long updatePatternPwd(String userName, String pattern) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IMG_ID",pattern);
        // Updates every row with this name, one per org, matching the name as given without
        // uppercasing.
        String whereClause = "USR_NAM =?";
        String[] whereArgs=new String[]{userName+""};
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 更新任务待办（分配任务）时间
     * @return
     */
    public long updateTaskTime(String nowDtm) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UP_DTM", nowDtm);
        String whereClause = "USR_NAM =?";
        // Session.getOnlineUser() supplies the current user's name, and every row with that name,
        // across all orgs, gets the new UP_DTM.
        String[] whereArgs=new String[]{Session.getOnlineUser().getUserName()+""};
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 获取任务待办（分配任务）更新时间
     * @return
     */
    public String getUpdateTaskTime() {
        // Returns "" when the cursor is null, has no rows, or reading throws. Otherwise it returns
        // UP_DTM from the first row the query yields, which may be any of the user's org rows.
        String sql = "SELECT UP_DTM FROM ONLINE_USER WHERE USR_NAM =? ";
        String selectionArg[] = new String[]{Session.getOnlineUser().getUserName()};
        Cursor cursor = db.rawQuery(sql, selectionArg);
        if (cursor != null) {
            String time = "";
            try {
                int resultCounts = cursor.getCount();
                if (resultCounts == 0 || !cursor.moveToFirst()) {
                    time = "";
                } else {
                    time = cursor.getString(cursor.getColumnIndex("UP_DTM"));
                }
            } catch (Exception e) {
                time = "";
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }

            return time;
        }
        return "";
    }


}
