/*
 * Stores and reads inspection task rows in the SQLite table T_TASKINFO through one database handle
 * that the constructor opens from the application's helper. Server beans come in through the
 * insert and update methods; the query methods turn cursors into TaskByUserIdBean or
 * OmitTaskByUserIdBean lists through two private converters, which return null rather than an
 * empty list when nothing matches. Most session-scoped queries first call getGrpNos for the
 * logged-in user's name, bind each returned group number to its own placeholder, and may also bind
 * a time window taken from the application's single PbBean. Per-task counts come from correlated
 * subqueries on T_TASK_ITEMS keyed by REL_NO.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.OmitTaskByUserIdBean;
import net.telvonix.mobile.SOA.entity.response.PbBean;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.SOA.entity.response.TaskListItem;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.LogWriteUtil;

public class TTaskInfoDao {
    private static final String DB_TABLE = "T_TASKINFO";
    /**
     * Projection for the bean queries; the converters look columns up by name, so order does not
     * matter, but IRT_NO is not selected, so beans built from these queries never carry it, and
     * REL_DM is selected but never read back.
     */
    private static final String[] columns =
            new String[]{"REL_DSC",
                    "REL_SHT",
                    "REL_STA",
                    "TSK_DTM",
                    "UNIT_NAM",
                    "USR_ID",
                    "USR_NAM",
                    "REL_NO",
                    "UNIT_NO",
                    "GRP_NO",
                    "REL_DM"};
    private final Context context;
    /**
     * Opened once in the constructor and shared by every method, so a DAO must not be used after
     * the helper's database has been closed.
     */
    private SQLiteDatabase db;

    public TTaskInfoDao(Context _context) {
        this.context = _context;
        db = MyApplication.getDbHelper().open();
    }

    /**
     * 插入数据
     */
    public void insert(TaskByUserIdBean taskInfo) {
        // 插入任务表
        String sqlInsert = "INSERT OR IGNORE INTO T_TASKINFO(REL_DSC, REL_SHT, REL_STA, TSK_DTM, UNIT_NAM, USR_ID, USR_NAM, REL_NO, UNIT_NO, GRP_NO, IRT_NO) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The order here must match the eleven columns named in sqlInsert; IRT_NO is written here
        // even though the read projection leaves it out.
        Object bindArgs[] = {taskInfo.getREL_DSC(),
                taskInfo.getREL_SHT(),
                taskInfo.getREL_STA(),
                taskInfo.getTSK_DTM(),
                taskInfo.getUNIT_NAM(),
                taskInfo.getUSR_ID(),
                taskInfo.getUSR_NAM(),
                taskInfo.getREL_NO(),
                taskInfo.getUNIT_NO(),
                taskInfo.getGRP_NO(),
                taskInfo.getIRT_NO()
        };
        // OR IGNORE makes SQLite skip a row that breaks a uniqueness or NOT NULL constraint
        // without raising an error, so an existing task is left as it is and is not overwritten.
        db.execSQL(sqlInsert, bindArgs);
    }

    /**
     * 格式化任务时间后插入数据
     */
    public void insertOrupdate(TaskByUserIdBean taskInfo) {
        // 格式化时间
        try {
            // The parse and format use the same pattern, so the value is normalized to minute
            // precision: parse reads only the prefix it needs, so a value ending in 08:30:45 is
            // stored ending in 08:30.
            if (!TextUtils.isEmpty(taskInfo.getTSK_DTM())) {
                // A new formatter is built on each call because SimpleDateFormat is not
                // thread-safe.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = sdf.parse(taskInfo.getTSK_DTM());
                String formatTime = sdf.format(date);
                taskInfo.setTSK_DTM(formatTime);
            }
        } catch (Exception e) {
        }

        // The insert still runs when parsing fails, because the exception is swallowed and the
        // original string stays in the bean; despite the method name, an existing row is not
        // updated, since insert uses OR IGNORE.
        insert(taskInfo);
    }


    /**
     * 插入任务,任务简述取自BASE_IRTINFO
     *
     * @param item
     */
    public void insertOrUpdate(TaskListItem item) {
        // Uses INSERT ... SELECT instead of VALUES so the last column, REL_SHT, can be filled by a
        // scalar subquery on BASE_IRTINFO; when no IRT_NO matches, the subquery yields NULL.
        String sqlInsert = "INSERT OR IGNORE INTO T_TASKINFO(REL_NO, REL_DSC, REL_STA, TSK_DTM, IRT_NO, GRP_NO, REL_SHT)";
        String shtSql = "(SELECT IRT_SHT FROM BASE_IRTINFO WHERE IRT_NO = ?)";//任务项简述
        StringBuilder sb = new StringBuilder(" SELECT ");

        Object bindArgs[] = {item.getRelNo(), item.getRelDsc(), item.getRelSta(), item.getTaskDtm(), item.getIrtNo(), item.getGrpNo()};

        // Emits one placeholder plus a trailing comma for each of the six bound values; that
        // trailing comma is what separates the last placeholder from the appended subquery, so the
        // comma must not be trimmed here.
        for (int i = 0; i < bindArgs.length; i++) {
            sb.append("?").append(",");
        }
        sb.append(shtSql);
        // 最后一个参数用于任务项简述子查询
        Object[] allArgs = Arrays.copyOf(bindArgs, bindArgs.length + 1);
        // The seventh argument binds the subquery's IRT_NO placeholder, so the item's IRT_NO is
        // bound twice: once as a column value and once for the lookup.
        allArgs[bindArgs.length] = item.getIrtNo();
        db.execSQL(sqlInsert + sb.toString(), allArgs);
    }

    /**
     * 任务状态有更新 --状态为del时删除,否则更新状态
     *
     * @param item
     */
    public void updateData(TaskListItem item) {
        // The comparison ignores case; deletion matches on REL_NO alone, so the task row goes no
        // matter which group it belongs to.
        if ("del".equalsIgnoreCase(item.getRelSta())) {
            String delSql = "DELETE FROM T_TASKINFO WHERE REL_NO = ?";
            Object bindArgs[] = {item.getRelNo()};
            db.execSQL(delSql, bindArgs);
            return;
        }
        // The update matches REL_NO and GRP_NO together, so an item whose group differs from the
        // stored row changes nothing, and no error is reported.
        String updateSql = "UPDATE T_TASKINFO SET REL_STA = ? WHERE REL_NO = ? AND GRP_NO = ? ";
        Object bindArgs[] = {item.getRelSta(), item.getRelNo(), item.getGrpNo()};
        db.execSQL(updateSql, bindArgs);
    }

    /**
     * 查询所有数据
     *
     * @return 任务列表
     */
    public List<TaskByUserIdBean> queryAllData() {
        // No ORDER BY is given, so row order is whatever SQLite returns.
        Cursor results = db.query(DB_TABLE, columns, null, null,
                null, null, null);

        return convertToList(results);
    }

    /**
     * Joins every stored REL_NO with commas, for example tasks A and B give "A,B"; returns null
     * when the table is empty, because queryAllData returns null and not an empty list.
     */
    public String getTaskArrays(){
        StringBuilder sb = new StringBuilder();
        List<TaskByUserIdBean> beans = queryAllData();
        final String s;
        if (beans != null && beans.size() > 0) {
            int size = beans.size();
            for (int i = 0; i < size; i++) {
                TaskByUserIdBean entity = beans.get(i);
                sb.append(entity.getREL_NO()).append(",");
            }
            // Removes the comma left after the last REL_NO; this is safe only because the branch
            // guarantees at least one bean.
            sb.deleteCharAt(sb.length() - 1);
            s = sb.toString();
        } else {
            s = null;
        }

        return  s;
    }
    /**
     * 查询指定条件的内容
     */
    public List<TaskByUserIdBean> querySomeData(String selects, String[] selectionArgs) {
        // selects is a raw WHERE clause whose ? placeholders are filled in order from
        // selectionArgs; a null selects returns every row.
        Cursor results = db.query(DB_TABLE, columns, selects, selectionArgs,
                null, null, null);

        return convertToList(results);
    }


    /**
     * 根据ID查询数据
     */
    public TaskByUserIdBean queryOneData(String id) {
        String selects = "REL_NO =?";
        String[] selectionArgs = {id};
        Cursor results = db.query(DB_TABLE, columns, selects, selectionArgs,
                null, null, null);
        List<TaskByUserIdBean> beans = convertToList(results);
        // When several rows share the REL_NO, only the first in cursor order is returned.
        return (beans != null && beans.size() > 0) ? beans.get(0) : null;
    }

    /**
     * 根据日期查询数据
     *
     * @param nowTime 当前日期
     * @return 返回结果
     */
    public List<OmitTaskByUserIdBean> getDayTasks(String nowTime) {

        // When no user is online, the group lookup runs with an empty user id.
        String usrid = "";
        if (Session.getOnlineUser() != null) {
            usrid = Session.getOnlineUser().getUserName();
        }

        StringBuilder sql = new StringBuilder();
        // Hours elapsed since the task time, as a fraction: a task 5400 seconds in the past gives
        // 5400 / 3600.0 = 1.5; dividing by 3600.0 keeps the result fractional instead of
        // truncating it to an integer.
        String dtmDiffSql = "(select ((strftime('%s','now','localtime')-strftime('%s',A.tsk_dtm))/3600.0)) as diffDtm";
        sql.append("SELECT A.*,B.delay_hour,B.DW_FLG,");
        sql.append(dtmDiffSql).append(",");
        // NUM counts the task's items whose ISD_STA contains the given text. The join to
        // base_irtinfo has no ON clause here; the join condition is appended to the WHERE clause
        // later, so leaving that line out would produce a cross product.
        sql.append("(SELECT COUNT(1) FROM T_TASK_ITEMS C WHERE C.REL_NO=A.REL_NO AND C.ISD_STA LIKE '%未检%') NUM FROM T_TASKINFO A join base_irtinfo B ");

        List<String> tempList = new ArrayList<>();
        String[] grpNos = getGrpNos(usrid);

        // Returns null rather than an empty list when the user has no group link.
        if (grpNos == null) {
            // 未分配班组
            return null;
        } else {

            StringBuilder sbQuto = new StringBuilder();
            for (int i = 0; i < grpNos.length; i++) {
                sbQuto.append("?").append(",");
                tempList.add(grpNos[i]);
            }

            // getGrpNos never returns an empty array (zero rows give null), so at least one "?,"
            // exists and removing the last comma cannot fail.
            sbQuto.deleteCharAt(sbQuto.length() - 1);
            sql.append("WHERE GRP_NO IN ( ").append(sbQuto.toString()).append(" ) ");
        }

        List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
        // The window is applied only when exactly one PbBean exists and its status is "Y";
        // otherwise every task time is returned. Its bounds are added after the group IDs,
        // matching the order of the placeholders in the SQL.
        if (pbBeans != null && pbBeans.size() == 1) {
            PbBean pbBean = pbBeans.get(0);
            if ("Y".equals(pbBean.getPbSta())) {
                tempList.add(pbBean.getBegDtm());
                tempList.add(pbBean.getEndDtm());

                // Half-open range: tasks exactly at the end time are excluded. DATETIME()
                // normalizes both sides so that text values compare as times.
                sql.append("AND DATETIME(TSK_DTM) >= DATETIME(?) AND DATETIME(TSK_DTM) < DATETIME(?) ");
            }
        }

        // This clause is the join condition for base_irtinfo B and must stay in the WHERE clause.
        sql.append("and B.IRT_NO = A.IRT_NO ");
        sql.append("ORDER BY TSK_DTM ASC,REL_SHT");
        String[] selectionArg = new String[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            selectionArg[i] = tempList.get(i);
        }
        Log.d(DB_TABLE, "getDayTask sql: " + sql.toString());
        Cursor results = db.rawQuery(sql.toString(), selectionArg);
        // The converter reads NUM, DELAY_HOUR and DW_FLG, which exist only in this query shape and
        // in getUncheckTask.
        return ConvertToBasciCtOmit(results);
    }

    /**
     * 获得单个任务的完成状态
     *
     * @param relid 任务relNo
     * @return false 或者true
     */
    public boolean getTaskState(String relid) {
        // Returns true only when exactly one row in the user's groups has the REL_NO and that
        // row's count is zero; for example, CNT 0 gives true, CNT 2 gives false, and no row or no
        // group link gives false.
        boolean result = false;

        String usrid = "";
        if (Session.getOnlineUser() != null) {
            usrid = Session.getOnlineUser().getUserName();
        }

        String[] grpNos = getGrpNos(usrid);
        if (grpNos == null) {
            // 未分配班组
            LogWriteUtil.saveLogInfo("error_TTaskInfoDao: no such grpNo");
            return result;
        } else {

            StringBuilder sbBuilder = new StringBuilder();

            // Sized for every group placeholder plus one, with relid last so that it binds the
            // trailing REL_NO = ?.
            String[] selectionArg = new String[grpNos.length + 1];

            for (int i = 0; i < grpNos.length; i++) {

                sbBuilder.append("?").append(",");
                selectionArg[i] = grpNos[i];
            }
            selectionArg[grpNos.length] = relid;
            sbBuilder.deleteCharAt(sbBuilder.length() - 1);

            // The inner SELECT computes CNT for every task; the outer query then filters by group
            // and REL_NO.
            final String sql = "SELECT * FROM (SELECT A.*,(SELECT COUNT(1) FROM T_TASK_ITEMS C WHERE C.REL_NO=A.REL_NO AND C.ISD_STA LIKE '%未检%') CNT  FROM T_TASKINFO A) WHERE GRP_NO IN (" + sbBuilder.toString() + " ) AND REL_NO = ?";

            Log.d(DB_TABLE, "getTaskState sql: " + sql);

            Cursor cursor = db.rawQuery(sql, selectionArg);
            if (cursor != null) {
                int resultCounts = cursor.getCount();
                if (resultCounts != 0) {
                    if (cursor.moveToFirst()) {
                        if (resultCounts == 1) {
                            int cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                            if (cnt == 0) {
                                result = true;
                            }
                        }
                    }
                }
                // The cursor is closed on every path where it is non-null, including when the
                // count is not one.
                cursor.close();
            }
            return result;
        }
    }

    /**
     * 将CUURSOR转换成List
     *
     * @param cursor
     * @return
     */
    private List<TaskByUserIdBean> convertToList(Cursor cursor) {
        // Returns null for a null or empty cursor. In the other cases the cursor is closed here,
        // so callers must not reuse it.
        List<TaskByUserIdBean> beans = null;
        if (cursor != null) {
            int resultCounts = cursor.getCount();
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                beans = new ArrayList<TaskByUserIdBean>();
                // Iterates exactly getCount() rows after moveToFirst, moving forward once per
                // bean.
                for (int i = 0; i < resultCounts; i++) {
                    TaskByUserIdBean entity = new TaskByUserIdBean();

                    entity.setREL_DSC(cursor.getString(cursor.getColumnIndex("REL_DSC")));
                    // REL_NO and UNIT_NO are set only when non-null, so a NULL column leaves the
                    // bean's default value in place rather than setting null explicitly.
                    if (cursor.getString(cursor.getColumnIndex("REL_NO")) != null)
                        entity.setREL_NO(cursor.getString(cursor.getColumnIndex("REL_NO")));
                    entity.setREL_SHT(cursor.getString(cursor.getColumnIndex("REL_SHT")));
                    entity.setREL_STA(cursor.getString(cursor.getColumnIndex("REL_STA")));
                    entity.setTSK_DTM(cursor.getString(cursor.getColumnIndex("TSK_DTM")));
                    entity.setUNIT_NAM(cursor.getString(cursor.getColumnIndex("UNIT_NAM")));
                    if (cursor.getString(cursor.getColumnIndex("UNIT_NO")) != null)
                        entity.setUNIT_NO(cursor.getString(cursor.getColumnIndex("UNIT_NO")));
                    entity.setUSR_ID(cursor.getString(cursor.getColumnIndex("USR_ID")));
                    entity.setUSR_NAM(cursor.getString(cursor.getColumnIndex("USR_NAM")));
                    entity.setGRP_NO(cursor.getString(cursor.getColumnIndex("GRP_NO")));

                    beans.add(entity);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * 将CUURSOR转换成List
     * 带了漏检计数的
     *
     * @param cursor
     * @return
     */
    private List<OmitTaskByUserIdBean> ConvertToBasciCtOmit(Cursor cursor) {
        // Same traversal as convertToList, but each row is wrapped in an OmitTaskByUserIdBean that
        // also holds the NUM count and the delay and DW_FLG columns from base_irtinfo.
        List<OmitTaskByUserIdBean> beans = null;
        if (cursor == null) {
            Log.w(DB_TABLE, "cursor is null");
        } else {
            int resultCounts = cursor.getCount();
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                beans = new ArrayList<OmitTaskByUserIdBean>();
                for (int i = 0; i < resultCounts; i++) {
                    OmitTaskByUserIdBean entity = new OmitTaskByUserIdBean();
                    // NUM comes from COUNT(1), which is never NULL, so the string always parses as
                    // an integer.
                    int cnt = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NUM")));
                    entity.setOmitNum(cnt);

                    TaskByUserIdBean bean = new TaskByUserIdBean();
                    bean.setREL_DSC(cursor.getString(cursor.getColumnIndex("REL_DSC")));
                    if (cursor.getString(cursor.getColumnIndex("REL_NO")) != null)
                        bean.setREL_NO(cursor.getString(cursor.getColumnIndex("REL_NO")));
                    bean.setREL_SHT(cursor.getString(cursor.getColumnIndex("REL_SHT")));
                    bean.setREL_STA(cursor.getString(cursor.getColumnIndex("REL_STA")));
                    bean.setTSK_DTM(cursor.getString(cursor.getColumnIndex("TSK_DTM")));
                    bean.setUNIT_NAM(cursor.getString(cursor.getColumnIndex("UNIT_NAM")));
                    if (cursor.getString(cursor.getColumnIndex("UNIT_NO")) != null)
                        bean.setUNIT_NO(cursor.getString(cursor.getColumnIndex("UNIT_NO")));
                    bean.setUSR_ID(cursor.getString(cursor.getColumnIndex("USR_ID")));
                    bean.setUSR_NAM(cursor.getString(cursor.getColumnIndex("USR_NAM")));
                    bean.setGRP_NO(cursor.getString(cursor.getColumnIndex("GRP_NO")));

                    // delay_hour is copied as text; getUncheckTask casts it to float in SQL, but
                    // here it stays a string.
                    String delay = cursor.getString(cursor.getColumnIndex("DELAY_HOUR"));

                    bean.setDelayHours(delay);

                    bean.setDW_FLG(cursor.getString(cursor.getColumnIndex("DW_FLG")));
                    entity.setBean(bean);

                    beans.add(entity);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * 删除所有数据
     */
    public long deleteAllData() {
        // Passing a null where clause deletes every row; the return value is the number of rows
        // removed.
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 删除指定id为的数据
     */
    public long deleteOneData(String id) {
        String whereClause = "REL_NO = ?";
        String[] whereArgs = {id};
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 更新指定id的数据
     */
    public long updateOneData(String id, TaskByUserIdBean taskInfo) {
        // id selects the row while the bean supplies REL_NO, so an id that differs from the bean's
        // REL_NO changes the task's key. IRT_NO and REL_DM are not in the values and keep their
        // stored contents; null bean fields are written as NULL.
        Log.d(DB_TABLE, "update task");
        ContentValues contentValues = new ContentValues();
        contentValues.put("REL_DSC", taskInfo.getREL_DSC());
        contentValues.put("REL_SHT", taskInfo.getREL_SHT());
        contentValues.put("REL_STA", taskInfo.getREL_STA());
        contentValues.put("TSK_DTM", taskInfo.getTSK_DTM());
        contentValues.put("UNIT_NAM", taskInfo.getUNIT_NAM());
        contentValues.put("USR_ID", taskInfo.getUSR_ID());
        contentValues.put("USR_NAM", taskInfo.getUSR_NAM());
        contentValues.put("REL_NO", taskInfo.getREL_NO());
        contentValues.put("UNIT_NO", taskInfo.getUNIT_NO());
        contentValues.put("GRP_NO", taskInfo.getGRP_NO());

        String whereClause = "REL_NO =?";
        String[] whereArgs = {id};
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 获取未检项漏检数
     * 统计当班班组
     *
     * @param select
     * @param selectionArgs
     * @return
     */
    public HashMap<String, Integer> getUndoTaskMap(String select, String[] selectionArgs) {
        // Builds a REL_NO to count map of the task's items whose ISD_STA equals the text exactly,
        // unlike the LIKE match in getDayTasks, limited to the user's groups and to a time window.
        // Returns null when there is no group link or no rows.
        String usrid = "";
        if (Session.getOnlineUser() != null) {
            usrid = Session.getOnlineUser().getUserName();
        }

        String[] grpNos = getGrpNos(usrid);
        if (grpNos == null) {
            // 未分配班组
            LogWriteUtil.saveLogInfo("error_TTaskInfoDao: no such grpNo");
            return null;
        } else {
            int length = grpNos.length;
            StringBuilder sbBuilder = new StringBuilder();

            // Group placeholders come first, then two slots for the window start and end, in the
            // same order as in the SQL.
            String[] selectionArg = new String[length + 2];  //日期加两个

            for (int i = 0; i < length; i++) {
                sbBuilder.append("?").append(",");
                selectionArg[i] = grpNos[i];
            }

            List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
            // Unlike getDayTasks, PbSta is not checked: any single PbBean supplies the window.
            if (pbBeans != null && pbBeans.size() == 1) {
                PbBean pbBean = pbBeans.get(0);
                selectionArg[length] = pbBean.getBegDtm();
                selectionArg[length + 1] = pbBean.getEndDtm();
            } else {//无数据的情况
                // The fallback window runs from 00:00 to 23:59 on the getNowDateHString() date;
                // the end is exclusive, so tasks at 23:59 itself fall outside.
                selectionArg[length] = DateFormatTools.getNowDateHString() + " 00:00";
                selectionArg[length + 1] = DateFormatTools.getNowDateHString() + " 23:59";
            }

            sbBuilder.deleteCharAt(sbBuilder.length() - 1);
            String sql = "SELECT A.REL_NO, (SELECT COUNT(1) FROM T_TASK_ITEMS C WHERE C.REL_NO=A.REL_NO AND C.ISD_STA='未检') CNT FROM T_TASKINFO A WHERE GRP_NO IN (" + sbBuilder.toString() + " ) AND DATETIME(A.TSK_DTM) >= DATETIME(?) AND DATETIME(A.TSK_DTM) < DATETIME(?)";

            Cursor cursor = db.rawQuery(sql, selectionArg);
            HashMap<String, Integer> map;
            if (cursor != null) {
                int resultCounts = cursor.getCount();
                if (resultCounts == 0 || !cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                } else {
                    map = new HashMap<>();
                    for (int i = 0; i < resultCounts; i++) {
                        int cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                        String relNo = cursor.getString(cursor.getColumnIndex("REL_NO"));
                        // If two rows share a REL_NO, the later row's count replaces the earlier
                        // one.
                        map.put(relNo, cnt);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } else {
                return null;
            }

            return map;
        }


    }


    /**
     * 异常漏检数 map
     * 统计当班班组
     *
     * @param select
     * @param selectionArgs
     * @return
     */
    public HashMap<String, Integer> getExceptionTaskMap(String select, String[] selectionArgs) {
        String usrid = "";
        if (Session.getOnlineUser() != null) {
            usrid = Session.getOnlineUser().getUserName();
        }

        String[] grpNos = getGrpNos(usrid);
        if (grpNos == null) {
            // 未分配班组
            LogWriteUtil.saveLogInfo("error_TTaskInfoDao: no such grpNo");
            return null;
        } else {
            int length = grpNos.length;
            StringBuilder sbBuilder = new StringBuilder();

            String[] selectionArg = new String[length + 2];
            for (int i = 0; i < length; i++) {
                sbBuilder.append("?").append(",");
                selectionArg[i] = grpNos[i];
            }
            List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
            // Uses the same window rule as getUndoTaskMap: a single PbBean supplies the bounds,
            // and otherwise the fallback is 00:00 to 23:59.
            if (pbBeans != null && pbBeans.size() == 1) {
                PbBean pbBean = pbBeans.get(0);
                selectionArg[length] = pbBean.getBegDtm();
                selectionArg[length + 1] = pbBean.getEndDtm();
            } else {
                selectionArg[length] = DateFormatTools.getNowDateHString() + " 00:00";
                selectionArg[length + 1] = DateFormatTools.getNowDateHString() + " 23:59";
            }

            sbBuilder.deleteCharAt(sbBuilder.length() - 1);
            String sql = "SELECT A.REL_NO, (SELECT COUNT(1) FROM T_TASK_ITEMS C WHERE C.REL_NO=A.REL_NO AND C.FLG_TYP='01') CNT FROM T_TASKINFO A  WHERE GRP_NO IN (" + sbBuilder.toString() + " ) AND DATETIME(A.TSK_DTM) >= DATETIME(?) AND DATETIME(A.TSK_DTM) < DATETIME(?)";

            Cursor cursor = db.rawQuery(sql, selectionArg);
            HashMap<String, Integer> map;
            if (cursor != null) {
                int resultCounts = cursor.getCount();
                if (resultCounts == 0 || !cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                } else {
                    map = new HashMap<>();
                    for (int i = 0; i < resultCounts; i++) {
                        int cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                        String relNo = cursor.getString(cursor.getColumnIndex("REL_NO"));
                        map.put(relNo, cnt);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } else {
                return null;
            }
            return map;
        }

    }


    /**
     * 更新状态
     *
     * @param rel_no
     * @param statusFlg
     * @return
     */
    public long updateStatusFlg(String rel_no, String statusFlg) {
        // Changes only REL_STA; returns the number of rows matched by REL_NO, which is 0 when none
        // exist.
        ContentValues contentValues = new ContentValues();
        contentValues.put("REL_STA", statusFlg);

        String whereClause = "REL_NO=?";
        String[] whereArgs = {rel_no};
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 传入用户名获得班组号
     *
     * @param userId
     * @return 用户所属班组的id数组
     */
    public String[] getGrpNos(String userId) {

        // Returns each GRP_NO linked to the user, or null for no rows, a null cursor or any
        // exception, so callers never see an empty array.
        String sql = "SELECT GRP_NO FROM USER_GRP_LNK WHERE USER_ID = ?";
        String[] selectionArgs = {userId};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            try{
                int resultCounts = cursor.getCount();
                if (resultCounts == 0 || !cursor.moveToFirst()) {
                    return null;
                } else {
                    String[] grpNos = new String[resultCounts];
                    for (int i = 0; i < resultCounts; i++) {
                        String grpNo = cursor.getString(cursor.getColumnIndex("GRP_NO"));
                        grpNos[i] = grpNo;
                        cursor.moveToNext();
                    }
                    return grpNos;
                }
            } catch (Exception e) {
                return null;
            } finally {
                // The finally block closes the cursor after either return inside the try,
                // including the early return of null.
                if (cursor != null){
                    cursor.close();
                }
            }
        } else {
            return null;
        }
    }


    /**
     * 判断单个任务的检查项是否都已取消
     * @param relId 任务relNo
     * @return 没有未取消的检查项返回true 否则false
     */
    public boolean isTaskCancelled(String relId) {
        // Returns true only when exactly one task row matches relId and none of its items has an
        // ISD_STA that avoids the text; a task with no items also gives true, and items with NULL
        // ISD_STA are not counted, because NOT LIKE on NULL is not true. Group membership is not
        // checked.
        boolean result = false;

        String[] selectionArg = new String[1];
        selectionArg[0] = relId;

        final String sql = "SELECT A.*,(SELECT COUNT(1) FROM T_TASK_ITEMS C WHERE C.REL_NO=A.REL_NO AND C.ISD_STA NOT LIKE '%取消%') CNT  FROM T_TASKINFO A WHERE REL_NO = ?";
        Log.d(DB_TABLE, "getTaskCancelled sql: " + sql);

        Cursor cursor = db.rawQuery(sql, selectionArg);
        if (cursor == null) {
            return result;
        } else {
            try{
                int resultCounts = cursor.getCount();
                if (resultCounts == 0 || !cursor.moveToFirst()) {
                    // Returns false when no task row matches; an exception is swallowed and also
                    // leaves false.
                    return result;
                } else {
                    if (resultCounts == 1) {
                        int cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                        if (cnt == 0) {
                            result = true;
                        }
                    }
                }
            } catch (Exception e){

            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
        }
        return result;
    }


    /**
     * 根据日期查询未检查且未超过延迟时间的任务
     *
     * @param nowTime 当前日期
     * @return 返回结果
     */
    public List<OmitTaskByUserIdBean> getUncheckTask(String nowTime) {

        // Same shape as getDayTasks, but it drops tasks whose REL_STA is one of four codes, and it
        // also drops tasks whose elapsed hours exceed the IRT's delay_hour.
        String usrid = "";
        if (Session.getOnlineUser() != null) {
            usrid = Session.getOnlineUser().getUserName();
        }

        StringBuilder sql = new StringBuilder();
        List<String> tempList = new ArrayList<>();
        String dtmDiffSql = "(select ((strftime('%s','now','localtime')-strftime('%s',A.tsk_dtm))/3600.0)) as diffDtm";
        sql.append("SELECT A.*,B.delay_hour,B.DW_FLG,");
        sql.append(dtmDiffSql).append(",");
        sql.append("(SELECT COUNT(1) FROM T_TASK_ITEMS C WHERE C.REL_NO=A.REL_NO AND C.ISD_STA LIKE '%未检%') NUM FROM T_TASKINFO A join base_irtinfo B ");
        // Placeholder order is the four status codes, then the group IDs, then the optional window
        // bounds; tempList is filled in that same order.
        sql.append("WHERE A.REL_STA NOT IN (?,?,?,?) ");

        tempList.add("02");
        tempList.add("03");
        tempList.add("05");
        tempList.add("06");

        String[] grpNos = getGrpNos(usrid);
        if (grpNos == null) {
            // 未分配班组
            return null;
        } else {
            int length = grpNos.length;
            StringBuilder sbBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sbBuilder.append("?").append(",");
                tempList.add(grpNos[i]);
            }
            sbBuilder.deleteCharAt(sbBuilder.length() - 1);
            sql.append("AND GRP_NO IN ( ").append(sbBuilder.toString()).append(" ) ");

            List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
            if (pbBeans != null && pbBeans.size() == 1) {
                PbBean pbBean = pbBeans.get(0);
                if ("Y".equals(pbBean.getPbSta())) {
                    tempList.add(pbBean.getBegDtm());
                    tempList.add(pbBean.getEndDtm());
                    sql.append("AND DATETIME(TSK_DTM) >= DATETIME(?) AND DATETIME(TSK_DTM) < DATETIME(?) ");
                }
            }
            // SQLite lets WHERE refer to the diffDtm alias. For example, with delay_hour "2", a
            // task 1.5 hours old is kept and one 3 hours old is dropped; tasks in the future have
            // a negative diffDtm and are always kept.
            sql.append("and B.IRT_NO = A.IRT_NO and diffDtm <= cast(delay_hour as float) ");
            sql.append("ORDER BY TSK_DTM ASC,REL_SHT");
            String[] selectionArg = new String[tempList.size()];
            for (int i = 0; i < tempList.size(); i++) {
                selectionArg[i] = tempList.get(i);
            }
        Log.d(DB_TABLE, "get uncheckedTask sql: " + sql.toString());
            Cursor results = db.rawQuery(sql.toString(), selectionArg);
            return ConvertToBasciCtOmit(results);
        }
    }

    /**
     * 获取所有未提交 或者未保存的任务 RelNO
     * @return
     */
    public List<String> getAllUnSubmitTasks() {
        // Returns the REL_NO of each task whose status is "00" or "04"; the result is an empty
        // list, never null, when nothing matches.
        String usrid = "";
        if (Session.getOnlineUser() != null) {
            usrid = Session.getOnlineUser().getUserName();
        }

        StringBuilder sql = new StringBuilder();
        List<String> tempList = new ArrayList<>();
        sql.append("SELECT * FROM T_TASKINFO A ");
        sql.append("WHERE A.REL_STA IN (?,?) ");

        tempList.add("00");
        tempList.add("04");

        String[] grpNos = getGrpNos(usrid);
        // Unlike the other session queries, having no group link does not abort: the group filter
        // is simply left out, so matching tasks from every group are returned.
        if (grpNos != null && grpNos.length > 0) {
            int length = grpNos.length;
            StringBuilder sbBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sbBuilder.append("?").append(",");
                tempList.add(grpNos[i]);
            }
            sbBuilder.deleteCharAt(sbBuilder.length() - 1);
            sql.append("AND GRP_NO IN ( ").append(sbBuilder.toString()).append(" ) ");
        }
        String[] selectionArg = new String[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            selectionArg[i] = tempList.get(i);
        }
        Log.d(DB_TABLE, "get unsubmit task sql: " + sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), selectionArg);
        // SELECT * supplies every column that convertToList reads by name.
        List<TaskByUserIdBean> tasks = convertToList(cursor);
        List<String> relNOs = new ArrayList<>();
        if (tasks != null && tasks.size() > 0) {
            for (TaskByUserIdBean task : tasks) {
                relNOs.add(task.getREL_NO());
            }
        }
        return relNOs;
    }

    /**
     * Looks up the IRT type through the task's IRT_NO and falls back to "02" when the task or its
     * IRT row is missing; a NULL IRT_TYP is returned as null.
     */
    public String getIrtTyp (String relNo) {
        String irtTyp= "02";
        String sql = "SELECT IRT_TYP FROM BASE_IRTINFO WHERE IRT_NO = "
                .concat("(SELECT IRT_NO FROM T_TASKINFO WHERE REL_NO = ? )");
        System.err.println("irt sql = "+sql);
        Cursor cursor = db.rawQuery(sql, new String[]{relNo});
        // On a fresh cursor, moveToNext moves to the first row, so only the first result is read.
        if (cursor != null && cursor.moveToNext()) {
            irtTyp = cursor.getString(cursor.getColumnIndex("IRT_TYP"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return irtTyp;
    }



}
