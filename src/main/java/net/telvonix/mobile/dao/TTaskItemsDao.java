/*
 * Stores inspection task items in the SQLite table T_TASK_ITEMS and reference item data in
 * BASE_ISD_INFO, through one database handle opened when the DAO is built. Service beans come in
 * as RellinListItem (task rows) and IsdListItem (reference rows). insertOrupdate writes a
 * reference row and copies its descriptive fields onto every task row with the same ISD_NO, and
 * replace builds a new task row by joining a bean with its BASE_ISD_INFO row. Reads go through
 * convertToList, which turns each cursor row into an IcIsdByIptNoBean and closes the cursor. The
 * update methods change the status, upload flag (FLG_UPLOAD, 0 or 1) and image flag (ISD_DM, "00"
 * or "01") that later queries filter on.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.IcrellinBean;
import net.telvonix.mobile.SOA.entity.response.IsdListItem;
import net.telvonix.mobile.SOA.entity.response.RellinListItem;

public class TTaskItemsDao {
	/** Database table name */
	private static final String DB_TABLE = "T_TASK_ITEMS";

	/**
	 * Shared by every method; taken from the application's helper in the constructor and not
	 * closed by this class.
	 */
	private SQLiteDatabase db;

	private final Context context;

	public TTaskItemsDao(Context _context) {
		this.context = _context;
		this.db = MyApplication.getDbHelper().open();
	}

	/**
	 * Projection for the db.query based reads; every column convertToList looks up must be listed
	 * here, or getColumnIndex returns -1 for it.
	 */
	private String[] mColumns = new String[] { "ELC_NAM", "FLG_TYP", "IPT_NO", "IPT_SHT", "IRT_NO", "ISD_DSC", "ISD_SHT", 
			"ISD_STA", "JUDGE_DSC", "MGRCHANNEL_TYP", "ELC_NO", "ISD_NO", "CHK_DTM", 
			"MGRCHANNEL_TYPNO", "VAL_NUM", "STAND_VAL", "FILE_NAM", "REL_NO", "HIGH_VAL", "LOW_VAL",
			"DIGITS_VAL", "FLG_UPLOAD", "UNI_DSC", "VAL_DSC","CHK_TYP", "ISD_DM", "HHIGH_VAL", 
            "LLOW_VAL", "CHK_USR"};

	/**
	 * Adds one task row with INSERT ... SELECT: nine values come from the bean and fifteen from
	 * the matching BASE_ISD_INFO row. If no reference row has this ISD_NO, the SELECT yields
	 * nothing and no row is added. OR IGNORE keeps an existing row when the insert would break a
	 * uniqueness constraint.
	 */
	public void replace(RellinListItem entity){
		String sql = "INSERT OR IGNORE INTO T_TASK_ITEMS(REL_NO,IPT_NO,ISD_NO,VAL_DSC,CHK_DTM,VAL_NUM,FLG_TYP,ISD_STA,FLG_UPLOAD,ISD_SHT," +
				"MGRCHANNEL_TYPNO,MGRCHANNEL_TYP,ELC_NO,ELC_NAM,ISD_DSC,JUDGE_DSC,HIGH_VAL,LOW_VAL,DIGITS_VAL," +
				"UNI_DSC,CHK_TYP,STAND_VAL,HHIGH_VAL,LLOW_VAL,LIN_SEQ) ";
		// Scalar subquery filling LIN_SEQ; it yields NULL when BASE_ISD_INFO has no matching
		// region-line row.
		String LIN_SEQ = "(select lin_seq from BASE_REGIONLIN_INFO where isd_no = ? and " +
				"ipt_no = ?)";

		StringBuilder paramSql = new StringBuilder();
		paramSql.append("SELECT ");

		// Order must match the first nine target columns: REL_NO, IPT_NO, ISD_NO, VAL_DSC,
		// CHK_DTM, VAL_NUM (filled from getJgDsc), FLG_TYP, ISD_STA, FLG_UPLOAD.
		Object[] bindArgs = new Object[] { entity.getRelNo(), entity.getIptNo(),
				entity.getIsdNo(),
				entity.getValDsc(),
				entity.getChkDtm(),
				entity.getJgDsc(),
				entity.getFlgTyp(),
				entity.getRellSta(),
				entity.getUploadFlg(),
				};
		// Each placeholder is followed by a comma, so the last one leads straight into A.ISD_SHT;
		// adding a value here needs a matching column added to the INSERT list.
		for (int i = 0; i < bindArgs.length; i++) {
			paramSql.append("?").append(",");
		}
		// Positional mapping onto the rest of the INSERT list, for example MGRCHANNELTYPNAME into
		// MGRCHANNEL_TYP, UNI_NAM into UNI_DSC and REL_DSCS into CHK_TYP; 9 + 15 + 1 subquery = 25
		// columns.
		paramSql.append("A.ISD_SHT,A.MGRCHANNELTYPNO,A.MGRCHANNELTYPNAME," +
				"A.ECL_NO,A.ELC_NAM,A.ISD_DSC,A.JUDGE_DSC,A.HIGH_VAL," +
				"A.LOW_VAL,A.DIGISTS_VAL,A.UNI_NAM,A.REL_DSCS,A.STAND_VAL," +
				"A.HHIGH_VAL,A.LLOW_VAL,"+ LIN_SEQ +
				" FROM BASE_ISD_INFO A WHERE A.ISD_NO = ?");
		// values for the LIN_SEQ subquery and the WHERE clause follow the select-list parameters
		Object[] allArgs = new Object[bindArgs.length + 3];
		System.arraycopy(bindArgs, 0, allArgs, 0, bindArgs.length);
		allArgs[bindArgs.length] = entity.isdNo;
		allArgs[bindArgs.length + 1] = entity.iptNo;
		allArgs[bindArgs.length + 2] = entity.isdNo;
		// Twelve parameters in all: the nine select-list values, then ISD_NO and IPT_NO for the
		// subquery, then ISD_NO for the WHERE.
		db.execSQL(sql + paramSql.toString(), allArgs);
	}
	
	/**
	 * Upserts the reference row, then copies the same descriptive fields onto every existing task
	 * row for that ISD_NO, so rows added earlier by replace keep matching the reference data.
	 */
	public void insertOrupdate(IsdListItem entity){
		String sql = "INSERT OR REPLACE INTO BASE_ISD_INFO(" +
				"ISD_NO , ISD_ID , ISD_SHT , ECL_NO , ELC_NAM, ISD_DSC , MGRCHANNELTYPNO , MGRCHANNELTYPNAME , " +
				"JUDGE_DSC , HIGH_VAL, LOW_VAL , UNI_NO , UNI_NAM, DIGISTS_VAL , ORG_NO , STA , REL_DSCS, " +
				"STAND_VAL, HHIGH_VAL, LLOW_VAL)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Twenty values for twenty placeholders; getChkTyp goes into REL_DSCS, the column replace
		// later reads into CHK_TYP.
		Object[] bindArgs = new Object[] { entity.isdNo, entity.isdId,entity.isdSht,
				entity.eclNo,entity.elcName,entity.isdDsc,entity.mgrchannelTypNo,
				entity.mgrchannelTypName,entity.judgeDsc,entity.highVal,entity.lowVal,
				entity.uniNo,entity.uniNam,entity.digitsVal,entity.orgNo,entity.sta,
				entity.getChkTyp(),entity.standVal,entity.hhighval,entity.llowVal,};
		db.execSQL(sql, bindArgs);
		
		String replaceSql = "UPDATE T_TASK_ITEMS SET "
				+ "ISD_SHT = ? ," + "MGRCHANNEL_TYPNO = ? ,"
				+ "MGRCHANNEL_TYP = ? ," + "STAND_VAL = ? ," + "HHIGH_VAL = ? ,"
				+ "LLOW_VAL = ? ," + "ELC_NO = ? , " + "ELC_NAM = ? ," + "ISD_DSC = ? ,"
				+ "JUDGE_DSC = ? ," + "HIGH_VAL = ? ," + "LOW_VAL = ? ,"
				+ "DIGITS_VAL = ? ," + "UNI_DSC = ? ," + "CHK_TYP = ? "
				+ "WHERE ISD_NO = ? ";

		// Same sources as the first statement, but no REL_NO or IPT_NO in the WHERE clause, so one
		// reference change reaches all task rows sharing the ISD_NO.
		Object[] bindArgs2 = new Object[] { entity.isdSht,
				entity.mgrchannelTypNo, entity.mgrchannelTypName,
				entity.standVal, entity.hhighval, entity.llowVal,
				entity.eclNo, entity.elcName,entity.isdDsc, entity.judgeDsc,
				entity.highVal, entity.lowVal, entity.digitsVal,
				entity.uniNam, entity.getChkTyp(), entity.isdNo };

		db.execSQL(replaceSql, bindArgs2);
	}

	/**
	 * 更新检查的信息： 时间，状态，是否上传完成
	 * 
	 * @param entity
	 */
	public void updateData(RellinListItem entity) {
		// The FLG_UPLOAD = 0 guard leaves rows untouched once updateItemFlg or an upload update
		// has set the flag to 1.
		String sql = "UPDATE T_TASK_ITEMS SET " + "CHK_DTM = ? ," + "ISD_STA = ? ,"
				+ "FLG_UPLOAD = ? ," + "VAL_DSC = ? ," + "VAL_NUM = ? ,"
				+ "FLG_TYP = ? " + "WHERE REL_NO = ? AND IPT_NO = ? " +
				"AND ISD_NO = ?"
				+ " AND FLG_UPLOAD = 0";

		// VAL_NUM takes getJgDsc, as in replace; the last three values are the row key.
		Object[] bindArgs = new Object[] { entity.chkDtm , 
				entity.getRellSta(),
				entity.getUploadFlg(),
				entity.getValDsc(),
				entity.getJgDsc(),
				entity.getFlgTyp(),
				entity.relNo,
				entity.iptNo,
				entity.isdNo };

		db.execSQL(sql, bindArgs);
	}
	
	
	 /**
	  * Counts T_TASK_ITEMS rows; selects is pasted after "WHERE 1=1 and", so it must be a
	  * non-empty condition whose placeholders match selectionArgs.
	  */
	 public int queryCount(String selects,String[] selectionArgs){
		 int length = 0;
		 
		 StringBuilder paramSql = new StringBuilder();
         paramSql.append("SELECT count(1) as CNT ");
         paramSql.append(" FROM " + DB_TABLE + " ");
         paramSql.append(" WHERE 1=1 and " + selects);
		 
         Cursor cursor = db.rawQuery(paramSql.toString(), selectionArgs);
    	 if (cursor != null) {
             int resultCounts = cursor.getCount();
             // count(1) always returns one row, so the loop runs once and the early return is
             // taken only when the cursor cannot be positioned.
             if (resultCounts == 0 || !cursor.moveToFirst()) {
                 cursor.close();
                 return length;
             }
             List<IcIsdByIptNoBean> beans = new ArrayList<IcIsdByIptNoBean>();
             for (int i = 0; i < resultCounts; i++) {
               length = cursor.getInt(cursor.getColumnIndex("CNT"));
               
               cursor.moveToNext();
             }
             cursor.close();
         }
    	 
    	 return length;
	 }

	public List<IcIsdByIptNoBean> queryAllData() {
		Cursor cursor = db.query(DB_TABLE, mColumns, null, null, null, null, null);
		return convertToList(cursor);
	}

	public List<IcIsdByIptNoBean> querySomeData(String selects,String[] selectionArgs) {
		Cursor cursor = db.query(DB_TABLE, mColumns, selects, selectionArgs, null, null, null);
		return convertToList(cursor);
	}
	public List<IcIsdByIptNoBean> querySomeData(String selects,String[] selectionArgs,String OrderBy) {
		Cursor cursor = db.query(DB_TABLE, mColumns, selects, selectionArgs, null, null, OrderBy);
		return convertToList(cursor);
	}
	public List<IcIsdByIptNoBean> querySomeDevice(String selects,String[] selectionArgs) {
		// Grouping by ELC_NO gives one row per device; SQLite fills the other columns from some
		// row of that group.
		Cursor cursor = db.query(DB_TABLE, mColumns, selects, selectionArgs, "ELC_NO", null, null);
		return convertToList(cursor);
	}

	public List<IcIsdByIptNoBean> queryAllDevice() {
		Cursor cursor = db.query(DB_TABLE, mColumns, null, null, "ELC_NO", null, null);
		return convertToList(cursor);
	}

	/**
	 * Keys are matched in the order relid, iptid, isdid; the four-argument updateOneData takes
	 * isdid before iptid.
	 */
	public List<IcIsdByIptNoBean> queryOneData(String relid,String iptid,String isdid) {
		String selects = "REL_NO =? and IPT_NO =? and ISD_NO=?";
		String[] selectionArgs = { relid,iptid,isdid };
		Cursor cursor = db.query(DB_TABLE, mColumns, selects, selectionArgs, null, null, null);
		return convertToList(cursor);
		
	}

	/**
	 * Without IPT_NO this can match several rows, one for each IPT_NO under the same REL_NO and
	 * ISD_NO.
	 */
	public List<IcIsdByIptNoBean> queryOneData(String relid,String isdid) {
		String selects = "REL_NO =? and ISD_NO=?";
		String[] selectionArgs = { relid, isdid };
		Cursor cursor = db.query(DB_TABLE, mColumns, selects, selectionArgs, null, null, null);
		return convertToList(cursor);
		
	}
	
	/**
	 * Same filter as getImageBeans, limited to one row; with no ORDER BY, which row comes back is
	 * not fixed. Returns null when none matches.
	 */
	public IcIsdByIptNoBean getTop1() {
        String sql = "SELECT * FROM " + DB_TABLE + " WHERE FILE_NAM IS NOT NULL AND ISD_STA=? " +
                "AND ISD_DM=? LIMIT 0,1";
        String[] selectionArgs = {"已检", "00"};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<IcIsdByIptNoBean> beans = convertToList(cursor);
        if (beans != null && beans.size() == 1) {
            return beans.get(0);
        }
        return null;
    }
	
	public List<IcIsdByIptNoBean> getImageBeans() {
        // Rows with a file name, the status literal shown and ISD_DM "00"; updateItemImgFlg sets
        // ISD_DM to "01", which drops a row from this list and from getTop1.
        String sql = "SELECT * FROM " + DB_TABLE + " WHERE FILE_NAM IS NOT NULL AND ISD_STA=? " +
                "AND ISD_DM=?";
        String[] selectionArgs = {"已检", "00"};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        return convertToList(cursor);
    }

	/**
	 * Returns an empty list for a null or empty cursor, never null, and always closes the cursor
	 * it was given.
	 */
	private List<IcIsdByIptNoBean> convertToList(Cursor cursor){
		List<IcIsdByIptNoBean> beans = new ArrayList<IcIsdByIptNoBean>();
		if (cursor != null) {
			int resultCounts = cursor.getCount();
			if (resultCounts == 0 || !cursor.moveToFirst()) {
				cursor.close();
				return beans;
			}
			for (int i = 0; i < resultCounts; i++) {
				IcIsdByIptNoBean entity = new IcIsdByIptNoBean();
				entity.setELC_NAM(cursor.getString(cursor.getColumnIndex("ELC_NAM")));
				entity.setELC_NO(cursor.getString(cursor.getColumnIndex("ELC_NO")));
				entity.setFLG_TYP(cursor.getString(cursor.getColumnIndex("FLG_TYP")));
				// For IPT_NO, IRT_NO, ISD_NO and REL_NO the setter is skipped on SQL NULL, so the
				// bean keeps its own default.
				if(cursor.getString(cursor.getColumnIndex("IPT_NO"))!=null){
				entity.setIPT_NO(cursor.getString(cursor.getColumnIndex("IPT_NO")));
				}
				entity.setIPT_SHT(cursor.getString(cursor.getColumnIndex("IPT_SHT")));
				if(cursor.getString(cursor.getColumnIndex("IRT_NO"))!=null){
				entity.setIRT_NO(cursor.getString(cursor.getColumnIndex("IRT_NO")));
				}
				entity.setISD_DSC(cursor.getString(cursor.getColumnIndex("ISD_DSC")));
				if(cursor.getString(cursor.getColumnIndex("ISD_NO"))!=null){
				entity.setISD_NO(cursor.getString(cursor.getColumnIndex("ISD_NO")));
				}
				entity.setISD_SHT(cursor.getString(cursor.getColumnIndex("ISD_SHT")));
				entity.setISD_STA(cursor.getString(cursor.getColumnIndex("ISD_STA")));
				entity.setJUDGE_DSC(cursor.getString(cursor.getColumnIndex("JUDGE_DSC")));
				entity.setMGRCHANNEL_TYP(cursor.getString(cursor.getColumnIndex("MGRCHANNEL_TYP")));
				entity.setFILE_NAM(cursor.getString(cursor.getColumnIndex("FILE_NAM")));
				entity.setMGRCHANNEL_TYPNO(cursor.getInt(cursor
						.getColumnIndex("MGRCHANNEL_TYPNO")));
				if(cursor.getString(cursor.getColumnIndex("REL_NO"))!=null){
				entity.setREL_NO(cursor.getString(cursor.getColumnIndex("REL_NO")));
				}
				entity.setSTAND_VAL(cursor.getString(cursor
						.getColumnIndex("STAND_VAL")));
				entity.setCHK_DTM(cursor.getString(cursor.getColumnIndex("CHK_DTM")));
				entity.setVAL_NUM(cursor.getString(cursor.getColumnIndex("VAL_NUM")));
				entity.setHIGH_VAL(cursor.getString(cursor.getColumnIndex("HIGH_VAL")));
				entity.setLOW_VAL(cursor.getString(cursor.getColumnIndex("LOW_VAL")));
				entity.setDIGITS_VAL(cursor.getString(cursor.getColumnIndex("DIGITS_VAL")));

				entity.setUNI_DSC(cursor.getString(cursor.getColumnIndex("UNI_DSC")));
				entity.hhigh_val=cursor.getString(cursor.getColumnIndex("HHIGH_VAL"));
				entity.llow_val=cursor.getString(cursor.getColumnIndex("LLOW_VAL"));
				// FLG_UPLOAD is read as text and parsed; a non-numeric value throws
				// NumberFormatException and ends the whole conversion.
				if(cursor.getString(cursor.getColumnIndex("FLG_UPLOAD"))!=null){
				entity.setFLG_UPLOAD(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("FLG_UPLOAD"))));
				}
				entity.setVAL_DSC(cursor.getString(cursor.getColumnIndex("VAL_DSC")));
				entity.setCHK_TYP(cursor.getString(cursor.getColumnIndex("CHK_TYP")));
				entity.setISD_DM(cursor.getString(cursor.getColumnIndex("ISD_DM")));
				// CHK_USR must be in the projection too; the SELECT * queries get it from the
				// table itself.
				entity.CHK_USR = cursor.getString(cursor.getColumnIndex("CHK_USR"));

				beans.add(entity);
				cursor.moveToNext();

			}
			cursor.close();
		}
		return beans;
	}
	
	public long deleteAllData() {
		// Returns the number of rows removed.
		return db.delete(DB_TABLE, null, null);
	}

	public long deleteOneData(String id) {
		String whereClause = "REL_NO = ?";
		String[] whereArgs = { id };
		return db.delete(DB_TABLE, whereClause, whereArgs);
	}

	public long deleteSomeData(String irtNo, String beginDate,
			String endDate) {
		// BETWEEN includes both ends and compares ENT_DTM with the given strings, so the bounds
		// must use the stored date format.
		String whereClause = "IRT_NO=? AND ENT_DTM BETWEEN ? AND ?";
		String[] whereArgs = { irtNo, beginDate, endDate };
		return db.delete(DB_TABLE, whereClause, whereArgs);
	}

	/**
	 * 更新一条工单的全部信息
	 * @param relid
	 * @param isdid
	 * @param taskItem
	 * @return
	 */
	public long updateOneData( String relid,String isdid,IcIsdByIptNoBean taskItem) {

		// Overwrites 24 columns with the bean's values; REL_NO, ISD_NO, HHIGH_VAL, LLOW_VAL and
		// CHK_USR are not written and keep their stored values.
		ContentValues contentValue = new ContentValues();
		contentValue.put("ELC_NAM", taskItem.getELC_NAM());
		contentValue.put("FLG_TYP", taskItem.getFLG_TYP());
		contentValue.put("IPT_NO", taskItem.getIPT_NO());
		contentValue.put("IPT_SHT", taskItem.getIPT_SHT());
		contentValue.put("IRT_NO", taskItem.getIRT_NO());
		contentValue.put("ISD_DSC", taskItem.getISD_DSC());
		contentValue.put("ISD_SHT", taskItem.getISD_SHT());
		contentValue.put("ISD_STA", taskItem.getISD_STA());
		contentValue.put("JUDGE_DSC", taskItem.getJUDGE_DSC());
		contentValue.put("MGRCHANNEL_TYP", taskItem.getMGRCHANNEL_TYP());
		contentValue.put("ELC_NO", taskItem.getELC_NO());
		contentValue.put("MGRCHANNEL_TYPNO", taskItem.getMGRCHANNEL_TYPNO());
		contentValue.put("FILE_NAM", taskItem.getFILE_NAM());
		contentValue.put("VAL_NUM", taskItem.getVAL_NUM());
		contentValue.put("STAND_VAL", taskItem.getSTAND_VAL());
		contentValue.put("CHK_DTM", taskItem.getCHK_DTM());
		contentValue.put("HIGH_VAL", taskItem.getHIGH_VAL());
		contentValue.put("LOW_VAL", taskItem.getLOW_VAL());
		contentValue.put("DIGITS_VAL", taskItem.getDIGITS_VAL());
		contentValue.put("UNI_DSC", taskItem.getUNI_DSC());
		contentValue.put("FLG_UPLOAD",taskItem.getFLG_UPLOAD());
		contentValue.put("VAL_DSC", taskItem.getVAL_DSC());
		contentValue.put("CHK_TYP", taskItem.getCHK_TYP());
		contentValue.put("ISD_DM", taskItem.getISD_DM());

		// Keyed on REL_NO and ISD_NO only, so every IPT_NO row under that pair receives the same
		// values.
		String whereClause = "REL_NO=?" + " " + " and ISD_NO=?";
		String[] whereArgs = { relid, isdid };
		return db.update(DB_TABLE, contentValue, whereClause, whereArgs);
	}
	
	/**
	 * Writes only the check result fields, including CHK_USR, to the single row named by all three
	 * keys.
	 */
	public long updateOneData( String relid,String isdid, String iptid,IcIsdByIptNoBean taskItem) {
		
		Log.d("T_TASK_ITEMS", "update item");
		ContentValues contentValue = new ContentValues();
		contentValue.put("FLG_TYP", taskItem.getFLG_TYP());
		contentValue.put("ISD_STA", taskItem.getISD_STA());
		contentValue.put("FILE_NAM", taskItem.getFILE_NAM());
		contentValue.put("VAL_NUM", taskItem.getVAL_NUM());
		contentValue.put("CHK_DTM", taskItem.getCHK_DTM());
		contentValue.put("FLG_UPLOAD",taskItem.getFLG_UPLOAD());
		contentValue.put("VAL_DSC", taskItem.getVAL_DSC());
		contentValue.put("ISD_DM", taskItem.getISD_DM());
		contentValue.put("CHK_USR", taskItem.CHK_USR);
		
		String whereClause = "REL_NO=?" + " " + " and ISD_NO=? and IPT_NO=?";
		String[] whereArgs = {relid,isdid,iptid};
		return db.update(DB_TABLE, contentValue, whereClause, whereArgs);
	}

    /**
     * Returns {earliest, latest}, each cut to its first 16 characters. max and min compare text,
     * so this ordering is only right for a fixed-width time format.
     */
    public String[] getFirstAndLastDtm(String rel_no){
        // These "" defaults survive only when no row is read; with no matching rel_no the
        // aggregate still returns one row of NULLs, so both entries become null.
        String[] result = {"",""};
        // substr(...,1,16) keeps the date and minutes of a yyyy-MM-dd HH:mm:ss value and drops the
        // seconds.
        String sql = "select substr(max(chk_dtm),1,16) maxdtm,substr(min(chk_dtm),1,16) mindtm from t_task_items where " +
                "rel_no=?";
        Cursor cursor = db.rawQuery(sql, new String[]{rel_no});
        if (cursor != null) {
            int resultCounts = cursor.getCount();
            if (resultCounts == 0 || !cursor.moveToFirst()) {
                cursor.close();
                return result;
            }
            List<IcIsdByIptNoBean> beans = new ArrayList<IcIsdByIptNoBean>();
            for (int i = 0; i < resultCounts; i++) {
                result[0] = cursor.getString(cursor.getColumnIndex("mindtm"));
                result[1] = cursor.getString(cursor.getColumnIndex("maxdtm"));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }
	
	/**
	 * Matched on ELC_NO instead of IPT_NO; the flag is stored as the given string.
	 */
	public long updateUploadFlg(String rel_no,String isd_no ,
                                String elc_no, String uploadFlg) {
		
		ContentValues contentValue = new ContentValues();
		contentValue.put("FLG_UPLOAD", uploadFlg);

		String whereClause = "REL_NO=?" + " " + " and ISD_NO=? " +
                "and ELC_NO=?";
		String[] whereArgs = { rel_no, isd_no, elc_no };
		return db.update(DB_TABLE, contentValue, whereClause, whereArgs);
	}

	
	/**
	 * 根据rel_no 批量更新_items数据
	 * @param relid
	 * @return
	 */
    public long updateAllDataByRelNo(String relid, String cancleText,
                                     String time, boolean isUpload) {
		
		// false cancels every item of the task: status literal, FLG_TYP "05", ISD_DM "00", the
		// given text and time, and FLG_UPLOAD 0 so getUnUploadCancelledItem still finds them. true
		// only marks them uploaded.
		ContentValues contentValue = new ContentValues();
		if(!isUpload) {
			contentValue.put("ISD_STA", "取消");
			contentValue.put("FLG_TYP", "05");
			contentValue.put("ISD_DM", "00");
			contentValue.put("VAL_DSC", cancleText);
			contentValue.put("CHK_DTM", time);
			contentValue.put("FLG_UPLOAD", 0);
		} else {
			contentValue.put("FLG_UPLOAD", 1);
		}
		
		String whereClause = "REL_NO=?";
		String[] whereArgs = { relid };
		return db.update(DB_TABLE, contentValue, whereClause, whereArgs);
	}
	
	/**
	 * 检索未上传的已取消的item
	 * @return
	 */
	public List<IcIsdByIptNoBean> getUnUploadCancelledItem(){
		 // LIKE matches the status literal written by updateAllDataByRelNo and updateIptItems;
		 // those set ISD_DM to "00", which meets the IS NOT NULL test.
		 String sql = " SELECT * FROM " + DB_TABLE + " WHERE ISD_STA LIKE '%取消%' AND FLG_UPLOAD = '0' AND ISD_DM IS NOT NULL ";
		 Cursor cursor = db.rawQuery(sql, null);
		 return convertToList(cursor);
	}
	
	/**
	 * 更新一条工单的上传标志位
	 * @param rel_no
	 * @param ipt_no
	 * @param isd_no
	 * @return
	 */
	public long updateItemFlg( String rel_no,String ipt_no, String isd_no) {

		ContentValues contentValue = new ContentValues();
		// Once set to 1, updateData's FLG_UPLOAD = 0 guard stops later changes to the check fields
		// of this row.
		contentValue.put("FLG_UPLOAD", 1);
		

		String whereClause = "REL_NO=?" + " " + " and IPT_NO=? and ISD_NO=?";
		String[] whereArgs = { rel_no, ipt_no, isd_no };
		return db.update(DB_TABLE, contentValue, whereClause, whereArgs);
	}
	
	/**
	 * 更新一条工单的图片状态标志位
	 * @param rel_no
	 * @param ipt_no
	 * @param isd_no
	 * @return
	 */
	public long updateItemImgFlg( String rel_no,String ipt_no, String isd_no) {

		ContentValues contentValue = new ContentValues();
		// "01" takes the row out of the ISD_DM = '00' filter used by getTop1 and getImageBeans.
		contentValue.put("ISD_DM", "01");
		
		String whereClause = "REL_NO=?" + " " + " and IPT_NO=? and ISD_NO=?";
		String[] whereArgs = { rel_no, ipt_no, isd_no };
		return db.update(DB_TABLE, contentValue, whereClause, whereArgs);
	}
	
	/**
	 * 根据rel_no和item_no批量更新_items数据
	 * 
	 * @param relid
	 * @param time 
	 * @return
	 */
	public long updateIptItems(String relid, String iptid, String txt, String time, boolean isUpload) {
		
		// Same two modes as updateAllDataByRelNo, limited to the rows of one IPT_NO within the
		// task.
		ContentValues values = new ContentValues();
		
		if(isUpload) {
			values.put("FLG_UPLOAD", 1);
		} else {
			values.put("ISD_STA", "取消");
			values.put("FLG_TYP", "05");
			values.put("ISD_DM", "00");
			values.put("VAL_DSC", txt);
			values.put("CHK_DTM", time);
			values.put("FLG_UPLOAD", 0);
		}
		
		String whereClause = "REL_NO=? and IPT_NO=?";
		String[] whereArgs = { relid, iptid };
		return db.update(DB_TABLE, values, whereClause, whereArgs);
	}
	
	public List<IcrellinBean> getHistoryValue(String startDtm, String endDtm,
											  String isdNo, String elcNo){
		List<IcrellinBean> valueList = new ArrayList<IcrellinBean>();
		// DATE() gives NULL for CHK_DTM text SQLite cannot read as a time, so such rows are left
		// out; both bounds are inclusive and should be yyyy-MM-dd text. Rows come back in no set
		// order.
		String sql = "SELECT CHK_DTM, VAL_NUM FROM T_TASK_ITEMS " +
				"WHERE ISD_NO = ? AND ELC_NO = ? AND DATE(CHK_DTM) >= ?" +
				" AND DATE(CHK_DTM) <= ?";
		String args[] = {isdNo, elcNo, startDtm, endDtm};
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null) {
			// A fresh cursor starts before the first row, so moveToNext alone walks every row.
			while (cursor.moveToNext()) {
				IcrellinBean bean = new IcrellinBean();
				bean.setCHK_DTM(cursor.getString(cursor.getColumnIndex(
						"CHK_DTM")));
				bean.setVAL_NUM(cursor.getString(cursor.getColumnIndex(
						"VAL_NUM")));
				valueList.add(bean);
			}
			cursor.close();
		}
		return valueList;
	}
	
	/**
	 * @title getBaseIsdInfo
	 * @description 根据isdno和eclno获取
	 *
	 * @param isdno
	 * @param eclno
	 * @return IsdListItem
	 */
	public IsdListItem getBaseIsdInfo(String isdno, String eclno){
		// Always returns a non-null item; when no row matches, its fields keep their defaults.
		IsdListItem item = new IsdListItem();
		String sql = "SELECT * FROM BASE_ISD_INFO WHERE ISD_NO = ? AND ECL_NO = ?";
		String args[] = {isdno, eclno};
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null) {
			// Only the first matching row is read, and only MGRCHANNELTYPNO and UNI_NAM are
			// copied.
			if (cursor.moveToNext()) {
				item.mgrchannelTypNo = cursor.getString(cursor.getColumnIndex
						("MGRCHANNELTYPNO"));
				item.uniNam = cursor.getString(cursor.getColumnIndex("UNI_NAM"));
			}
			cursor.close();
		}
		return item;
	}
}
