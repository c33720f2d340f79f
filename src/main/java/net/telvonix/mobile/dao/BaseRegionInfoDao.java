/*
 * Keeps BASE_REGIONINFO rows keyed by IPT_NO. Rows map to AreaBean for reads and plain writes, and
 * the upsert path takes an IptListItem instead. insertOrupdate replaces the region row with one
 * INSERT OR REPLACE and then copies its description, note and short name into matching
 * T_TASK_REGIONS rows, so task data follows region changes. Reads share convertToList, which
 * closes the cursor and returns null when nothing matches. The other writes are single inserts,
 * updates and deletes on the handle taken from the shared helper at construction.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.AreaBean;
import net.telvonix.mobile.SOA.entity.response.IptListItem;

/**
 *   数据库相关操作
 */
public class BaseRegionInfoDao {

    private static final String DB_TABLE="BASE_REGIONINFO";
    private SQLiteDatabase db;
    private final Context context;

    public BaseRegionInfoDao(Context _context) {
        this.context = _context;

        this.db = MyApplication.getDbHelper().open();

    }


    /**
     * 添加数据
     */
    public long insert(AreaBean baseRegionInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IPT_DSC", baseRegionInfo.getIPT_DSC());
        contentValues.put("IPT_ID", baseRegionInfo.getIPT_ID());
        contentValues.put("IPT_NO", baseRegionInfo.getIPT_NO());
        contentValues.put("IPT_NOT", baseRegionInfo.getIPT_NOT());
        contentValues.put("IPT_SHT", baseRegionInfo.getIPT_SHT());

        // Writes five columns and no STA; STA is written only by insertOrupdate. Returns the new
        // row ID, or -1 on failure.
        return db.insert(DB_TABLE, null, contentValues);
    }
    /**
     * 添加或者更新数据
     */
    public void insertOrupdate(IptListItem item) {
        // If the new row conflicts on a unique or primary key, SQLite deletes the old row and
        // inserts this one. Columns not listed here, such as IPT_TYP written by updateOneData, are
        // therefore not carried over from the old row.
        String sqlInsert = "INSERT OR REPLACE INTO BASE_REGIONINFO(IPT_DSC, IPT_ID, IPT_NO, IPT_NOT, IPT_SHT, STA) VALUES(?, ?, ?, ?, ?,?)";
        Object[] bindArgs = {item.iptDsc, item.iptId, item.iptNo, item.iptNot, item.iptSht, item.sta};
        db.execSQL(sqlInsert, bindArgs);
        // The task-region copy runs after the upsert and touches only rows whose IPT_NO equals
        // item.iptNo; when no row matches, nothing changes and no error is raised.
        String upsql = "UPDATE T_TASK_REGIONS SET IPT_DSC = ? ,IPT_NOT = ? ,IPT_SHT = ? WHERE IPT_NO = ?";
        Object[] upArgs = {item.iptDsc, item.iptNot, item.iptSht, item.iptNo};
        db.execSQL(upsql, upArgs);

    }

    /**
     * 查询数据
     */

    public List<AreaBean> queryAllData() {
        String[] columns = {"IPT_DSC", "IPT_ID", "IPT_NO", "IPT_NOT", "IPT_SHT"};
        Cursor results = db.query(DB_TABLE, columns, null, null, null, null, null);
        return convertToList(results);
    }

    /**
     * 查询数据
     */

    public List<AreaBean> querySomeData(String selects, String[] args) {
        // selects is a WHERE body without the keyword, with its ? markers bound from args in
        // order; null for both returns all rows.
        String[] columns = {"IPT_DSC", "IPT_ID", "IPT_NO", "IPT_NOT", "IPT_SHT"};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 查询一条数据
     */
    public List<AreaBean> queryOneData(String id) {
        String[] columns = {"IPT_DSC", "IPT_ID", "IPT_NO", "IPT_NOT", "IPT_SHT"};
        // Matches on the IPT_NO key; the result is a list that is null when no row has this
        // number.
        String selects = "IPT_NO =?";
        String[] args = {id};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * Copies getCount rows, starting from the first. A null cursor returns null, and zero rows
     * close the cursor and return null rather than an empty list.
     */
    private List<AreaBean> convertToList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int resultCounts = cursor.getCount();
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<AreaBean> beans = new ArrayList<AreaBean>();
        for (int i = 0; i < resultCounts; i++) {
            AreaBean entity = new AreaBean();
            entity.setIPT_DSC(cursor.getString(cursor.getColumnIndex("IPT_DSC")));
            entity.setIPT_ID(cursor.getString(cursor.getColumnIndex("IPT_ID")));
            entity.setIPT_NO(cursor.getString(cursor.getColumnIndex("IPT_NO")));
            entity.setIPT_NOT(cursor.getString(cursor.getColumnIndex("IPT_NOT")));
            // All five columns are copied as strings with no null checks, so a null column gives a
            // null field in the bean.
            entity.setIPT_SHT(cursor.getString(cursor.getColumnIndex("IPT_SHT")));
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
        // Returns how many region rows were removed.
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 删除一条记录
     */
    public long deleteOneData(String id) {
        String whereClause = "IPT_NO = ?";
        String[] whereArgs = {id};
        // Returns the number of rows deleted for this IPT_NO.
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 更新一条记录
     */
    public long updateOneData(String id, AreaBean baseRegionInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IPT_DSC", baseRegionInfo.getIPT_DSC());
        contentValues.put("IPT_ID", baseRegionInfo.getIPT_ID());
        contentValues.put("IPT_NO", baseRegionInfo.getIPT_NO());
        contentValues.put("IPT_NOT", baseRegionInfo.getIPT_NOT());
        contentValues.put("IPT_SHT", baseRegionInfo.getIPT_SHT());

        // IPT_TYP is written here, but no query in this class selects it, so convertToList never
        // reads it back.
        contentValues.put("IPT_TYP", baseRegionInfo.getIPT_TYP());
        String whereClause = "IPT_NO =?";
        String[] whereArgs = {id};
        // IPT_NO is written from the bean, so the row's key changes when the bean's number differs
        // from id. Returns the changed-row count.
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 判断是否存在该id号码的数据
     */
    private boolean isExistData (String id){
        // Checks for a row with a raw SQL statement whose ? is bound from args, as the other
        // existence checks do with query.
        String sql = "SELECT IPT_NO FROM BASE_REGIONINFO WHERE IPT_NO = ?";
        String[] args = {id};
        Cursor cursor = db.rawQuery(sql, args);
        // Returns true only when a row with this IPT_NO exists and the cursor can move onto it; a
        // non-null cursor is closed on both paths.
        if (null == cursor || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
