/*
 * Runs a temporary vibration measurement over a USB shake device. The user picks acceleration,
 * velocity or displacement and starts the measurement, and each decoded reading is drawn on a line
 * chart, with its value and peak frequency shown in two text fields. While RUN is true, a Timer
 * ticks every second and posts a message to a main-thread Handler, which sends the measuring
 * command again for the mode chosen at that moment, so a change of type takes effect on the next
 * poll. The device is created and given its render listener in onResume and closed in onStop and
 * onDestroy, and the timer is cancelled in onDestroy. The refresh button in the title bar saves
 * the shown results into a new note.
 */
package net.telvonix.mobile.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.telvonix.device.data.decode.ShakeDataDecode;
import net.telvonix.device.lib.ShakeDevice;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.note.NoteApp;
import net.telvonix.mobile.note.activity.AddNoteActivity;
import net.telvonix.mobile.note.bean.Note;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.chart.LineChart_N;
import net.telvonix.mobile.widget.pickdialog.PickDialog;
import net.telvonix.mobile.widget.pickdialog.PickDialogListener;

@ContentView(R.layout.activity_meas_shake_temp)
public class MeasureShakeTempActivity extends BaseActivity {
	@ViewInject(R.id.temp_measure_unit)
	private TextView unitTextView;

	@ViewInject(R.id.linechart)
	private LineChart_N linechart;

	@ViewInject(R.id.jieguo_textview)
	private TextView jieguo_textview;

    @ViewInject(R.id.pinlv_textview)
    private TextView pinlv_textview;

	@ViewInject(R.id.run_check_button)
	private Button run_check_button;

	//测量类别中选中的内容 未改为拾音棒
	@ViewInject(R.id.RegionEt)
	private EditText RegionEt;

	private PickDialog pickDialog;
	private ArrayList<String> list = null;
	/**
	 * These labels also act as state: renderView compares the field's text with WY to choose the
	 * number format, so changing a label changes how results are shown.
	 */
	private final String JSD = "加速度";
	private final String SD = "速度";
	private final String WY = "位移";
	private AlertDialog warnDialog;//设备过载

	/**
	 * Set from the pick list as position plus one (1 acceleration, 2 velocity, 3 displacement) and
	 * read again on every timer tick.
	 */
	private int mode;
	/**
	 * sens, freq, rate and mode go to the chart at start-up; rate is also handed to the decoder
	 * for every reading.
	 */
	private float sens;
	private int freq;
	private int rate;

    private final static long TIME_LATE = 0;
	private static final String TAG = "MeasureShakeTempActivity";//实时曲线调试log

    /**
     * Polling gate, set when the device opens and cleared on stop, on resume, on the warning
     * dialog and when the screen is left; the timer task and the handler both check it.
     */
    private boolean RUN = false;

    private Timer mTimer = new Timer();
    private Handler mHandler;
    private TimerTask mTask;
    private ShakeDevice mShakeDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.allowI = false;
        ViewUtils.inject(this);

        initTitleView(getResources().getString(R.string.meas_shake_temp));
        mTitleView.setRefreshButtonBackGround(R.drawable.q4);
        mTitleView.setRefreshButtonClickListener(new TitleViewRefreshButtonClickListener());

