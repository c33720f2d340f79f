/*
 * Stand-in for the BmobIM SDK (cn.bmob.im), a chat service that no registry serves in the form this
 * tree calls: BmobChatUser, the chat user bean that net.telvonix.mobile.chat.bean.User extends,
 * written from what ChatSplashActivity calls on a User. No service is reached from here: signUp
 * answers onFailure saying so, and update sends nothing.
 */
package cn.bmob.im.bean;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

public class BmobChatUser {

    private String username;
    private String password;
    private String installId;
    private String deviceType;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /** 注册：没有可用的聊天服务，总是失败 */
    public void signUp(Context context, SaveListener listener) {
        listener.onFailure(-1, "聊天服务在此不可用，无法注册");
    }

    /** 更新用户信息：没有可用的聊天服务，不做任何事 */
    public void update(Context context) {
    }
}
