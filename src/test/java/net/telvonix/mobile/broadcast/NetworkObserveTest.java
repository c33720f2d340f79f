/*
 * Checks the broadcast path that restores Wi-Fi. One saved network is written to shared
 * preferences and a connectivity-change broadcast is delivered through the main looper. The shadow
 * WifiManager is then read for the network that was enabled, and the saved entry is read for its
 * connect time.
 */
package net.telvonix.mobile.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.entity.ExistWifi;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.util.WifiConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On a network change the manifest's NetworkObserve reconnects the saved Wi-Fi network and stamps its connect time. */
@RunWith(RobolectricTestRunner.class)
public class NetworkObserveTest {

    @Test
    public void networkChangeReconnectsTheSavedWifiNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first, so the shadow manager reports it as enabled when the
        // receiver runs.
        wifi.setWifiEnabled(true);
        ExistWifi saved = new ExistWifi();
        saved.setSSID("plant-ap");
        saved.setPwd("secret-1");
        saved.setWifiCipherType(WifiConnect.WifiCipherType.WIFICIPHER_WPA);
        List<ExistWifi> list = new ArrayList<ExistWifi>();
        list.add(saved);
        // The list is stored under the same file and key that are read back at the end to find the
        // stamped connect time.
        SharePreferenceUtil sp = new SharePreferenceUtil(app, "setting_preference_name");
        sp.saveWifiList("wifiList", list);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // sendBroadcast only queues delivery. Idling the main looper runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The pair holds the enabled network id and whether other networks were disabled. True
        // means the saved network was enabled on its own.
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        assertTrue(enabled.second);
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
        // WifiConfiguration keeps the SSID and the pre-shared key wrapped in double quotes, so the
        // plain saved values come back quoted.
        assertEquals("\"plant-ap\"", config.SSID);
        assertEquals("\"secret-1\"", config.preSharedKey);
        assertTrue(sp.getWifiList("wifiList").get(0).getConnTime() > 0);
    }
}
