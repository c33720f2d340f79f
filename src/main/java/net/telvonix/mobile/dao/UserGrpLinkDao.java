/*
 * Keeps the link between a user and that user's customer group numbers in the USER_GRP_LNK table,
 * one row per group number. insert replaces all of the user's rows with the current list from
 * OnlineUser, and getGrpNos reads the group numbers back as an array.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.entity.OnlineUser;

public class UserGrpLinkDao {
    private final Context context;
    private SQLiteDatabase db;
    private static final String DB_TABLE = "USER_GRP_LNK";


    public UserGrpLinkDao(Context mContext) {
        context = mContext;
        // The database is opened once here and reused by every method of this instance.
        db = MyApplication.getDbHelper().open();
    }


    /**
     * 插入当前用户的客户组信息（多条记录）
     * 插入前删除掉此用户之前的所有客户组信息记录
     *
     * @param user OnlineUser 当前用户信息
     */
    public void insert(OnlineUser user) {
        // Deleting first makes insert a full replacement: a user whose list shrinks from [A, B] to
        // [A] ends with one row, and an empty or null list leaves the user with no rows.
        deleteByUser(user.getUserName());
        if (null != user.getGrp_no() && user.getGrp_no().size() > 0) {
            List<String> grpNos = user.getGrp_no();
            for (int i = 0; i < grpNos.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("USER_ID", user.getUserName());
                values.put("GRP_NO", grpNos.get(i));
                db.insert(DB_TABLE, null, values);
            }
        } else {
            Log.d(DB_TABLE, "user has no grp_no");
        }
    }

    private void deleteByUser(String userId) {
        String selects = "USER_ID = ?";
        String[] args = {userId};
        db.delete(DB_TABLE, selects, args);
    }

    /**
     * Returns null, not an empty array, when the user has no rows or the cursor cannot move to its
     * first row.
     */
    public String[] getGrpNos(String userId) {
        String[] grpNos = null;

        final String sql = "SELECT GRP_NO FROM " + DB_TABLE + " WHERE USER_ID = ?";
        final String[] selectionArgs = { userId };

        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            int resultCounts = cursor.getCount();
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                grpNos = new String[resultCounts];
                for (int i = 0; i < resultCounts; i++) {
                    String grpNo = cursor.getString(cursor.getColumnIndex("GRP_NO"));
                    grpNos[i] = grpNo;
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return grpNos;
    }

}
