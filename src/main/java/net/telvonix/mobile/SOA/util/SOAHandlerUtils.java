/*
 * Static helpers that turn response text into entities: org.json reads the structure, then each
 * object is written back to text and bound to the target class by fastjson.
 */
package net.telvonix.mobile.SOA.util;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import net.telvonix.mobile.SOA.entity.response.RespBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SOAHandlerUtils {

    private static final String TAG = SOAHandlerUtils.class.getSimpleName();

    private static final String RowDatas = "rows";
    private static final String RowLength = "rowLength";

    /**
     * 如果直接就是空结果，则使用这个只是进行识别处理
     */
    public static final String NoData = "NO$Data";

    /**
     * Expects the content to be an object with a "rows" array and an integer "rowLength", and
     * throws if either key is missing. Returns null unless HandlerCode is Success. rowLength is
     * copied as given rather than counted from rows, so the two values can differ.
     */
    @SuppressWarnings("unchecked")
	public static <T> RespBean<T> getWrapList(Class<T> clazz, int HandlerCode, String content) throws Exception {
        RespBean<T> result = null;
        if (HandlerCode == SOAConstant.Success) {
            result = new RespBean<T>();
            JSONTokener jsonParser = new JSONTokener(content);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            JSONArray rows = jsonObject.getJSONArray(RowDatas);
            result.setRowLength(jsonObject.getInt(RowLength));

            ArrayList<T> rowdatas = new ArrayList<T>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject obj = rows.getJSONObject(i);
                rowdatas.add(SOAHandlerUtils.JSONMapping2Entity(obj, clazz));
            }
            result.setRows(rowdatas);

        }
        return result;
    }


    /**
     * JSON与JavaBean的转换
     */
    @SuppressLint("DefaultLocale")
    public static <T> T JSONMapping2Entity(JSONObject jsonObject, Class<T> clazz) throws Exception {
        // The object is turned back into text and parsed again, so fastjson's rules decide how
        // keys match the properties of clazz.
        return JSON.parseObject(jsonObject.toString(), clazz);
    }
}
