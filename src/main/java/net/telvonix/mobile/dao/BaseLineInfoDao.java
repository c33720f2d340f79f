/*
 * Maps RouteBean objects to rows of BASE_LINEINFO keyed by IRT_NO, with type, unit and group
 * columns alongside. The constructor takes the shared database handle from the application helper,
 * and each method then runs one or two statements on it. Reads go through convertToList, which
 * closes the cursor and yields null when there are no rows. Writes go either straight through
 * insert or through insertOrupdate, which looks up IRT_NO first and then inserts or updates.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.RouteBean;

/**
 *   数据库相关操作
 */
public class BaseLineInfoDao {

    /**
     * Table name shared by every statement in this class.
     */
    private static final String DB_TABLE="BASE_LINEINFO";
    private SQLiteDatabase db;
    private final Context context;

    public BaseLineInfoDao(Context _context) {
        this.context = _context;

        this.db = MyApplication.getDbHelper().open();

    }

    /**
     * 添加数据
     */
    public long insert(RouteBean baseLineInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IRT_NO", baseLineInfo.getIRT_NO());
        contentValues.put("IRT_SHT", baseLineInfo.getIRT_SHT());
        contentValues.put("IRT_TYP", baseLineInfo.getIRT_TYP());
        contentValues.put("IRT_TYPNO", baseLineInfo.getIRT_TYPNO());

        contentValues.put("UNIT_NO", baseLineInfo.getUNIT_NO());
        contentValues.put("UNIT_NAM", baseLineInfo.getUNIT_NAM());
        contentValues.put("GRP_NO", baseLineInfo.getGRP_NO());
        contentValues.put("GRP_NAM", baseLineInfo.getGRP_NAM());


        // Returns the new row ID, or -1 if SQLiteDatabase.insert fails.
        return db.insert(DB_TABLE, null, contentValues);
    }
    /**
     * 添加或者更新数据
     */
    public long insertOrupdate(RouteBean baseLineInfo) {
        // IRT_NO is turned into text with + "" and used both for the existence check and as the
        // update key. The result is a row ID after an insert or an updated-row count after an
        // update.
        return !isExistData(baseLineInfo.getIRT_NO() + "") ? insert(baseLineInfo) : updateOneData(baseLineInfo.getIRT_NO() + "", baseLineInfo);
    }

    /**
     * 查询数据
     */

    public List<RouteBean> queryAllData() {
        // Every name read in convertToList must appear in this list. A missing one makes
        // getColumnIndex return -1 there.
        String[] columns = {"IRT_NO","IRT_SHT","IRT_TYP","IRT_TYPNO", "UNIT_NO", "UNIT_NAM", "GRP_NO","GRP_NAM"};
        Cursor results = db.query(DB_TABLE, columns, null, null, null, null, null);
        return convertToList(results);
    }

    /**
     * 查询数据
     */

    public List<RouteBean> querySomeData(String selects, String[] args) {
        // selects is a WHERE body without the WHERE keyword, and its ? markers are filled from
        // args in order; passing null for both returns every row.
        String[] columns = {"IRT_NO","IRT_SHT","IRT_TYP","IRT_TYPNO", "UNIT_NO", "UNIT_NAM", "GRP_NO","GRP_NAM"};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 查询一条数据
     */
    public List<RouteBean> queryOneData(String id) {
        String[] columns = {"IRT_NO","IRT_SHT","IRT_TYP","IRT_TYPNO", "UNIT_NO", "UNIT_NAM", "GRP_NO","GRP_NAM"};
        // Matches rows on the IRT_NO key only; the method still returns a list, which is null when
        // nothing matches.
        String selects = "IRT_NO =?";
        String[] args = {id};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * Copies getCount rows, starting at the first. It returns null without closing for a null
     * cursor, and closes the cursor and returns null for zero rows.
     */
    private List<RouteBean> convertToList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int resultCounts = cursor.getCount();
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<RouteBean> beans = new ArrayList<RouteBean>();
        for (int i = 0; i < resultCounts; i++) {
            RouteBean entity =  new RouteBean();
            entity.setGRP_NAM(cursor.getString(cursor.getColumnIndex("GRP_NAM")));
            entity.setGRP_NO(cursor.getString(cursor.getColumnIndex("GRP_NO")));
            // IRT_NO and UNIT_NO are set only when the column is non-null, so a null leaves the
            // bean's own default. The other columns are copied as they are, nulls included.
            if (cursor.getString(cursor.getColumnIndex("IRT_NO")) != null)
            {
                entity.setIRT_NO(cursor.getString(cursor.getColumnIndex("IRT_NO")));
            }
            entity.setIRT_SHT(cursor.getString(cursor.getColumnIndex("IRT_SHT")));
            entity.setIRT_TYP(cursor.getString(cursor.getColumnIndex("IRT_TYP")));
            entity.setIRT_TYPNO(cursor.getString(cursor.getColumnIndex("IRT_TYPNO")));
            entity.setUNIT_NAM(cursor.getString(cursor.getColumnIndex("UNIT_NAM")));
            if (cursor.getString(cursor.getColumnIndex("UNIT_NO")) != null)
            {
                entity.setUNIT_NO(cursor.getString(cursor.getColumnIndex("UNIT_NO")));
            }
            beans.add(entity);
            // Moves to the next row after all columns of the current row are read.
            cursor.moveToNext();
        }
        cursor.close();
        return beans;
    }

    /**
     * 删除所有数据
     */
    public long deleteAllData() {
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 删除一条记录
     */
    public long deleteOneData(String id) {
        String whereClause = "IRT_NO = ?";
        String[] whereArgs = {id};
        // Returns the number of rows deleted for this IRT_NO.
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 更新一条记录
     */
    public long updateOneData(String id, RouteBean baseLineInfo) {
        ContentValues contentValues = new ContentValues();
        // IRT_NO is not among the written values, so the row keeps the key it was matched by.
        contentValues.put("IRT_SHT", baseLineInfo.getIRT_SHT());
        contentValues.put("IRT_TYP", baseLineInfo.getIRT_TYP());
        contentValues.put("IRT_TYPNO", baseLineInfo.getIRT_TYPNO());

        contentValues.put("UNIT_NO", baseLineInfo.getUNIT_NO());
        contentValues.put("UNIT_NAM", baseLineInfo.getUNIT_NAM());
        contentValues.put("GRP_NO", baseLineInfo.getGRP_NO());
        contentValues.put("GRP_NAM", baseLineInfo.getGRP_NAM());

        String whereClause = "IRT_NO =?";
        String[] whereArgs = {id};
        // Returns how many rows matched id and were changed.
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 判断是否存在该id号码的数据
     */
    private boolean isExistData(String id) {
        // Only the key column is fetched, because the check needs nothing but the row count.
        String[] columns = {"IRT_NO"};
        String selects = "IRT_NO =?";
        String[] args = {id};
        Cursor cursor = db.query(DB_TABLE, columns, selects, args, null, null, null);
        // Returns true when at least one row has this IRT_NO and the cursor can move onto it.
        if (null == cursor || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
