/*
 * Stand-in for the BmobIM SDK (cn.bmob.im), a chat service that no registry serves in the form this
 * tree calls: BmobDB, the local store of the chat contacts, written from its uses in this tree
 * (MyApplication, ChatBaseActivity). Nothing in this tree adds a contact (it sends no friend
 * requests), so the contact list is empty.
 */
package cn.bmob.im.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.im.bean.BmobChatUser;

public class BmobDB {

    private BmobDB() {
    }

    public static BmobDB create(Context context) {
        return new BmobDB();
    }

    public List<BmobChatUser> getContactList() {
        return new ArrayList<BmobChatUser>();
    }
}
