/*
 * Stand-in for the Bmob Android SDK (cn.bmob.v3), a backend service that no registry serves in the
 * form this tree calls: BmobQuery, written from its one use in this tree (ChatSplashActivity). No
 * service is reached from here and no data is stored, so every query finds nothing: findObjects
 * answers onSuccess with an empty list.
 */
package cn.bmob.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    private final Map<String, Object> whereEqualTo = new HashMap<String, Object>();

    public void addWhereEqualTo(String key, Object value) {
        whereEqualTo.put(key, value);
    }

    public void findObjects(Context context, FindListener<T> listener) {
        listener.onSuccess(new ArrayList<T>());
    }
}
