/*
 * Stand-in for the BmobIM SDK (cn.bmob.im), a chat service that no registry serves in the form this
 * tree calls: BmobLog, its logger, written from its one use in this tree: info messages, written to
 * the Android log while BmobChat.DEBUG_MODE is on.
 */
package cn.bmob.im.util;

import android.util.Log;

import cn.bmob.im.BmobChat;

public class BmobLog {

    private static final String TAG = "BmobLog";

    private BmobLog() {
    }

    public static void i(String msg) {
        if (BmobChat.DEBUG_MODE) {
            Log.i(TAG, msg);
        }
    }
}
