/*
 * Downloads a REST response straight into a File the caller supplies and reports the file's name
 * to a Handler. The constructor resolves the endpoint and queues five system parameters, with no
 * device number. Callers add their own values with pushParam or addRequestEntity, and execute
 * starts SOAThread, which sends them as a form POST or a GET query. Only a 200 response whose
 * stream IOHelper.downloadStream saves yields Success with the file name. An exception yields
 * Error, and a non-200 status or a failed save sends a message with what 0 and obj null.
 */
package net.telvonix.mobile.SOA.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.util.IOHelper;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * @Title SOADownFileClient   
 * @Description:下载文件客户端
 */
public final class SOADownFileClient {

    /**
     * This class's own static copy of the configuration, loaded separately from SOAClient.prop.
     */
    public static Properties prop;
    private static final String URL = "Url";
    private static final String AppKey = "appKey";
    private static final String SessionKey = "sessionKey";
    private static final String Local = "locale";
    private static final String DataFormat = "messageFormat";
    private static final String Action = "method";
    /**
     * 20 seconds for the connection manager's connect and socket timeouts; connectionTimeout later
     * replaces the connect part with 10 seconds.
     */
    private static final int TimeOut = 20000;
    private HttpClient client;
    private String actionValue = "";
    private String Url;
    /**
     * Destination written by IOHelper.downloadStream; its name is what the success message
     * carries.
     */
    private File file;
    private List<NameValuePair> params;
    private Handler handler;
    private boolean isPost = true;
    private int connectionTimeout = 10000;

    /**
     * 通用方法客户端
     *
     * @param action 方法名
     */
    public SOADownFileClient(String action, File file) {
        this(null, action, file);
    }

    /**
     * 通用方法客户端
     *
     * @param action 方法名
     */
    public SOADownFileClient(String Url, String action, File file) {
        if (SOADownFileClient.prop == null) {
            loadConfig();
        }

        // /rest is always appended: a base ending in /app becomes /app/rest. There is no check for
        // an existing suffix as in SOAClient.
        if (Url == null || "".equals(Url)) {
            this.Url = SOADownFileClient.prop.getProperty(SOADownFileClient.URL) + "/rest";
        } else {
            this.Url = Url + "/rest";
        }
        this.file = file;
        this.client = new HttpClient();
        initSysParams(action);
    }

    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /**
     * 设置URL地址（自定义URL地址用）
     */
    public void setCustomUrl(String Url) {
        // Used exactly as given, with no /rest added.
        this.Url = Url;
    }

    public boolean isPost() {
        return isPost;
    }

