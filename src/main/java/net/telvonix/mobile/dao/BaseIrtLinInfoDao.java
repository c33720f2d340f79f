/*
 * Upserts one IrtLinBean into BASE_IRTLIN_INFO with INSERT OR REPLACE. It then writes the bean's
 * LIN_SEQ into every T_TASK_REGIONS row with the same IPT_NO, so those rows carry the new
 * sequence. The database handle comes from the application's shared helper at construction.
 */
package net.telvonix.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IrtLinBean;

public class BaseIrtLinInfoDao {

    private SQLiteDatabase db;
    private final Context context;

    public BaseIrtLinInfoDao(Context context) {
        this.context = context;
        this.db = MyApplication.getDbHelper().open();
    }

    public void insetOrUpdate(IrtLinBean bean) {

        String sql = "INSERT OR REPLACE INTO BASE_IRTLIN_INFO (IRTLN_NO, IRT_NO, IPT_NO, LIN_SEQ, STA) VALUES (?,?,?,?,?)";
        Object[] bindArgs = {bean.irtlnNo, bean.irtNo, bean.iptNo, bean.linSeq, bean.sta};
        db.execSQL(sql, bindArgs);
        String upsql = "UPDATE T_TASK_REGIONS SET LIN_SEQ = ? WHERE IPT_NO = ?";
        Object[] upArgs = {bean.linSeq, bean.iptNo};
        db.execSQL(upsql, upArgs);

    }
}
