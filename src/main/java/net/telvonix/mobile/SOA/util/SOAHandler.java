/*
 * Receives result messages on the handler's thread, stores the message code and a text payload,
 * then calls the subclass's renderView, which reads the payload through the parse and convert
 * methods. The parse methods, getCustomBean and getWrapList return null unless the last stored
 * code is SOAConstant.Success. For that code they tokenize the stored text with org.json and cast
 * the first value, so reading a JSON array with parseContent, or an object with
 * parseContentAsArray, throws ClassCastException. Bean conversion always goes through
 * SOAHandlerUtils.JSONMapping2Entity.
 */
package net.telvonix.mobile.SOA.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.SOA.entity.response.RespBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handler 负责接收网络请求返回的内容，并对内容进行转换
 */
public abstract class SOAHandler extends Handler {
    /**
     * Payload of the last handled message; left unchanged when the code matches none of the three
     * cases.
     */
    private String content;

    /**
     * 获取handler方法的执行状态码,用来判断是否运行成功
     */
    private int HandlerCode = -1;

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHandlerCode() {
        return HandlerCode;
    }

    public void setHandlerCode(int handlerCode) {
        HandlerCode = handlerCode;
    }

    @Override
    public void handleMessage(Message msg) {
        // Stored before the switch, so renderView and the parse methods see the new code even when
        // it is none of the known cases.
        HandlerCode = msg.what;
        switch (msg.what) {
            case SOAConstant.Break:
                // A null msg.obj here throws NullPointerException, and renderView is then not
                // called.
                content = msg.obj.toString();
                break;
            // Code 44 stores the SOAConstant.NoData marker instead of reading msg.obj, so
            // msg.obj may be null for this code only.
            case SOAConstant.Error:
                content = SOAConstant.NoData;
                break;
            case SOAConstant.Success:
                content = msg.obj.toString();
                break;
        }
        //调用渲染方法
        renderView();
    }
    
    public JSONObject parseContent() throws Exception {
    	JSONObject result = null;
    	if (HandlerCode == SOAConstant.Success) {
			JSONTokener jsonParser = new JSONTokener(content);
			// nextValue returns the first JSON value in the text, and the cast requires that value
			// to be an object.
			result = (JSONObject) jsonParser.nextValue();
        }
    	return result;
    }
    
    public JSONArray parseContentAsArray() throws Exception {
    	JSONArray result = null;
    	if (HandlerCode == SOAConstant.Success) {
			JSONTokener jsonParser = new JSONTokener(content);
			result = (JSONArray) jsonParser.nextValue();
        }
    	return result;
    }

    /**
     * 将返回的结果进行转换，封装成指定的实体Bean
     * 
     * @param clazz 目标类的类型
     * @return 泛型类型的实体对象
     * @throws Exception
     */
	public <T> T getCustomBean(Class<T> clazz) throws Exception {
        T result = null;
        if (HandlerCode == SOAConstant.Success) {
            JSONTokener jsonParser = new JSONTokener(content);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            result = SOAHandlerUtils.JSONMapping2Entity(jsonObject, clazz);
        }
        return result;
    }
    /**
     * 将返回的结果进行转换，封装成List列表。
     * 
     * @param clazz 目标类的类型
     * @return List<T> 泛型类型的实体对象
     * @throws Exception
     */
    public <T> List<T> convertJSONArray(JSONArray jsArray,Class<T> clazz) throws Exception {
    	// An empty array gives an empty list; an element that is not an object makes getJSONObject
    	// throw, and the partial list is discarded.
    	List<T> list = new ArrayList<T>();
        for(int i=0; i < jsArray.length(); i++){
			JSONObject obj = jsArray.getJSONObject(i);
			list.add(SOAHandlerUtils.JSONMapping2Entity(obj, clazz));
		}
    	return list;
    }
    /**
     * 将返回的结果进行转换，封装成实体对象。
     * 
     * @param clazz 目标类的类型
     * @return T 泛型类型的实体对象
     * @throws Exception
     */
    public <T> T converJSONObject(JSONObject jsObject,Class<T> clazz) throws Exception {
        return SOAHandlerUtils.JSONMapping2Entity(jsObject, clazz);
    }
    
    /**
     * 封装的通用数据体
     *
     * @param clazz
     * @return
     * @throws Exception
     */
    public <T> RespBean<T> getWrapList(Class<T> clazz) throws Exception {
        // Passes the current code and text, so it returns null under the same condition as the
        // parse methods.
        return SOAHandlerUtils.getWrapList(clazz, HandlerCode, content);
    }

    /**
     * 具体渲染的方法
     */
    public abstract void renderView();
}
