/*
 * Holds the option lists for the defect filter spinners, parsed from one JSON object.
 * analysisSpinnerJsonString reads each top-level array of name/value entries through
 * analysisJsonArray into parallel name and value arrays. For DUTPLA_NO and PLA_NO it also uses
 * analysisReferenceJsonArray to build maps from each entry's name to the names and values of that
 * entry's nested child array. getInstance hands out one lazily created shared instance, and clr
 * and hasData let callers decide whether to parse again. Getters return the stored arrays and maps
 * themselves, not copies, and return null before any parse.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 这个类用来封装筛选缺陷的spinner所需要的数据，
 * 其中部件和人员属于二级联动关系
 */
public class DetectSpinnerBean {

	private String[] defectdetail_rmfurna_NameArray;
	private String[] defectdetail_skl_NameArray;
	private String[] defectdetail_limtyp_NameArray;
	
	private String[] defectdetail_dutpla_NameArray;
	private String[] defectdetail_dutcrw_NameArray;
	/**
	 * Keyed by a parent entry's "name" string, not its "value". Each key maps to the child names
	 * in source order.
	 */
	private HashMap<String, String[]> defectdetail_dutcrw_NameMap;
	
	private String defectdetail_dutdtm_String;

	private String[] defectdetail_rmfurna_ValueArray;
	private String[] defectdetail_skl_ValueArray;
	private String[] defectdetail_limtyp_ValueArray;
	private String[] defectdetail_dutpla_ValueArray;
	private String[] defectdetail_dutcrw_ValueArray;
	private HashMap<String, String[]> defectdetail_dutcrw_ValueMap;

	private String[] defectdetail_pla_NameArray;
	private String[] defectdetail_pla_ValueArray;
	private String[] defectdetail_funcrw_NameArray;
	private HashMap<String, String[]> defectdetail_funcrw_NameMap;
	private String[] defectdetail_funcrw_ValueArray;
	private HashMap<String, String[]> defectdetail_funcrw_ValueMap;
	
	/**
	 * Created on the first getInstance call and then reused. The field is public, so any code can
	 * also replace or null it.
	 */
	public static DetectSpinnerBean singleInstance = null;
	public static DetectSpinnerBean  getInstance(){
		if (singleInstance == null) {
			singleInstance = new DetectSpinnerBean();
		}
		return singleInstance;
	}
	/**
	 * Nulls the four spinner groups and the date, so hasData turns false. The pla and funcrw
	 * arrays and maps keep whatever the last parse stored.
	 */
	public void clr() {
		defectdetail_rmfurna_NameArray = null;
		defectdetail_skl_NameArray = null;
		defectdetail_limtyp_NameArray = null;
		
		defectdetail_dutpla_NameArray = null;
		defectdetail_dutcrw_NameArray = null;
		defectdetail_dutcrw_NameMap = null;
		
		defectdetail_dutdtm_String = null;

		defectdetail_rmfurna_ValueArray = null;
		defectdetail_skl_ValueArray = null;
		defectdetail_limtyp_ValueArray = null;
		defectdetail_dutpla_ValueArray = null;
		defectdetail_dutcrw_ValueArray = null;
		defectdetail_dutcrw_ValueMap = null;
	}
	public boolean hasData(){
		// Checks only the five name arrays. A completed parse always sets them, even to
		// zero-length arrays when a key is missing, so true does not mean every list has entries.
		return defectdetail_rmfurna_NameArray != null && defectdetail_skl_NameArray != null
				&& defectdetail_limtyp_NameArray != null && defectdetail_dutpla_NameArray != null
						&& defectdetail_dutcrw_NameArray != null;
	}
	

