/*
 * Reads and writes the BASE_UNITINFO table through one SQLiteDatabase opened in the constructor.
 * Writes map a CmunitBean's four fields onto UNIT_NO, UNIT_NAME, SKL_NO and SKL_NAM. Reads project
 * those same columns and pass the cursor to convertToList, which builds the beans and closes the
 * cursor. insertOrupdate chooses between insert and updateOneData by probing for the SKL_NO, so
 * SKL_NO acts as the key for upserts, while deleteOneData matches on UNIT_NO instead.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.CmunitBean;

/**
 * 表名：BASE_UNITINFO
 */
public class BaseUnitInfoDao {
    private static final String DB_TABLE = "BASE_UNITINFO";

    private SQLiteDatabase db;
    private final Context context;

    public BaseUnitInfoDao(Context _context) {
        this.context = _context;
        db = MyApplication.getDbHelper().open();
    }

    /**
     * 插入一条数据
     *
     * @param baseUnitInfo
     * @return
     */
    public long insert(CmunitBean baseUnitInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UNIT_NAME", baseUnitInfo.getUnitName());
        contentValues.put("UNIT_NO", baseUnitInfo.getUnitNo());
        contentValues.put("SKL_NO", baseUnitInfo.getSklNo());
        contentValues.put("SKL_NAM", baseUnitInfo.getSklNam());
        // Returns the new row ID, or -1 if SQLite rejects the row.
        return db.insert(DB_TABLE, null, contentValues);
    }


    /**
     * 插入或更新一条数据
     *
     * @param baseUnitInfo
     * @return
     */
    public long insertOrupdate(CmunitBean baseUnitInfo) {
        // queryOneData returns null rather than an empty list when no row has this SKL_NO, so null
        // means insert. The + "" turns a null SKL_NO into the text "null". Example: SKL_NO 7
        // becomes "7"; with no match this inserts and returns the row ID, and with a match it
        // returns the count of updated rows.
        if (null == queryOneData(baseUnitInfo.getSklNo() + "")) { // 没有记录,插入
            return insert(baseUnitInfo);
        } else {
            return updateOneData(baseUnitInfo.getSklNo() + "", baseUnitInfo);
        }
    }

    /**
     * 查询全部数据
     *
     * @return
     */
    public List<CmunitBean> queryAllData() {
        final String[] columns = new String[]{"UNIT_NO", "UNIT_NAME", "SKL_NAM", "SKL_NO"};
        Cursor results = db.query(DB_TABLE, columns, null, null, null, null, null);
        return convertToList(results);
    }

    /**
     * 条件查询多条数据
     *
     * @param selects
     * @param args
     * @return
     */
    public List<CmunitBean> querySomeData(String selects, String[] args) {
        final String[] columns = new String[]{"UNIT_NO", "UNIT_NAME", "SKL_NAM", "SKL_NO"};
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 根据SKL_NO查询一条数据
     *
     * @param id
     * @return
     */
    public List<CmunitBean> queryOneData(String id) {
        final String[] columns = new String[]{"UNIT_NO", "UNIT_NAME", "SKL_NAM", "SKL_NO"};
        String selects = "SKL_NO =?";
        String[] args = new String[]{id};
        // Returns every row with this SKL_NO, not just one; insertOrupdate only tests the result
        // for null.
        Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
        return convertToList(results);
    }

    /**
     * 将表中获取的游标封装为list
     *
     * @param cursor
     * @return
     */
    private List<CmunitBean> convertToList(Cursor cursor) {
        // Stays null when the cursor is null or has no rows, so callers get null rather than an
        // empty list.
        List<CmunitBean> beans = null;
        if (cursor != null) {
            int resultCounts = cursor.getCount();
            // moveToFirst puts the cursor on row 0. The loop then reads exactly getCount rows,
            // calling moveToNext after each one.
            if (!(resultCounts == 0 || !cursor.moveToFirst())) {
                beans = new ArrayList<>();
                for (int i = 0; i < resultCounts; i++) {
                    CmunitBean entity = new CmunitBean();
                    // getColumnIndex needs each name in the query's projection, and all three
                    // query methods project the same four columns.
                    entity.setUnitName(cursor.getString(cursor.getColumnIndex("UNIT_NAME")));
                    // UNIT_NO is read as text and parsed. A NULL leaves unitNo at the bean's
                    // default, and text that isn't an integer throws NumberFormatException.
                    if (cursor.getString(cursor.getColumnIndex("UNIT_NO")) != null) {
                        entity.setUnitNo(Integer.parseInt(cursor.getString(cursor.getColumnIndex("UNIT_NO"))));
                    }
                    entity.setSklNo(cursor.getString(cursor.getColumnIndex("SKL_NO")));
                    entity.setSklNam(cursor.getString(cursor.getColumnIndex("SKL_NAM")));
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
        // Returns the number of rows deleted.
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 根据UNIT_NO删除单条数据
     *
     * @param id
     * @return
     */
    public long deleteOneData(String id) {
        // Deletes by UNIT_NO, unlike updateOneData and insertOrupdate, which key on SKL_NO.
        final String whereClause = "UNIT_NO = ?";
        final String[] whereArgs = new String[]{id};
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 根据SKL_NO更新一条数据
     *
     * @param id
     * @param baseUnitInfo
     * @return
     */
    public long updateOneData(String id, CmunitBean baseUnitInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UNIT_NO", baseUnitInfo.getUnitNo());
        contentValues.put("UNIT_NAME", baseUnitInfo.getUnitName());
        contentValues.put("SKL_NO", baseUnitInfo.getSklNo());
        contentValues.put("SKL_NAM", baseUnitInfo.getSklNam());
        // All four columns are rewritten, SKL_NO included, so a bean with a different SKL_NO moves
        // the matched rows to the new value. Returns the count of updated rows, or 0 if none
        // match.
        String whereClause = "SKL_NO =?";
        String[] whereArgs = new String[]{id};
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }


}
