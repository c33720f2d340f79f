/*
 * Stand-in for the Bmob Android SDK (cn.bmob.v3), a backend service that no registry serves in the
 * form this tree calls: BmobQuery, written from its one use in this tree (ChatSplashActivity), a
 * query of the users. It looks among the users signed up in this run (BmobUser, in memory): findObjects
 * answers onSuccess with those whose username is the one asked for.
 */
package cn.bmob.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    private final Map<String, Object> whereEqualTo = new HashMap<String, Object>();

    public void addWhereEqualTo(String key, Object value) {
        whereEqualTo.put(key, value);
    }

    /** the users of this run whose username equals the one asked for (the one field this tree queries) */
    @SuppressWarnings("unchecked")
    public void findObjects(Context context, FindListener<T> listener) {
        List<T> found = new ArrayList<T>();
        for (BmobUser user : BmobUser.users) {
            if (!whereEqualTo.containsKey("username") || whereEqualTo.get("username").equals(user.getUsername())) {
                found.add((T) user);
            }
        }
        listener.onSuccess(found);
    }
}
