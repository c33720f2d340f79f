/*
 * Drives the network settings screen end to end: it logs in against the InspectionServer from
 * JobTestSupport, opens the screen from the settings tab, gives the shadow WifiManager two scan
 * results and connects to the secured network through its password dialog. It then reads the saved
 * Wi-Fi list back through SharePreferenceUtil. Finally it removes the network from the shadow
 * WifiManager and checks that a network change builds its configuration again. The server is
 * stopped in the finally block before the preference checks, which only read local storage.
 */
package net.telvonix.mobile.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.entity.ExistWifi;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.util.WifiConnect;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

/**
 * 网络设置 from the settings tab opens before any scan, lists the networks a scan brings,
 * saves the Wi-Fi network it connects, and a network change reconnects it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkActivityTest {

    @Test
    public void connectedNetworkIsSavedAndReconnectedOnANetworkChange() throws Exception {
        // Scan results are set and enabled networks are read through this manager's shadow, so the
        // test uses the same instance for setup and checks.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        InspectionServer server = JobTestSupport.startServer();
        try {
            MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
            main.findViewById(R.id.tab_btn_set).performClick();
            main.findViewById(R.id.wangluoshezhi).performClick();
            NetworkActivity network = JobTestSupport.open(main, NetworkActivity.class).get();

            // nothing scanned yet: the states show and the list is empty until a scan comes in
            ListView list = (ListView) network.findViewById(android.R.id.list);
            assertEquals(0, list.getCount());
            assertTrue(((TextView) network.findViewById(R.id.wifi_state)).getText().toString().startsWith("WLAN："));
            assertTrue(((TextView) network.findViewById(R.id.txt_conn_status)).getText().toString().startsWith("移动数据："));
            // Two networks: an open one at -80 dBm and a WPA2-PSK one at -50 dBm, on different
            // channels. The capabilities string decides which cipher type is recorded for the
            // network.
            shadowOf(wifi).setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance("guest", "00:11:22:33:44:01", "[ESS]", -80, 2412),
                    ShadowScanResult.newInstance("plant-ap", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
            // The list is filled only when the scan-results broadcast arrives. waitIdle lets the
            // receiver run before the count is read.
            network.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            JobTestSupport.waitIdle();
            assertEquals(2, list.getCount());
            // Position 1 is the entry the later asserts expect to be saved, plant-ap. The dialog
            // it opens takes the password in its single EditText.
            list.performItemClick(null, 1, 1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("secret-1");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            JobTestSupport.waitIdle();
        } finally {
            server.stop();
        }

        List<ExistWifi> saved = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "setting_preference_name")
                .getWifiList("wifiList");
        // Only the network actually connected is stored, so the list holds exactly one entry.
        assertEquals(1, saved.size());
        assertEquals("plant-ap", saved.get(0).getSSID());
        assertEquals("secret-1", saved.get(0).getPwd());
        // WPA2-PSK in the capabilities string is expected to map to the WPA cipher type.
        assertEquals(WifiConnect.WifiCipherType.WIFICIPHER_WPA, saved.get(0).getWifiCipherType());
        assertTrue(saved.get(0).getConnTime() > 0);

        // the system forgets the network; the next connectivity change adds and enables it again
        wifi.removeNetwork(shadowOf(wifi).getLastEnabledNetwork().first);
        JobTestSupport.networkBack();
        JobTestSupport.waitIdle();
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        // WifiConfiguration keeps the SSID and pre-shared key wrapped in double quotes, so the
        // quoted forms are expected here.
        assertEquals("\"plant-ap\"", config.SSID);
        assertEquals("\"secret-1\"", config.preSharedKey);
    }
}
