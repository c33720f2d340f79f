/*
 * Stores and reads rows of BASE_LOGINFO. Each row is an action record with user, page, action
 * name, message, type and time, mapped to and from LogBean. This class only adds rows or clears
 * the whole table; it has no per-row update or delete. The query overloads differ only in filter,
 * order and limit, and all of them pass their cursor to convertToList, which closes it and returns
 * null when no rows match.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.LogBean;

/**
 *   数据库相关操作
 */
public class BaseLogInfoDao {

    private static final String DB_TABLE="BASE_LOGINFO";
    private SQLiteDatabase db;
    private final Context context;

    public BaseLogInfoDao(Context _context) {
        this.context = _context;

        this.db = MyApplication.getDbHelper().open();

    }

    /**
     * 添加数据
     */
    public long insert(LogBean baseLogInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("USR_ID", baseLogInfo.getUSER_ID());
        contentValues.put("ACTION_PAGE", baseLogInfo.getACTION_PAGE());
        contentValues.put("ACTION_NAM", baseLogInfo.getACTION_NAM());
        contentValues.put("LOG_INFO", baseLogInfo.getLOG_INFO());
        contentValues.put("LOG_TYP", baseLogInfo.getLOG_TYP());

        contentValues.put("LOG_DTM", baseLogInfo.getLOG_DTM());
        // Returns the new row ID, or -1 on failure.
        return db.insert(DB_TABLE, null, contentValues);
    }

    /**
     * 查询数据
     */

    public List<LogBean> queryAllData() {
        // ID is selected here, but convertToList does not copy it into the bean.
        String[] columns = {"ID","USR_ID","ACTION_PAGE","ACTION_NAM", "LOG_INFO", "LOG_TYP", "LOG_DTM"};
        Cursor results = db.query(DB_TABLE, columns, null, null, null, null, null);
        return convertToList(results);
    }

    /**
     * limit is SQLite LIMIT text: "20" gives the first 20 rows, and "10,20" skips 10 rows and
     * gives the next 20. No order is given, so SQLite decides which rows come first.
     */
    public List<LogBean> queryAllData(String limit) {
        String[] columns = {"ID","USR_ID", "ACTION_PAGE","ACTION_NAM","LOG_INFO", "LOG_TYP", "LOG_DTM"};
        Cursor results = db.query(DB_TABLE, columns, null, null, null, null, null, limit);
        return convertToList(results);
    }

    /**
     * 查询数据
     */

    public List<LogBean> querySomeData(String selects, String[] args) {
        String[] columns = {"ID","USR_ID","ACTION_PAGE","ACTION_NAM", "LOG_INFO", "LOG_TYP", "LOG_DTM"};
        // selects is a WHERE body without the keyword, with its ? markers filled from args in
        // order.
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }
    /**
     * 查询数据
     */

    public List<LogBean> querySomeData(String selects, String[] args, String order, String limit) {
        // order is an ORDER BY body. For example, order "ID DESC" with limit "50" gives the 50
        // rows with the highest ID; a null order leaves the sequence to SQLite.
        String[] columns = {"ID","USR_ID","ACTION_PAGE","ACTION_NAM",  "LOG_INFO", "LOG_TYP", "LOG_DTM"};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, order, limit);
        return convertToList(results);
    }

    /**
     * 查询一条数据
     */
    public List<LogBean> queryOneData(String id) {
        String[] columns = {"ID","USR_ID","ACTION_PAGE","ACTION_NAM",  "LOG_INFO", "LOG_TYP", "LOG_DTM"};
        // Matches on the ID column, so at most the rows with that ID come back; the result is null
        // when none do.
        String selects = "ID =?";
        String[] args = {id};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * Copies getCount rows, starting from the first. A null cursor gives null, and zero rows close
     * the cursor and give null, so callers must check for null.
     */
    private List<LogBean> convertToList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int resultCounts = cursor.getCount();
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<LogBean> beans = new ArrayList<LogBean>();
        for (int i = 0; i < resultCounts; i++) {
            LogBean entity = new LogBean();
            entity.setACTION_PAGE(cursor.getString(cursor.getColumnIndex("ACTION_PAGE")));
            entity.setACTION_NAM(cursor.getString(cursor.getColumnIndex("ACTION_NAM")));
            entity.setLOG_DTM(cursor.getString(cursor.getColumnIndex("LOG_DTM")));
            entity.setLOG_INFO(cursor.getString(cursor.getColumnIndex("LOG_INFO")));
            entity.setLOG_TYP(cursor.getString(cursor.getColumnIndex("LOG_TYP")));
            // The bean's user field is filled from the USR_ID column, which is the same column
            // insert writes to.
            entity.setUSER_ID(cursor.getString(cursor.getColumnIndex("USR_ID")));

            beans.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return beans;
    }

    /**
     * 删除所有数据
     */
    public long deleteAllData() {
        // Returns how many log rows were removed.
        return db.delete(DB_TABLE, null, null);
    }
}
