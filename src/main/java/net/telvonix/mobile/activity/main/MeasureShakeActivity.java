/*
 * Runs one vibration-measurement item: onCreate loads the item row named by the intent extras,
 * picks the measuring mode from its unit and draws its limit lines. While RUN is set, a timer
 * posts a message each second and the main-thread handler asks the ShakeDevice for a reading,
 * which DeviceRenderViewListener charts, shows and grades against the limits. The run button
 * cycles through start, stop and save; saving checks limits and handling type, writes the row in
 * the background, broadcasts it and opens the next unchecked item or ends the region. Photos and
 * screenshots share the Bimp selection, and a title menu can cancel the item.
 */
package net.telvonix.mobile.activity.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.telvonix.device.data.decode.ShakeDataDecode;
import net.telvonix.device.lib.ShakeDevice;
import net.telvonix.mobile.GalleryActivity;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.CancelRequestByIsdNo;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.ItemFlgType;
import net.telvonix.mobile.SOA.entity.response.MeasureShakeType;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.photo.entity.FileInf;
import net.telvonix.mobile.photo.util.Bimp;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.photo.util.ImageItem;
import net.telvonix.mobile.photo.util.PublicWay;
import net.telvonix.mobile.photo.util.Res;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.chart.ChartLimit;
import net.telvonix.mobile.widget.chart.LineChart_N;
import net.telvonix.mobile.widget.pickdialog.PickDialog;
import net.telvonix.mobile.widget.pickdialog.PickDialogListener;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;

import org.json.JSONObject;

/**
 * Description: 测振
 */

@ContentView(R.layout.activity_meas_shake)
public class MeasureShakeActivity extends BaseActivity implements TextWatcher, AbstractSpinerAdapter.IOnItemSelectListener {

    @ViewInject(R.id.titleview)
    private TitleView titleView;
    @ViewInject(R.id.device_textview)
    private TextView device_textview;
    @ViewInject(R.id.stat_textview)
    private TextView stat_textview;
    /**
     * The label of this button doubles as the measuring state: run_check compares its text against
     * the start, stop and save labels, so the strings set here and those compared there have to
     * stay identical.
     */
    @ViewInject(R.id.run_check_button)
    private Button run_check_button;//启动测振
    @ViewInject(R.id.linechart)
    private LineChart_N linechart;//测振曲线波形图
    @ViewInject(R.id.zhengchang_imageview)
    private ImageView zhengchang_imageview;
    @ViewInject(R.id.measTypeNameTx)
    private TextView measTypeNameTx;//测量类型名称
    @ViewInject(R.id.measTypeUnitTx)
    private TextView measTypeUnitTx;//通道单位
    @ViewInject(R.id.measTypeValueTx)
    private TextView measTypeValueTx;//通道测值
    @ViewInject(R.id.item_desc)
    private EditText item_desc;//描述
    @ViewInject(R.id.spinner_checktype)
    private EditText spinner_checktype;//处理类型
    /**
     * Starts a measurement straight away whatever the run button currently shows, so it also
     * restarts from the stop or save state.
     */
    @ViewInject(R.id.re_check_button)
    private Button re_check_button;//手动测振
    @ViewInject(R.id.freqValueTx)
    private TextView freqValueTx;//频率
    @ViewInject(R.id.noScrollgridview)
    private GridView noScrollgridview;//文件组件
    @ViewInject(R.id.take_photo)
    private ImageView take_photo;

    /* 图片文件组件Adapter */
    private GridAdapter adapter;

    private TTaskItemsDao taskItemsDao;
    private TTaskInfoDao taskInfoDao;
    /**
     * Both are read once in initView from the application object; every action that would change
     * the record is refused with a toast while either is set, modify_hint when uploaded and not
     * overtime, modify_time when overtime.
     */
    private boolean isUpload, isOverTime;
    private AlertDialog warnDialog;
    private float fLowValue;//低限值
    private float fHighValue;//高限值
    private ShakeDevice mShakeDevice;
    /**
     * Set by onActivityResult after a camera result so the next onResume leaves RUN and the run
     * button label alone, and cleared again there.
     */
    private boolean isTakePicture = false;
    private ArrayList<String> checkTypeList = new ArrayList<String>();
    /**
     * Key of the chosen handling type, one of the keys of flyMap; confirmOnAsync treats "00" and
     * "05" as needing no description, and the save branch of run_check skips the range check for
     * "02".
     */
    private String flyTyp = "00";//处理类型key
    /**
     * rate is passed to the chart setup and to every ShakeDataDecode.Decode call; freq only to the
     * chart setup. Neither changes after construction.
     */
    private int rate = 2;
    /**
     * Set by initData from the unit text; run_check and re_check map it to the device command
     * type, any value other than 1, 2 or 3 falling back to the acceleration command.
     */
    private int mode = 1;// 1加速度模式 2速度模式 3位移模式
    private int freq = 3;

    /**
     * Written on the main thread and read by the timer thread each second; while false the timer
     * keeps firing but posts nothing.
     */
    private boolean RUN = false;//启动测振状态

    /**
     * One timer per activity, cancelled and set to null in onDestroy, which also ends its
     * background thread.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTask;
    private Handler mHandler;

    /**
     * Every item row with the same REL_NO and IPT_NO ordered by LIN_SEQ; mIcIsdByIptNoBean is
     * normally the entry at pos, so fields changed on it during save also appear in this list when
     * getNextUnCheckItem scans it.
     */
    private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans;
    private IcIsdByIptNoBean mIcIsdByIptNoBean;

    /**
     * Maps a handling-type key to its display label; filled in initSpinnerCheckType and searched
     * in both directions by getCheckType and getTypeKey.
     */
    private Map<String, String> flyMap = new HashMap<String, String>();
    private PopupWindow mPopupWindow;//测值为空时显示
    private TextView dialog_message;
    /**
     * Index of this item in mIcIsdByIptNoBeans, taken from NOW_POS; getNextUnCheckItem moves it to
     * the next unchecked item before the activity hands it to the next screen.
     */
    private int pos = 0;

