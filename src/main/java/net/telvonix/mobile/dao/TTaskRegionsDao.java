/*
 * Stores and reads the equipment regions of work orders in T_TASK_REGIONS, where methods address a
 * row by its REL_NO and IPT_NO pair. Rows are filled by copying from joined base tables, by single
 * inserts from server beans, or by insertOrupdate, which asks isExistData before choosing
 * updateOneData or an insert. Read methods run SQL on the database handle opened in the
 * constructor and pass each cursor to a converter that builds beans and closes it. Several queries
 * count matching T_TASK_ITEMS rows per region to tell unchecked, cancelled, unuploaded and checked
 * items apart.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IcIptByRelNoBean;
import net.telvonix.mobile.entity.ArrIcIptByRelNoBean;

/**
 * 工单设备表管理类
 */
public class TTaskRegionsDao {
    /**
     * Used only by the query, delete and update helper calls; the raw SQL strings name the table
     * directly, so renaming it means changing both.
     */
    private static final String DB_TABLE = "T_TASK_REGIONS";
    /**
     * 上下文
     */
    private final Context context;
    /**
     * 全局数据库
     */
    private SQLiteDatabase db;

    public TTaskRegionsDao(Context _context) {
        this.context = _context;
        db = MyApplication.getDbHelper().open();
    }

    //用父表数据初始化新增
    public void insert() {
        // Copies every region of every task in T_TASKINFO, joining task to route (IRT_NO), route
        // to route lines, and line to region (IPT_NO); OR IGNORE skips rows that clash with a
        // table constraint, so running it again does not fail on rows already copied.
        String sqlInsert = "INSERT OR IGNORE INTO T_TASK_REGIONS(IPT_DSC, IPT_NOT, IPT_SHT, IRT_SHT" +
                ", LIN_SEQ, IPT_NO, IRT_NO, REL_NO)" +
                " SELECT A.IPT_DSC, A.IPT_NOT, A.IPT_SHT, B.IRT_SHT, C.LIN_SEQ, C.IPT_NO, C.IRT_NO" +
                ", D.REL_NO FROM BASE_REGIONINFO A, BASE_IRTINFO B, BASE_IRTLIN_INFO C, T_TASKINFO D" +
                " WHERE D.IRT_NO = B.IRT_NO AND B.IRT_NO = C.IRT_NO AND C.IPT_NO = A.IPT_NO ";
        db.execSQL(sqlInsert);
    }

    //新增
    public void insert(IcIptByRelNoBean taskRegion) {
        // Unlike the other inserts there is no OR IGNORE, so a constraint clash makes execSQL
        // throw instead of skipping the row.
        String sqlInsert = "INSERT INTO " +
                "T_TASK_REGIONS(IPT_DSC, IPT_NOT, IPT_SHT, IRT_SHT, LIN_SEQ, IPT_NO" +
                ", IRT_NO, REL_NO) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

        Object[] obje = new Object[]{
                taskRegion.getIPT_DSC(), taskRegion.getIPT_NOT(), taskRegion.getIPT_SHT()
                , taskRegion.getIRT_SHT(), taskRegion.getLIN_SEQ(), taskRegion.getIPT_NO()
                , taskRegion.getIRT_NO(), taskRegion.getREL_NO()};
        db.execSQL(sqlInsert, obje);
    }

    //新增或更新
    public void insertOrupdate(IcIptByRelNoBean taskRegion) {
        // An existing row for the same REL_NO and IPT_NO is updated with the bean's values;
        // otherwise the row is inserted, and OR IGNORE skips it if it conflicts with a constraint.
        String relid = String.valueOf(taskRegion.getREL_NO());
        String iptid = String.valueOf(taskRegion.getIPT_NO());
        if (isExistData(relid, iptid)) {
            // The update writes all eight columns, including REL_NO and IPT_NO, from the bean.
            updateOneData(relid, iptid, taskRegion);
            return;
        }
        String sqlInsert = "INSERT OR IGNORE INTO " +
                "T_TASK_REGIONS(IPT_DSC, IPT_NOT, IPT_SHT, IRT_SHT, LIN_SEQ, IPT_NO" +
                ", IRT_NO, REL_NO) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

        Object[] obje = new Object[]{
                taskRegion.getIPT_DSC(), taskRegion.getIPT_NOT(), taskRegion.getIPT_SHT()
                , taskRegion.getIRT_SHT(), taskRegion.getLIN_SEQ(), taskRegion.getIPT_NO()
                , taskRegion.getIRT_NO(), taskRegion.getREL_NO()};
        db.execSQL(sqlInsert, obje);
    }

