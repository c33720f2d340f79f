/*
 * Chat home screen that lists the user names of the friends the application holds in memory; it
 * reads the contact map once, on create, and shows only its keys.
 */
package net.telvonix.mobile.chat.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.bmob.im.bean.BmobChatUser;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;

/**
 * 聊天主页:列出内存中的好友
 */
public class ChatMainActivity extends ChatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        initTitleView(getResources().getString(R.string.chat));

        List<String> names = new ArrayList<String>();
        // The map may be null, for example before updateUserInfos has run; the list then stays
        // empty.
        Map<String, BmobChatUser> contacts = MyApplication.getInstance().getContactList();
        if (contacts != null) {
            names.addAll(contacts.keySet());
        }
        ListView friendList = (ListView) findViewById(R.id.list_friends);
        // The adapter gets a copy of the names, so later changes to the contact map don't show
        // until the page is recreated.
        friendList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // Shown in place of the list whenever names is empty.
        friendList.setEmptyView(findViewById(R.id.empty_text));
    }
}