    public void setPost(boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * 初始化系统参数
     */
    private void initSysParams(String action) {
        if (action != null && !action.equals("")) {
            pushParam(SOADownFileClient.Action, action);
            actionValue = action;
        }
        // These four are pushed on every construction, so params is never null afterwards.
        pushParam(SOADownFileClient.SessionKey, Session.getSessionKey());
        pushParam(SOADownFileClient.Local, SOAConstant.Local_ZH_CN);
        pushParam(SOADownFileClient.DataFormat, SOAConstant.DataFormat_JSON);
        pushParam(SOADownFileClient.AppKey, SOADownFileClient.prop.getProperty(SOADownFileClient.AppKey));
    }

    /**
     * Five pairs in a fixed order, matching this class's system parameters, with the action first.
     */
    private NameValuePair[] getSysParams() {
        NameValuePair[] sysParams = new NameValuePair[5];

        NameValuePair param = new NameValuePair(SOADownFileClient.Action, actionValue);
        sysParams[0] = param;
        param = new NameValuePair(SOADownFileClient.SessionKey, Session.getSessionKey());
        sysParams[1] = param;
        param = new NameValuePair(SOADownFileClient.Local, SOAConstant.Local_ZH_CN);
        sysParams[2] = param;
        param = new NameValuePair(SOADownFileClient.DataFormat, SOAConstant.DataFormat_JSON);
        sysParams[3] = param;
        param = new NameValuePair(SOADownFileClient.AppKey, SOADownFileClient.prop.getProperty(SOADownFileClient.AppKey));
        sysParams[4] = param;

        return sysParams;
    }

    /**
     * 将对象中的属性添加到请求实体
     *
     * @param obj 请求对象
     */
    public void addRequestEntity(Object obj) {
        // Reads only fields declared on the object's own class. Each field needs a public getter
        // named get plus the field name with its first letter upper-cased, and a field without one
        // only prints a stack trace.
        Field[] fields = obj.getClass().getDeclaredFields();

        for (Field field : fields) {
            String field_name = field.getName();

            try {
                Method m = obj.getClass().getMethod(
                        "get"
                                + String.valueOf(field_name.charAt(0))
                                .toUpperCase()
                                + field_name.substring(1,
                                field_name.length()));

                // String.valueOf turns a null getter result into the text null, which is pushed
                // like any other value; only an empty string is skipped.
                String value = String.valueOf(m.invoke(obj));
                if (value != null && !value.equals("")) {
                    pushParam(field_name, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加请求参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    public void pushParam(String name, String value) {
        if (this.params == null) {
            this.params = new ArrayList<NameValuePair>();
        }

        NameValuePair param = new NameValuePair(name, value);
        // Names are not merged, so a repeated name is sent twice.
        this.params.add(param);
    }

    public void clearParams() {
        // Also removes the system parameters, so they are not sent unless pushed again.
        this.params.clear();
    }

    /**
     * 执行请求，返回文件名
     *
     * @param handler 消息处理程序
     */
    public void execute(Handler handler) {
        this.handler = handler;

        // With no Url, no thread starts and the message is logged and sent.
        if (this.Url == null || this.Url.equals("")) {
            Message msg = handler.obtainMessage();
            msg.what = SOAConstant.Break;
            msg.obj = "请配置请求的服务地址";
            Log.e("Error", msg.obj.toString());
            handler.sendMessage(msg);
        } else {
            // init runs here on the calling thread, so isPost and Url are fixed at the moment
            // execute is called.
            new Thread(new SOAThread()).start();
        }
    }

    /**
     * 加载配置文件
     */
    private void loadConfig() {
        SOADownFileClient.prop = MyApplication.getInstance().loadConfigProp();
    }

    private class SOAThread implements Runnable {

        private HttpMethod method;

        public SOAThread() {
            init();
        }

        public void run() {
            Log.e("url", Url);
            // params needs no null check here because the constructor always fills it.
            for (int i = 0; i < params.size(); i++) {
                String name = params.get(i).getName();
                // keep credentials out of the log
                String value = SessionKey.equals(name) || AppKey.equals(name) ? "***" : params.get(i).getValue();
                Log.e("NameValuePair", name + "=" + value);
            }
            // POST sends the parameters as a form body; GET replaces the URL's query string with
            // them.
            if (params != null && params.size() > 0) {
                NameValuePair[] param = new NameValuePair[params.size()];
                params.toArray(param);

                if (isPost) {
                    PostMethod postMethod = (PostMethod) method;
                    postMethod.setRequestBody(param);
                } else {
                    method.setQueryString(param);
                }
            }

            Message msg = handler.obtainMessage();
            try {
                // Applies the 10-second connectionTimeout to the connect phase, replacing the 20
                // seconds set in init.
                client.setConnectionTimeout(connectionTimeout);
                client.executeMethod(method);

                if (method.getStatusCode() == 200) {
                    InputStream is = method.getResponseBodyAsStream(); // 返回服务器数据
                    // Success needs both a body stream and a true result from
                    // IOHelper.downloadStream. A false result leaves what at 0 and obj null.
                    if (is != null && IOHelper.downloadStream(file, is)) {
                        msg.what = SOAConstant.Success;
                        msg.obj = file.getName();
                    }
                } else {
                    Log.e("Error", "程序出现异常，请联系管理员,StatuCode:" + method.getStatusCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = SOAConstant.Error;
                msg.obj = "程序出现异常，请联系管理员";
                Log.e("Error", msg.obj.toString());
            } finally {
                if (method != null) {
                    method.releaseConnection();
                }
                if (client != null) {
                    client.getHttpConnectionManager().closeIdleConnections(0);
                }
                handler.sendMessage(msg);
            }
        }

        private void init() {
            client.getHttpConnectionManager().getParams().setConnectionTimeout(SOADownFileClient.TimeOut);
            client.getHttpConnectionManager().getParams().setSoTimeout(SOADownFileClient.TimeOut);

            // POST unless setPost(false) was called before execute.
            if (isPost) {
                method = new PostMethod(Url);
            } else {
                method = new GetMethod(Url);
            }

            method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
            method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, SOAConstant.CharSet_Unicode);
            method.getParams().setParameter(HttpMethodParams.HTTP_ELEMENT_CHARSET, SOAConstant.CharSet_Unicode);
        }
    }
}
