/*
 * Wraps one named private SharedPreferences file for typed reads and writes, Java-serialized
 * objects and Gson-encoded lists. The constructor creates a single Editor that the instance
 * reuses, and every setter commits it synchronously, so the value is written when the call
 * returns. The sync-time accessors key their value by the organisation number of the user held in
 * Session, so they need a logged-in user.
 */
package net.telvonix.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import net.telvonix.mobile.SOA.entity.response.PbBean;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.entity.ExistWifi;

public class SharePreferenceUtil {
	private static final String TAG = "SharePreferenceUtil";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String KEY_IS_ATTENDANCE = "key_is_attendance";
	private String SYNC_BASEINFO_DTM = "sync_baseinfo_dtm";
	private String SYNC_DATABASE_COUNT = "sync_database_count";

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor serves the whole lifetime of the instance; each set method commits it at
		// once.
		editor = sp.edit();
	}
	
	public String getString(String key){
		return sp.getString(key, null);
	}

	public String getString(String key, String defVal) {
		return sp.getString(key, defVal);
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}
	
	public int getInt(String key,int value) {
		return sp.getInt(key, value);
	}
	
	public void setInt(String key, int val) {
		editor.putInt(key, val);
		editor.commit();
	}

	public void setString(String key, String val) {
		editor.putString(key, val);
		editor.commit();
	}
	
	public boolean getBoolean(String key){
		return sp.getBoolean(key, false);
	}
	
	public void setBoolean(String key,boolean val){
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	public long getLong(String key){
		// A missing key defaults to 120000, that is 2*60*1000, or two minutes when read as
		// milliseconds.
		return sp.getLong(key, 2*60*1000);
	}
	
	public void setLong(String key,long val){
		editor.putLong(key, val);
		editor.commit();
	}
	
	public void saveObject(String key,Object obj){
		// A failed serialization yields null and nothing is stored, so any old value stays in
		// place.
		String str = ObjectToString(obj);
		if (str != null) {
			setString( key, str);
		}
	}
	
	public Object getObject(String key){
		// A missing key reads as an empty string; decoding it gives no bytes, ObjectInputStream
		// fails on the empty stream, and null is returned.
		String str = sp.getString(key, "");
		return StringToObject(str);
	}
	
	private String ObjectToString(Object obj){
		String str=null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeObject(obj);
			// ISO-8859-1 maps each byte to one char and back, so the serialized bytes survive the
			// round trip; URL encoding then turns the result into ASCII text for storage.
			str = new String(bos.toString("ISO-8859-1"));
			str= URLEncoder.encode(str, "UTF-8");
			os.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	private Object StringToObject(String str){
		Object obj = null;
		try {
			str = URLDecoder.decode(str, "UTF-8");
			// Reverses ObjectToString: URL-decode, then turn the chars back into the same bytes
			// with ISO-8859-1.
			ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
			ObjectInputStream in = new ObjectInputStream(bis);
			obj = in.readObject();
			in.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return obj;
	}

	public boolean getIsAttendance(){
		return getBoolean(KEY_IS_ATTENDANCE);
	}

	public void setIsAttendance(boolean isAttendance){
		setBoolean(KEY_IS_ATTENDANCE,isAttendance);
	}

	public void saveWifiList(String str,List<ExistWifi> WifiList){
		Type type = new TypeToken<List<ExistWifi>>(){}.getType();
		String strJson = new Gson().toJson(WifiList,type);
		setString(str,strJson);
	}

	public List<ExistWifi> getWifiList(String str){
		String data = getString(str);
		Type type = new TypeToken<List<ExistWifi>>(){}.getType();
		List<ExistWifi> wifil = null;
		// A missing key and JSON that Gson cannot parse both give null, so callers get null rather
		// than an empty list.
		if(data!=null){
			try{
				wifil = new Gson().fromJson(data,type);
			}catch (Exception e){

			}
		}
		return wifil;
	}
	
	public void savePbList(String str,List<PbBean> pbBeans){
		Type type = new TypeToken<List<PbBean>>(){}.getType();
		String strJson = new Gson().toJson(pbBeans,type);
		setString(str, strJson);
	}
	
	public List<PbBean> getPbBeans(String str){
		String stringJson = getString(str);
		Type type = new TypeToken<List<PbBean>>(){}.getType();
		List<PbBean> pbBeans = null;
		// Unlike getWifiList, an empty stored string is also treated as absent.
		if(!TextUtils.isEmpty(stringJson)){
			try{
				pbBeans = new Gson().fromJson(stringJson,type);
			}catch(Exception e){
				
			}
		}
		return pbBeans;
	}

	public void setSyncBaseInfoDtm(String str) {
		// Each organisation keeps its own sync time under its number; storing null removes the
		// entry.
		setString(Session.getOnlineUser().getOrgNo(), str);
	}

	public String getSyncBaseInfoDtm() {
		return getString(Session.getOnlineUser().getOrgNo());
	}
	
	public void setSyncDatabseCount(int count){
		setInt(SYNC_DATABASE_COUNT, count);
	}
	
	public int getSyncDatabaseCount(){
		return getInt(SYNC_DATABASE_COUNT);
	}
	
}
