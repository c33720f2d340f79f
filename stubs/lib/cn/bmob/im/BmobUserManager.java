/*
 * Stand-in for the BmobIM SDK (cn.bmob.im), a chat service that no registry serves in the form this
 * tree calls: BmobUserManager, written from its uses in this tree (MyApplication, and ChatSplashActivity
 * through ChatBaseActivity.userManager). The user signed in is cn.bmob.v3.BmobUser's current one,
 * in memory for the run: login signs in a user that signed up with that name and password, logout
 * signs out; binding the installation has nothing to do without a service.
 */
package cn.bmob.im;

import android.content.Context;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

public class BmobUserManager {

    private static BmobUserManager instance;

    private final Context context;

    private BmobUserManager(Context context) {
        this.context = context;
    }

    public static synchronized BmobUserManager getInstance(Context context) {
        if (instance == null) {
            instance = new BmobUserManager(context.getApplicationContext());
        }
        return instance;
    }

    /** 当前登录用户，未登录为 null（这里只有聊天用户注册） */
    public BmobChatUser getCurrentUser() {
        return (BmobChatUser) BmobUser.getCurrentUser(context);
    }

    public String getCurrentUserObjectId() {
        BmobChatUser user = getCurrentUser();
        return user == null ? null : user.getObjectId();
    }

    public void login(String username, String password, SaveListener listener) {
        BmobChatUser user = new BmobChatUser();
        user.setUsername(username);
        user.setPassword(password);
        user.login(context, listener);
    }

    public void bindInstallationForRegister(String username) {
    }

    public void logout() {
        BmobUser.logOut(context);
    }
}
