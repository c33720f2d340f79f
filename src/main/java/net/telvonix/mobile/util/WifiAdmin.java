/*
 * Wraps WifiManager to report whether wifi is on and to connect to a network. connect builds a
 * WifiConfiguration from the SSID, password and cipher type, removes any saved network with the
 * same SSID, then adds the new one and enables it. SSIDs are stored and compared in double quotes,
 * the form WifiConfiguration uses for plain-text names.
 */
package net.telvonix.mobile.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi管理：查询开关状态，按保存的SSID、密码和加密方式连接
 */
public class WifiAdmin {

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        // Using the application context keeps the manager independent of the calling activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 连接指定网络，已保存过的同名网络先移除再按新参数添加；添加并启用成功返回true
     */
    public boolean connect(String SSID, String password, WifiConnect.WifiCipherType type) {
        WifiConfiguration config = createWifiInfo(SSID, password, type);
        WifiConfiguration exist = isExsits(SSID);
        if (exist != null) {
            mWifiManager.removeNetwork(exist.networkId);
        }
        int netId = mWifiManager.addNetwork(config);
        if (netId == -1) {
            return false;
        }
        // Passing true asks the system to disable other configured networks so that this one is
        // tried.
        return mWifiManager.enableNetwork(netId, true);
    }

    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (("\"" + SSID + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private WifiConfiguration createWifiInfo(String SSID, String password, WifiConnect.WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SSID + "\"";
        switch (type) {
            case WIFICIPHER_NOPASS:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WIFICIPHER_WEP:
                // Quoting the WEP key, and the WPA pre-shared key below, marks them as text
                // passphrases rather than hex digits. WEP allows both open and shared-key
                // authentication.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
        }
        return config;
    }
}