    /**
     * Returns true only when exactly one region row matches and none of its items has ISD_STA
     * exactly equal to '未检'; zero or several matching rows give false.
     */
    public boolean getAreaTaskState(String relid, String iptid) {
        boolean result = false;
        String sql = "SELECT (SELECT COUNT(1) FROM T_TASK_ITEMS C" +
                " WHERE C.REL_NO=A.REL_NO AND C.IPT_NO=A.IPT_NO AND C.ISD_STA='未检') CNT FROM T_TASK_REGIONS A" +
                " WHERE A.REL_NO=? AND A.IPT_NO=?";
        String[] args = new String[]{relid, iptid};
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            int resultCounts = cursor.getCount();
            if (resultCounts == 1) {//设备区域存在
                cursor.moveToFirst();
                int cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                if (cnt > 0) {
                    cursor.close();
                } else {//该设备区域下没有未检设备
                    cursor.close();
                    result = true;
                }
            } else {
                cursor.close();
            }
        }
        return result;
    }

    //根据工单id查询所有设备区域
    public List<VTaskRegions> getVTaskRegions(String relid) {
        // For each region of the order, CNT counts items whose status contains '未检', CLN counts
        // items whose status does not contain '取消', and CUP counts items with FLG_UPLOAD = 0. A
        // region is kept only if its IPT_NO is a line of the same route whose STA differs from the
        // second argument; a line with NULL STA fails that comparison too. As text, "10" would
        // sort before "2", hence the cast.
        String sql = "SELECT * FROM (SELECT A.*, (SELECT COUNT(1) FROM T_TASK_ITEMS C" +
                " WHERE C.REL_NO=A.REL_NO AND C.IPT_NO=A.IPT_NO AND C.ISD_STA LIKE '%未检%') CNT" +
                " ,(SELECT COUNT(1) FROM T_TASK_ITEMS C" +
                " WHERE C.REL_NO=A.REL_NO AND C.IPT_NO=A.IPT_NO AND C.ISD_STA NOT LIKE '%取消%') CLN" +
                " ,(SELECT COUNT(1) FROM T_TASK_ITEMS C" +
                " WHERE C.REL_NO=A.REL_NO AND C.IPT_NO=A.IPT_NO AND C.FLG_UPLOAD = 0) CUP" +
                " FROM T_TASK_REGIONS A" +
                " WHERE A.REL_NO=? AND A.IPT_NO IN (SELECT IPT_NO FROM BASE_IRTLIN_INFO WHERE IRT_NO = A.IRT_NO AND STA != ? ))" +
                " ORDER BY CAST(LIN_SEQ AS INTEGER)";//LIN_SEQ字段为字符串，所以需要转化为数字类型进行排序
        // The second argument fills the STA != ? placeholder, excluding route lines marked "D".
        String[] args = new String[]{relid, "D"};
        Cursor cursor = db.rawQuery(sql, args);
        return ConvertToVTaskRegions(cursor);
    }

    /**
     * 获取虚拟的设备区域
     */
    private List<VTaskRegions> ConvertToVTaskRegions(Cursor cursor) {
        // Returns an empty list, never null, when nothing matches, unlike convertToList, which
        // returns null.
        List<VTaskRegions> vTaskRegions = new ArrayList<VTaskRegions>();
        if (cursor != null) {
            int resultCounts = cursor.getCount();//总设备区域cursor数量
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                for (int i = 0; i < resultCounts; i++) {
                    VTaskRegions entity = new VTaskRegions();
                    entity.bean.setIPT_DSC(cursor.getString(cursor.getColumnIndex("IPT_DSC")));//设备区域名
                    entity.bean.setIPT_NO(cursor.getString(cursor.getColumnIndex("IPT_NO")));//设备区域号
                    entity.bean.setIPT_NOT(cursor.getString(cursor.getColumnIndex("IPT_NOT")));//设备区域全称
                    entity.bean.setIPT_SHT(cursor.getString(cursor.getColumnIndex("IPT_SHT")));//设备区域简称
                    entity.bean.setIRT_NO(cursor.getString(cursor.getColumnIndex("IRT_NO")));//所属班线号
                    entity.bean.setIRT_SHT(cursor.getString(cursor.getColumnIndex("IRT_SHT")));//所属班线简称
                    entity.bean.setLIN_SEQ(cursor.getString(cursor.getColumnIndex("LIN_SEQ")));//所属班线巡检顺序
                    entity.bean.setREL_NO(cursor.getString(cursor.getColumnIndex("REL_NO")));//工单号
                    entity.cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                    entity.cln = cursor.getInt(cursor.getColumnIndex("CLN"));
                    entity.cup = cursor.getInt(cursor.getColumnIndex("CUP"));
                    // A region is kept if it has at least one item not cancelled or at least one
                    // item with a check time; for example CLN = 0 with two cancelled but timed
                    // items is still kept because queryCount returns 2. This runs one extra query
                    // per row.
                    if(entity.cln != 0 || queryCount(entity.bean) != 0){
                        vTaskRegions.add(entity);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return vTaskRegions;
    }

    /**
     * 查找是否拥有已点检设备
     */
    private int queryCount(IcIptByRelNoBean bean) {
        // COUNT always yields one row, so the loop reads it once; count stays 0 only if no row
        // comes back.
        int count = 0;
        String sql = "SELECT count(1) as CNT  FROM T_TASK_ITEMS  WHERE REL_NO = ? and IPT_NO = ? and CHK_DTM is not null";
        String [] s = {String.valueOf(bean.getREL_NO()),String.valueOf(bean.getIPT_NO())};
        Cursor cursor = db.rawQuery(sql, s);
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndex("CNT"));
        }
        cursor.close();
        return count;
    }

    //根据工单id,在设备列表查询所有设备区域
    public ArrayList<Integer> getAreaList(String relid) {
        // Stays null when the order has no regions, so callers must handle null rather than an
        // empty list.
        ArrayList<Integer> areaList = null;
        String sql = "SELECT IPT_NO " +
                " FROM T_TASK_REGIONS" +
                " WHERE REL_NO=?";
        String[] s = {relid};
        Cursor cursor = db.rawQuery(sql, s);

        if (cursor != null) {
            int resultCounts = cursor.getCount();
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                areaList = new ArrayList<Integer>();
                for (int i = 0; i < resultCounts; i++) {
                    String iptid = cursor.getString(cursor.getColumnIndex("IPT_NO"));//设备区域号
                    // IPT_NO is stored as text; Integer.parseInt throws NumberFormatException if a
                    // value is null or not a plain integer.
                    areaList.add(Integer.parseInt(iptid));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return areaList;
    }

    //根据工单id查询所有未巡检的设备区域
    public ArrayList<Integer> getUndoAreaList(String relid) {
        ArrayList<Integer> areaList = null;
        // Uses exact equality with '未检', while getVTaskRegions matches the same status with LIKE,
        // so a status with extra text around it counts there but not here.
        String sql = "SELECT A.IPT_NO, (SELECT COUNT(1) FROM T_TASK_ITEMS C " +
                "WHERE C.REL_NO=A.REL_NO AND C.IPT_NO=A.IPT_NO AND C.ISD_STA='未检') CNT " +
                "FROM T_TASK_REGIONS A " +
                "WHERE A.REL_NO=?";
        String[] s = {relid};
        Cursor cursor = db.rawQuery(sql, s);

        if (cursor != null) {
            int resultCounts = cursor.getCount();
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                // An order whose regions all have CNT = 0 returns an empty list, while an order
                // with no regions returns null.
                areaList = new ArrayList<Integer>();
                for (int i = 0; i < resultCounts; i++) {
                    int cnt = cursor.getInt(cursor.getColumnIndex("CNT"));
                    if (cnt > 0) {
                        String iptid = cursor.getString(cursor.getColumnIndex("IPT_NO"));//设备区域号
                        areaList.add(Integer.parseInt(iptid));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return areaList;
    }

    /**
     * 查出所有设备区域
     *
     * @return 所有设备区域列表
     */
    public List<IcIptByRelNoBean> queryAllData() {
        String[] columns = new String[]{"IPT_DSC", "IPT_NOT", "IPT_SHT", "IRT_SHT", "LIN_SEQ", "IPT_NO", "IRT_NO", "REL_NO"};
        // Grouping by IPT_NO gives one row per region number across all orders; for the other
        // columns SQLite takes the values of one row from each group, so REL_NO and the rest come
        // from one of the orders sharing that region.
        Cursor results = db.query(DB_TABLE, columns, null, null, "IPT_NO", null, null);
        return convertToList(results);
    }

    /**
     * 根据某些条件查出某些设备区域
     *
     * @param selects,selectionArgs 查询条件
     * @return 查出的设备区域
     */
    public List<IcIptByRelNoBean> querySomeData(String selects, String[] selectionArgs) {
        // The selection is a WHERE fragment whose ? placeholders are bound from selectionArgs; a
        // null selection reads the whole table, still one row per IPT_NO.
        String[] columns = new String[]{"IPT_DSC", "IPT_NOT", "IPT_SHT", "IRT_SHT", "LIN_SEQ", "IPT_NO", "IRT_NO", "REL_NO"};
        String groupBy = "IPT_NO";
        Cursor results = db.query(DB_TABLE, columns, selects, selectionArgs, groupBy, null, null);
        return convertToList(results);
    }

    //根据REL_NO和IPT_NO查出某一个设备区域
    public IcIptByRelNoBean queryOneData(String relid, String iptid) {
        String[] columns = new String[]{"IPT_DSC", "IPT_NOT", "IPT_SHT", "IRT_SHT", "LIN_SEQ", "IPT_NO", "IRT_NO", "REL_NO"};
        String selects = "REL_NO =? and IPT_NO = ?";
        String[] selectionArgs = new String[]{relid, iptid};
        Cursor results = db.query(DB_TABLE, columns, selects, selectionArgs, null, null, null);
        List<IcIptByRelNoBean> beans = convertToList(results);
        // Returns the first matching row or null when none matches; convertToList gives null for
        // no rows, hence both checks.
        return beans != null && beans.size() > 0 ? beans.get(0) : null;
    }

    /**
     * 将查询到的设备区域数据封装成设备区域对象集合
     *
     * @param cursor 查询到的数据
     * @return 设备区域列表
     */
    private List<IcIptByRelNoBean> convertToList(Cursor cursor) {
        // Null stands for no rows; the cursor is closed on both the empty and the filled path.
        List<IcIptByRelNoBean> beans = null;
        if (cursor != null) {
            int resultCounts = cursor.getCount();//总记录数
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                beans = new ArrayList<IcIptByRelNoBean>();
                // The loop runs getCount times from the first row, so it never reads past the end.
                for (int i = 0; i < resultCounts; i++) {
                    IcIptByRelNoBean entity = new IcIptByRelNoBean();
                    entity.setIPT_DSC(cursor.getString(cursor.getColumnIndex("IPT_DSC")));//设备区域名
                    entity.setIPT_NO(cursor.getString(cursor.getColumnIndex("IPT_NO")));//设备区域号
                    entity.setIPT_NOT(cursor.getString(cursor.getColumnIndex("IPT_NOT")));//设备区域全称
                    entity.setIPT_SHT(cursor.getString(cursor.getColumnIndex("IPT_SHT")));//设备区域简称
                    entity.setIRT_NO(cursor.getString(cursor.getColumnIndex("IRT_NO")));//所属班线号
                    entity.setIRT_SHT(cursor.getString(cursor.getColumnIndex("IRT_SHT")));//所属班线简称
                    entity.setLIN_SEQ(cursor.getString(cursor.getColumnIndex("LIN_SEQ")));//所属班线巡检顺序
                    entity.setREL_NO(cursor.getString(cursor.getColumnIndex("REL_NO")));//工单号
                    beans.add(entity);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * 将查询到的设备区域数据封装成设备区域对象集合
     *
     * @param cursor 查询到的数据
     * @return 设备区域列表
     */
    private List<ArrIcIptByRelNoBean> ConvertToBasciCtArr(Cursor cursor) {
        // The cursor must carry TSK_DTM and REL_SHT next to the region columns, as the joined
        // queries in queryDataOne and queryDataTwo provide; getColumnIndex gives -1 for a missing
        // column and reading index -1 fails.
        List<ArrIcIptByRelNoBean> beans = null;
        if (cursor != null) {
            int resultCounts = cursor.getCount();//总记录数
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
            } else {
                beans = new ArrayList<ArrIcIptByRelNoBean>();
                for (int i = 0; i < resultCounts; i++) {
                    ArrIcIptByRelNoBean entity = new ArrIcIptByRelNoBean();
                    entity.setTSK_DTM(cursor.getString(cursor.getColumnIndex("TSK_DTM")));//工单日期
                    entity.setREL_SHT(cursor.getString(cursor.getColumnIndex("REL_SHT")));//工单标题

                    IcIptByRelNoBean bean = new IcIptByRelNoBean();
                    bean.setIPT_DSC(cursor.getString(cursor.getColumnIndex("IPT_DSC")));//设备区域名
                    bean.setIPT_NO(cursor.getString(cursor.getColumnIndex("IPT_NO")));//设备区域号
                    bean.setIPT_NOT(cursor.getString(cursor.getColumnIndex("IPT_NOT")));//设备区域全称
                    bean.setIPT_SHT(cursor.getString(cursor.getColumnIndex("IPT_SHT")));//设备区域简称
                    bean.setIRT_NO(cursor.getString(cursor.getColumnIndex("IRT_NO")));//所属班线号
                    bean.setIRT_SHT(cursor.getString(cursor.getColumnIndex("IRT_SHT")));//所属班线简称
                    bean.setLIN_SEQ(cursor.getString(cursor.getColumnIndex("LIN_SEQ")));//所属班线巡检顺序
                    bean.setREL_NO(cursor.getString(cursor.getColumnIndex("REL_NO")));//工单号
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
     * 删除所有设备区域记录
     *
     * @return 影响的记录条数
     */
    public long deleteAllData() {
        // Removes every region row of every order.
        return db.delete(DB_TABLE, null, null);
    }

    /**
     * 根据REL_NO和IPT_NO删除某条设备区域记录
     *
     * @return 影响的记录条数
     */
    public long deleteOneData(String relid, String iptid) {
        String whereClause = "REL_NO = ? and IPT_NO=?";
        String[] whereArgs = new String[]{relid, iptid};
        // Matches by both order and region number, so at most the rows of that one region within
        // that order are removed.
        return db.delete(DB_TABLE, whereClause, whereArgs);
    }

    /**
     * 根据REL_NO删除某些设备区域
     * @param relNo 工单号
     * @return 影响的记录条数
     */
    public long deleteOneData(String relNo){
        String whereClause = "REL_NO = ?";
        String[] whereArgs = new String[]{relNo};
        // Removes all regions of the given order, whatever their region numbers.
        return db.delete(DB_TABLE,whereClause,whereArgs);
    }

    /**
     * 根据REL_NO和IPT_NO更新某个设备区域
     *
     * @return 影响的记录条数
     */
    public long updateOneData(String relid, String iptid, IcIptByRelNoBean taskRegion) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IPT_DSC", taskRegion.getIPT_DSC());
        contentValues.put("IPT_NOT", taskRegion.getIPT_NOT());
        contentValues.put("IPT_SHT", taskRegion.getIPT_SHT());
        contentValues.put("IRT_SHT", taskRegion.getIRT_SHT());
        contentValues.put("LIN_SEQ", taskRegion.getLIN_SEQ());
        contentValues.put("IPT_NO", taskRegion.getIPT_NO());
        contentValues.put("IRT_NO", taskRegion.getIRT_NO());
        contentValues.put("REL_NO", taskRegion.getREL_NO());
        String whereClause = "REL_NO=?  and IPT_NO=?";
        String[] whereArgs = new String[]{relid, iptid};
        // Rows are found by the old relid and iptid, while the values written include the bean's
        // REL_NO and IPT_NO, so an update can move a row to a different key pair.
        return db.update(DB_TABLE, contentValues, whereClause, whereArgs);
    }

    /**
     * 根据条件查询
     *
     * @param select 附加的查询子句
     * @param args   查询参数
     */
    public List<ArrIcIptByRelNoBean> queryDataOne(String select, String[] args) {
        // Finds regions matched to a T_ICINPLACE record by place id equal to IPT_DSC and the same
        // route and order, whose USR_ID is a name in ONLINE_USER, with task title and date added
        // from T_TASKINFO. The select text is appended inside the subquery after the joins, so it
        // may use the A, B, C and D aliases and its placeholders are bound from args.
        String s = "SELECT * FROM " +
                "(SELECT A.*,B.*,C.REL_SHT,C.TSK_DTM,C.UNIT_NO FROM " +
                "T_TASK_REGIONS B JOIN T_ICINPLACE A ON A.PLACEID = B.IPT_DSC AND A.IRT_NO = B.IRT_NO " +
                "AND A.REL_NO = B.REL_NO JOIN T_TASKINFO C ON B.REL_NO = C.REL_NO JOIN " +
                "ONLINE_USER D ON A.USR_ID = D.USR_NAM " + select + ")";

        Cursor cursor = db.rawQuery(s, args);
        return ConvertToBasciCtArr(cursor);
    }

    public List<ArrIcIptByRelNoBean> queryDataTwo(String select, String[] args) {
        // Anti-join: F holds the regions of tasks whose USR_ID is a name in ONLINE_USER, E holds
        // the regions already matched as in queryDataOne, and keeping F rows where E is NULL
        // leaves regions with no matching place record. The select text comes after the closing
        // parenthesis, so it applies to the outer query and can use only F's output columns
        // without aliases.
        String s = "SELECT * FROM " +
                "(SELECT F.* FROM " +
                "(SELECT B.* , C.* FROM ONLINE_USER A JOIN T_TASKINFO B ON A.USR_NAM = B.USR_ID " +
                "JOIN T_TASK_REGIONS C ON C.REL_NO = B.REL_NO) F" +
                " " +
                " LEFT JOIN" +
                "(SELECT B.*,C.UNIT_NO,C.REL_SHT,C.TSK_DTM FROM T_ICINPLACE A JOIN T_TASK_REGIONS B ON A.PLACEID = B.IPT_DSC " +
                "AND A.IRT_NO = B.IRT_NO AND A.REL_NO = B.REL_NO JOIN T_TASKINFO C ON B.REL_NO = C.REL_NO " +
                "JOIN ONLINE_USER D ON A.USR_ID = D.USR_NAM) E ON F.REL_NO = E.REL_NO " +
                "AND F.IRT_NO = E.IRT_NO AND F.IPT_DSC = E.IPT_DSC " +
                "WHERE E.REL_NO IS NULL AND E.IRT_NO IS NULL) " + select;
        Cursor cursor = db.rawQuery(s, args);
        return ConvertToBasciCtArr(cursor);
    }

    /**
     * 判断该设备区域下已检的设备数量是否大于0
     *
     * @return 是否大于0
     */
    public boolean isRegionHasItemChecked(String relNo, String iptNo) {
        // Starts true and drops to false when the count is zero or no row can be read; status
        // matches anything containing '已检'.
        boolean result = true;
        String sql = "SELECT COUNT(1) NUM FROM T_TASK_ITEMS WHERE REL_NO = ? AND IPT_NO = ? AND ISD_STA LIKE '%已检%'";
        String[] args = new String[]{relNo, iptNo};
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null && cursor.moveToNext()) {
            int num = cursor.getInt(cursor.getColumnIndex("NUM"));
            if (num <= 0) {
                result = false;
            }
        } else {
            result = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    //判断工单下是否存在该设备区域记录
    private boolean isExistData(String relid, String iptid) {
        String sql = "SELECT IPT_NO FROM T_TASK_REGIONS " +
                "WHERE REL_NO = ? AND IPT_NO = ?";
        String[] selectionArgs = new String[]{relid, iptid};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // Any row for the pair counts as present; duplicates still give true.
        boolean exists = cursor != null && cursor.getCount() != 0 && cursor.moveToFirst();
        cursor.close();
        return exists;
    }
}
