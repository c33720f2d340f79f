/*
 * Reads and writes rows of the BASE_DEVICEINFO table. Each row holds an ELC_NO number and an
 * ELC_NAM name, mapped to and from LogicalByRegionalBean. The constructor takes the database
 * handle from the application's shared helper, and every method runs its statements on that one
 * handle. Query methods pass their cursor to convertToList, which closes it and returns null
 * instead of an empty list when nothing matches. insertOrupdate first checks for the ELC_NO key
 * and then runs either an insert or an update, as two separate statements.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.LogicalByRegionalBean;

/**
 *   数据库相关操作
 */
public class BaseDeviceInfoDao {

    /**
     * Table name used by every query, insert, update and delete in this class.
     */
    private static final String DB_TABLE = "BASE_DEVICEINFO";
    private SQLiteDatabase db;
    private final Context context;

    public BaseDeviceInfoDao(Context _context) {
        this.context = _context;

        // The handle is opened once here and reused by all later calls; no method in this class
        // closes it.
        this.db = MyApplication.getDbHelper().open();
    }



    /**
     * 添加数据
     */
    public long insert(LogicalByRegionalBean baseDeviceInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ELC_NAM", baseDeviceInfo.getELC_NAM());
        contentValues.put("ELC_NO", baseDeviceInfo.getELC_NO());
        // Returns the new row ID from SQLiteDatabase.insert, or -1 if the insert fails.
        return db.insert(DB_TABLE, null, contentValues);
    }
    /**
     * 添加或者更新数据
     */
    public long insertOrupdate(LogicalByRegionalBean baseDeviceInfo) {
        // ELC_NO is turned into text with + "" so it can bind as a query argument; for example 17
        // becomes "17". The returned long is a row ID when inserting but a count of changed rows
        // when updating.
        return !isExistData(baseDeviceInfo.getELC_NO() + "") ? insert(baseDeviceInfo) : updateOneData(baseDeviceInfo.getELC_NO() + "", baseDeviceInfo);
    }

    /**
     * 查询数据
     */

    public List<LogicalByRegionalBean> queryAllData() {
        String[] columns = {"ELC_NO", "ELC_NAM"};
        Cursor results = db.query(DB_TABLE, columns, null, null, null, null, null);
        return convertToList(results);
    }

    /**
     * 查询数据
     */

    public List<LogicalByRegionalBean> querySomeData(String selects, String[] args) {
        String[] columns = {"ELC_NO", "ELC_NAM"};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 查询一条数据
     */
    public List<LogicalByRegionalBean> queryOneData(String id) {
        String[] columns = {"ELC_NO", "ELC_NAM"};
        // The ? is filled from args by SQLite, so id needs no quoting.
        String selects = "ELC_NO =?";
        String[] args = {id};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * Reads exactly getCount rows, starting from the first. A null cursor returns null without
     * closing anything, and zero rows close the cursor and also return null, so callers must test
     * for null rather than for an empty list.
     */
    private List<LogicalByRegionalBean> convertToList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int resultCounts = cursor.getCount();
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<LogicalByRegionalBean> beans = new ArrayList<LogicalByRegionalBean>();
        for (int i = 0; i < resultCounts; i++) {
            LogicalByRegionalBean entity = new LogicalByRegionalBean();
            entity.setELC_NAM(cursor.getString(cursor.getColumnIndex("ELC_NAM")));
            // ELC_NO is read as text and parsed to an int. A null column is skipped so the bean
            // keeps its default, while non-numeric text makes parseInt throw
            // NumberFormatException.
            if (cursor.getString(cursor.getColumnIndex("ELC_NO")) != null) {
                entity.setELC_NO(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ELC_NO"))));
            }
            beans.add(entity);
            // Advancing at the end of each pass keeps the cursor on the row whose columns were
            // just read.
            cursor.moveToNext();
        }
        cursor.close();
        return beans;
    }

    /**
     * 删除所有数据
     */
    public long deleteAllData() {
        // Returns how many rows were removed.
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 删除一条记录
     */
    public long deleteOneData(String id) {
        String whereClause = "UNIT_NO = ?";
        String[] whereArgs = {id};
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 更新一条记录
     */
    public long updateOneData(String id, LogicalByRegionalBean baseDeviceInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ELC_NO", baseDeviceInfo.getELC_NO());
        contentValues.put("ELC_NAM", baseDeviceInfo.getELC_NAM());
        String whereClause = "ELC_NO =?";
        String[] whereArgs = {id};
        // ELC_NO is written along with the name, so the row's key changes if the bean's number
        // differs from id. Returns the number of rows updated.
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 判断是否存在该id号码的数据
     */
    private boolean isExistData(String id) {
        String[] columns = {"ELC_NO", "ELC_NAM"};
        String selects = "ELC_NO =?";
        String[] args = {id};
        Cursor cursor = db.query(DB_TABLE, columns, selects, args, null, null, null);
        // A row counts as present only if the query gives at least one row and the cursor can move
        // to it; a non-null cursor is closed on both paths.
        if (null == cursor || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
