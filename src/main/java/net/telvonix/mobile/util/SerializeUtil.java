/*
 * Turns an OnlineUser into a text string and back using Java serialization, so it can be stored as
 * a preference value.
 */
package net.telvonix.mobile.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import net.telvonix.mobile.entity.OnlineUser;

/**
 * 登录用户与字符串互转，用于保存到SharedPreferences(与 SharePreferenceUtil 的对象保存方式相同)
 */
public class SerializeUtil {

    /**
     * 序列化为字符串，失败返回null
     */
    public static String OnelineUserToString(OnlineUser user) {
        String str = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(user);
            os.close();
            // ISO-8859-1 maps every byte to one character and back, so the serialized bytes
            // survive the trip through a String. URL-encoding then makes the text printable.
            str = bos.toString("ISO-8859-1");
            str = URLEncoder.encode(str, "UTF-8");
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 由 OnelineUserToString 的结果还原，失败返回null
     */
    public static Object stringToOnlineUser(String str) {
        // Reverses the two encoding steps in the opposite order. The result is an Object that
        // callers must cast to OnlineUser.
        Object obj = null;
        try {
            str = URLDecoder.decode(str, "UTF-8");
            ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
            ObjectInputStream in = new ObjectInputStream(bis);
            obj = in.readObject();
            in.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
