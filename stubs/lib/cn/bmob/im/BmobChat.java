/*
 * Stand-in for the BmobIM SDK (cn.bmob.im), a chat service that no registry serves in the form this
 * tree calls: BmobChat, written from its uses in this tree: the debug switch and init with the
 * application id. No service is reached from here; init only keeps the id.
 */
package cn.bmob.im;

import android.content.Context;

public class BmobChat {

    /** 是否输出调试日志（BmobLog） */
    public static boolean DEBUG_MODE = false;

    private static BmobChat instance;

    private String applicationId;

    private BmobChat() {
    }

    public static synchronized BmobChat getInstance(Context context) {
        if (instance == null) {
            instance = new BmobChat();
        }
        return instance;
    }

    public void init(String applicationId) {
        this.applicationId = applicationId;
    }
}
