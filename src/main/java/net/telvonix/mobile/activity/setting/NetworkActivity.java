/*
 * onResume registers netReceiver and starts a scan. Each connectivity, WLAN-state or scan-results
 * broadcast then calls showNetState, which redraws both status lines and refills the list from the
 * latest scan. A tap on a network goes through cipherType, then a password dialog if the network
 * is locked, then connect. A successful connect stores the network in preferences. The receiver is
 * live only between onResume and onPause.
 */
package net.telvonix.mobile.activity.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.entity.ExistWifi;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.util.WifiAdmin;
import net.telvonix.mobile.util.WifiConnect;

/**
 * 网络设置:显示WLAN和移动数据的状态,并进入系统的WLAN设置和移动网络设置;
 * 列出附近的WLAN(信号强度、是否加密),输入密码连接,连接成功的网络保存到wifiList供自动重连
 */
public class NetworkActivity extends BaseActivity {

    private TextView wifiState;
    private TextView mobileState;
    private ArrayAdapter<ScanResult> wifiAdapter;

    /**
     * Five icons per set, matching the 0-4 levels from calculateSignalLevel with
     * LEVEL_ICONS.length levels.
     */
    private static final int[] LEVEL_ICONS = {R.drawable.wifilevel0, R.drawable.wifilevel1,
            R.drawable.wifilevel2, R.drawable.wifilevel3, R.drawable.wifilevel4};
    private static final int[] LEVEL_LOCK_ICONS = {R.drawable.wifilevel0_lock, R.drawable.wifilevel1_lock,
            R.drawable.wifilevel2_lock, R.drawable.wifilevel3_lock, R.drawable.wifilevel4_lock};

    private WifiManager wifiManager;
    private ConnectivityManager connManager;

    // 网络状态变化时刷新显示
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNetState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connect);
        initTitleView(getResources().getString(R.string.networksetting));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiState = (TextView) findViewById(R.id.wifi_state);
        mobileState = (TextView) findViewById(R.id.txt_conn_status);

        findViewById(R.id.wifi_on_off_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons only open system settings; this screen never switches radios
                // itself.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewById(R.id.networkSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        wifiAdapter = new ArrayAdapter<ScanResult>(this, R.layout.wifi_info_item, R.id.txt_wifi_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills txt_wifi_name with toString; it is replaced by the SSID
                // below.
                View view = super.getView(position, convertView, parent);
                ScanResult result = getItem(position);
                boolean lock = cipherType(result) != WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                // Maps RSSI in dBm to 0-4. For example, -50 dBm gives 4, and -100 or lower gives
                // 0.
                int level = WifiManager.calculateSignalLevel(result.level, LEVEL_ICONS.length);
                ((TextView) view.findViewById(R.id.txt_wifi_name)).setText(result.SSID);
                ((TextView) view.findViewById(R.id.txt_wifi_desc)).setText(lock ? "加密" : "开放");
                ((ImageView) view.findViewById(R.id.img_wifi_level_ico)).setImageResource(
                        lock ? LEVEL_LOCK_ICONS[level] : LEVEL_ICONS[level]);
                return view;
            }
        };
        ListView wifiList = (ListView) findViewById(android.R.id.list);
        wifiList.setAdapter(wifiAdapter);
        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askPasswordAndConnect(wifiAdapter.getItem(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each of the three actions triggers the same full refresh.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(netReceiver, filter);
        showNetState();
        // startScan is asynchronous. Its results come back through SCAN_RESULTS_AVAILABLE_ACTION
        // and refill the list.
        wifiManager.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(netReceiver);
    }

    private void showNetState() {
        // WLAN:开关,已连接时显示网络名称
        StringBuilder wifi = new StringBuilder("WLAN：");
        if (wifiManager.isWifiEnabled()) {
            wifi.append(getResources().getString(R.string.switchon));
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.isConnected()) {
                // getSSID usually returns the name inside double quotes, and it is shown as
                // returned.
                wifi.append("，已连接 ").append(wifiManager.getConnectionInfo().getSSID());
            } else {
                wifi.append("，未连接");
            }
        } else {
            wifi.append(getResources().getString(R.string.switchoff));
        }
        wifiState.setText(wifi);

        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            mobileState.setText("移动数据：已连接");
        } else {
            mobileState.setText("移动数据：未连接");
        }

        // getScanResults may be null. The list is replaced wholesale, and each access point
        // appears separately, even with a shared SSID.
        List<ScanResult> results = wifiManager.getScanResults();
        wifiAdapter.clear();
        if (results != null) {
            wifiAdapter.addAll(results);
        }
    }

    /**
     * WEP is checked before WPA. "[WPA2-PSK-CCMP][ESS]" contains "WPA" and maps to WPA, while
     * "[ESS]" alone maps to NOPASS.
     */
    private static WifiConnect.WifiCipherType cipherType(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return WifiConnect.WifiCipherType.WIFICIPHER_WEP;
        }
        if (result.capabilities.contains("WPA")) {
            return WifiConnect.WifiCipherType.WIFICIPHER_WPA;
        }
        return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
    }

    // 加密的网络先输入密码
    private void askPasswordAndConnect(final ScanResult result) {
        final WifiConnect.WifiCipherType type = cipherType(result);
        if (type == WifiConnect.WifiCipherType.WIFICIPHER_NOPASS) {
            // Open networks connect at once with an empty password and are saved the same way.
            connect(result.SSID, "", type);
            return;
        }
        // The layout's root view must be an EditText, because of this cast.
        final EditText pwd = (EditText) getLayoutInflater().inflate(R.layout.wifi_dialog_inputpwd, null);
        new AlertDialog.Builder(this).setTitle(result.SSID).setView(pwd)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connect(result.SSID, pwd.getText().toString(), type);
                    }
                }).show();
    }

    // 连接成功后按SSID新增或更新wifiList中的记录,最后连接的排在前面
    private void connect(String SSID, String pwd, WifiConnect.WifiCipherType type) {
        // On failure only a toast is shown and nothing is saved.
        if (!new WifiAdmin(this).connect(SSID, pwd, type)) {
            Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ExistWifi existWifi = new ExistWifi();
        existWifi.setSSID(SSID);
        existWifi.setPwd(pwd);
        existWifi.setWifiCipherType(type);
        existWifi.setConnTime(new Date().getTime());
        SharePreferenceUtil sp = new SharePreferenceUtil(this, "setting_preference_name");
        List<ExistWifi> existWifis = sp.getWifiList("wifiList");
        if (existWifis == null) {
            existWifis = new ArrayList<ExistWifi>();
        }
        // Remove before add, so an equal record is replaced, not duplicated. The order after sort
        // comes from ExistWifi's compareTo.
        existWifis.remove(existWifi);
        existWifis.add(existWifi);
        Collections.sort(existWifis);
        sp.saveWifiList("wifiList", existWifis);
        // Shown once WifiAdmin.connect has returned true and the list is saved.
        Toast.makeText(this, "正在连接 " + SSID, Toast.LENGTH_SHORT).show();
    }
}
