/*
 * Stand-in for the BmobIM SDK (cn.bmob.im), a chat service that no registry serves in the form this
 * tree calls: BmobUserManager, written from its uses in this tree (MyApplication, and ChatSplashActivity
 * through ChatBaseActivity.userManager). No service is reached from here, so no user is ever signed
 * in: getCurrentUser() and getCurrentUserObjectId() are null, login answers onFailure saying the
 * service is not available, and logout and binding the installation have nothing to do.
 */
package cn.bmob.im;

import android.content.Context;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.v3.listener.SaveListener;

public class BmobUserManager {

    private static BmobUserManager instance;

    private BmobUserManager() {
    }

    public static synchronized BmobUserManager getInstance(Context context) {
        if (instance == null) {
            instance = new BmobUserManager();
        }
        return instance;
    }

    /** 当前登录用户，未登录为 null */
    public BmobChatUser getCurrentUser() {
        return null;
    }

    public String getCurrentUserObjectId() {
        return null;
    }

    public void login(String username, String password, SaveListener listener) {
        listener.onFailure(-1, "聊天服务在此不可用，无法登录");
    }

    public void bindInstallationForRegister(String username) {
    }

    public void logout() {
    }
}
