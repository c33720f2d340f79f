/*
 * Saves a user on a background thread and reports the outcome on the main thread through an
 * optional listener. The listener must be set before the task finishes if it is to be called.
 */
package net.telvonix.mobile.util;

import android.content.Context;
import android.os.AsyncTask;

import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.dao.UserGrpLinkDao;
import net.telvonix.mobile.entity.OnlineUser;

/**
 * 联网登录成功后把用户保存到本地库，供离线登录；其所属班组存入 USER_GRP_LNK，任务列表按班组筛选
 */
public class UserSaveTask extends AsyncTask<OnlineUser, Void, Boolean> {

    private OnlineUserDao userDao;
    private UserGrpLinkDao grpLinkDao;
    private TaskSaveResultListener listener;

    public UserSaveTask(Context mContext) {
        userDao = new OnlineUserDao(mContext);
        grpLinkDao = new UserGrpLinkDao(mContext);
    }

    public void setResultListener(TaskSaveResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(OnlineUser... users) {
        // Only the first argument is saved.
        OnlineUser user = users[0];
        // 只保留一个记住密码的用户
        if (user.getIsRecordPwd() == 1) {
            userDao.updateAllRecordData("0");
        }
        grpLinkDao.insert(user);
        // The result reflects only the user row: true when insertOrupdate reports a positive
        // count, whatever the group-link insert did.
        return userDao.insertOrupdate(user) > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.doResult(result);
        }
    }

    public interface TaskSaveResultListener {
        public void doResult(boolean result);
    }
}
