/*
 * Reads and writes a temperature meter's emissivity over USB. The buttons call getDeviceEmissivity
 * or changeDeviceEmissivity, which open the device, set the command type and send the command,
 * then send it again one second later. Replies arrive in DeviceRenderViewListener, which picks the
 * decoder by the device's current command type. Emissivity is a 0.1–1.0 float on screen and an
 * integer in hundredths on the device. The listener closes the progress dialog after every reply,
 * and onDestroy releases the device.
 */
package net.telvonix.mobile.activity.advancedsetting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.device.data.decode.TemperatureDataDecode;
import net.telvonix.device.lib.TemperatureDevice;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.ShowToast;

/**
 * 发射率设置
 */
@ContentView(R.layout.activity_advanced_emissivity_setting)
public class AdvancedSettingEmissivityActivity extends BaseActivity {

    @ViewInject(R.id.defaultBtn)
    private Button defaultBtn;
    @ViewInject(R.id.writeInBtn)
    private Button writeInBtn;
    @ViewInject(R.id.writeDefaultBtn)
    private Button writeDefaultBtn;

    @ViewInject(R.id.fsl_edittext)
    private EditText fsl_edittext;

    /**
     * Last value parsed from the input box. It starts at the 0.95 default and is kept when the box
     * is empty, so writing with an empty box resends the previous value.
     */
    private float emissiviyData = 0.95F;
    private TemperatureDevice mDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        isTouch = false;
        initDevice();
        initTitleView("发射率设置");
    }

    /**
     * 初始化设备
     *
     * @return void
     */
    protected void initDevice() {
        mDevice = new TemperatureDevice(this);
        mDevice.show(new DeviceRenderViewListener());
    }

    /**
     * 设备渲染view
     */
    private final class DeviceRenderViewListener implements
            TemperatureDevice.OnRenderViewListener {

        @Override
        public void renderView(String src) {
            TemperatureDataDecode decode = new TemperatureDataDecode();
            // The command type last set on the device decides how a reply is decoded, so a reply
            // that arrives after the type changes is decoded with the newer type.
            if (TemperatureDevice.METERTYPE.SETFSL == mDevice.getCmdType()) {// 设置测温仪发射率
                TemperatureDataDecode.TemperatureData_SetFsl setFsl = decode
                        .Decode_SetFsl(src);
                if (setFsl != null) {
                    // The device reports hundredths, so a decoded fsl of 95 is shown as 0.95.
                    ShowToast.showToastLong(AdvancedSettingEmissivityActivity.this,"测温发射率被置为:" + setFsl.fsl / 100.0f);
                }
            } else if (TemperatureDevice.METERTYPE.NOLASER == mDevice.getCmdType()) {// 获取设备发射率
                TemperatureDataDecode.TemperatureData_NoLaster noLaser = decode
                        .Decode_NoLaser(src);
                if (noLaser != null) {
                    fsl_edittext.setText(noLaser.fsl / 100.0f + "");
                }
                // The write buttons are shown only after a read reply, whether or not that reply
                // decoded.
                writeInBtn.setVisibility(View.VISIBLE);
                writeDefaultBtn.setVisibility(View.VISIBLE);
            }
            // Runs after every reply, so a write's progress dialog closes on the first answer even
            // while the resend is still pending.
            closeProgressDialog();
        }
    }

    @OnClick(R.id.defaultBtn)
    public void defaultBtnClick(View v){
        getDeviceEmissivity();
    }

    @OnClick(R.id.writeInBtn)
    public void writeInClick(View v){
        String tempString = "";
        if (fsl_edittext.getText() != null)
            tempString = fsl_edittext.getText().toString();
        try {
            if(!tempString.equals(""))
                emissiviyData = Float.parseFloat(tempString);
        } catch (NumberFormatException e) {
            ShowToast.showToastShort(AdvancedSettingEmissivityActivity.this,"输入格式错误!");
            e.printStackTrace();
            return;
        }
        // The bounds are inclusive: 0.1 and 1.0 are accepted, while 1.05 is rejected with a toast
        // and nothing is sent.
        if(emissiviyData <0.1 || emissiviyData > 1.0)
            ShowToast.showToastShort(AdvancedSettingEmissivityActivity.this,"发射率超过允许范围!");
        else
            changeDeviceEmissivity(emissiviyData);
    }

    @OnClick(R.id.writeDefaultBtn)
    public void writeDefaultClick(View v){
        changeDeviceEmissivity(0.95f);
    }

    /**
     * 更改发射率
     *
     * @param fsl
     */
    private void changeDeviceEmissivity(final float fsl) {
        try {
            showProgressDialog("正在处理，请稍候...",true);
            if (mDevice.openDevice()) {
                mDevice.setCmdType(TemperatureDevice.METERTYPE.SETFSL);
                // Converts to hundredths by truncation, so 0.5 becomes (int)(100 * 0.5) = 50.
                mDevice.setFsl((int) (100 * fsl));
                mDevice.sendCmd();
                // The same command is sent again after 1000 ms if the device still exists. The
                // Handler is created on the calling thread, so the resend runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mDevice != null) {
                            mDevice.setCmdType(TemperatureDevice.METERTYPE.SETFSL);
                            mDevice.setFsl((int) (100 * fsl));
                            mDevice.sendCmd();
                        }
                    }
                }, 1000);

            } else {
                Toast.makeText(AdvancedSettingEmissivityActivity.this,
                        "打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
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
     * 获取设备发射率
     *
     * @return void
     */
    private void getDeviceEmissivity() {
        try {
            // The read path opens no progress dialog, and a failure is reported only by toast.
            if (mDevice.openDevice()) {
                mDevice.setCmdType(TemperatureDevice.METERTYPE.NOLASER);

                mDevice.sendCmd();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mDevice != null) {
                            mDevice.setCmdType(TemperatureDevice.METERTYPE.NOLASER);

                            mDevice.sendCmd();
                        }
                    }
                }, 1000);
            } else {
                Toast.makeText(AdvancedSettingEmissivityActivity.this,
                        "打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the USB device; the cleared field also stops a pending resend.
        if (mDevice != null) {
            mDevice.closeDevice();
            mDevice = null;
        }
    }
}
