/*
 * Sends login and organisation requests through SOAClient and reads stored users through
 * OnlineUserDao, handing each outcome to the one registered SOAResultListener. Callers should set
 * the listener before starting a request, because every callback checks it for null and otherwise
 * drops the result. T is only cast to, never checked, so a caller must pick T to match what the
 * chosen method delivers: an OnlineUser, a list of them, or the SOA handler itself. Card login
 * also stores the session key and user in Session before notifying.
 */
package net.telvonix.mobile.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import net.telvonix.mobile.SOA.entity.request.LoginRequest;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.entity.OnlineUser;

public class RequestUtil<T> {

    private Context mContext;

    /**
     * Read when each callback fires, not when the request starts, so a later setSOAListener call
     * also redirects results of requests still pending.
     */
    private SOAResultListener<T> mListener;

    public RequestUtil(Context context) {
        mContext = context;
    }

    public interface SOAResultListener<T> {
        void doResult(T data);
    }


    public void setSOAListener(SOAResultListener<T> mSOAListener) {
        this.mListener = mSOAListener;
    }
    
    /**
     * Parses the response straight into an OnlineUser and passes it on; there is no empty-body or
     * error-code check and Session is left untouched. Any exception is printed and the listener is
     * not called.
     */
    public void reqWordLogin(String username,String password){
        String action = "SOADJ10023.login";
        SOAClient client = new SOAClient(action);
        LoginRequest req = new LoginRequest();
        req.setUserName(username);
        req.setPassword(password);
        client.addRequestEntity(req);

        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    String content = getContent();
                    System.err.println("login result = " + content);
                    final OnlineUser user = new Gson().fromJson(content, OnlineUser.class);
                    if(mListener != null){
                    	mListener.doResult((T)user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    		
    public void reqCardLogin(String cardId){
        String action = "SOADJ10023.cardLogin";
        SOAClient client = new SOAClient(action);
        LoginRequest req = new LoginRequest();
        req.setCardId(cardId);
        client.addRequestEntity(req);

        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    String content = getContent();
                    // An empty body ends here without a callback, so the caller hears nothing
                    // back.
                    if (TextUtils.isEmpty(content)) {
                        Log.e("RequestUtil", "cardLogin content is null");
                        return;
                    }

                    OnlineUser user = new Gson().fromJson(content, OnlineUser.class);
                    String sessionKey = user.getSessionKey();
                    // Three session-key values are treated as failure codes; each shows a short
                    // toast and returns without notifying the listener. Any other value is taken
                    // as a valid key and saved to Session.
                    if ("10002".equals(sessionKey)) {
                        Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
                        return;
                    } else if ("10003".equals(sessionKey)) {
                        Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
                        return;
                    } else if ("10004".equals(sessionKey)) {
                        Toast.makeText(mContext, "服务器错误", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                        Session.setSessionKey(sessionKey);
                        // A missing organisation number is logged and replaced with "-1" before
                        // the user is stored, so readers of Session get a non-empty value.
                        if (TextUtils.isEmpty(user.getOrgNo())) {
                            LogWriteUtil.saveLogInfo("error_requestUtil: org_no is null");
                            user.setOrgNo("-1");
                        }
                        Session.setOnlineUser(user);
                        if(mListener != null){
                        	mListener.doResult((T)user);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public void reqOrgData(String username){
        String action = "SOADJ10023.orgList";
        SOAClient client = new SOAClient(action);
        LoginRequest req = new LoginRequest();
        req.setUserName(username);
        client.addRequestEntity(req);

        client.execute(new SOAHandler() { // 访问服务器时，部分数据要返回给调用者
            @Override
            public void renderView() {
                if (mListener != null) {
                    // The handler itself is passed, so the listener's T must accept the handler
                    // and read the response from it.
                    mListener.doResult((T) this);
                }
            }
        });
    }
    
    public void queryOrgData(final String username){
        new AsyncTask<Void,Void,OnlineUser>(){
            private OnlineUserDao userDao;
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created in onPreExecute, which runs on the UI thread before doInBackground
                // starts on a worker thread.
                userDao = new OnlineUserDao(mContext);
            }

            @Override
            protected OnlineUser doInBackground(Void... params) {
                OnlineUser onlineUser = null;
                List<OnlineUser> userList = userDao.queryOrgData(username);
                // Only the first matching row is kept; a null or empty list gives null, which is
                // still passed to the listener.
                if (userList != null && !userList.isEmpty()) {
                    onlineUser = userList.get(0);
                }
                return onlineUser;
            }

            @Override
            protected void onPostExecute(OnlineUser result) {
                super.onPostExecute(result);
                if(mListener != null){
                    mListener.doResult((T)result);
                }
            }
            
        }.execute();
    }
    
    public void queryRecordUser(final String record){
        new AsyncTask<Void,Void,List<OnlineUser>>(){
            private OnlineUserDao userDao;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                userDao = new OnlineUserDao(mContext);
            }

            @Override
            protected List<OnlineUser> doInBackground(Void... params) {
                List<OnlineUser> userList = null;
                // The list is passed on exactly as the DAO returns it, possibly null or empty, and
                // reaches the listener on the UI thread in onPostExecute.
                userList = userDao.queryRecordData(record);
                return userList;
            }

            @Override
            protected void onPostExecute(List<OnlineUser> result) {
                super.onPostExecute(result);
                Log.d("RequestUtil", "is listener null ? " + (mListener == null));
                if(mListener != null){
                    mListener.doResult((T)result);
                }
            }
            
        }.execute();
    }
}
