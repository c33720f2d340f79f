/*
 * Sends one REST request per instance and reports the result to an Android Handler. A constructor
 * resolves the endpoint from the shared configuration and queues the system parameters. Callers
 * then add their own values with pushParam, addRequestEntity or addAllItemDataParams, and add
 * files with addFile. execute starts SOAThread, which builds a form POST, a GET query or, when
 * files exist, a multipart POST. It reads the UTF-8 body and sends a Message from its finally
 * block, with what set to Success, Break or Error. Parameters and the POST/GET choice must be set
 * before execute, because the thread's constructor builds the method at that point.
 */
package net.telvonix.mobile.SOA.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.photo.util.Bimp;
import net.telvonix.mobile.util.LogWriteUtil;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SOAClient {

    /**
     * Configuration shared by every SOAClient in the process. The first constructor that finds it
     * null loads it, and the Url and appKey entries are read from it.
     */
    public static Properties prop;
    private static final String URL = "Url";
    private static final String AppKey = "appKey";
    private static final String SessionKey = "sessionKey";
    private static final String Local = "locale";
    private static final String DataFormat = "messageFormat";
    private static final String EQUNO = "equNo";
    private static final String Action = "method";
    /**
     * Milliseconds, so 180000 is 180 seconds.
     */
    private static final int TimeOut = 180000;
    private HttpClient client;
    /**
     * Kept for getSysParams. It stays empty when the action was null or empty, and on the
     * multipart path it is still sent as an empty method parameter.
     */
    private String actionValue = "";
    private String Url;
    /**
     * Null until the first pushParam. It holds system and caller parameters in insertion order,
     * duplicates included.
     */
    private List<NameValuePair> params;
    private Handler handler;
    /**
     * Read when SOAThread is constructed inside execute, so a change made after execute does not
     * affect that request.
     */
    private boolean isPost = true;
    private int connectionTimeout = SOAClient.TimeOut;
    /**
     * Local image paths to upload. Any entry switches run to a multipart POST.
     */
    private List<String> files = new ArrayList<String>();
    private boolean isDownloadTask = false;

    public boolean isDownloadTask() {
        return isDownloadTask;
    }

    public void setDownloadTask(boolean isDownloadTask) {
        this.isDownloadTask = isDownloadTask;
    }

    /**
     * 通用方法客户端
     *
     * @param action 方法名
     */
    public SOAClient(String action) {
        this(null, action);
    }

    /**
     * 通用方法客户端
     *
     * @param action 方法名
     */
    public SOAClient(String Url, String action) {
        // Loads the shared properties once per process; later instances reuse SOAClient.prop as it
        // is.
        if (SOAClient.prop == null) {
            loadConfig();
        }
        // A null or empty Url falls back to the configured Url entry.
        if (Url == null || "".equals(Url)) {
            this.Url = SOAClient.prop.getProperty(SOAClient.URL);
        } else {
            this.Url = Url;
        }
        // Appends the REST path only when it is missing. A base ending in /app becomes /app/rest,
        // and one already ending in /rest is kept.
        if (!this.Url.endsWith("/rest")) {
            this.Url += "/rest";
        }
        this.client = new HttpClient();
        initSysParams(action);
    }

    /**
     * Called only by LoadWeatherClient. No address and no system parameters are set, and the
     * request is a GET, so setCustomUrl must supply the full address before execute or execute
     * reports Break.
     */
    private SOAClient() {
        if (SOAClient.prop == null) {
            loadConfig();
        }
        this.isPost = false;
        this.client = new HttpClient();
    }

    /**
     * 加载“天气数据”客户端
     */
    public static SOAClient LoadWeatherClient() {
        return new SOAClient();
    }

    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /**
     * 设置URL地址（自定义URL地址用）
     */
    public void setCustomUrl(String Url) {
        // Replaces the address exactly as given; unlike the constructor, it does not append /rest.
        this.Url = Url;
    }

    public void addFile(String path) {
        files.add(path);
        // Uploads need a PostMethod, because run casts the method to PostMethod to attach the
        // multipart entity.
        isPost = true;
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
        // An empty action adds no method parameter here, but getSysParams still sends one with an
        // empty value.
        if (action != null && !action.equals("")) {
            pushParam(SOAClient.Action, action);
            actionValue = action;
        }

        // The session key is read once, at construction. A key that changes later reaches the
        // request only through getSysParams.
        pushParam(SOAClient.SessionKey, Session.getSessionKey());
        pushParam(SOAClient.Local, SOAConstant.Local_ZH_CN);
        pushParam(SOAClient.DataFormat, SOAConstant.DataFormat_JSON);
        pushParam(SOAClient.AppKey, SOAClient.prop.getProperty(SOAClient.AppKey));
        pushParam(SOAClient.EQUNO, MyApplication.getInstance().getDeviceId_2());
    }

    /**
     * Rebuilt on each call, so the multipart query string carries the current session key. It
     * always holds six pairs in a fixed order, with the action first.
     */
    private NameValuePair[] getSysParams() {
        NameValuePair[] sysParams = new NameValuePair[6];

        NameValuePair param = new NameValuePair(SOAClient.Action, actionValue);
        sysParams[0] = param;
        param = new NameValuePair(SOAClient.SessionKey, Session.getSessionKey());
        sysParams[1] = param;
        param = new NameValuePair(SOAClient.Local, SOAConstant.Local_ZH_CN);
        sysParams[2] = param;
        param = new NameValuePair(SOAClient.DataFormat, SOAConstant.DataFormat_JSON);
        sysParams[3] = param;
        param = new NameValuePair(SOAClient.AppKey, SOAClient.prop.getProperty(SOAClient.AppKey));
        sysParams[4] = param;
        param = new NameValuePair(SOAClient.EQUNO, MyApplication.getInstance().getDeviceId_2());
        sysParams[5] = param;

        return sysParams;
    }

    /**
     * 将对象中的属性添加到请求实体
     *
     * @param obj 请求对象
     */
    public void addRequestEntity(Object obj) {
        // Only fields declared on the object's own class are read, not inherited ones. Each needs
        // a public getter named "get" plus the field name with its first letter upper-cased, e.g.
        // "userId" needs getUserId(). A field without one is skipped after its stack trace is
        // printed. A null getter result is skipped.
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

                // A getter that returns Integer 5 yields "5". A null or empty result pushes
                // nothing.
                Object result = m.invoke(obj);
                String value = result == null ? null : String.valueOf(result);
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
        this.params.add(param);
    }

    public void clearParams() {
        // Also drops the system parameters, so a cleared form or GET request sends only what is
        // pushed afterwards.
        this.params.clear();
    }

    /**
     * 执行请求，返回数据
     *
     * @param handler 消息处理程序
     */
    public void execute(Handler handler) {
        // Stored for the worker thread, which sends its result through this handler.
        this.handler = handler;
        System.out.println("请求地址：" + this.Url);
        // With no Url, no thread starts and the Break message is logged and sent.
        if (this.Url == null || this.Url.equals("")) {
            Message msg = handler.obtainMessage();
            msg.what = SOAConstant.Break;
            msg.obj = "请配置请求的服务地址";
            Log.e("Error", msg.obj.toString());
            handler.sendMessage(msg);
        } else {
            new Thread(new SOAThread()).start();
        }
    }

    /**
     * 加载配置文件
     */
    private void loadConfig() {
        SOAClient.prop = MyApplication.getInstance().loadConfigProp();
    }

    /**
     * Serialises the beans into a single totalItemsJSON parameter. Only beans with a non-empty
     * CHK_DTM are included, and empty FLG_TYP, VAL_NUM or VAL_DSC values become empty strings.
     * With three beans, one of them lacking CHK_DTM, the list holds two items. A null list throws
     * inside the try and is swallowed, so {} is pushed.
     */
    public void addAllItemDataParams(List<IcIsdByIptNoBean> icisdBeans) {
        // {"list":[{...},{...}]}
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < icisdBeans.size(); i++) {
                IcIsdByIptNoBean icIsdByIptNoBean = icisdBeans.get(i);
                JSONObject jsonItem = new JSONObject();
                if (!TextUtils.isEmpty(icIsdByIptNoBean.getCHK_DTM())) {
                    jsonItem.put("REL_NO", icIsdByIptNoBean.getREL_NO());
                    jsonItem.put("ISD_NO", icIsdByIptNoBean.getISD_NO());
                    jsonItem.put("IPT_NO", icIsdByIptNoBean.getIPT_NO());
                    jsonItem.put("FLG_TYP", TextUtils.isEmpty(icIsdByIptNoBean.getFLG_TYP()) ? "" : icIsdByIptNoBean.getFLG_TYP());
                    jsonItem.put("VAL_NUM", TextUtils.isEmpty(icIsdByIptNoBean.getVAL_NUM()) ? "" : icIsdByIptNoBean.getVAL_NUM());
                    jsonItem.put("VAL_DSC", TextUtils.isEmpty(icIsdByIptNoBean.getVAL_DSC()) ? "" : icIsdByIptNoBean.getVAL_DSC());
                    jsonItem.put("CHK_DTM", icIsdByIptNoBean.getCHK_DTM());
                    jsonItem.put("EQU_NO", MyApplication.getInstance().getDeviceId_2());
                    jsonItem.put("ELC_NO", icIsdByIptNoBean.getELC_NO());
                    // USR_ID is read straight from the CHK_USR field, not through a getter.
                    jsonItem.put("USR_ID", icIsdByIptNoBean.CHK_USR);
                    jsonArray.put(jsonItem);
                }
            }
            jsonObject.put("list", jsonArray);
        } catch (Exception localException) {
        }
        this.pushParam("totalItemsJSON", jsonObject.toString());
    }

    /**
     * Worker that performs the request. Its constructor builds the HttpMethod, and run fills it,
     * executes it and reports through the handler.
     */
    private class SOAThread implements Runnable {

        private HttpMethod method;

        public SOAThread() {
            init();
        }

        public void run() {
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    String name = params.get(i).getName();
                    // keep credentials out of the log
                    String value = SessionKey.equals(name) || AppKey.equals(name) ? "***" : params.get(i).getValue();
                    Log.e("NameValuePair", name + "=" + value);
                }
            }
            // On the multipart path, files take the first slots of parts and parameters follow.
            // For example, two files and six parameters give eight parts, with the parameters at
            // indexes 2 to 7.
            if (files.size() > 0) {
                try {
                    PostMethod postMethod;
                    Part[] parts;

                    if (params != null && params.size() > 0) {
                        parts = new Part[files.size() + params.size()];

                        for (int i = 0; i < files.size(); i++) {
                            File file = Bimp.reviseAndCopyBitmap(files.get(i));
                            // A file that does not exist leaves its slot in parts null.
                            if (file.exists()) {
                                FilePart filePart = new FilePart("file" + i, file);
                                parts[i] = filePart;
                            }
                        }

                        for (int i = 0; i < params.size(); i++) {
                            NameValuePair param = params.get(i);
                            // Each parameter, system ones included, becomes a UTF-8 text part of
                            // the body.
                            StringPart stringPart = new StringPart(param.getName(), param.getValue(), SOAConstant.CharSet_Unicode);
                            parts[files.size() + i] = stringPart;
                        }
                    } else {
                        parts = new Part[files.size()];

                        for (int i = 0; i < files.size(); i++) {
                            File file = Bimp.reviseAndCopyBitmap(files.get(i));
                            if (file.exists()) {
                                FilePart filePart = new FilePart("file" + i, file);
                                parts[i] = filePart;
                            }
                        }
                    }

                    // The system parameters also go on the query string, so on this path they
                    // appear both there and in the body.
                    method.setQueryString(getSysParams());

                    // The cast needs init to have built a PostMethod, which addFile arranges by
                    // setting isPost.
                    postMethod = (PostMethod) method;
                    postMethod.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Without files, parameters go into a form body for POST or replace the query
                // string for GET. With no parameters, the request is sent bare.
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
            }
            // Obtained before the call so that finally always sends one message. When the body is
            // null, what stays 0, which is none of the SOAConstant codes.
            Message msg = handler.obtainMessage();
            try {
                // Applies connectionTimeout to the connect phase, replacing the value init gave
                // the connection manager; the socket timeout stays at 180 seconds.
                client.setConnectionTimeout(connectionTimeout);
                client.executeMethod(method);

                // Only status 200 is read. Any other status, such as 500, becomes Error with the
                // code appended to the message text.
                if (method.getStatusCode() == 200) {
                    InputStream is = method.getResponseBodyAsStream(); // 返回服务器数据
                    if (is != null) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(is, SOAConstant.CharSet_Unicode));
                        StringBuffer sb = new StringBuffer();
                        try {
                            String inputLine = null;
                            // Lines are joined without separators, so line breaks in the body are
                            // dropped.
                            while ((inputLine = br.readLine()) != null) {
                                sb.append(inputLine);
                            }
                            if (isDownloadTask) {
                                LogWriteUtil.saveTaskData(sb.toString());
                            }
                            msg.obj = sb.toString();

                            // Break means a token error: the body contains "errorToken" and its
                            // JSON "code" is "21". A non-JSON body containing "errorToken" throws
                            // here and is caught, which reports Error.
                            if (sb.toString().contains("errorToken")
                                    && "21".equals(new JSONObject(sb.toString()).optString("code"))) {

                                msg.what = SOAConstant.Break;
                            } else {
                                msg.what = SOAConstant.Success;
                            }
                        } catch (Exception ex) {
                            msg.what = SOAConstant.Error;
                            msg.obj = "程序出现异常，请联系管理员";
                            Log.e("Error", msg.obj.toString(), ex);
                        } finally {
                            br.close();
                            is.close();
                        }
                    }
                } else {
                    msg.what = SOAConstant.Error;
                    msg.obj = "程序出现异常，请联系管理员,StatuCode:" + method.getStatusCode();
                    LogWriteUtil.saveLogInfo("程序出现异常，请联系管理员,StatuCode:" + method.getStatusCode());
                    Log.e("Error", "程序出现异常，请联系管理员,StatuCode:" + method.getStatusCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = SOAConstant.Error;
                msg.obj = "程序出现异常，请联系管理员";
                LogWriteUtil.saveLogInfo("服务连接异常:连接超时");
                Log.e("Error", msg.obj.toString());
            } finally {
                if (method != null) {
                    method.releaseConnection();
                }
                if (client != null) {
                    // An idle time of zero closes every idle connection at once, so no connection
                    // is kept between requests.
                    client.getHttpConnectionManager().closeIdleConnections(0);
                }
                // Sent after cleanup, on the worker thread; the Handler delivers it on its own
                // thread.
                handler.sendMessage(msg);
            }
        }

        private void init() {
            client.getHttpConnectionManager().getParams().setConnectionTimeout(SOAClient.TimeOut);
            client.getHttpConnectionManager().getParams().setSoTimeout(SOAClient.TimeOut);

            // Read at construction, which is why addFile and setPost must come before execute.
            if (isPost) {
                method = new PostMethod(Url);
            } else {
                method = new GetMethod(Url);
            }

            // The library's default retry handler can resend a request that failed before it was
            // fully sent.
            method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
            method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, SOAConstant.CharSet_Unicode);
            method.getParams().setParameter(HttpMethodParams.HTTP_ELEMENT_CHARSET, SOAConstant.CharSet_Unicode);
        }
    }
}
