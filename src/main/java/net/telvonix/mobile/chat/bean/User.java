package net.telvonix.mobile.chat.bean;

import cn.bmob.im.bean.BmobChatUser;

/**
 * 聊天用户,用户名即巡检系统的登录名(注册、登录和资料更新都由 BmobChatUser 完成)
 */
public class User extends BmobChatUser {

}
