/*
 * Keeps rows of the T_ICINPLACE table in the app's shared SQLite database and maps each row to an
 * IcinplaceBean of seven text columns keyed by PLACEID. Every read passes its cursor to
 * convertToList, which builds the beans, or returns null when nothing matched. insertOrupdate
 * looks the PLACEID up first, then inserts or updates. getTop1 hands out one row still marked as
 * not uploaded.
 */
package net.telvonix.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.request.IcinplaceBean;

public class TICinplaceDao {

    private final Context context;
    private SQLiteDatabase db;
    private static final String DB_TABLE = "T_ICINPLACE";

    public TICinplaceDao(Context _context) {
        this.context = _context;
        // The connection is taken once here and reused by every method of this object.
        this.db = MyApplication.getDbHelper().open();

    }

    //插入一条数据
    public long insert(IcinplaceBean cinplace) {
        ContentValues initialValues = new ContentValues();

    	initialValues.put("ADATE", cinplace.getADATE());
    	initialValues.put("PLACEID", cinplace.getPLACEID());
    	initialValues.put("REL_NO", cinplace.getREL_NO());
    	initialValues.put("IRT_NO", cinplace.getIRT_NO());
    	initialValues.put("USR_ID", cinplace.getUSR_ID());
    	initialValues.put("IPT_DSC", cinplace.getIPT_DSC());
    	initialValues.put("FLG_UPLOAD", cinplace.getFLG_UPLOAD());
        
    	// Gives the new row id, or -1 if SQLite rejects the insert.
    	return db.insert(DB_TABLE, null, initialValues);
    }
    
    /**
     * The two branches return different things: insert gives a row id, update gives a count of
     * changed rows, e.g. 1 when one row with that PLACEID exists.
     */
    public long insertOrupdate(IcinplaceBean cinplace){
    	if(queryOneData(cinplace.getPLACEID())==null)
    		return insert(cinplace);	//不存在，则直接插入
    	else
    		return updateOneData(cinplace.getPLACEID(), cinplace);	//存在，则更新
    }
    
    //查询表中所有数据
    public List<IcinplaceBean> queryAllData() {
    	String[] columns = new String[] { "ADATE", "PLACEID", "REL_NO", "IRT_NO", "USR_ID", "IPT_DSC", "FLG_UPLOAD"};
    	Cursor results = db.query(DB_TABLE, columns, null, null, null, null, null);
        return convertToList(results);
    }
    
    //按条件查询表中数据
    public List<IcinplaceBean> querySomeData(String selects, String[] args) {
    	String[] columns = new String[] { "ADATE", "PLACEID", "REL_NO", "IRT_NO", "USR_ID", "IPT_DSC", "FLG_UPLOAD"};
    	Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
    	return convertToList(results);
    }
    
    //查询一条数据
    public IcinplaceBean queryOneData(String id){    	
    	String[] columns = new String[] { "ADATE", "PLACEID", "REL_NO", "IRT_NO", "USR_ID", "IPT_DSC", "FLG_UPLOAD"};
    	String selects = "PLACEID =?";
    	String[] args={id};
    	Cursor results = db.query(DB_TABLE, columns, selects, args, null, null, null);
		List<IcinplaceBean> list = convertToList(results);
		// Only the first match is returned, and null means no row has that PLACEID.
		if(list==null || list.size()<=0)
			return null;
		else
			return list.get(0);
    }
    
    public IcinplaceBean getTop1(){
    	String sql = "SELECT * "+
    			" FROM "+DB_TABLE +
    			" WHERE FLG_UPLOAD=? LIMIT 0,1";		//FLG_UPLOAD=0，表示未上传成功
    	String[] selectionArgs = {"0"};
    	Cursor results = db.rawQuery(sql, selectionArgs);
    	List<IcinplaceBean> list = convertToList(results);
    	// With the limit above, the list is either null or holds exactly one bean.
    	if(list==null || list.size()!=1)
    		return null;
    	else
    		return list.get(0);
    }
    
  //将游标转换为对象
    private List<IcinplaceBean> convertToList(Cursor cursor) {
    	if (cursor == null) {
    		return null;
    	}
    	int resultCounts = cursor.getCount();
        // An empty result gives null, not an empty list, so callers of every query must check for
        // null.
        if (resultCounts == 0 || !cursor.moveToFirst()) {
        	cursor.close();
            return null;
        }
        List<IcinplaceBean> settings = new ArrayList<IcinplaceBean>();
        // The loop runs getCount times and advances the cursor by one row each pass.
        for (int i = 0; i < resultCounts; i++) {
        	IcinplaceBean entity = new IcinplaceBean();
     
         	// Columns are found by name, so each must be in the projection; getTop1's SELECT *
         	// includes all seven.
         	entity.setADATE(cursor.getString(cursor.getColumnIndex("ADATE")));
         	entity.setPLACEID(cursor.getString(cursor.getColumnIndex("PLACEID")));
         	entity.setREL_NO(cursor.getString(cursor.getColumnIndex("REL_NO")));
         	entity.setIRT_NO(cursor.getString(cursor.getColumnIndex("IRT_NO")));
         	entity.setUSR_ID(cursor.getString(cursor.getColumnIndex("USR_ID")));
         	entity.setIPT_DSC(cursor.getString(cursor.getColumnIndex("IPT_DSC")));
         	entity.setFLG_UPLOAD(cursor.getString(cursor.getColumnIndex("FLG_UPLOAD")));

            settings.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return settings;
    }
    
  //删除表中所有数据
    public long deleteAllData() {
        // Returns how many rows were removed.
        return db.delete(DB_TABLE, null, null);
    }
    
    //删除一条数据
    public long deleteOneData(String id){    	
    	String whereClause = "PLACEID = ?";
    	String[] args = {id};
    	return db.delete(DB_TABLE, whereClause, args);
    }
    
    //更新一条数据
    public long updateOneData(String id, IcinplaceBean cinplace){
    	ContentValues initialValues = new ContentValues();
        
    	initialValues.put("ADATE", cinplace.getADATE());
    	initialValues.put("PLACEID", cinplace.getPLACEID());
    	initialValues.put("REL_NO", cinplace.getREL_NO());
    	initialValues.put("IRT_NO", cinplace.getIRT_NO());
    	initialValues.put("USR_ID", cinplace.getUSR_ID());
    	initialValues.put("IPT_DSC", cinplace.getIPT_DSC());
    	initialValues.put("FLG_UPLOAD", cinplace.getFLG_UPLOAD());
    	
    	String whereClause = "PLACEID =?";
    	String[] args = {id};
        // Returns the number of rows changed, 0 when no row matched id.
        return db.update(DB_TABLE, initialValues, whereClause, args);
    }
}
