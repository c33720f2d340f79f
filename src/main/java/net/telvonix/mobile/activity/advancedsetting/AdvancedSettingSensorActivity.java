/*
 * Reads and writes a vibration sensor's sensitivity over USB. sensorBtn reads the current value,
 * writeInBtn sends a checked value in the 2–100 range and writeDefaultBtn sends 30. Each request
 * opens the device, sets the command type and sends the command, then sends it again after one
 * second. DeviceRenderViewListener logs every raw reply, decodes it as sensitivity and acts by the
 * current command type. The device is dropped in onStop when closing succeeds and is recreated in
 * onStart.
 */
package net.telvonix.mobile.activity.advancedsetting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.device.data.decode.ShakeDataDecode;
import net.telvonix.device.lib.ShakeDevice;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.TitleView;

/**
 * 设置振动传感器灵敏度
 */
@ContentView(R.layout.activity_advanced_sensor_setting)
public class AdvancedSettingSensorActivity extends BaseActivity {
    @ViewInject(R.id.titleview)
    private TitleView titleview;
    @ViewInject(R.id.writeInBtn)
    private Button writeInBtn;
    @ViewInject(R.id.writeDefaultBtn)
    private Button writeDefaultBtn;
    @ViewInject(R.id.sensorBtn)
    private Button sensorBtn;

    @ViewInject(R.id.sensorTxt)
    private TextView sensorTxt;

    @ViewInject(R.id.lmd_edittext)
    private EditText lmd_edittext;

    /**
     * Last parsed input. It starts at 0, so writing with an empty box before any valid entry fails
     * the 2–100 check and nothing is sent.
     */
    private float sensorData;
    private ShakeDevice mDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleView("振动传感器灵敏度");
        initDevice();

    }

    /**
     * 初始化设备
     */
    protected void initDevice() {
        mDevice = new ShakeDevice(this);
        mDevice.show(new DeviceRenderViewListener());

    }


    private final class DeviceRenderViewListener implements ShakeDevice.OnRenderViewListener {

        @Override
        public void renderView(String src) {

            // The raw reply is logged before decoding, so replies that fail to decode are still
            // recorded.
            FileUtils.save2LogFile(src);
            ShakeDataDecode decode = new ShakeDataDecode();
            //解析回应命令
            ShakeDataDecode.ShakeData_Sens data = decode.Decode_Sens(src);
            if (data != null) {
                float sensData = data.sens;
                // A SET reply shows the value with two decimals, so 30 appears as 30.00, and
                // closes the progress dialog opened by changeDeviceSensor.
                if (mDevice.getCmdType() == ShakeDevice.METERTYPE.SET) {// 设置振动灵敏度
                    ShowToast.showToastLong(AdvancedSettingSensorActivity.this, String.format("振动灵敏度被置为：%.2f", sensData));
                    closeProgressDialog();
                }else if (mDevice.getCmdType() == ShakeDevice.METERTYPE.GET){
                    writeInBtn.setVisibility(View.VISIBLE);
                    lmd_edittext.setText(sensData + "");
                }
            }

        }
    }


    /**
     * 设置传感器灵敏度
     *
     * @param sens
     * @return void
     */
    private void changeDeviceSensor(final float sens) {
        try {
            showProgressDialog("正在处理，请稍候...",true);
            if (mDevice.openDevice()) {
                mDevice.setCmdType(ShakeDevice.METERTYPE.SET);
                // The float is sent to the device as entered, with no scaling here.
                mDevice.setSens(sens);

                mDevice.sendCmd();
                // Resends the SET command after 1000 ms on a Handler bound to the UI thread. The
                // null check skips the resend if onStop has already dropped the device.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mDevice != null) {
                            mDevice.setCmdType(ShakeDevice.METERTYPE.SET);
                            mDevice.setSens(sens);

                            mDevice.sendCmd();
                        }
                    }
                }, 1000);
            } else {
                Toast.makeText(AdvancedSettingSensorActivity.this, "打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
                // An unopened device sends no reply, so the dialog is closed here instead of by
                // the listener.
                closeProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressDialog();
        }
    }

    /**
     * 获取传感器灵敏度
     *
     * @return void
     */
    private void getDeviceSensor() {
        try {
            if (mDevice.openDevice()) {
                mDevice.setCmdType(ShakeDevice.METERTYPE.GET);
                mDevice.sendCmd();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mDevice != null) {
                            mDevice.setCmdType(ShakeDevice.METERTYPE.GET);
                            mDevice.sendCmd();
                        }
                    }
                }, 1000);
            } else {
                Toast.makeText(AdvancedSettingSensorActivity.this, "打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already created the device, so this only rebuilds it after onStop has
        // released it.
        if (mDevice == null) {
            initDevice();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is cleared only when closeDevice returns true. If closing fails, the old
        // device is kept and reused on the next start.
        if (mDevice != null && mDevice.closeDevice()) {
            mDevice = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.writeInBtn)
    public void writeInClick(View v) {
        //输入灵敏度,获取输入编辑框文本信息
        String tempString = "";
        if (lmd_edittext.getText() != null)
            tempString = lmd_edittext.getText().toString();
        try {
            if (!"".equals(tempString))
                sensorData = Float.parseFloat(tempString);
            // This check sits inside the try, so a parse failure skips it. The bounds are
            // inclusive: 2 and 100 are accepted, while 1.5 is rejected.
            if (sensorData < 2 || sensorData > 100)
                ShowToast.showToastShort(AdvancedSettingSensorActivity.this, "灵敏度超过允许范围(2-100)!");
            else
                changeDeviceSensor(sensorData);
        } catch (NumberFormatException e) {
            ShowToast.showToastShort(AdvancedSettingSensorActivity.this, "输入格式错误!");
            e.printStackTrace();
        }
    }

    @OnClick(R.id.writeDefaultBtn)
    public void writeDefaultClick(View view) {
        changeDeviceSensor(30);
    }

    @OnClick(R.id.sensorBtn)
    public void sensorBtnClick(View view) {
        //读取灵敏度
        getDeviceSensor();
    }
}
