/*
 * Turns a friend list into a map from user name to user; a null list gives an empty map, and on
 * duplicate names the later user replaces the earlier.
 */
package net.telvonix.mobile.chat.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.im.bean.BmobChatUser;

/**
 * 集合工具
 */
public class CollectionUtils {

	/**
	 * 好友列表转为以用户名为键的Map
	 */
	public static Map<String, BmobChatUser> list2map(List<BmobChatUser> users) {
		Map<String, BmobChatUser> friends = new HashMap<String, BmobChatUser>();
		if (users != null) {
			for (BmobChatUser user : users) {
				friends.put(user.getUsername(), user);
			}
		}
		return friends;
	}
}