        warnDialog = new AlertDialog(this);
        warnDialog.builder();
        warnDialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RUN = false;
                run_check_button.setText("测振");
                run_check_button.setEnabled(true);
            }
        });

        initSensor();

        isTouch = false;
        // Start-up defaults, with mode 3 matching the WY text put into the field below.
        sens = 200.00f;
        freq = 3;
        rate = 2;
        mode = 3;

        linechart.initChart(sens, freq, rate, mode);
        RegionEt.setText(WY);
        list = new ArrayList<String>();
        list.add(JSD);
        list.add(SD);
        list.add(WY);
        pickDialog = new PickDialog(this, "选择测振类型",
                new PickDialogListener() {

                    @Override
                    public void onRightBtnClick() {
                    }

                    @Override
                    public void onListItemLongClick(int position, String string) {
                    }

                    @Override
                    public void onListItemClick(int position, String string) {

                        // Positions 0, 1 and 2 map to modes 1, 2 and 3; the default branch only
                        // runs for a position outside the three list entries.
                        int lmode = 1 + position;
                        mode = lmode;
                        switch (lmode) {
                            case 1:
                                RegionEt.setText(JSD);
                                unitTextView.setText("(m/s\u00b2):");
                                break;
                            case 2:
                                RegionEt.setText(SD);
                                unitTextView.setText("(mm/s):");
                                break;
                            case 3:
                                RegionEt.setText(WY);
                                unitTextView.setText("(\u03BCm):");
                                break;
                            default:
                                RegionEt.setText(JSD);
                                unitTextView.setText("(m/s)\u00b2:");
                                break;
                        }
                    }

                    @Override
                    public void onLeftBtnClick() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        // Created on the main thread in onCreate, so messages from the timer thread are handled
        // there and all device calls stay on the UI thread.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        // A tick may already be queued when polling stops or the device is closed,
                        // so both are checked again here.
                        if (!RUN || mShakeDevice == null) break;
                        switch (mode){
                            case 1:
                                mShakeDevice.setCmdType(ShakeDevice.METERTYPE.JSD);
                                break;
                            case 2:
                                mShakeDevice.setCmdType(ShakeDevice.METERTYPE.SD);
                                break;
                            case 3:
                                mShakeDevice.setCmdType(ShakeDevice.METERTYPE.WY);
                                break;
                            default:
                                mShakeDevice.setCmdType(ShakeDevice.METERTYPE.JSD);
                                break;
                        }
                        mShakeDevice.sendCmd();
                        break;
                    default:
                        break;
                }
            }
        };

        // Runs on the Timer's own thread and only posts a message, leaving the device work to
        // mHandler, which has to be assigned before the schedule call below.
        mTask = new TimerTask() {

            @Override
            public void run() {
                if(!RUN) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        };
        // First tick after 300 ms, then one every 1000 ms for the life of the activity; ticks
        // while RUN is false do nothing.
        mTimer.schedule(mTask, 300L, 1000L);
    }

    @OnClick(R.id.RegionEt)
    private void selectType(View v) {
        pickDialog.show();
        pickDialog.initListViewData(list);
    }

    private void saveToNote(String jiasudu,String pinlv) {
        Intent intent = new Intent(MeasureShakeTempActivity.this,AddNoteActivity.class);
        // The new note reaches the next screen through the static NoteApp.NOTE; only the
        // isFromTemp flag travels as an intent extra.
        NoteApp.NOTE = new Note();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String dateString = sdf.format(new Date());

        NoteApp.NOTE.setCreateDate(dateString);
        NoteApp.NOTE.setTitle("临时测振");
        NoteApp.NOTE.setNote("结果："+jiasudu
                +"\n频率："+pinlv
                +"\n测量时间：" + dateString);
        NoteApp.NOTE.setUserid(Session.getOnlineUser().getUserName());
        intent.putExtra("isFromTemp",true);

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onStop the device is null, so a new one is built; either way the render listener
        // is registered again.
        initDevice();
        // A run that was going before the screen was left is abandoned, and the user has to start
        // again.
        RUN = false;
        run_check_button.setText("测振");
        run_check_button.setEnabled(true);
    }
    @Override
    protected void onStop() {
        super.onStop();
        RUN = false;
        // Nulled so that onResume builds a new device instead of reusing the closed one.
        if (mShakeDevice != null) {
            mShakeDevice.closeDevice();
            mShakeDevice = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RUN = false;
        // onStop may already have closed and cleared the device, and this check covers that case.
        if (mShakeDevice != null) {
            mShakeDevice.closeDevice();
        }
        if (mTimer != null) {
            // A cancelled Timer takes no further tasks, so this belongs only in onDestroy.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @OnClick(R.id.run_check_button)
    private void run_check_button(View v) {
        try {
            if (mShakeDevice == null) {
                ShowToast.showToastShort(this, "设备未初始化!");
                return;
            }
            // The button's own label holds the run state: the start label starts a run, and any
            // other label stops it.
            if (run_check_button.getText().equals("测振")) {
                if (mShakeDevice.openDevice()) {
                    // RUN is set before the first command so the timer keeps polling from the next
                    // tick on.
                    RUN = true;
                    switch (mode){
                        case 1:
                            mShakeDevice.setCmdType(ShakeDevice.METERTYPE.JSD);
                            break;
                        case 2:
                            mShakeDevice.setCmdType(ShakeDevice.METERTYPE.SD);
                            break;
                        case 3:
                            mShakeDevice.setCmdType(ShakeDevice.METERTYPE.WY);
                            break;
                        default:
                            mShakeDevice.setCmdType(ShakeDevice.METERTYPE.WY);
                            break;
                    }
                    mShakeDevice.sendCmd();
                    showProgressDialog("正在处理中......");
                    run_check_button.setText("停止测振");
                    run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_sel_col));
                    run_check_button.setTextColor(getResources().getColor(R.color.bottom_btn_txt_color));
                    // Stays disabled until renderView gets the first reading; that call closes the
                    // progress dialog and enables the button again so it can stop the run.
                    run_check_button.setEnabled(false);
                } else {
                    ShowToast.showToastShort(this, "打开USB设备失败,请重试!");
                }
            } else {
                // Stopping only clears RUN; the device stays open until onStop or onDestroy.
                RUN = false;
                run_check_button.setText("测振");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogWriteUtil.saveLogInfo("receive error is " + e.getMessage());
        }
    }

    private void initDevice() {
        if(mShakeDevice == null) {
            mShakeDevice = new ShakeDevice(this);
        }
        mShakeDevice.show(new DeviceRenderViewListener());
    }

    private final class DeviceRenderViewListener implements ShakeDevice.OnRenderViewListener {

        @Override
        public void renderView(String src) {
            //value的单位是0.01MM/S
            closeProgressDialog();
            ShakeDataDecode decode = new ShakeDataDecode();
            // The button is restored before decoding, so even a reading that decodes to null ends
            // the wait that the start click began.
            run_check_button.setEnabled(true);
            run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_col));
            run_check_button.setTextColor(getResources().getColor(R.color.white));

            ShakeDataDecode.ShakeData data = decode.Decode(src, rate);
            if(data != null) {
                // An isOverRun of 0xFF brings up the warning dialog, which reports poor probe
                // contact; the chart and values are not updated for that reading.
                if (data.isOverRun == 0xFF) {
                    warnDialog.setMsg("测振探头接触不良，请检查！");
                    // The dialog is skipped once the activity is finishing.
                    if (!isFinishing() && warnDialog != null)
                    {
                        warnDialog.show();
                    }
                } else {

                    double[] temp = data.datas;
                    // The chart is rebuilt first because the peak frequency shown below is read
                    // back from it.
                    linechart.buildChart(temp, mode);
                    int measureVal = data.value;//测量值
                    //最大当量值
                    double maxVal = linechart.getPeakFrequency();
                    // Displacement is shown as the raw integer; the other modes divide by 100, so
                    // 1234 becomes "12.34".
                    if(RegionEt.getText().toString().equals(WY)) {
                        jieguo_textview.setText("" + measureVal);
                    } else {
                        jieguo_textview.setText(String.format("%.2f", measureVal / 100.0));
                    }

                    // The frequency field shows the chart's getPeakFrequency with two decimals.
                    pinlv_textview.setText(String.format("%.2f", maxVal));
                }
            }
        }
    }



    private final class TitleViewRefreshButtonClickListener implements
            TitleView.OnRefreshButtonClickListener {

        @Override
        public void onClick(View v) {
            final String jiasudu = jieguo_textview.getText().toString();
            final String pinlv = pinlv_textview.getText().toString();
            // A confirmation is asked only when both fields are empty; if either has text, the
            // note is saved at once.
            if ("".equals(jiasudu) && "".equals(pinlv)) {
                new AlertDialog(MeasureShakeTempActivity.this).builder()
                        .setTitle("提示").setMsg("值为空，确认保存到记事本中？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveToNote(jiasudu,pinlv);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }else {
                saveToNote(jiasudu,pinlv);
            }
        }
    }
}
