/*
 * Checks login credentials against locally stored users on a background thread and reports the
 * matched user to a listener on the UI thread. The caller sets a listener, then executes with
 * username, password, remember-me flag and an optional pattern flag. The first matching user is
 * saved back with its remember flag and, on a match, placed in Session before the listener is
 * called.
 */
package net.telvonix.mobile.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.entity.OnlineUser;

public class UserLoginTask extends AsyncTask<String, Void, OnlineUser> {


    private OnlineUserDao userDao;
    private TaskLoginResultListener listener;

    public UserLoginTask(Context mContext) {
        userDao = new OnlineUserDao(mContext);
    }

    public void setResultListener(TaskLoginResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected OnlineUser doInBackground(String... strings) {
        // Arguments are positional and the first three are required; fewer than three throws an
        // index exception. The username is upper-cased before lookup.
        String uname = strings[0];
        String pwd = strings[1];
        String rememberMe = strings[2];
        String isPattern = null;
        if (strings.length == 4)
            isPattern = strings[3];
        OnlineUser user = null;
        List<OnlineUser> userList = null;
        uname = uname.toUpperCase();
        // Only the exact string 1 selects the pattern query; a missing fourth argument uses the
        // password query.
        if ("1".equals(isPattern))
            userList = userDao.queryLoginPattern(uname, pwd);
        else
            userList = userDao.queryLoginData(uname, pwd);
        if (userList != null && !userList.isEmpty()) {
            user = userList.get(0);
            user.setIsRecordPwd(0);
            // With remember-me 1, updateAllRecordData gets 0 before this user's flag is set to 1;
            // any other value saves the user with 0.
            if ("1".equals(rememberMe)) {
                userDao.updateAllRecordData("0");
                user.setIsRecordPwd(1);
            }
            userDao.insertOrupdate(user);
        }
        return user;
    }

    @Override
    protected void onPostExecute(OnlineUser onlineUser) {
        super.onPostExecute(onlineUser);
        // Without a listener the result is dropped and Session is not updated, even on a match.
        if (listener != null) {
            if (onlineUser != null) {
                Session.setOnlineUser(onlineUser);
            }
            listener.doResult(onlineUser);
        }
    }

    public interface TaskLoginResultListener {
        public void doResult(OnlineUser onlineUser);
    }
}
