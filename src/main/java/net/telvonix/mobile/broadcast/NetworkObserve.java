/*
 * Tries the saved networks from the "wifiList" preference on any broadcast it receives, but only
 * while Wi-Fi is enabled. It goes through them in stored order and stops at the first one
 * WifiAdmin connects to. That network gets the current time as its connection time, and the list
 * is re-sorted by ExistWifi's own ordering and saved back, so the next attempt starts from the new
 * order.
 */
package net.telvonix.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.entity.ExistWifi;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.util.WifiAdmin;
import net.telvonix.mobile.util.WifiConnect;

/**
 * 监听网络改变，自动连接wifi
 */
public class NetworkObserve extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WifiAdmin mWifiAdmin = new WifiAdmin(MyApplication.getInstance());
            if (mWifiAdmin.isWifiEnable()) {
                SharePreferenceUtil sp = new SharePreferenceUtil(MyApplication.getInstance(), "setting_preference_name");
                List<ExistWifi> existWifis = sp.getWifiList("wifiList");
                // An empty or missing list means there is nothing to try, and the receiver returns
                // without connecting.
                if (existWifis != null && existWifis.size() > 0) {
                    int totalSize = existWifis.size();
                    for (int i = 0; i < totalSize; i++) {
                        ExistWifi existWifi = existWifis.get(i);
                        String SSID = existWifi.getSSID();
                        String pwd = existWifi.getPwd();
                        WifiConnect.WifiCipherType type = existWifi.getWifiCipherType();
                        if (mWifiAdmin.connect(SSID, pwd, type)) {
                            existWifi.setConnTime(new Date().getTime());
                            existWifis.set(i, existWifi);
                            // Returning right after the sort matters: sorting reorders the list,
                            // so continuing the index loop could skip or repeat entries.
                            Collections.sort(existWifis);
                            sp.saveWifiList("wifiList", existWifis);
                            LogWriteUtil.saveLogInfo("state changed, reconnect wifi: " + existWifi.toString());
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


    }
}