    /**
     * 解析包含所有数据的Json
     * 
     * @param jsonString
     */
	public void analysisSpinnerJsonString(String jsonString) {
		// The top-level value is cast to JSONObject. A top-level array or string would throw
		// ClassCastException, which the JSONException catch below does not handle.
		JSONTokener parser = new JSONTokener(jsonString);
		JSONObject josnObject;
		try {
			josnObject = (JSONObject)parser.nextValue();
			
			// The same two lists are reused for every key, so they are cleared before each call.
			// toArray copies into a new array, so clearing never touches arrays already stored.
			List<String> nameList = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();
			
			// analysisJsonArray swallows its own JSONException, so a missing key leaves both
			// arrays empty and parsing goes on to the next key.
			analysisJsonArray(josnObject, "RMFURNA_NO",nameList,valueList);
			defectdetail_rmfurna_NameArray = toArray(nameList);
			defectdetail_rmfurna_ValueArray = toArray(valueList);
			
			nameList.clear();
			valueList.clear();
			analysisJsonArray(josnObject, "SKL_NO", nameList,valueList);
			defectdetail_skl_NameArray = toArray(nameList);
			defectdetail_skl_ValueArray = toArray(valueList);

			nameList.clear();
			valueList.clear();
			analysisJsonArray(josnObject, "LIM_TYP",nameList,valueList);
			defectdetail_limtyp_NameArray = toArray(nameList);
			defectdetail_limtyp_ValueArray = toArray(valueList);

			nameList.clear();
			valueList.clear();
			analysisJsonArray(josnObject, "DUTPLA_NO", nameList,valueList);
			defectdetail_dutpla_NameArray = toArray(nameList);
			defectdetail_dutpla_ValueArray = toArray(valueList);
			
			// The maps are built fresh on each parse, so parent names from an earlier parse do not
			// linger.
			defectdetail_dutcrw_NameMap = new HashMap<String, String[]>();
			defectdetail_dutcrw_ValueMap = new HashMap<String, String[]>();
			// DUTPLA_NO is read twice: once above for its flat names and values, and here for each
			// entry's nested DUT_CRW array.
			analysisReferenceJsonArray(josnObject,"DUTPLA_NO","DUT_CRW",defectdetail_dutcrw_NameMap,defectdetail_dutcrw_ValueMap);

			nameList.clear();
			valueList.clear();
			analysisJsonArray(josnObject, "PLA_NO", nameList, valueList);
			defectdetail_pla_NameArray = toArray(nameList);
			defectdetail_pla_ValueArray = toArray(valueList);
			
			defectdetail_funcrw_NameMap = new HashMap<String, String[]>();
			defectdetail_funcrw_ValueMap = new HashMap<String, String[]>();
			analysisReferenceJsonArray(josnObject,"PLA_NO","FUN_CRW",defectdetail_funcrw_NameMap,defectdetail_funcrw_ValueMap);
			
			
			// Only this lookup and nextValue can reach the outer catch. If SYSDATE is missing,
			// every list above is already stored and the date keeps its previous value.
			defectdetail_dutdtm_String = josnObject.getString("SYSDATE");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 此方法用来解析有对应关系的父Key(如:部件)和子Key(如:人员)的Json格式
	 * 
	 * @param josnObject
	 * @param key
	 * @param key2
	 * @param nameMap
	 * @param valueMap
	 */
	private void analysisReferenceJsonArray(JSONObject josnObject,
			String key,String key2,HashMap<String, String[]> nameMap
			,HashMap<String, String[]> valueMap) {
		try {
			// Example:
			// {"DUTPLA_NO":[{"name":"A","value":"1","DUT_CRW":[{"name":"x","value":"9"}]}]} gives
			// nameMap {A:[x]} and valueMap {A:[9]}. A repeated parent name overwrites the earlier
			// entry.
			JSONArray jsonArray = josnObject.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				String DUTPLANAME = obj.getString("name");
				// 子Key不存在时抛出异常，结束解析
				obj.getJSONArray(key2);
				
				// When the child probe above throws, the loop ends. Parents already put stay in
				// the maps, and later parents are missing from them.
				List<String> nameList = new ArrayList<String>();
				List<String> valueList = new ArrayList<String>();
				analysisJsonArray(obj, key2, nameList, valueList);
				
				String[] map_name_Value = toArray(nameList) ;
				String[] map_value_Value = toArray(valueList) ;
				nameMap.put(DUTPLANAME, map_name_Value);
				valueMap.put(DUTPLANAME, map_value_Value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void analysisJsonArray(JSONObject josnObject, String key,
			List<String> nameList, List<String> valueList) {
		
		try {
			// Appends to the caller's lists rather than replacing them, so callers must clear them
			// first. If an entry lacks "name" or "value", entries added before it stay. If it
			// lacks only "value", the name list ends one longer than the value list.
			JSONArray jsonArray = josnObject.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				nameList.add(obj.getString("name"));
				valueList.add(obj.getString("value"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 将list转换为array
	 * 
	 * @param list
	 * @return
	 */
	public String[] toArray(List<String> list) {
		int size = list.size();
		// Passing an array of exactly the list's size makes toArray fill and return that new
		// array. An empty list yields a zero-length array, not null.
		return list.toArray(new String[size]);
	}
	

	/**** Getters ****/
	public String[] getDefectdetail_rmfurna_NameArray() {
		return defectdetail_rmfurna_NameArray;
	}
	public String[] getDefectdetail_skl_NameArray() {
		return defectdetail_skl_NameArray;
	}
	public String[] getDefectdetail_limtyp_NameArray() {
		return defectdetail_limtyp_NameArray;
	}
	public String[] getDefectdetail_dutpla_NameArray() {
		return defectdetail_dutpla_NameArray;
	}
	public String[] getDefectdetail_dutcrw_NameArray(String defectdetail_dutpla) {
		// Takes a name from the dutpla name array, not a value. Returns null for an unknown name,
		// and throws NullPointerException when no parse has run or clr has nulled the map.
		return defectdetail_dutcrw_NameMap.get(defectdetail_dutpla);
	}
	public String getDefectdetail_dutdtm_String(){
		return defectdetail_dutdtm_String;
	}
	
	public String[] getDefectdetail_rmfurna_ValueArray() {
		return defectdetail_rmfurna_ValueArray;
	}
	public String[] getDefectdetail_skl_ValueArray() {
		return defectdetail_skl_ValueArray;
	}
	public String[] getDefectdetail_limtyp_ValueArray() {
		return defectdetail_limtyp_ValueArray;
	}
	public String[] getDefectdetail_dutpla_ValueArray() {
		return defectdetail_dutpla_ValueArray;
	}
	public String[] getDefectdetail_dutcrw_ValueArray(String defectdetail_dutpla) {
		// Same lookup as the name version, returning the child values for that parent name.
		return defectdetail_dutcrw_ValueMap.get(defectdetail_dutpla);
	}
	public HashMap<String, String[]> getDefectdetail_dutcrw_NameMap() {
		return defectdetail_dutcrw_NameMap;
	}
	public HashMap<String, String[]> getDefectdetail_dutcrw_ValueMap() {
		return defectdetail_dutcrw_ValueMap;
	}
	public String[] getDefectdetail_pla_NameArray() {
		return defectdetail_pla_NameArray;
	}
	public String[] getDefectdetail_pla_ValueArray() {
		return defectdetail_pla_ValueArray;
	}
	public String[] getDefectdetail_funcrw_ValueArray() {
		return defectdetail_funcrw_ValueArray;
	}
	public HashMap<String, String[]> getDefectdetail_funcrw_NameMap() {
		return defectdetail_funcrw_NameMap;
	}
	public HashMap<String, String[]> getDefectdetail_funcrw_ValueMap() {
		return defectdetail_funcrw_ValueMap;
	}
}
