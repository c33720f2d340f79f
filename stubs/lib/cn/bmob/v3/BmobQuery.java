/*
 * Stand-in for the Bmob Android SDK (cn.bmob.v3), a backend service that no registry serves in the
 * form this tree calls: BmobQuery, written from its one use in this tree (ChatSplashActivity), a
 * query of the users. It looks among the users signed up in this run (BmobUser, in memory): findObjects
 * answers onSuccess with those whose fields equal every addWhereEqualTo value.
 */
package cn.bmob.v3;

import android.content.Context;

import java.lang.reflect.Field;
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

    @SuppressWarnings("unchecked")
    public void findObjects(Context context, FindListener<T> listener) {
        List<T> found = new ArrayList<T>();
        for (BmobUser user : BmobUser.users) {
            boolean matches = true;
            for (Map.Entry<String, Object> where : whereEqualTo.entrySet()) {
                matches &= where.getValue().equals(field(user, where.getKey()));
            }
            if (matches) {
                found.add((T) user);
            }
        }
        listener.onSuccess(found);
    }

    /** the value of the object's field named key (declared on its class or a superclass), or null */
    private static Object field(Object object, String key) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
