/*
 * Stand-in for the Bmob Android SDK (cn.bmob.v3), a backend service that no registry serves in the
 * form this tree calls: BmobUser, the account that the chat user (cn.bmob.im.bean.BmobChatUser)
 * extends. Kept plain and in memory for the run, with no service behind it: signUp stores the user
 * if its name is free and signs it in, login signs in a stored user whose password matches, and
 * BmobQuery finds the stored users. Nothing outlives the process.
 */
package cn.bmob.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bmob.v3.listener.SaveListener;

public class BmobUser {

    /** 本次运行中注册的用户 */
    static final List<BmobUser> users = new ArrayList<BmobUser>();
    private static BmobUser current;

    private String objectId;
    private String username;
    private String password;

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** 注册：用户名未被占用时保存该用户，并作为当前用户登录 */
    public void signUp(Context context, SaveListener listener) {
        for (BmobUser user : users) {
            if (user.username.equals(username)) {
                listener.onFailure(202, "用户名已存在");
                return;
            }
        }
        objectId = UUID.randomUUID().toString().substring(0, 10);
        users.add(this);
        current = this;
        listener.onSuccess();
    }

    /** 登录：用户名和密码与已注册的用户相符时，该用户成为当前用户 */
    public void login(Context context, SaveListener listener) {
        for (BmobUser user : users) {
            if (user.username.equals(username) && user.password.equals(password)) {
                current = user;
                listener.onSuccess();
                return;
            }
        }
        listener.onFailure(101, "用户名或密码不正确");
    }

    /** 当前登录用户，未登录为 null */
    public static BmobUser getCurrentUser(Context context) {
        return current;
    }

    public static void logOut(Context context) {
        current = null;
    }
}
