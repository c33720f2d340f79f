/*
 * Upserts one IrtMstBean into BASE_IRTINFO with INSERT OR REPLACE. It then copies the bean's short
 * name into REL_SHT of each T_TASKINFO row that has the same IRT_NO. The two statements run one
 * after the other, and this method opens no transaction around them.
 */
package net.telvonix.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IrtMstBean;

public class BaseIrtInfoDao {
    private SQLiteDatabase db;
    private final Context context;

    public BaseIrtInfoDao(Context context) {
        this.context = context;
        this.db = MyApplication.getDbHelper().open();
    }


    public void insetOrUpdate(IrtMstBean bean) {
        String sql = "INSERT OR REPLACE INTO BASE_IRTINFO (IRT_NO, IRT_SHT, IRT_ID, STA, IRT_TYP,DELAY_HOUR,DW_FLG) VALUES (?,?,?,?,?,?,?)";
        Object[] bindArgs = {bean.irtNo, bean.irtSht, bean.irtId, bean.sta, bean.irtTyp, bean.getDelayhours(),bean.dwbsflg};
        db.execSQL(sql, bindArgs);
        String upsql = "UPDATE T_TASKINFO SET REL_SHT = ? WHERE IRT_NO = ?";
        Object[] upArgs = {bean.irtSht, bean.irtNo};
        db.execSQL(upsql, upArgs);
    }
}
