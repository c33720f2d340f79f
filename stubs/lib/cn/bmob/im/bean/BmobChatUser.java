/*
 * Stand-in for the BmobIM SDK (cn.bmob.im), a chat service that no registry serves in the form this
 * tree calls: BmobChatUser, the chat user bean that net.telvonix.mobile.chat.bean.User extends,
 * written from what ChatSplashActivity calls on a User. Sign-up is BmobUser's (in memory for the
 * run); update has nothing to send, as the stored users are these objects themselves.
 */
package cn.bmob.im.bean;

import android.content.Context;

import cn.bmob.v3.BmobUser;

public class BmobChatUser extends BmobUser {

    private String installId;
    private String deviceType;

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /** 更新用户信息：保存的用户就是这些对象本身，无需发送 */
    public void update(Context context) {
    }
}
