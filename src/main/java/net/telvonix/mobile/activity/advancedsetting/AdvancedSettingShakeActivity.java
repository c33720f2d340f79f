/*
 * Drives shake calibration through a SensorVerifyDevice and shows its decoded replies. The device
 * object is created in onResume, and show registers a SensorCollectCheckListener, so buttons only
 * send once a resume has happened. Three buttons send the SHAKECOLLECT, SHAKEVERIFY and SHAKEAUTO
 * command types, and a fourth empties the fields. Each send opens the device, sets the command
 * type and sends twice, one second apart. Replies reach renderView, which reads the type back from
 * the device to choose the decoder and the field group to fill. onDestroy closes the device and
 * drops the reference.
 */
package net.telvonix.mobile.activity.advancedsetting;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import net.telvonix.device.data.decode.SensorVerifyDataDecode;
import net.telvonix.device.data.decode.SensorVerifyDataDecode.AutoVerifyData;
import net.telvonix.device.data.decode.SensorVerifyDataDecode.SensorVerifyData;
import net.telvonix.device.lib.SensorVerifyDevice;
import net.telvonix.device.lib.SensorVerifyDevice.METERTYPE;
import net.telvonix.device.lib.SensorVerifyDevice.OnRenderViewListener;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.ShowToast;

/**
* desc:高级设置震动校准Activity
*/
public class AdvancedSettingShakeActivity extends BaseActivity implements
        OnClickListener {

    private final static String TAG = "AdvancedSettingShakeActivity";
    /**
     * Collect group, filled by SHAKECOLLECT or SHAKEAUTO replies: jsd and sd are shown with two
     * decimals, wy as the raw integer.
     */
    private EditText jsdCollectEdiText; // 命令1返回的结果
    private EditText sdCollectEditText;
    private EditText wyCollectEditText;

    /**
     * Shows 成功 when the reply's overRun is 0, otherwise 失败.
     */
    private EditText lpFlagEditText;

    /**
     * Verify group, filled by SHAKEVERIFY or SHAKEAUTO replies: all three values are shown with
     * three decimals.
     */
    private EditText jsdVerifyEditText; // 命令2返回的结果
    private EditText sdVerifyEditText;
    private EditText wyVerifyEditText;
    private EditText jzFlagEditText;

    /**
     * Created lazily in initDevice, then closed and set to null in onDestroy. The delayed resend
     * and the listener both check it for null.
     */
    private SensorVerifyDevice mSensorVerifyDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_shake_check);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so show is called again with a new listener each time the screen
        // returns, while the device object itself is reused.
        initDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSensorVerifyDevice != null) {
            mSensorVerifyDevice.closeDevice();
            mSensorVerifyDevice = null;
        }
    }

    private void initView() {
        initTitleView("震动校准");

        Button lpButton = (Button) findViewById(R.id.lp_collect_btn);
        Button zdButton = (Button) findViewById(R.id.zd_check_btn);
        Button innerButton = (Button) findViewById(R.id.inner_check_btn);

        Button clearBtn = (Button) findViewById(R.id.clear_btn);
        // all EditText
        jsdCollectEdiText = (EditText) findViewById(R.id.jsd_edittext);
        sdCollectEditText = (EditText) findViewById(R.id.sd_edittext);
        wyCollectEditText = (EditText) findViewById(R.id.wy_edittext);
        jsdVerifyEditText = (EditText) findViewById(R.id.jsd_check_edittext);
        sdVerifyEditText = (EditText) findViewById(R.id.sd_checkedittext);
        wyVerifyEditText = (EditText) findViewById(R.id.wy_checkedittext);
        lpFlagEditText = (EditText) findViewById(R.id.lp_flag_edittext);
        jzFlagEditText = (EditText) findViewById(R.id.check_flag_edittext);

        // set listener
        lpButton.setOnClickListener(AdvancedSettingShakeActivity.this);
        zdButton.setOnClickListener(AdvancedSettingShakeActivity.this);
        innerButton.setOnClickListener(AdvancedSettingShakeActivity.this);
        clearBtn.setOnClickListener(AdvancedSettingShakeActivity.this);
    }

    private void initDevice() {
        if (mSensorVerifyDevice == null) {
            mSensorVerifyDevice = new SensorVerifyDevice(this);
        }

        mSensorVerifyDevice.show(new SensorCollectCheckListener());
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "click button");
        switch (v.getId()) {
            case R.id.lp_collect_btn:
                sendComand(METERTYPE.SHAKECOLLECT);
                break;
            case R.id.zd_check_btn:
                sendComand(METERTYPE.SHAKEVERIFY);
                break;
            case R.id.inner_check_btn:
                sendComand(METERTYPE.SHAKEAUTO);
                break;
            case R.id.clear_btn:
                clearAllData();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no device exists. When openDevice fails the user gets a toast and no
     * command is sent. Any exception along the way is logged and reported with a toast rather than
     * ending the screen.
     */
    private void sendComand(final METERTYPE metertype) {
        try {
            if (mSensorVerifyDevice != null) {
                LogWriteUtil.saveLogInfo("send command type is : "
                        + metertype);
                if (mSensorVerifyDevice.openDevice()) {
                    // The type is set before sending because the listener reads it back with
                    // getCmdType to pick the decoder and the fields to fill.
                    mSensorVerifyDevice.setCmdType(metertype);

                    mSensorVerifyDevice.sendCmd();

                    showProgressDialog("正在处理中......");

                    // 再次发送
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mSensorVerifyDevice != null) {
                                mSensorVerifyDevice.sendCmd();
                            }
                        }
                    }, 1000);
                } else {
                    ShowToast.showToastShort(this, "打开USB设备失败,请重试!");
                }
            }
        } catch (Exception e){
            Log.e(TAG, "send command failed", e);
            ShowToast.showToastShort(this, "发送命令失败,请重试!");
        }
    }

    private void clearAllData() {
        // Empties only the screen fields; nothing is sent to the device.
        jsdCollectEdiText.setText("");
        sdCollectEditText.setText("");
        wyCollectEditText.setText("");
        lpFlagEditText.setText("");

        jsdVerifyEditText.setText("");
        sdVerifyEditText.setText("");
        wyVerifyEditText.setText("");

        jzFlagEditText.setText("");

    }

    private final class SensorCollectCheckListener implements
            OnRenderViewListener {

        @Override
        public void renderView(String msg) {
            // The dialog is closed for every reply, including replies whose cmd does not match and
            // are otherwise ignored.
            closeProgressDialog();

            LogWriteUtil.saveLogInfo("check and verify data: " + msg);

            SensorVerifyDataDecode dataDecode = new SensorVerifyDataDecode();
            int jsdVal = 0, sdVal = 0, wyVal = 0;

            if (mSensorVerifyDevice != null) {
                // The decoder is chosen from the device's current type at reply time. A late reply
                // to an earlier command is therefore decoded as the most recently sent type.
                if (METERTYPE.SHAKEAUTO == mSensorVerifyDevice.getCmdType()) {
                    AutoVerifyData autoVerifyData = dataDecode.AutoDecode(msg);

                    // Only a reply whose cmd is 0123 is shown. It fills both groups at once and
                    // sets both flags from the same overRun.
                    if ("0123".equals(autoVerifyData.cmd)) {
                        // Raw values are scaled: collect jsd and sd are divided by 100 (1234
                        // becomes 12.34) and verify values by 1000 (1234 becomes 1.234).
                        // String.format uses the default locale, so the decimal separator follows
                        // the device language.
                        jsdCollectEdiText.setText(String.format("%.2f",
                                autoVerifyData.lpJsd / 100.0d));
                        sdCollectEditText.setText(String.format("%.2f",
                                autoVerifyData.lpSd / 100.0d));
                        wyCollectEditText.setText(autoVerifyData.lpWy + "");

                        lpFlagEditText
                                .setText((autoVerifyData.overRun == 0 ? "成功"
                                        : "失败"));

                        jsdVerifyEditText.setText(String.format("%.3f",
                                autoVerifyData.jzJsd / 1000.0d));
                        sdVerifyEditText.setText(String.format("%.3f",
                                autoVerifyData.jzSd / 1000.0d));
                        wyVerifyEditText.setText(String.format("%.3f",
                                autoVerifyData.jzWy / 1000.0d));

                        jzFlagEditText
                                .setText((autoVerifyData.overRun == 0 ? "成功"
                                        : "失败"));
                    }

                } else {
                    SensorVerifyData sensorVerifyData = dataDecode.Decode(msg);
                    // jsdVal, sdVal and wyVal start at 0 and are only read in this branch, after
                    // Decode fills them.
                    jsdVal = sensorVerifyData.jsdData;
                    sdVal = sensorVerifyData.sdData;
                    wyVal = sensorVerifyData.wyData;

                    if (METERTYPE.SHAKECOLLECT == mSensorVerifyDevice
                            .getCmdType()) {
                        // 命令1: 0121
                        if ("0121".equals(sensorVerifyData.cmd)) {
                            jsdCollectEdiText.setText(String.format("%.2f",
                                    jsdVal / 100.0d));
                            sdCollectEditText.setText(String.format("%.2f",
                                    sdVal / 100.0d));
                            wyCollectEditText.setText(wyVal + "");

                            lpFlagEditText
                                    .setText((sensorVerifyData.overRun == 0 ? "成功"
                                            : "失败"));
                        }
                    } else if (METERTYPE.SHAKEVERIFY == mSensorVerifyDevice
                            .getCmdType()) {
                        // Verify replies must carry cmd 0122, and the same division by 1000 as in
                        // the automatic case applies.
                        if ("0122".equals(sensorVerifyData.cmd)) {
                            jsdVerifyEditText.setText(String.format("%.3f",
                                    jsdVal / 1000.0d));
                            sdVerifyEditText.setText(String.format("%.3f",
                                    sdVal / 1000.0d));
                            wyVerifyEditText.setText(String.format("%.3f",
                                    wyVal / 1000.0d));

                            jzFlagEditText
                                    .setText((sensorVerifyData.overRun == 0 ? "成功"
                                            : "失败"));
                        }
                    }

                }
            }
        }

    }
}
