/*
 * Stores location fixes in the PLACE table, where each row carries an ID, task number, user, time,
 * latitude, longitude, altitude, distance and speed, all handled as strings. getContentValues maps
 * a PlaceBean onto those nine columns for insert and update. Every query selects all columns and
 * passes the cursor to convertToList, which copies the same nine columns back into beans and
 * closes the cursor. Single-row reads, updates and deletes address rows by the ID column.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.entity.PlaceBean;

/**
 * 地点经纬度记录表 PLACE
 */
public class PlaceDao {
    private final String DB_TABLE = "PLACE";

    private SQLiteDatabase db;
    private final Context context;

    public PlaceDao(Context context) {
        this.context = context;
        db = MyApplication.getDbHelper().open();
    }

    /**
     * 查询所有节点经纬度数据
     *
     * @return
     */
    public List<PlaceBean> queryAll() {
        // A null column array selects every column, so convertToList finds all nine names it
        // reads.
        Cursor cursor = db.query(DB_TABLE, null, null, null,
                null, null, null);
        return convertToList(cursor);
    }

    /**
     * 根据条件查询多条节点经纬度数据
     *
     * @param selection     查询条件
     * @param selectionArgs
     * @return
     */
    public List<PlaceBean> querySome(String selection,
                                     String[] selectionArgs) {
        // selection and selectionArgs are passed through unchanged; with both null this returns
        // the same rows as queryAll.
        Cursor cursor = db.query(DB_TABLE, null,
                selection, selectionArgs, null, null, null);
        return convertToList(cursor);
    }

    /**
     * 根据ID查询一条节点经纬度数据
     *
     * @param id
     * @return
     */
    public PlaceBean queryOne(String id) {
        String selection = "ID = ?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = db.query(DB_TABLE, null, selection,
                selectionArgs, null, null, null);
        PlaceBean bean = null;
        // convertToList gives null for no rows, so both checks are needed. If several rows share
        // the ID, only the first one returned is kept.
        List<PlaceBean> list = convertToList(cursor);
        if (list != null && !list.isEmpty()) {
            bean = list.get(0);
        }
        return bean;
    }

    /**
     * 插入一条节点经纬度数据
     *
     * @param bean
     * @return
     */
    public long insert(PlaceBean bean) {
        ContentValues contentValues = getContentValues(bean);
        // Returns the new row ID, or -1 if SQLite rejects the row, for example on a constraint
        // violation.
        return db.insert(DB_TABLE, null, contentValues);
    }

    /**
     * 更新一条节点经纬度数据
     *
     * @param id
     * @param bean
     * @return
     */
    public long update(String id, PlaceBean bean) {
        // getContentValues includes ID, so a bean whose id differs from the id argument also
        // rewrites the row's ID. Returns the count of updated rows, or 0 if none match.
        ContentValues contentValues = getContentValues(bean);
        String whereClause = "ID =?";
        String[] whereArgs = new String[]{id};
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 删除全部数据
     *
     * @return
     */
    public long deleteAll() {
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 删除一条节点经纬度数据
     *
     * @param id
     * @return
     */
    public long deleteOne(String id) {
        final String whereClause = "ID = ?";
        final String[] whereArgs = new String[]{id};
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 将表中获取的游标封装为list
     *
     * @param cursor
     * @return
     */
    public List<PlaceBean> convertToList(Cursor cursor) {
        // Null for a null or empty cursor, never an empty list; otherwise one bean per row, in
        // cursor order.
        List<PlaceBean> beans = null;
        if (cursor != null) {
            int resultCounts = cursor.getCount();
            // moveToFirst puts the cursor on row 0. The loop then reads exactly getCount rows,
            // advancing with moveToNext after each.
            if (!(resultCounts == 0 || !cursor.moveToFirst())) {
                beans = new ArrayList<>();
                for (int i = 0; i < resultCounts; i++) {
                    PlaceBean entity = new PlaceBean();
                    entity.altitude = cursor.getString(cursor.getColumnIndex("ALTITUDE"));
                    entity.id = cursor.getString(cursor.getColumnIndex("ID"));
                    entity.latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                    entity.longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                    entity.taskNo = cursor.getString(cursor.getColumnIndex("TSK_NO"));
                    entity.time = cursor.getString(cursor.getColumnIndex("TIM"));
                    entity.userId = cursor.getString(cursor.getColumnIndex("USR_ID"));
                    entity.distance = cursor.getString(cursor.getColumnIndex("DISTANCE"));
                    entity.speed = cursor.getString(cursor.getColumnIndex("SPEED"));
                    beans.add(entity);
                    cursor.moveToNext();
                }
                // The cursor is closed on both branches. Since this method is public, a caller
                // passing its own cursor gives it up to be closed here.
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * 将bean的数据封装到ContentValues中
     *
     * @param bean
     * @return
     */
    private ContentValues getContentValues(PlaceBean bean) {
        // Each of the nine fields goes in as a string, and a null field is written as SQL NULL.
        ContentValues contentValues = new ContentValues();
        contentValues.put("ALTITUDE", bean.altitude);
        contentValues.put("ID", bean.id);
        contentValues.put("LATITUDE", bean.latitude);
        contentValues.put("LONGITUDE", bean.longitude);
        contentValues.put("TSK_NO", bean.taskNo);
        contentValues.put("TIM", bean.time);
        contentValues.put("USR_ID", bean.userId);
        contentValues.put("DISTANCE", bean.distance);
        contentValues.put("SPEED", bean.speed);
        return contentValues;
    }
}
