/*
 * Reads connectivity state from ConnectivityManager and this app's traffic counters from
 * TrafficStats, and formats byte counts with binary units.
 */
package net.telvonix.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;

/**
 * 网络状态与本应用的流量统计
 */
public class NetUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // makes that case report false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的是否为移动数据网络(而非wifi)
     */
    public static boolean is3GAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 本应用开机以来发送的字节数
     */
    public static float getSendDataBytes() {
        // The counters are keyed by the app's own UID and returned as float for use with
        // revertByteToString.
        return TrafficStats.getUidTxBytes(Process.myUid());
    }

    /**
     * 本应用开机以来接收的字节数
     */
    public static float getReceiveDataBytes() {
        return TrafficStats.getUidRxBytes(Process.myUid());
    }

    /**
     * 字节数转为易读的大小，如 1536 得 "1.50KB"
     */
    public static String revertByteToString(float size) {
        // Each branch divides by that unit's power of 1024 and keeps two decimals. For example,
        // 1048576 gives "1.00MB" and 500 gives "500.00B". The decimal separator follows the
        // default locale.
        if (size < 1024) {
            return String.format("%.2fB", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.2fKB", size / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", size / (1024 * 1024));
        }
        return String.format("%.2fGB", size / (1024 * 1024 * 1024));
    }
}