    private SpinerPopWindow spinerPopWindow;
    private PickDialog pickDialog;//处理类型选择
    /**
     * Result of checkValue for the latest reading; 2 removes the "00" type from the picker and
     * blocks saving with "00", while 1 and 2 both show the abnormal state.
     */
    private int measurestate = 0;//测量状态
    /**
     * File name of the latest camera shot or screenshot; onActivityResult adds it to the selection
     * when the camera returns.
     */
    private String photoName = null;
    /**
     * initData has to run before initView, initSpinnerCheckType and initMM because they read
     * mIcIsdByIptNoBean, and it fills the photo selection that Init's grid then shows; the
     * add-picture icon is decoded first because the grid draws it.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        Res.init(this);
        // The add-picture icon goes into the static mBimap, drawn in the grid's last cell;
        // addPicBitmap remembers which bitmap this instance decoded so onDestroy recycles it only
        // if the static field still holds that same bitmap.
        mBimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
        addPicBitmap = mBimap;
        // Registering here lets back2TaskItemActivity finish this screen together with the other
        // activities in that list.
        PublicWay.activityList.add(this);

        initTitleView();
        initDBOper();
        initData();
        initView();
        Init();
        initPopupWindow(this);
        initSensor();
        initMM();//初始化设置图表限制
        // By now mode comes from initData, while freq and rate keep their field values for the
        // rest of the activity's life.
        linechart.initChart(freq, rate, mode);//初始化图表

        // The handler is created on the main thread, so a command triggered by the timer thread is
        // sent from the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // onStop sets mShakeDevice to null after a successful close, so a tick
                        // arriving after that does nothing.
                        if (mShakeDevice != null) {
                            mShakeDevice.sendCmd();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mTask = new TimerTask() {
            public void run() {
                // The flag is checked on each tick rather than starting and stopping the timer, so
                // one scheduled task serves every measurement run.
                if (RUN) {
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        };

        // First tick 300 ms after onCreate, then one every 1000 ms; a command is requested only on
        // ticks where RUN is true.
        mTimer.schedule(mTask, 300, 1000);
    }

    /**
     * The menu entries and the icon array share one order, index 0 for the screenshot and 1 for
     * cancelling, matching the cases in onItemClick.
     */
    private void initTitleView() {
        initTitleView(getResources().getString(R.string.item_shake));
        List<String> menuList = new ArrayList<>();
        menuList.add("截屏");
        menuList.add("取消");
        spinerPopWindow = new SpinerPopWindow(this, R.layout.title_menu_list, R.layout.spiner_item_layout, new int[]{R.drawable.icon_jieping_unfocused, R.drawable.icon_quxiao_unfocused});
        spinerPopWindow.refreshData(menuList, 0);
        spinerPopWindow.setItemListener(this);
        titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
        titleView.showRefreshButton();
        titleView.setRefreshButtonClickListener(new titleListOnClickListener());
    }

