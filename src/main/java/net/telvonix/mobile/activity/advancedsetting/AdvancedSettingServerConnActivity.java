/*
 * Lets the user view, scan, test and save the server address used by SOAClient. onCreate fills the
 * address field from the config's Url property. A camera scan result or the test button sends a
 * testConfig request to the typed address. The reply in renderView decides whether the confirm
 * button is shown. Confirm writes the address to the config file and refreshes SOAClient.prop. It
 * also clears stored SD-card data when the address differs from the saved one, then closes the
 * screen.
 */
package net.telvonix.mobile.activity.advancedsetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Properties;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.activity.setting.NetworkActivity;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.SdCardUtil;
import net.telvonix.mobile.widget.zxing.activity.CaptureActivity;

/**
 * desc:高级设置服务器连接Activity
 */
@ContentView(R.layout.activity_advanced_serverconn_setting)
public class AdvancedSettingServerConnActivity extends BaseActivity {

    @ViewInject(R.id.connAddrEt)
    private EditText connAddrEt;
    @ViewInject(R.id.confirmBtn)
    private Button confirmBtn;
    @ViewInject(R.id.networkSetting)
    private TextView networkSetting;
    @ViewInject(R.id.testBtn)
    private Button testBtn;
    /**
     * Address shown on screen at start: the config's Url property, or a built-in default when the
     * config is missing or has no Url.
     */
    private String url;
    /**
     * Taps on the APN entry since the last onResume; static, so it is shared by every instance of
     * this screen.
     */
    private static int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        isTouch = false;
        initTitleView("服务器连接设置");
        Properties prop = MyApplication.getInstance().loadConfigProp();
        if(prop != null && !TextUtils.isEmpty(prop.getProperty("Url"))){
            url = prop.getProperty("Url");
        }else{
            url = "http://203.0.113.10:37006/service";
        }
        if (!TextUtils.isEmpty(url)){
            connAddrEt.setText(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is used, and requestCode is not checked. The scanned text replaces the
        // field and is tested at once, with a null view, so the user does not have to press the
        // test button.
        if (resultCode==RESULT_OK){
            String result = data.getExtras().getString("result");
            connAddrEt.setText(result);
            test(null);
        }
    }

    @OnClick(R.id.networkSetting)
    public void networkSetting(View view){
        Intent intent = new Intent(this, NetworkActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.openCamera)
    private void openCamera(View view){
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent ,0);
    }

    @OnClick(R.id.testBtn)
    private void test(View view){
        String testUrl = connAddrEt.getText().toString();
        if (TextUtils.isEmpty(testUrl)){
            FunctionUtil.showToast(this, "请填写服务器地址");
        }else if (!testUrl.startsWith("http://")){
            FunctionUtil.showToast(this, "网络格式错误，检查后重试");
        }else if (FunctionUtil.isNetAvailable(this)){
            // The button stays disabled and confirm stays hidden until renderView answers, so a
            // second test cannot start while one is pending.
            testBtn.setText("连接测试中，请稍候...");
            testBtn.setEnabled(false);
            confirmBtn.setVisibility(View.INVISIBLE);
            testConfig(testUrl);
        }else{
            FunctionUtil.showToast(this, "无法连接网络，请检查网络设置");
        }
    }

    @OnClick(R.id.confirmBtn)
    private void confirm(View view){
        String testUrl = connAddrEt.getText().toString();
        confirmConfig(testUrl);
    }

    @Override
    protected void onResume() {
        count=0;
        super.onResume();
    }

    @OnClick(R.id.apn_setting)
    public void apnSetting(View view){
        count++;
        // Opens the system APN settings only on exactly the third tap; taps four and later do
        // nothing until onResume resets count to 0.
        if(count==3){
            startActivity(new Intent("android.settings.APN_SETTINGS"));
        }
    }

    private void testConfig(String testUrl) {
        // 测试链接
        String action = "SOADJ10023.testConfig";
        SOAClient client = new SOAClient(testUrl, action);
        client.setConnectionTimeout(5000);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                String content = getContent();
                testBtn.setText("测试连接");
                testBtn.setEnabled(true);
                // Success means the reply content equals the literal 10001. Any other content,
                // including null, hides confirm with GONE instead of INVISIBLE.
                if ("10001".equals(content)) {
                    String tip = "测试连接成功";
                    Toast.makeText(AdvancedSettingServerConnActivity.this, tip, Toast.LENGTH_SHORT).show();
                    confirmBtn.setVisibility(View.VISIBLE);
                } else {
                    String tip = "测试连接失败";
                    Toast.makeText(AdvancedSettingServerConnActivity.this, tip, Toast.LENGTH_SHORT).show();
                    confirmBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    private void confirmConfig(String testUrl) {
        showProgressDialog("正在处理中,请稍候...", false);
        // 配置文件
        Properties prop = MyApplication.getInstance().loadConfigProp();
        String url = prop != null ? prop.getProperty("Url") : null;
        // 如果服务器地址修改
        if (!testUrl.equals(url)){
            SdCardUtil.deleteInTotalByDaysAgo(-1, true);
        }
        MyApplication.getInstance().writeConfigProp(testUrl);
        // Refreshes the static SOAClient.prop from the file just written, so it no longer holds
        // the properties loaded before the change.
        SOAClient.prop = MyApplication.getInstance().loadConfigProp();
        Toast.makeText(AdvancedSettingServerConnActivity.this, "服务器地址更新成功，请重新登录", Toast.LENGTH_SHORT)
                .show();
        closeProgressDialog();
        finish();
    }
}
