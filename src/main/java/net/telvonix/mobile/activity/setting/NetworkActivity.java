package net.telvonix.mobile.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;

/**
 * 网络设置:显示WLAN和移动数据的状态,并进入系统的WLAN设置和移动网络设置
 */
public class NetworkActivity extends BaseActivity {

    private TextView wifiState;
    private TextView mobileState;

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
        setContentView(R.layout.activity_network_connect);
        initTitleView(getResources().getString(R.string.networksetting));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiState = (TextView) findViewById(R.id.wifi_state);
        mobileState = (TextView) findViewById(R.id.txt_conn_status);

        findViewById(R.id.wifi_on_off_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewById(R.id.networkSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(netReceiver, filter);
        showNetState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(netReceiver);
    }

    private void showNetState() {
        // WLAN:开关,已连接时显示网络名称
        StringBuilder wifi = new StringBuilder("WLAN：");
        if (wifiManager.isWifiEnabled()) {
            wifi.append(getResources().getString(R.string.switchon));
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.isConnected()) {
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
    }
}