    private void initDBOper() {
        taskItemsDao = new TTaskItemsDao(this);
        taskInfoDao = new TTaskInfoDao(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device is re-registered on every resume and recreated when onStop has dropped it.
        initDevice();

        // Any resume other than a return from the camera stops requests and resets the button to
        // the start label, so the start, stop and save cycle begins again.
        if (!isTakePicture) {
            isTouch = false;
            RUN = false;
            run_check_button.setText("启动测振");
        } else {
            isTakePicture = false;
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
        if (mTimer != null) {
            // Cancelling the timer stops the tick thread; the null check guards a second onDestroy
            // pass.
            mTimer.cancel();
            mTimer = null;
        }
        if (mShakeDevice != null) {
            mShakeDevice.closeDevice();
        }
        warnDialog = null;
        try {
            // mBimap is static and shared; the identity check keeps this instance from recycling a
            // bitmap that a later instance decoded and still draws.
            if (mBimap != null && mBimap == addPicBitmap) {
                mBimap.recycle();
                mBimap = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops requests and closes the device whenever the screen leaves view, also while the
        // camera is open; the object is dropped only when closeDevice reports success, otherwise
        // initDevice reuses it.
        RUN = false;
        try {
            if (mShakeDevice != null && mShakeDevice.closeDevice()) {
                mShakeDevice = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDevice() {
        if (mShakeDevice == null) {
            // show registers DeviceRenderViewListener as the receiver of the raw readings.
            mShakeDevice = new ShakeDevice(this);
        }
        mShakeDevice.show(new DeviceRenderViewListener());
    }

    /**
     * 拍照点击对象
     *
     * @param v
     */
    @OnClick(R.id.take_photo)
    private void takePhotoClick(View v) {
        // A new photo is taken only while the shared selection holds fewer than Bimp.maxAllowSize
        // pictures; otherwise the click does nothing.
        if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
            photo();
        }
    }

    /**
     * 拍屏
     * <p>
     * 通过activity获取View.
     */
    private void takeActivityShot() {
        // Same limit as for camera photos, since screenshots go into the same selection.
        if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
            shot();
        }
    }

    /**
     * 拍屏
     * <p>
     * 保存View到本地.
     */
    private void shot() {
        //图片名称
        String path;
        // Pictures go under the user's folder when someone is logged in, otherwise the root
        // picture folder; photo makes the same choice.
        if (Session.getOnlineUser() != null) {
            path = FileUtils.getUserPicPath();
        } else {
            path = FileUtils.getRootPicPath();
        }
        // Only the file name is kept in photoName and stored in ImageItem, not the full path.
        photoName = FileInf.getPhotoFileName();
        path = path + photoName;
        File fp = new File(path);
        // Enabling the drawing cache of the whole window makes getDrawingCache return what is on
        // screen, the chart included.
        getWindow().getDecorView().setDrawingCacheEnabled(true);
        Bitmap bitmap = getWindow().getDecorView().getDrawingCache();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(fp);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            FunctionUtil.showToast(this, "截图失败");
            // On failure the method returns before the picture is added, so the selection only
            // lists files that were written.
            return;
        } finally {
            // Closes the stream when writing threw before the close in the try block.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The photo area is made visible because it starts hidden when the item had no stored
        // pictures.
        photo_layout.setVisibility(View.VISIBLE);
        ImageItem takePhoto = new ImageItem();
        takePhoto.setImagePath(photoName);
        Bimp.tempSelectBitmap.add(takePhoto);
        // update starts the grid's loading thread, which refreshes the adapter on the main thread.
        adapter.update();
        FunctionUtil.showToast(this, "截图成功");
    }

    @OnClick(R.id.his_tmpt_layout)
    private void his_tmpt(View v) {
        // Opens the history graph for this item, passing its identifiers and names plus the task's
        // IRT_TYP looked up by REL_NO.
        Intent intent = new Intent(this, HistoryGraphyActivity.class);
        intent.putExtra("ISD_NO", mIcIsdByIptNoBean.getISD_NO());
        intent.putExtra("ELC_NO", mIcIsdByIptNoBean.getELC_NO());
        intent.putExtra("ISD_SHT", mIcIsdByIptNoBean.getISD_SHT());
        intent.putExtra("IPT_SHT", mIcIsdByIptNoBean.getIPT_SHT());
        String irtyp = taskInfoDao.getIrtTyp(mIcIsdByIptNoBean.getREL_NO());
        intent.putExtra("IRT_TYP", irtyp);
        startActivity(intent);
    }

    @OnClick(R.id.run_check_button)
    private void run_check(View v) {
        // Uploaded records can't be measured again, and overtime blocks measuring whether uploaded
        // or not.
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
        } else if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
        } else {
            try {
                if (mShakeDevice != null) {
                    // Three labels drive the cycle: the start label opens the device and begins
                    // requests, the stop label (final else) stops them and turns the button into
                    // save, and the save label validates and stores the shown value.
                    if (run_check_button.getText().equals("启动测振")) {
                        // RUN is set only when the device opened, so a failed open leaves the
                        // button at the start label.
                        if ((mShakeDevice.openDevice())) {
                            RUN = true;
                            // Acceleration, velocity and displacement commands for modes 1, 2 and
                            // 3.
                            switch (mode) {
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
                            // The first command is sent at once; later ones come from the timer
                            // while RUN stays true, and the progress dialog closes when the first
                            // reading reaches renderView.
                            mShakeDevice.sendCmd();
                            LogWriteUtil.saveLogInfo("send command time: " + DateFormatTools.getNowTime());
                            showProgressDialog("正在处理中......");
                            run_check_button.setText("停止测振");
                            run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_sel_col));
                            run_check_button.setTextColor(getResources().getColor(R.color.bottom_btn_txt_color));
                        } else {
                            ShowToast.showToastShort(this, "打开USB设备失败,请重试!");
                        }
                    } else if (run_check_button.getText().equals("保存")) {
                        // Requests stop before checking, so the value judged is the last one
                        // shown.
                        RUN = false;
                        // Example: LOW_VAL "2", HIGH_VAL "8" and a shown "9.50" give 9.5 > 8, so
                        // the warning dialog opens; an empty limit string skips that side of the
                        // check.
                        if (measTypeValueTx.getText() != null && !measTypeValueTx.getText().toString().equals("")) {
                            double val = Double.valueOf(measTypeValueTx.getText().toString());
                            String lowVal = mIcIsdByIptNoBean.getLOW_VAL();
                            String highVal = mIcIsdByIptNoBean.getHIGH_VAL();
                            boolean isInRange = true;
                            if (!TextUtils.isEmpty(lowVal)) {
                                double min = Double.parseDouble(lowVal);
                                if (val < min) {
                                    isInRange = false;
                                }

                            }

                            if (!TextUtils.isEmpty(highVal)) {
                                double max = Double.parseDouble(highVal);
                                if (val > max) {
                                    isInRange = false;
                                }
                            }
                            // With handling type "02" the range result is ignored and the save
                            // goes on to confirmOnAsync's own checks.
                            if(flyTyp.equals("02")){
                                isInRange = true;
                            }
                            if (!isInRange) {
                                showWarningDialog();
                            } else {
                                confirmOnAsync();
                            }
                        } else {//检查当前测量值是否为空
                            // An empty shown value also goes through the warning dialog rather
                            // than straight to saving.
                            showWarningDialog();
                        }
                    } else {
                        // Reached with the stop label: requests stop and the next click saves.
                        RUN = false;
                        run_check_button.setText("保存");
                    }
                } else {
                    ShowToast.showToastShort(this, "设备未初始化!");
                }
            } catch (Exception e) {
                // A shown value or limit that doesn't parse as a number lands here and opens the
                // warning dialog.
                e.printStackTrace();
                showWarningDialog();
            }
        }
    }

    @OnClick(R.id.re_check_button)
    private void re_check(View v) {
        // Same gating as run_check.
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
        } else if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
        } else {
            try {
                if (mShakeDevice != null) {
                    // Same command selection as the start branch of run_check; with no device
                    // object the click does nothing at all.
                    if (mShakeDevice.openDevice()) {
                        RUN = true;
                        switch (mode) {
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
                        showProgressDialog("正在处理中......");
                        run_check_button.setText("停止测振");
                        run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_sel_col));
                        run_check_button.setTextColor(getResources().getColor(R.color.bottom_btn_txt_color));
                    } else {
                        ShowToast.showToastShort(this, "打开USB设备失败,请重试!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowToast.showToastShort(this, "打开USB设备失败,请重试!");
            }
        }
    }

    /**
     * ***校验弹出框***
     */
    private void showWarningDialog() {
        // Confirming switches the handling type to "02" and shows the description field, leaving
        // the user to press save again; cancelling saves as is through confirmOnAsync, which still
        // applies its own checks.
        AlertDialog dialog = new AlertDialog(this);
        dialog.builder();
        dialog.setMsg(getString(R.string.data_false));
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                flyTyp = "02";
                spinner_checktype.setText(getCheckType(flyTyp));
                item_desc.setVisibility(View.VISIBLE);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                confirmOnAsync();
            }
        });
        dialog.show();
    }

    private void confirmOnAsync() {
        // A reading graded 2 can't be saved with handling type "00"; the user has to pick another
        // type first.
        if (measurestate == 2 && "00".equals(flyTyp)) {
            ShowToast.showToastShort(MeasureShakeActivity.this, "测量值超出处理范围，请选择处理措施！");
        } else {
            final String desc = item_desc.getText().toString();
            boolean bNormal;
            // Types "00" and "05" save without a description; every other type needs one.
            if (flyTyp.equals("00") || flyTyp.equals("05")) {
                bNormal = true;
            } else {
                bNormal = false;
            }

            // 描述为空判断
            if (TextUtils.isEmpty(desc) && !bNormal) {
                // The dialog only informs; nothing is saved until the user enters a description
                // and triggers the save again.
                AlertDialog dialog = new AlertDialog(this);
                dialog.builder();
                dialog.setCancelable(false);
                dialog.setMsg("请输入点检描述");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                });
                dialog.show();

            } else {
                // save2DB runs off the main thread; the result callback runs on the main thread
                // and navigates only on success, so a failed save keeps the screen open for a
                // retry.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(getString(R.string.task_item_save_tip), false);
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return save2DB();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            redirectIntent();
                            ShowToast.showToastShort(mActivity, "保存成功!");
                        } else {
                            ShowToast.showToastShort(mActivity, "保存失败!");
                        }
                        closeProgressDialog();
                    }
                }.execute();
            }
        }
    }

    /**
     * **初始化数据***
     */
    private void initData() {
        // Fills mIcIsdByIptNoBean, which every later step of onCreate reads.
        getTaskItemsFromDB();

        String units = mIcIsdByIptNoBean.getUNI_DSC();
        // The unit text chooses the mode; a type other than WY, SD or JSD falls back to mode 1
        // with the acceleration label, just like JSD.
        MeasureShakeType t = MeasureShakeType.getShakeType(units);
        if (t == MeasureShakeType.WY) {
            mode = 3;
            measTypeNameTx.setText("位移");
        } else if (t == MeasureShakeType.SD) {
            mode = 2;
            measTypeNameTx.setText("速度");
        } else if (t == MeasureShakeType.JSD) {
            mode = 1;
            measTypeNameTx.setText("加速度");
        } else {
            mode = 1;
            measTypeNameTx.setText("加速度");
        }
        // The unit is shown in parentheses followed by a colon, so a unit text of "X" shows
        // "(X):".
        measTypeUnitTx.setText("(" + units + "):");

        // Puts the item's stored pictures into the shared selection before Init builds the grid.
        getBitmapFromFilesArray();
    }

    /***
     * 初始化
     *
     * ***/
    private void initView() {

        // 非法操作警告框
        warnDialog = new AlertDialog(this);
        // Built once and reused by renderView for the probe-contact message; its confirm button
        // stops requests and resets the label so the user starts over.
        warnDialog.builder();
        warnDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RUN = false;
                isTouch = false;
                run_check_button.setText("启动测振");
            }
        });

        device_textview.setText(mIcIsdByIptNoBean.getISD_SHT());//设备名称
        // Shows the value stored on the row, so a saved item reopens with its last value.
        measTypeValueTx.setText(mIcIsdByIptNoBean.getVAL_NUM());
        if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getVAL_DSC())) {
            item_desc.setVisibility(View.VISIBLE);
            item_desc.setText(mIcIsdByIptNoBean.getVAL_DSC());
        }

        // Read once; later changes in the application object are not picked up by this screen.
        isUpload = MyApplication.getInstance().isUpload();
        isOverTime = MyApplication.getInstance().isOverTime();
        // An uploaded record locks the description, the handling type and the photo button.
        item_desc.setEnabled(!isUpload);
        spinner_checktype.setEnabled(!isUpload);
        // The watcher is attached before initSpinnerCheckType sets the first label, so that
        // setText already runs afterTextChanged.
        spinner_checktype.addTextChangedListener(this);
        initSpinnerCheckType();
        take_photo.setEnabled(isUpload ? false : true);
    }

    /**
     * 初始化popupwindow
     *
     * @param context
     */
    @SuppressLint("InflateParams")
    public void initPopupWindow(Context context) {

        LayoutInflater inflater;
        View vPopupWindow;

        // Built once; doTask fills the message and shows it when the value is empty, the OK button
        // saves through confirmOnAsync and then dismisses, and cancel only dismisses.
        inflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        vPopupWindow = inflater
                .inflate(R.layout.popupwindow, null, false);
        dialog_message = (TextView) vPopupWindow
                .findViewById(R.id.dialog_message);
        // The last argument makes the popup focusable, so it takes key events while shown.
        mPopupWindow = new PopupWindow(vPopupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button btnOK = (Button) vPopupWindow
                .findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOnAsync();
                mPopupWindow.dismiss();
            }
        });

        Button btnCancel = (Button) vPopupWindow
                .findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

    }

    private void setPopupWindowDialogMsg(String msg) {
        // mPopupWindow serves as the sign that initPopupWindow has run and dialog_message exists.
        if (mPopupWindow != null) {
            dialog_message
                    .setText("");
            dialog_message
                    .setText(msg);
        }
    }

    /**
     * 选择处理类型
     *
     * @param v
     */
    @OnClick(R.id.spinner_checktype)
    private void spinnerOnClick(View v) {
        // Works on a copy so that removing the "00" label for a reading graded 2 leaves
        // checkTypeList intact for later clicks.
        List<String> types = new ArrayList<>();
        types.addAll(checkTypeList);
        if (measurestate == 2) {
            types.remove(getCheckType("00"));
        }
        pickDialog.show();
        pickDialog.initListViewData(types);
    }

    /**
     * 初始化选择框数据
     */
    private void initSpinnerCheckType() {
        // Clearing first keeps a repeated call from listing each type twice.
        checkTypeList.clear();
        String[] types = getResources().getStringArray(R.array.check_type);
        String[] keys = getResources().getStringArray(R.array.check_type_key);
        List<ItemFlgType> flgTypes = MyApplication.getInstance().getFlgTypes();
        // With no types from the application, the check_type and check_type_key resource arrays
        // are paired by index, so they need the same order and the key array must be at least as
        // long as the label array.
        if (flgTypes == null || flgTypes.size() == 0) {
            for (int i = 0; i < types.length; i++) {
                checkTypeList.add(types[i]);
                flyMap.put(keys[i], types[i]);
            }
        } else {
            for (int i = 0; i < flgTypes.size(); i++) {
                ItemFlgType flgType = flgTypes.get(i);
                checkTypeList.add(flgType.getValue());
                flyMap.put(flgType.getKey(), flgType.getValue());
            }
        }

        // The only active callback is the list click, which stores the key found for the clicked
        // label; a label with no key sets flyTyp to "".
        pickDialog = new PickDialog(this, "选择处理类型", new PickDialogListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onListItemLongClick(int position, String string) {

            }

            @Override
            public void onListItemClick(int position, String string) {
                if (position >= 0) {
                    flyTyp = getTypeKey(string);
                    spinner_checktype.setText(string);
                }

            }

            @Override
            public void onLeftBtnClick() {

            }

            @Override
            public void onCancel() {

            }
        });
        // A handling type already stored on the row wins; otherwise the first list entry and its
        // key are used.
        String fly = mIcIsdByIptNoBean.getFLG_TYP();
        if (fly != null && !"".equals(fly)) {
            flyTyp = fly;
            spinner_checktype.setText(getCheckType(fly));
        } else {
            spinner_checktype.setText(checkTypeList.get(0));
            flyTyp = getTypeKey(checkTypeList.get(0));
        }

        // The "05" label is offered only when the item already carries that type; it stays in
        // flyMap, so getCheckType("05") still finds it.
        if (!flyTyp.equals("05")) {
            String text = getCheckType("05");
            checkTypeList.remove(text);
        }
    }

    /**
     * 根据key获取处理类型
     *
     * @param flyTyp
     * @return
     */
    private String getCheckType(String flyTyp) {
        // Linear scan over the entries; an unknown key returns "", which shows an empty label.
        for (Map.Entry<String, String> h : flyMap.entrySet()) {
            if (h.getKey().equals(flyTyp)) {
                return h.getValue();
            }
        }
        return "";
    }

    /**
     * 根据value获取处理key
     *
     * @param checkType
     * @return
     */
    private String getTypeKey(String checkType) {
        // Reverse lookup by label; if two keys share a label, whichever comes first in the
        // HashMap's iteration order wins, and no match gives "".
        for (Map.Entry<String, String> h : flyMap.entrySet()) {
            if (h.getValue().equals(checkType)) {
                return h.getKey();
            }
        }
        return "";
    }

    /**
     * 告知表已检
     */
    private boolean save2DB() {
        // Runs in doInBackground; the row is found by REL_NO, ISD_NO and IPT_NO, and the result is
        // true when at least one row was updated.
        boolean res = false;
        mIcIsdByIptNoBean.setISD_STA("已检");
        mIcIsdByIptNoBean.setFLG_TYP(flyTyp);
        mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeString());

        // The selected pictures are stored as one string of file names, the form
        // getBitmapFromFilesArray splits on "@" when the item is opened again.
        mIcIsdByIptNoBean.setFILE_NAM(Bimp.getBitmapFileNameString());
        // Set to 0 on every save, while localStateSave sets 1 only after the server confirms a
        // cancel.
        mIcIsdByIptNoBean.setFLG_UPLOAD(0);
        mIcIsdByIptNoBean.setISD_DM("00");
        if (item_desc.getText().toString().isEmpty()) {
            mIcIsdByIptNoBean.setVAL_DSC("");
        } else {
            mIcIsdByIptNoBean.setVAL_DSC(item_desc.getText().toString());
        }
        // The value is taken from the screen text, so in modes 1 and 2 it is the two-decimal
        // figure shown.
        if (measTypeValueTx.getText() != null) {
            mIcIsdByIptNoBean.setVAL_NUM(measTypeValueTx.getText().toString());
        }
        if (Session.getOnlineUser() != null) {
            // The checking user is recorded only when a session user exists; otherwise CHK_USR
            // keeps whatever the row had.
            mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
        }
        long affectedRow = taskItemsDao.updateOneData(mIcIsdByIptNoBean.getREL_NO(),
                mIcIsdByIptNoBean.getISD_NO(), mIcIsdByIptNoBean.getIPT_NO(), mIcIsdByIptNoBean);
        if (affectedRow >= 1) {
            res = true;
        }
        return res;
    }

    protected void redirectIntent() {
        /* 添加广播来更新前面点检项界面中listview的状态 */
        Intent intent = new Intent("net.telvonix.mobile.posttaskbroadcast");
        // The broadcast carries the fields just saved, taken from the bean save2DB updated.
        intent.putExtra("ISD_NO", mIcIsdByIptNoBean.getISD_NO());
        intent.putExtra("IPT_NO", mIcIsdByIptNoBean.getIPT_NO());
        intent.putExtra("REL_NO", mIcIsdByIptNoBean.getREL_NO());
        intent.putExtra("ELC_NO", mIcIsdByIptNoBean.getELC_NO());
        intent.putExtra("CHK_DTM", mIcIsdByIptNoBean.getCHK_DTM());
        intent.putExtra("VAL_NUM", mIcIsdByIptNoBean.getVAL_NUM());
        intent.putExtra("FLG_TYP", mIcIsdByIptNoBean.getFLG_TYP());
        intent.putExtra("FILE_NAM", mIcIsdByIptNoBean.getFILE_NAM());
        intent.putExtra("VAL_DSC", mIcIsdByIptNoBean.getVAL_DSC());
        intent.putExtra("CHK_USR", mIcIsdByIptNoBean.CHK_USR);
        sendBroadcast(intent);//发送广播

        // getNextUnCheckItem also moves pos, which finishToNextItem then reads.
        if (getNextUnCheckItem() >= 0) {
            finishToNextItem();
        } else {
            finishToNextRegion();
        }
    }

    /**
     * 获取下一个未检表项
     *
     * @return
     */
    private int getNextUnCheckItem() {
        int index = -1;//默认未找到下一个待检，则所有待检都已完成，返回任务区域
        // Example: five items, pos 2, items 3 and 4 already checked and item 0 unchecked: the
        // forward scan finds nothing, the wrap-around scan returns 0 and pos becomes 0; the
        // current item itself is never chosen.
        try {
            for (int i = (pos + 1); i < mIcIsdByIptNoBeans.size(); i++) {
                IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
                if (entity.getISD_STA().contains("未检")) {
                    index = i;
                    break;
                }
            }
            // Wraps around to the items before the current one when nothing after it is unchecked.
            if (index < 0)//在当前点检表前找未检表项
            {
                for (int i = 0; i < pos; i++) {
                    IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
                    if (entity.getISD_STA().contains("未检")) {
                        index = i;
                        break;
                    }
                }
            }
            // pos is overwritten even with -1; an exception skips this line and returns whatever
            // index was found before it.
            pos = index;
        } catch (Exception ex) {

        }
        return index;
    }

    /*
     * 完成本地数据库更新,更新一条记录后立即退出界面
     *
     * @see net.telvonix.mobile.activity.BaseActivity#doTask()
     */
    @Override
    protected void doTask() {
        super.doTask();
        // Saves straight away when a value is shown; with an empty value it first asks through the
        // popup centred on the screen.
        if (measTypeValueTx.getText() != null && !measTypeValueTx.getText().toString().equals("")) {
            confirmOnAsync();
        } else {//检查当前测量值是否为空
            setPopupWindowDialogMsg("当前测量值为空,是否保存?");
            mPopupWindow.showAtLocation(run_check_button,
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 填充表项信息
     */
    private void getTaskItemsFromDB() {
        // A fresh bean holding REL_NO and IPT_NO is created first, so later code has an object to
        // read even when no row matches.
        mIcIsdByIptNoBean = new IcIsdByIptNoBean();
        mIcIsdByIptNoBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
        mIcIsdByIptNoBean.setIPT_NO(getIntent().getStringExtra("IPT_NO"));
        // NOW_POS defaults to 0 when the extra is missing.
        pos = getIntent().getIntExtra("NOW_POS", 0);
        System.out.println("current item is " + pos);
        String selects = "REL_NO =? and IPT_NO=?";
        String[] args = {mIcIsdByIptNoBean.getREL_NO(), mIcIsdByIptNoBean.getIPT_NO()};
        // The cast sorts LIN_SEQ numerically, so "10" comes after "9" rather than before "2".
        String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";
        mIcIsdByIptNoBeans = taskItemsDao.querySomeData(selects, args, orderby);
        // When pos is out of range the bean keeps only the two identifiers set above.
        if (mIcIsdByIptNoBeans != null && mIcIsdByIptNoBeans.size() > pos) {
            mIcIsdByIptNoBean = mIcIsdByIptNoBeans.get(pos);

        }
    }

    /**
     * 跳转到下个表项
     */
    private void finishToNextItem() {
        // pos was set by getNextUnCheckItem, so this is the next unchecked item.
        IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(pos);
        if (entity != null) {
            Intent intent = null;

            // Each channel type number opens its own screen; any other number leaves intent null,
            // so nothing starts and this activity stays open.
            switch (entity.getMGRCHANNEL_TYPNO()) {
                case 0: //测振
                    intent = new Intent(this, MeasureShakeActivity.class);
                    break;
                case 1: //温度
                    intent = new Intent(this, MeasureTemperatureActivity.class);
                    break;
                case 2: //听音
                    intent = new Intent(this, StethoActivity.class);
                    break;
                case 10: //表计
                    intent = new Intent(this, MeterActivity.class);
                    break;
                case 16: //停机
                    intent = new Intent(this, HaltActivity.class);
                    break;
                case 18: //观察
                    intent = new Intent(this, ObserveActivity.class);
                    break;
                case 19: //检漏
                    intent = new Intent(this, LeakActivity.class);
                    break;

            }
            if (intent != null) {
                // The shared selection is cleared and its counter reset so the next screen starts
                // with an empty photo grid.
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                intent.putExtra("REL_NO", entity.getREL_NO());
                intent.putExtra("IPT_NO", entity.getIPT_NO());
                // The next screen receives the new pos as its NOW_POS and loads the same row list.
                intent.putExtra("NOW_POS", pos);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * 跳转到任务区域
     */
    private void finishToNextRegion() {
        // When getTaskState is true the task state becomes "00"; when isTaskCancelled is true it
        // becomes "04", and if both hold the second write wins.
        TaskByUserIdBean entity = taskInfoDao.queryOneData(mIcIsdByIptNoBean.getREL_NO());
        if (entity != null && taskInfoDao.getTaskState(entity.getREL_NO())) {
            entity.setREL_STA("00");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        if (entity != null && taskInfoDao.isTaskCancelled(entity.getREL_NO())) {
            entity.setREL_STA("04");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        // The finish broadcast goes out only when the task row exists; finish below runs either
        // way.
        if (entity != null) {
            Bimp.tempSelectBitmap.clear();
            Bimp.max = 0;
            Intent intent = new Intent();
            intent.setAction("net.telvonix.mobile.activity.finish");
            intent.putExtra("REL_NO", entity.getREL_NO());
            intent.putExtra("REL_SHT", entity.getREL_SHT());
            intent.putExtra("UNIT_NO", entity.getUNIT_NO());
            intent.putExtra("UNIT_NAM", entity.getUNIT_NAM());
            intent.putExtra("USR_NAM", entity.getUSR_NAM());
            intent.putExtra("REL_STA", entity.getREL_STA());
            intent.putExtra("TSK_DTM", entity.time());

            intent.putExtra("GRP_NO", entity.getGRP_NO());
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * The index comes from the title menu built in initTitleView, under the same upload and
     * overtime gating; the parameter pos hides the field of the same name.
     */
    @Override
    public void onItemClick(View view, int pos) {
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
        } else if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
        } else {
            switch (pos) {
                case 0:
                    takeActivityShot();
                    break;
                case 1:
                    showCancleTaskDialog();
                    break;
            }
        }
    }

    /**
     * 取消点检的Dialog
     */
    @SuppressWarnings("deprecation")
    private void showCancleTaskDialog() {
        // The reason is required: an empty confirm keeps this dialog open and shows a prompt, a
        // filled one saves the cancel locally and then tries the server.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.task_dialog, null);
        final EditText mimoText = (EditText) view.findViewById(R.id.managerEt);
        builder.setView(view);
        builder.setTitle("请输入取消原因");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cancleText = mimoText.getText().toString();
                try {
                    // mShowing is a field of the Dialog superclass; clearing it makes the
                    // framework's dismiss after the click skip, so the dialog stays open, and
                    // setting it to true lets it close.
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if (TextUtils.isEmpty(cancleText)) {
                        field.set(dialog, false);
                        AlertDialog alertDialog = new AlertDialog(MeasureShakeActivity.this);
                        alertDialog.builder();
                        alertDialog.setMsg("请输入取消原因");
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        field.set(dialog, true);
                        changeLocalTaskState(cancleText);
                    }
                } catch (Exception e) {
                    // When the reflection fails the dialog closes as usual, and a non-empty reason
                    // still cancels the item.
                    if (!TextUtils.isEmpty(cancleText)) {
                        changeLocalTaskState(cancleText);
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Restores mShowing so the cancel button closes the dialog even after an empty
                    // confirm cleared it.
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    private void changeLocalTaskState(final String cancleText) {
        // The local write runs in the background with the upload flag left unset; the server call
        // starts from onPostExecute on the main thread afterwards.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                localStateSave(cancleText, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                cancleTaskByIsdNo(cancleText);
            }
        }.execute();
    }

    private void localStateSave(String cancleText, boolean bSucceed) {
        if (mIcIsdByIptNoBean != null) {
            String relid = mIcIsdByIptNoBean.getREL_NO();
            String isdid = mIcIsdByIptNoBean.getISD_NO();
            String iptid = mIcIsdByIptNoBean.getIPT_NO();
            // A cancelled row gets the cancel status, handling type "05" and the reason as its
            // description.
            mIcIsdByIptNoBean.setISD_STA("取消");
            getTypeKey("取消");
            mIcIsdByIptNoBean.setFLG_TYP("05");
            mIcIsdByIptNoBean.setVAL_DSC(cancleText);
            // The cancel time is taken with getNowTimeHString, while save2DB uses
            // getNowTimeString.
            mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeHString());
            if (Session.getOnlineUser() != null) {
                mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
            }
            // FLG_UPLOAD becomes 1 only on the second call, made after the server reports success.
            if (bSucceed) {
                mIcIsdByIptNoBean.setFLG_UPLOAD(1);
            }
            taskItemsDao.updateOneData(relid, isdid, iptid, mIcIsdByIptNoBean);
        }
    }

    /**
     * 取消任务
     */
    protected void cancleTaskByIsdNo(final String cancleText) {
        // Offline, the cancel stays saved locally and the activity moves on at once.
        boolean bNetwork = FunctionUtil.isNetAvailable(MeasureShakeActivity.this);
        if (bNetwork) {
            // The request names the row by REL_NO, ISD_NO and IPT_NO, with the reason as memo.
            SOAClient soa = new SOAClient("SOADJ10030.CancelByIsdNo");
            CancelRequestByIsdNo requset = new CancelRequestByIsdNo();
            requset.setMemo(cancleText);
            requset.setRelNo(mIcIsdByIptNoBean.getREL_NO());
            requset.setIsdNo(mIcIsdByIptNoBean.getISD_NO());
            requset.setIptNo(mIcIsdByIptNoBean.getIPT_NO());

            soa.addRequestEntity(requset);

            soa.execute(new SOAHandler() {

                @Override
                public void renderView() {
                    try {
                        JSONObject resJson = parseContent();
                        // A reply without isSucceed is only logged and the screen stays open; the
                        // local cancel is already stored.
                        if (resJson.isNull("isSucceed")) {
                            LogWriteUtil.saveLogInfo("warning:no sessionKey");
                        } else {
                            String result = resJson.getString("isSucceed");
                            Log.d("CancelByIsdNo", "result is " + result);
                            // Only the string "true" rewrites the row with the upload flag and
                            // shows a dialog whose button moves on; any other value leaves the
                            // screen as it is.
                            if ("true".equals(result)) {
                                localStateSave(cancleText, true);
                                AlertDialog alertDialog = new AlertDialog(MeasureShakeActivity.this);
                                alertDialog.builder();
                                alertDialog.setMsg("测项任务已取消");
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        if (getNextUnCheckItem() >= 0) {
                                            finishToNextItem();
                                        } else {
                                            finishToNextRegion();
                                        }
                                    }
                                });
                                alertDialog.show();
                            }
                        }

                    } catch (Exception e) {
                        // A reply that can't be parsed is handled like being offline: a save
                        // toast, then the next item or the region.
                        LogWriteUtil.saveLogInfo("warning:" + e.getMessage());
                        FunctionUtil.showToast(MeasureShakeActivity.this, getString(R.string.save_success));
                        if (getNextUnCheckItem() >= 0) {
                            finishToNextItem();
                        } else {
                            finishToNextRegion();
                        }
                    }
                }
            });
        } else {
            FunctionUtil.showToast(MeasureShakeActivity.this, getString(R.string.save_success));
            if (getNextUnCheckItem() >= 0) {
                finishToNextItem();
            } else {
                finishToNextRegion();
            }
        }
    }

    /**
     * 初始化设置图表限值
     */
    private void initMM() {

        if (mIcIsdByIptNoBean != null) {
            if (mIcIsdByIptNoBean.getLOW_VAL() != null && !mIcIsdByIptNoBean.getLOW_VAL().equals("")
                    && mIcIsdByIptNoBean.getHIGH_VAL() != null && !mIcIsdByIptNoBean.getHIGH_VAL().equals("")) {
                // Example: LOW_VAL "2.5" and HIGH_VAL "7.1" give 2.5f and 7.1f; if either string
                // is empty, both take the full float range.
                fLowValue = Float.parseFloat(mIcIsdByIptNoBean.getLOW_VAL());
                fHighValue = Float.parseFloat(mIcIsdByIptNoBean.getHIGH_VAL());
            } else {
                fHighValue = Float.MAX_VALUE;
                fLowValue = -Float.MAX_VALUE;
            }

            // Each of the four lines is added on its own, warning limits in yellow from LOW_VAL
            // and HIGH_VAL, handling limits in red from hhigh_val and llow_val, so any subset may
            // appear.
            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getLOW_VAL())) {
                linechart.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MIN)
                        .setTitle("警告下限")
                        .setColor(Color.YELLOW)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.getLOW_VAL())).build());
            }
            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getHIGH_VAL())) {
                linechart.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MAX)
                        .setTitle("警告上限")
                        .setColor(Color.YELLOW)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.getHIGH_VAL())).build());
            }
            // The handling limits are read as public fields of the bean, not through getters.
            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.hhigh_val)) {
                linechart.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MAX)
                        .setTitle("处理上限")
                        .setColor(Color.RED)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.hhigh_val)).build());
            }
            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.llow_val)) {
                linechart.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MIN)
                        .setTitle("处理下限")
                        .setColor(Color.RED)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.llow_val)).build());
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires after the handling-type field changes; type "00" hides the description and any
        // other type shows it.
        item_desc.setVisibility(flyTyp.equals("00") ? View.GONE : View.VISIBLE);
    }

    // ==================以下是启动相册，读写文件等操作========================================================================
    public static Bitmap bimap;//photo activity调用后的Result在这里显示

    public void Init() {

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector keeps the grid from highlighting a pressed cell.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cell after the last picture is the add-picture cell, because getCount
                // reports one more than the selection; other cells open the gallery at that index.
                if (position == Bimp.tempSelectBitmap.size()) {
                    photo();
                } else {
                    Intent intent = new Intent(MeasureShakeActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            return "";
        }
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * Request code for the camera; onActivityResult looks only at the result code.
     */
    private static final int TAKE_PICTURE = 1;
    private static Bitmap mBimap;
    private Bitmap addPicBitmap;

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;


        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private boolean shape;

        private int selectedPosition = -1;

        /**
         * Reloads through the background thread in loading rather than notifying the grid
         * directly.
         */
        public void update() {
            loading();
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * One cell per picture plus the add cell, capped at the limit: with a limit of 4, two
         * pictures give 3 cells and four pictures give 4 cells with no add cell.
         */
        @Override
        public int getCount() {
            return (Bimp.tempSelectBitmap.size() == Bimp.maxAllowSize ? Bimp.maxAllowSize : Bimp.tempSelectBitmap.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Cells are recycled through the ViewHolder stored as the view's tag, so the image view is
         * looked up only once per cell.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == Bimp.tempSelectBitmap.size()) {
                // The add cell shows the shared add-picture icon.
                holder.image.setImageBitmap(mBimap);

                if (position == Bimp.maxAllowSize) {
                    holder.image.setVisibility(View.GONE);
                    take_photo.setVisibility(View.GONE);
                }
            } else {
                // Visibility is set back because a recycled cell may have been hidden before.
                holder.image.setVisibility(View.VISIBLE);
                take_photo.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created with the adapter on the main thread, so the refresh runs on the UI thread; it
         * notifies through the outer adapter field.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Moves the shared counter Bimp.max one step toward the selection size, posting a refresh
         * per step and a last one when they match.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    protected void onRestart() {
        // Refreshes the grid whenever the activity comes back to the foreground, for example from
        // the camera or the gallery.
        adapter.update();
        super.onRestart();
    }

    /**
     * The picture file name is kept in photoName so onActivityResult can add the same name once
     * the camera returns.
     */
    @SuppressLint("SdCardPath")
    public void photo() {
        //图片名称
        String path;
        if (Session.getOnlineUser() != null) {
            path = FileUtils.getUserPicPath();
        } else {
            path = FileUtils.getRootPicPath();
        }
        photoName = FileInf.getPhotoFileName();
        path = path + photoName;
        File fp = new File(path);
        // EXTRA_OUTPUT tells the camera app to write the full picture to fp; the returned intent
        // is not read.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
//获取相片，相片地址为指定的地址fp
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fp));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Hidden when the item has no pictures and shown once one is added.
     */
    @ViewInject(R.id.photo_layout)
    private LinearLayout photo_layout;//显示图片

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled camera leaves the selection as it was.
        switch (resultCode) {      //resultCode为回传的标记，回传的是RESULT_OK
            case RESULT_OK:
                // The limit is checked again because the selection may have grown while the camera
                // was open.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
                    photo_layout.setVisibility(View.VISIBLE);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(photoName);
                    Bimp.tempSelectBitmap.add(takePhoto);

                }
                // Set even when the limit was reached, so the next onResume keeps the run state
                // either way.
                isTakePicture = true;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and reported as handled.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back2TaskItemActivity();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 返回表项面板
     */
    @Override
    protected void finishActivity() {
        // Leaves the same way as the back key.
        back2TaskItemActivity();
    }

    private void back2TaskItemActivity() {
        // The selection is cleared first so no picture carries over to the next screen.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        // Finishes every registered activity that isn't null, this one included, and then this one
        // again; the list itself is not cleared here.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();
            }
        }
        finish();
    }

    /**
     * 显示图片
     */
    private void getBitmapFromFilesArray() {

        // An empty or missing FILE_NAM hides the photo area.
        if (mIcIsdByIptNoBean.getFILE_NAM() == null || mIcIsdByIptNoBean.getFILE_NAM().equals("")) {//无照片
            photo_layout.setVisibility(View.GONE);
        } else {
            // 有照片的情况
            String files = mIcIsdByIptNoBean.getFILE_NAM();
            String[] filenames = files.split("@");
			/* 判断是否有该照片 */
            if (filenames != null && filenames.length > 0) {
                String filename;
                int len = filenames.length;
                try {
                    for (int i = 0; i < len; i++) {
                        filename = filenames[i];
                        String path;
                        if (Session.getOnlineUser() != null) {
                            path = FileUtils.getUserPicPath();
                        } else {
                            path = FileUtils.getRootPicPath();
                        }
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImagePath(filename);
                        Bimp.tempSelectBitmap.add(imageItem);
                    }
                    // Shown after the loop, so the area appears only if every name was added
                    // without an exception.
                    photo_layout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }
    // ==================以上是启动相册文件读写等操作========================================================================
    private final class DeviceRenderViewListener implements ShakeDevice.OnRenderViewListener {

        /**
         * Raw readings from the device arrive here; each one is decoded with rate, and the result
         * drives the chart, the shown value, the frequency and the abnormal state.
         */
        @Override
        public void renderView(String src) {
            ShakeDataDecode.ShakeData result = null;
            ShakeDataDecode decode = new ShakeDataDecode();
            // Every callback closes the progress dialog and restores the button style before
            // decoding, so the first reading ends the processing state even when it can't be
            // decoded.
            closeProgressDialog();
            run_check_button.setEnabled(true);
            run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_col));
            run_check_button.setTextColor(getResources().getColor(R.color.white));

            result = decode.Decode(src, rate);
            if (result != null) {
                // An isOverRun of 255 reports bad probe contact and shows the warning dialog
                // without touching the chart or the value.
                if (result.isOverRun == 255) {
                    warnDialog.setMsg("测振探头接触不良，请检查！");
                    if (!isFinishing() && warnDialog != null) {
                        warnDialog.show();
                    }

                } else {
                    // A result without samples updates nothing, so the previous value and state
                    // stay on screen.
                    if (result.datas != null) {
                        double[] temp = result.datas;
                        linechart.buildChart(temp, mode);
                        int measureVal = result.value;
                        // The peak frequency is read from the chart after buildChart has drawn the
                        // new samples.
                        double faMaxV = linechart.getPeakFrequency();

                        if (3 == mode) {
                            measTypeValueTx.setText(measureVal + "");
                        } else {
                            // In modes 1 and 2 the decoded value is in hundredths. For example, a
                            // raw value of 1234 is shown as "12.34", and checkValue receives the
                            // shown value. Mode 3 shows the raw integer unchanged.
                            measTypeValueTx.setText((String.format(Locale.US, "%.2f", measureVal / 100.0)));
                        }

                        freqValueTx.setText((String.format(Locale.US, "%.2f", faMaxV)));
                        // checkValue grades the text as shown, so in modes 1 and 2 it sees the
                        // scaled two-decimal value.
                        measurestate = mIcIsdByIptNoBean.checkValue(measTypeValueTx.getText().toString());
                        // Grade 2 and grade 1 both show the abnormal state and the warning icon,
                        // in red and yellow; any other grade shows normal in white.
                        if (measurestate == 2) {
                            stat_textview.setText("异常");
                            stat_textview.setTextColor(getResources().getColor(R.color.red));
                            measTypeValueTx.setTextColor(getResources().getColor(R.color.bth_txt_col_nor));
                            zhengchang_imageview.setVisibility(View.VISIBLE);
                            zhengchang_imageview.setBackground(getResources().getDrawable(R.drawable.jinggao));
                        } else if (measurestate == 1) {
                            stat_textview.setText("异常");
                            stat_textview.setTextColor(getResources().getColor(R.color.bgyellow));
                            measTypeValueTx.setTextColor(getResources().getColor(R.color.bth_txt_col_nor));
                            zhengchang_imageview.setVisibility(View.VISIBLE);
                            zhengchang_imageview.setBackground(getResources().getDrawable(R.drawable.jinggao));
                        } else {
                            stat_textview.setText("正常");
                            stat_textview.setTextColor(getResources().getColor(R.color.white));
                            measTypeValueTx.setTextColor(getResources().getColor(R.color.bth_txt_col_ck));
                            zhengchang_imageview.setVisibility(View.VISIBLE);
                            zhengchang_imageview.setBackground(getResources().getDrawable(R.drawable.zhengchang));
                        }
                    }
                }
            }
        }
    }

    private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener {

        @Override
        public void onClick(View titlebutton) {
            // The menu drops down from the right-hand title button, shifted 10 pixels left and up.
            View menuView = titleView.findViewById(R.id.title_right_btn);
            spinerPopWindow.showAsDropDown(menuView, -10, -10);
        }
    }
}
