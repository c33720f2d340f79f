/*
 * Saves a region-line record with INSERT OR REPLACE into BASE_REGIONLIN_INFO. It then copies that
 * record's LIN_SEQ onto the matching T_TASK_ITEMS rows, using the database handle opened in the
 * constructor.
 */
package net.telvonix.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.RegionLinBean;

public class BaseRegionLinDao {
    private SQLiteDatabase db;
    private final Context context;

    public BaseRegionLinDao(Context context) {
        this.context = context;
        db = MyApplication.getDbHelper().open();
    }

    /**
     * 插入或替换一条数据，并同步更新任务项的LIN_SEQ
     *
     * @param bean
     */
    public void insertOrupdate(RegionLinBean bean) {
        // REPLACE removes an existing row only when the new values conflict with a unique
        // constraint of the table.
        String sql = "INSERT OR REPLACE INTO BASE_REGIONLIN_INFO (IPTLN_NO, IPT_NO, ISD_NO, LIN_SEQ, STA) VALUES (?,?,?,?,?)";
        Object arr[] = new Object[]{bean.iptlnNo, bean.iptNo, bean.isdNo, bean.linSeq, bean.sta};
        db.execSQL(sql, arr);
        // Runs as a separate statement after the insert. Every task item with the same IPT_NO and
        // ISD_NO gets the new LIN_SEQ, and if none match, nothing changes.
        String upsql = "UPDATE T_TASK_ITEMS SET LIN_SEQ = ? WHERE IPT_NO = ? AND ISD_NO = ?";
        Object upArr[] = new Object[]{bean.linSeq, bean.iptNo, bean.isdNo};
        db.execSQL(upsql, upArr);
    }
}
