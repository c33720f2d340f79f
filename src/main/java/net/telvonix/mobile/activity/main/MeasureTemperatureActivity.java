/*
 * Runs one infrared temperature check item: it loads the item and its sibling items from the local
 * task database using the REL_NO, IPT_NO and NOW_POS extras, then drives a USB temperature device
 * while the user measures. While RUN is set, a timer posts a laser read command every 300 ms, and
 * each decoded reply is plotted, classified against the item's limits and folded into current,
 * max, min and average statistics. The user picks a handling type, adds a description and photos,
 * then saves to the database, broadcasts the result and moves on to the next unchecked item or
 * closes the task. A cancel path stores the cancellation locally, reports it to the SOA service
 * and then navigates the same way.
 */
package net.telvonix.mobile.activity.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

import net.telvonix.device.data.decode.TemperatureDataDecode;
import net.telvonix.device.lib.TemperatureDevice;
import net.telvonix.mobile.GalleryActivity;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.CancelRequestByIsdNo;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.ItemFlgType;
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
import net.telvonix.mobile.widget.chart.ThermoGraph_N;
import net.telvonix.mobile.widget.pickdialog.PickDialog;
import net.telvonix.mobile.widget.pickdialog.PickDialogListener;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;

import org.json.JSONObject;

/**
 * Description:红外测温activity
 */
@ContentView(R.layout.activity_meas_tmpt)
public class MeasureTemperatureActivity extends BaseActivity implements TextWatcher, AbstractSpinerAdapter.IOnItemSelectListener {
    @ViewInject(R.id.cur_temp)
    private TextView cur_temp;        //当前温度
    @ViewInject(R.id.his_temp)
    private TextView his_temp;        //历史曲线
    /**
     * Receives the limit lines in initView before initGraph is called, then one point per laser
     * reading, rounded to one decimal.
     */
    @ViewInject(R.id.thermograph)
    private ThermoGraph_N thermograph;
    /**
     * Shows the emissivity decoded from replies to the NOLASER command that getSendFq sends.
     */
    @ViewInject(R.id.temp_freq)
    private TextView temp_freq;

    /**
     * An EditText used only as a display for the handling type; a click opens pickDialog, and
     * every text change reaches afterTextChanged, which shows or hides item_desc.
     */
    @ViewInject(R.id.spinner_checktype)
    private EditText spinner_checktype;
    /**
     * Shows the classification of the latest reading; tapping it opens the statistics popup built
     * from popView.
     */
    @ViewInject(R.id.stat_textview)
    private TextView stat_textview;   //状态:正常
    @ViewInject(R.id.item_desc)
    private EditText item_desc;       //输入点检描述
    @ViewInject(R.id.device_textview)
    private TextView device_textview;

    @ViewInject(R.id.noScrollgridview)
    private GridView noScrollgridview;
    /**
     * Grid adapter over the static Bimp.tempSelectBitmap list, created in Init and refreshed
     * through update() after photos are added.
     */
    private GridAdapter adapter;

    @ViewInject(R.id.run_check_button)
    private Button run_check_button;

    /**
     * Holds the value that save2DB stores as VAL_NUM. It starts from the stored VAL_NUM and is
     * then replaced on each reading by the statistic chosen with Mode. run_check and doTask treat
     * an empty text here as "no value".
     */
    @ViewInject(R.id.cur_temp_textview)
    private TextView cur_temp_textview;
    /**
     * Filled in initView from LOW_VAL and HIGH_VAL when both are present; otherwise the pair
     * becomes -Float.MAX_VALUE and Float.MAX_VALUE.
     */
    private float fLowValue;   //最低值
    private float fHighValue;  //最高值

    @ViewInject(R.id.zhengchang_imageview)
    private ImageView zhengchang_imageview;

    /**
     * These four views live in popView and show the current, max, min and average readings;
     * setTypeValues fills them and highlights the one matching Mode.
     */
    private TextView currentTextView;
    private TextView maxTextView;
    private TextView minumTextView;
    private TextView averTextView;
    /**
     * Confirmation popup used when the value is empty; dialog_message is its text view, set
     * through setPopupWindowDialogMsg before it is shown.
     */
    private PopupWindow mPopupWindow;
    private TextView dialog_message;

    /**
     * Handling type labels in picker order; they are built in initSpinnerCheckType and copied,
     * then filtered, each time the picker opens.
     */
    private List<String> checkTypeList = new ArrayList<String>();

    /**
     * Key of the chosen handling type, looked up through flyMap. "00" needs no description and
     * hides item_desc, "02" is set by the out-of-range warning, and "05" is written by the cancel
     * path.
     */
    private String flyTyp = "00"; //处理类型

    /**
     * The timer thread runs mTask, and mTask only posts to mHandler, so device commands are sent
     * on the main looper.
     */
    private TimerTask mTask;
    private Timer mTimer = new Timer();
    private TemperatureDevice mTemperatureDevice;
    /**
     * True while measuring. run_check sets it after openDevice succeeds; run_check, onPause,
     * onStop and onDestroy clear it. mTask and doTask read it.
     */
    private boolean RUN = false;
    /**
     * Main-looper handler; message 1 switches the device to LASER mode and sends one command.
     */
    private Handler mHandler;

    @ViewInject(R.id.titleview)
    private TitleView titleView;
    /**
     * Title bar drop-down; its item order (screenshot, cancel) must match the indexes handled in
     * onItemClick.
     */
    private SpinerPopWindow spinerPopWindow;

    /**
     * Maps handling type keys to labels. getCheckType and getTypeKey scan it in both directions.
     */
    private Map<String, String> flyMap = new HashMap<String, String>();
    private TTaskItemsDao taskItemsDao;
    private TTaskInfoDao taskInfoDao;

    /**
     * Inflated once in initView and reused as the content of a new PopupWindow each time the
     * statistics popup opens.
     */
    private View popView;
    private PopupWindow menuPopup;
    /**
     * Chooses which statistic from getTypeValues goes into cur_temp_textview: 0 current, 1 max, 2
     * min, 3 average.
     */
    private int Mode = 0;
    /**
     * Every laser reading decoded since this activity was created, in arrival order. The shown
     * code only appends to it, so the statistics cover the whole session.
     */
    private List<Float> tempVals = new ArrayList<Float>();
    private IcIsdByIptNoBean mIcIsdByIptNoBean;
    /**
     * All items of the same REL_NO and IPT_NO, ordered by LIN_SEQ as a number; pos indexes into
     * this list.
     */
    private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans;
    /**
     * Index of the current item in mIcIsdByIptNoBeans; it comes from NOW_POS, and
     * getNextUnCheckItem overwrites it with the next target or -1.
     */
    private int pos = 0;
    /**
     * Makes sure the "open the dust plug" hint is shown at most once per activity instance.
     */
    private int count = 0;
    private boolean isOverTime; //判断当前是否超过了提交日期
    private boolean isUpload; //判断任务是否提交过了
    /**
     * Result of checkValue for the latest reading: 2 is treated as abnormal (red), 1 as warning
     * (yellow) and anything else as normal. It stays 0 until the first reading arrives.
     */
    private int measurestate = 0;
    @ViewInject(R.id.photo_layout)
    private LinearLayout photo_layout;        //照片选择布局
    @ViewInject(R.id.take_photo)
    private ImageView take_photo;
    private PickDialog pickDialog;

    /**
     * Static "add picture" icon shared by instances; mOwnBimap records which instance decoded it,
     * so onDestroy recycles it only when it is still this instance's copy.
     */
    private static Bitmap mBimap = null;
    private Bitmap mOwnBimap = null;
    /**
     * File name of the last screenshot or camera target. onActivityResult reuses it, so photo()
     * must run before the camera result comes back.
     */
    private String photoName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initDBOper creates the DAOs that getTaskItemsFromDB uses, and
        // initData loads mIcIsdByIptNoBean before initView reads its limits and values.
        // getBitmapFromFilesArray fills Bimp before Init builds the adapter.
        super.onCreate(savedInstanceState);
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        Res.init(this);
        mBimap = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        mOwnBimap = mBimap;
        initDBOper();
        initData();                                             //初始化数据
        initView();                                             //初始化视图
        initTitleView();//初始化标题栏
        initSensor();
        Init();
        initPopupWindow(MeasureTemperatureActivity.this);     //初始化信息确定popupwindow

        // Bound to the main looper explicitly, because the timer thread sends the messages.
        mHandler = new Handler(getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (mTemperatureDevice != null) {
                            mTemperatureDevice.setCmdType(TemperatureDevice.METERTYPE.LASER);  //开启红外激光
                            mTemperatureDevice.sendCmd();
                        }
                        break;
                }
            }

            ;
        };

        mTask = new TimerTask() {
            public void run() {              //测温时定时发送测量指令
                // Posts nothing while RUN is false, so the timer keeps ticking but the device is
                // only polled while measuring.
                if (RUN) {
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        };
        // First tick after 300 ms, then every 300 ms until onDestroy cancels the timer.
        mTimer.schedule(mTask, 300, 300);

    }

    private void initTitleView() {
        // The menu labels and icon array are parallel; index 0 is the screenshot and index 1 the
        // cancel action, as dispatched in onItemClick.
        initTitleView(getResources().getString(R.string.item_tmpt));
        List<String> menuList = new ArrayList<>();
        menuList.add("截屏");
        menuList.add("取消");
        spinerPopWindow = new SpinerPopWindow(MeasureTemperatureActivity.this, R.layout.title_menu_list, R.layout.spiner_item_layout
                , new int[]{R.drawable.icon_jieping_unfocused
                , R.drawable.icon_quxiao_unfocused
        });
        spinerPopWindow.refreshData(menuList, 0);
        spinerPopWindow.setItemListener(this);

        titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
        titleView.showRefreshButton();
        titleView.setRefreshButtonClickListener(new titleListOnClickListener());
    }


    private void initDBOper() {
        taskItemsDao = new TTaskItemsDao(MeasureTemperatureActivity.this);
        taskInfoDao = new TTaskInfoDao(MeasureTemperatureActivity.this);
    }

    @Override
    protected void onResume() {
        // initDevice runs on every resume because onStop may have closed the device and nulled the
        // reference; this builds a new instance and re-reads the emissivity.
        isRegisterSensor = true;
        super.onResume();
        initDevice();              //初始化设备
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops measuring, so the button goes on as a press of "停止测温" would.
        if (RUN) {
            run_check_button.setText("保存");
            run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_col));
            run_check_button.setTextColor(getResources().getColor(R.color.white));
        }
        RUN = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reference is dropped only when closeDevice reports success; after a failed close the
        // old instance stays and initDevice reuses it.
        RUN = false;
        try {
            if (mTemperatureDevice != null
                    && mTemperatureDevice.closeDevice()) {
                mTemperatureDevice = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RUN = false;
        // The timer is cancelled so its task stops posting to mHandler after the activity is gone.
        // The static mBimap is recycled here unless a newer instance has replaced it.
        if (mTimer != null) {     //如果存在timer,取消并销毁
            mTimer.cancel();
            mTimer = null;
        }
        if (mTemperatureDevice != null) {
            mTemperatureDevice.closeDevice();
        }
        try {
            if (mBimap != null && mBimap == mOwnBimap) {
                mBimap.recycle();
                mBimap = null;
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.take_photo)
    private void takePhotoClick(View v) {
        // The camera opens only while the selection list is below Bimp.maxAllowSize.
        if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
            photo();
        }
    }

    private void takeActivityShot() {
        // Applies the same photo limit to screenshots.
        if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
            shot();
        }
    }

    private void shot() {
        // The file goes into the user picture folder when someone is logged in, else into the root
        // picture folder. Only the bare photoName is stored in the ImageItem, not the full path.
        String path;
        if (Session.getOnlineUser() != null) {
            path = FileUtils.getUserPicPath();
        } else {
            path = FileUtils.getRootPicPath();
        }
        photoName = FileInf.getPhotoFileName();
        path += photoName;
        File fp = new File(path);

        // Captures the whole window, title bar and chart included, from the decor view's drawing
        // cache.
        getWindow().getDecorView().setDrawingCacheEnabled(true);
        Bitmap bitmap = getWindow().getDecorView().getDrawingCache();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fp);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            FunctionUtil.showToast(this, "截图失败");
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The photo row is shown and the adapter refreshed so the new screenshot appears
        // immediately.
        photo_layout.setVisibility(View.VISIBLE);
        ImageItem takePhoto = new ImageItem();
        takePhoto.setImagePath(photoName);
        Bimp.tempSelectBitmap.add(takePhoto);
        adapter.update();
        FunctionUtil.showToast(this, "截图成功");

    }

    //红外查看历史信息按钮
    @OnClick(R.id.his_temp)
    private void his_tmpt(View v) {
        // Opens the history chart for this item. IRT_TYP is read from the task info table by
        // REL_NO rather than taken from the item.
        Intent intent = new Intent(this, HistoryGraphyActivity.class);
        intent.putExtra("ISD_NO", mIcIsdByIptNoBean.getISD_NO());
        intent.putExtra("ELC_NO", mIcIsdByIptNoBean.getELC_NO());
        intent.putExtra("ISD_SHT", mIcIsdByIptNoBean.getISD_SHT());
        intent.putExtra("IPT_SHT", mIcIsdByIptNoBean.getIPT_SHT());
        intent.putExtra("IRT_TYP",taskInfoDao.getIrtTyp(mIcIsdByIptNoBean.getREL_NO()));
        startActivity(intent);
    }

    /**
     * 初始化popupwindow
     */
    @SuppressLint("InflateParams")
    public void initPopupWindow(Context context) {
        // Builds the empty-value confirmation popup once, as a focusable wrap-content window;
        // run_check and doTask only set its message and show it.
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
        View vPopupWindow = layoutInflater.inflate(R.layout.popupwindow, null, false);
        dialog_message = (TextView) vPopupWindow.findViewById(R.id.dialog_message);
        mPopupWindow = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button btnOK = (Button) vPopupWindow.findViewById(R.id.dialog_ok);
        // Confirming saves through confirmOnAsync, which still applies the handling type and
        // description checks.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOnAsync();
                mPopupWindow.dismiss();
            }
        });

        Button btnCancel = (Button) vPopupWindow.findViewById(R.id.dialog_cancel);
        // Resetting the label to "启动测温" means the next press of run_check opens the device instead
        // of saving.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                run_check_button.setText("启动测温");
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 显示警告对话框
     */
    private void showWarningDialog() {
        // Shown when the recorded value lies outside LOW_VAL..HIGH_VAL. 确定 switches the handling
        // type to "02" so the user can describe it; 取消 saves anyway through confirmOnAsync.
        AlertDialog dialog = new AlertDialog(this);
        dialog.builder();
        dialog.setMsg(getString(R.string.data_false));
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // flyTyp is set before the text, so afterTextChanged already sees "02" and keeps
                // item_desc visible.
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

    /**
     * 异步执行数据保存
     */
    @SuppressLint("StaticFieldLeak")
    private void confirmOnAsync() {
        // Two checks come before saving. An abnormal reading (measurestate 2) with type "00" is
        // refused. Any type other than "00" and "05" needs a description; for example, type "02"
        // with an empty description opens the prompt dialog and nothing is saved.
        if (measurestate == 2 && "00".equals(flyTyp))
            ShowToast.showToastShort(this, "测量值超出处理范围，请选择处理措施！");
        else {
            String desc = item_desc.getText().toString();
            boolean isNormal = flyTyp.equals("00") || flyTyp.equals("05");
            if (TextUtils.isEmpty(desc) && !isNormal) {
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
                // The database write runs in doInBackground; the progress dialog and the
                // navigation or toast run on the main thread around it.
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
                        // On success redirectIntent broadcasts the result and leaves the screen.
                        // On failure the label goes back to "启动测温", so the next press starts
                        // measuring again.
                        if (result) {
                            redirectIntent();
                            ShowToast.showToastShort(mActivity, "保存成功!");
                        } else {
                            ShowToast.showToastShort(mActivity, "保存失败!");
                            run_check_button.setText("启动测温");
                        }
                        closeProgressDialog();
                    }
                }.execute();
            }
        }
    }

    @OnClick(R.id.spinner_checktype)
    private void onSpinner_checktypeClick(View v) {

        // Works on a copy so the shared list keeps its entries. After an abnormal reading the "00"
        // label is taken out, which forces a handling type to be chosen.
        List<String> types = new ArrayList<String>();
        types.addAll(checkTypeList);
        if (measurestate == 2) types.remove(getCheckType("00"));
        pickDialog.show();
        pickDialog.initListViewData(types);
    }

    /**
     * 往spinner型控件中添加数据
     */
    private void initSpinnerCheckType() {
        // Clears first, so a repeated call does not duplicate labels. flyMap is only added to, so
        // entries with the same key are overwritten.
        checkTypeList.clear();
        String[] types = getResources().getStringArray(R.array.check_type);
        String[] keys = getResources().getStringArray(R.array.check_type_key);

        List<ItemFlgType> flgTypes = MyApplication.getInstance().getFlgTypes();
        // When the application has no flag types, the two resource arrays are paired by index, so
        // check_type_key needs at least as many entries as check_type.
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
        pickDialog = new PickDialog(this, "选择处理类型",
                new PickDialogListener() {

                    @Override
                    public void onRightBtnClick() {
                    }

                    @Override
                    public void onListItemLongClick(int position, String string) {
                    }

                    @Override
                    public void onListItemClick(int position, String string) {
                        // A negative position is ignored. Otherwise the label is turned back into
                        // its key through flyMap, and "" comes back when no entry matches.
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

        // A stored FLG_TYP wins; otherwise the first list entry becomes the default. This runs
        // before the TextWatcher is added in initView, so afterTextChanged does not fire here.
        String fly = mIcIsdByIptNoBean.getFLG_TYP();
        if (fly != null && !"".equals(fly)) {
            spinner_checktype.setText(getCheckType(fly));
            flyTyp = fly;
        } else {
            spinner_checktype.setText(checkTypeList.get(0));
            flyTyp = getTypeKey(checkTypeList.get(0));
        }
        // The "05" label stays in the picker only when the item already has type "05".
        if (!flyTyp.equals("05")) {
            String text = getCheckType("05");
            checkTypeList.remove(text);
        }
    }

    private String getCheckType(String flyTyp) {
        // A linear scan of flyMap by key; an unknown key gives "", which then appears as empty
        // picker text.
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getKey().equals(flyTyp))
                return entry.getValue();
        }
        return "";
    }

    private String getTypeKey(String checkType) {
        // Reverse lookup by label. If two keys share a label, the key returned depends on HashMap
        // iteration order.
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getValue().equals(checkType))
                return entry.getKey();
        }
        return "";
    }

    private void setPopupWindowDialogMsg(String msg) {
        // Does nothing until initPopupWindow has built the popup.
        if (mPopupWindow != null) {
            dialog_message.setText("");
            dialog_message.setText(msg);
        }
    }

    //初始化温度设备
    private void initDevice() {
        // Reuses an existing instance and re-registers the render listener, then requests the
        // emissivity.
        if (mTemperatureDevice == null)
            mTemperatureDevice = new TemperatureDevice(this);   //创建温度设备对象
        mTemperatureDevice.show(new DeviceRenderViewListener());
        getSendFq();
    }

    private class DeviceRenderViewListener implements TemperatureDevice.OnRenderViewListener {
        /**
         * Called with each raw reply; the device's current command type decides whether the reply
         * is parsed as emissivity or as a laser reading.
         */
        @Override
        public void renderView(String content) {
            TemperatureDataDecode decode = new TemperatureDataDecode();
            if (TemperatureDevice.METERTYPE.NOLASER == mTemperatureDevice.getCmdType()) {
                TemperatureDataDecode.TemperatureData_NoLaster data = decode.Decode_NoLaser(content);
                if (data != null) {
                    // The decoded value is in hundredths, so an fsl of 95 is shown as 0.95.
                    temp_freq.setText("测温发射率:" + (data.fsl / 100f));
                }
            } else {
                TemperatureDataDecode.TemperatureData_Laster data = decode.Decode_Laser(content);
                if (data != null) {

                    // Both temperatures are also in hundredths; a targetTemp of 3654 becomes
                    // 36.54.
                    float temp = data.targetTemp / 100f;
                    float envirTmp = data.envirTemp / 100f;
                    // A target within 3 degrees of the ambient temperature on the first such
                    // reading triggers the hint once; for example 24.1 against 23.0 differs by
                    // 1.1.
                    if (Math.abs(temp - envirTmp) < 3 && count == 0) {
                        count++;
                        ShowToast.showToastShort(MeasureTemperatureActivity.this, "请打开防尘塞并将光点对准目标");
                    }

                    // The raw value is kept in tempVals, while the graph gets a one-decimal value:
                    // 36.54 is formatted as "36.5" with Locale.US so the decimal point parses back
                    // as a double.
                    tempVals.add(temp);
                    String _temp = String.format(Locale.US, "%.1f", temp);
                    thermograph.buildGraph(Double.parseDouble(_temp), 3);

                    // checkValue gets the unrounded reading as a string, so classification can
                    // differ from the one-decimal value shown.
                    measurestate = mIcIsdByIptNoBean.checkValue("" + temp);

                    // State 1 and state 2 both show "异常" with the warning icon; only the status
                    // colour differs.
                    if (measurestate == 2) {//异常
                        stat_textview.setText("异常");
                        stat_textview.setTextColor(MeasureTemperatureActivity.this.getResources().getColor(R.color.red));
                        cur_temp_textview.setTextColor(MeasureTemperatureActivity.this.getResources().getColor(R.color.bth_txt_col_nor));
                        zhengchang_imageview.setVisibility(View.VISIBLE);
                        zhengchang_imageview.setBackground(MeasureTemperatureActivity.this.getResources().getDrawable(R.drawable.jinggao));
                    } else if (measurestate == 1) {//告警
                        stat_textview.setText("异常");
                        stat_textview.setTextColor(MeasureTemperatureActivity.this.getResources().getColor(R.color.bgyellow));
                        cur_temp_textview.setTextColor(MeasureTemperatureActivity.this.getResources().getColor(R.color.bth_txt_col_nor));
                        zhengchang_imageview.setVisibility(View.VISIBLE);
                        zhengchang_imageview.setBackground(MeasureTemperatureActivity.this.getResources().getDrawable(R.drawable.jinggao));
                    } else {//正常 0
                        stat_textview.setText("正常");
                        stat_textview.setTextColor(MeasureTemperatureActivity.this.getResources().getColor(R.color.white));
                        cur_temp_textview.setTextColor(MeasureTemperatureActivity.this.getResources().getColor(R.color.bth_txt_col_ck));
                        zhengchang_imageview.setVisibility(View.VISIBLE);
                        zhengchang_imageview.setBackground(MeasureTemperatureActivity.this.getResources().getDrawable(R.drawable.zhengchang));
                    }
                    // Refreshes the popup statistics and cur_temp_textview after each laser
                    // reading.
                    setTypeValues();
                }
            }
        }
    }

    /**
     * Loads the item first, then queues the stored photo names into Bimp.
     */
    private void initData() {
        getTaskItemsFromDB();
        getBitmapFromFilesArray();
    }

    /**
     * Depends on mIcIsdByIptNoBean from getTaskItemsFromDB. The popup views are taken from popView
     * here so setTypeValues can fill them before the popup is ever shown.
     */
    private void initView() {
        popView = View.inflate(this, R.layout.tempeture_type_select, null);
        currentTextView = (TextView) popView.findViewById(R.id.current_num);
        maxTextView = (TextView) popView.findViewById(R.id.max_num);
        minumTextView = (TextView) popView.findViewById(R.id.minum_num);
        averTextView = (TextView) popView.findViewById(R.id.aver_num);

        run_check_button.requestFocus();
        if (mIcIsdByIptNoBean != null) {
            // A stored description is shown even when the handling type is "00"; afterTextChanged
            // only reacts to later changes of the picker text.
            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getVAL_DSC())) {
                item_desc.setVisibility(View.VISIBLE);
                item_desc.setText(mIcIsdByIptNoBean.getVAL_DSC());
            }

            device_textview.setText(mIcIsdByIptNoBean.getISD_SHT());

            if (mIcIsdByIptNoBean.getVAL_NUM() != null && !mIcIsdByIptNoBean.getVAL_NUM().equals("")) {
                cur_temp_textview.setText(mIcIsdByIptNoBean.getVAL_NUM());
            }

            // Both limits must be present and numeric for the parsed pair; a missing one gives the
            // full float range on both sides.
            if (mIcIsdByIptNoBean.getLOW_VAL() != null && !mIcIsdByIptNoBean.getLOW_VAL().equals("") &&
                    mIcIsdByIptNoBean.getHIGH_VAL() != null && !mIcIsdByIptNoBean.getHIGH_VAL().equals("")) {
                fLowValue = Float.parseFloat(mIcIsdByIptNoBean.getLOW_VAL());
                fHighValue = Float.parseFloat(mIcIsdByIptNoBean.getHIGH_VAL());
            } else {
                fHighValue = Float.MAX_VALUE;
                fLowValue = -Float.MAX_VALUE;
            }

            // LOW_VAL and HIGH_VAL are drawn in yellow, and llow_val and hhigh_val in red. Each
            // line is added on its own when its string is not empty.
            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getLOW_VAL())) {
                System.err.println("low val is " + mIcIsdByIptNoBean.getLOW_VAL());
                thermograph.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MIN)
                        .setColor(Color.YELLOW)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.getLOW_VAL())).build());
            }

            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getHIGH_VAL())) {
                System.err.println("high val is " + mIcIsdByIptNoBean.getHIGH_VAL());
                thermograph.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MAX)
                        .setColor(Color.YELLOW)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.getHIGH_VAL())).build());
            }

            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.hhigh_val)) {
                System.err.println("hhigh val is " + mIcIsdByIptNoBean.hhigh_val);
                thermograph.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MAX)
                        .setColor(Color.RED)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.hhigh_val)).build());
            }

            if (!TextUtils.isEmpty(mIcIsdByIptNoBean.llow_val)) {
                System.err.println("llow val is " + mIcIsdByIptNoBean.llow_val);
                thermograph.addLimitLine(new ChartLimit.LimitBuilder(ChartLimit.LimitBuilder.TYPE.MIN)
                        .setColor(Color.RED)
                        .setLimit(Double.valueOf(mIcIsdByIptNoBean.llow_val)).build());
            }

            // Called after all limit lines are added.
            thermograph.initGraph();

            if (mIcIsdByIptNoBean.getVAL_NUM() != null) {
                cur_temp_textview.setText(mIcIsdByIptNoBean.getVAL_NUM());
            }

            // An item marked "已检" shows "重新测温"; that label is not "保存", so the first press opens
            // the device.
            if ("已检".equals(mIcIsdByIptNoBean.getISD_STA())) {
                run_check_button.setText("重新测温");
                cur_temp.setText("记录温度(℃)");
            }
        }
        // isUpload disables the picker, the description and the photo button. run_check and
        // onItemClick also check both flags.
        isOverTime = MyApplication.getInstance().isOverTime();
        isUpload = MyApplication.getInstance().isUpload();
        spinner_checktype.setEnabled(!isUpload);
        initSpinnerCheckType();
        item_desc.setEnabled(!isUpload);
        // Added after initSpinnerCheckType so the default selection does not trigger
        // afterTextChanged.
        spinner_checktype.addTextChangedListener(this);
        take_photo.setEnabled(!isUpload);
    }

    //启动测温按钮
    @OnClick(R.id.run_check_button)
    private void run_check(View v) {
        // Uploaded and not overdue shows one hint; overdue shows another. Either way nothing else
        // runs.
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
            return;
        }

        if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
            return;
        }

        // The button label works as a state. While RUN, a press stops polling and shows "保存". A
        // press while the label is "保存" validates and saves. Any other label opens the device and
        // starts polling.
        if (mTemperatureDevice != null) {    //根据按钮的状态处理
            if (RUN) {
                RUN = false;
                run_check_button.setText("保存");
                run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_col));
                run_check_button.setTextColor(getResources().getColor(R.color.white));
            } else {
                if (run_check_button.getText().toString().equals("保存")) {
                    if (cur_temp_textview.getText().toString() != null &&
                            !cur_temp_textview.getText().toString().equals("")) {
                        // The text is whatever setTypeValues or the stored VAL_NUM put there; a
                        // non-numeric text throws NumberFormatException here.
                        double val = Double.valueOf(cur_temp_textview.getText().toString());

                        String lowVal = mIcIsdByIptNoBean.getLOW_VAL();
                        String highVal = mIcIsdByIptNoBean.getHIGH_VAL();

                        // isInRange stays true while the value lies within LOW_VAL..HIGH_VAL and
                        // turns false below LOW_VAL or above HIGH_VAL; false leads to the warning
                        // dialog. A missing limit is simply not checked.
                        boolean isInRange = true;
                        // Example: LOW_VAL "20" and HIGH_VAL "80" with a value of 85.3 fail the
                        // upper test, so the warning dialog opens.
                        if (!TextUtils.isEmpty(lowVal)) {
                            double minVal = Double.parseDouble(lowVal);
                            if (val < minVal)
                                isInRange = false;
                        }

                        if (!TextUtils.isEmpty(highVal)) {
                            double maxVal = Double.parseDouble(highVal);
                            if (val > maxVal)
                                isInRange = false;
                        }

                        // Type "02" bypasses the range check, so after the warning dialog sets it,
                        // the next save goes straight to confirmOnAsync.
                        if (flyTyp.equals("02"))
                            isInRange = true;

                        if (!isInRange) {
                            showWarningDialog();
                        } else {
                            confirmOnAsync();            //保存页面数据
                        }
                    } else {
                        // An empty value asks for confirmation in the popup instead of saving.
                        setPopupWindowDialogMsg("当前测温值为空,是否保存?");
                        mPopupWindow.showAtLocation(run_check_button, Gravity.CENTER, 0, 0);
                    }
                } else {
                    try {
                        // The timer starts polling only after openDevice reports success; on
                        // failure RUN stays false and the label is unchanged.
                        if (mTemperatureDevice.openDevice()) {              //开启实时模式
                            RUN = true;
                            run_check_button.setText("停止测温");
                            run_check_button.setBackgroundColor(getResources().getColor(R.color.bottom_btn_sel_col));
                            run_check_button.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            ShowToast.showToastShort(this, "打开USB设备失败,请重试!");
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ShowToast.showToastShort(this, "设备未初始化,请检查!");
        }
    }

    /**
     * Copies the screen state into mIcIsdByIptNoBean: status "已检", handling type, check time,
     * photo names, description and value. It clears the upload flag so the item counts as not yet
     * uploaded. It reports success when the DAO says at least one row changed.
     */
    private boolean save2DB() {
        boolean saved = false;
        mIcIsdByIptNoBean.setISD_STA("已检");
        mIcIsdByIptNoBean.setFLG_TYP(flyTyp);
        mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeString());
        mIcIsdByIptNoBean.setFILE_NAM(Bimp.getBitmapFileNameString());
        mIcIsdByIptNoBean.setFLG_UPLOAD(0);
        mIcIsdByIptNoBean.setISD_DM("00");
        if (item_desc.getText().toString().isEmpty()) {
            mIcIsdByIptNoBean.setVAL_DSC("");
        } else {
            mIcIsdByIptNoBean.setVAL_DSC(item_desc.getText().toString());
        }
        if (cur_temp_textview.getText().toString() != null)
            mIcIsdByIptNoBean.setVAL_NUM(cur_temp_textview.getText().toString());
        // Like shot() and photo(), this also runs without a logged-in user; the checker is then
        // left unset.
        if (Session.getOnlineUser() != null) {
            mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
        }

        // The row is found by the REL_NO, ISD_NO and IPT_NO triple.
        boolean result = taskItemsDao.updateOneData(mIcIsdByIptNoBean.getREL_NO(),
                mIcIsdByIptNoBean.getISD_NO(),
                mIcIsdByIptNoBean.getIPT_NO(),
                mIcIsdByIptNoBean) >= 1;
        if (result) {
            saved = true;
        }
        return saved;
    }


    //发送广播,跳转到下一测项
    protected void redirectIntent() {
        // Broadcasts the saved fields so the task screens can update, then moves on.
        // getNextUnCheckItem also rewrites pos, which finishToNextItem relies on.
        Intent intent = new Intent("net.telvonix.mobile.posttaskbroadcast");
        intent.putExtra("ISD_NO", this.mIcIsdByIptNoBean.getISD_NO());
        intent.putExtra("IPT_NO", this.mIcIsdByIptNoBean.getIPT_NO());
        intent.putExtra("REL_NO", this.mIcIsdByIptNoBean.getREL_NO());
        intent.putExtra("ELC_NO", this.mIcIsdByIptNoBean.getELC_NO());
        intent.putExtra("CHK_DTM", this.mIcIsdByIptNoBean.getCHK_DTM());
        intent.putExtra("FLG_TYP", this.mIcIsdByIptNoBean.getFLG_TYP());
        intent.putExtra("VAL_NUM", this.mIcIsdByIptNoBean.getVAL_NUM());
        intent.putExtra("FILE_NAM", this.mIcIsdByIptNoBean.getFILE_NAM());
        intent.putExtra("VAL_DSC", this.mIcIsdByIptNoBean.getVAL_DSC());
        intent.putExtra("CHK_USR", this.mIcIsdByIptNoBean.CHK_USR);
        sendBroadcast(intent);

        if (getNextUnCheckItem() >= 0) {
            finishToNextItem();
        } else {
            finishToNextRegion();
        }
    }

    /**
     * Searches forward from pos + 1, then wraps from 0 up to pos - 1, and skips pos itself.
     * Example: five items, pos 3, with "未检" at indexes 1 and 4 gives 4; with only index 1 left it
     * gives 1; with none it gives -1.
     */
    private int getNextUnCheckItem() {
        int index = -1;
        try {
            for (int i = pos + 1; i < mIcIsdByIptNoBeans.size(); i++) {
                IcIsdByIptNoBean bean = mIcIsdByIptNoBeans.get(i);
                if (bean.getISD_STA().contains("未检")) {
                    index = i;
                    break;
                }
            }

            if (index < 0) {
                for (int i = 0; i < pos; i++) {
                    IcIsdByIptNoBean bean = mIcIsdByIptNoBeans.get(i);
                    if (bean.getISD_STA().contains("未检")) {
                        index = i;
                        break;
                    }
                }
            }

            // pos becomes the found index, or -1 when nothing is left unchecked.
            pos = index;
            return index;
        } catch (Exception e) {

        }
        return index;
    }

    //提交方法
    @Override
    protected void doTask() {
        // A save through BaseActivity's submit path. Unlike confirmOnAsync it calls save2DB
        // directly on the calling thread and skips the handling type and description checks. It is
        // refused while measuring.
        super.doTask();
        if (!RUN) {
            if (cur_temp_textview.getText().toString() != null &&
                    !cur_temp_textview.getText().toString().equals("")) {
                if (save2DB()) {
                    redirectIntent();
                    ShowToast.showToastShort(this, "保存成功!");
                } else {
                    ShowToast.showToastShort(this, "保存失败!");
                }
            } else {
                setPopupWindowDialogMsg("当前测温值为空,是否保存?");
                mPopupWindow.showAtLocation(run_check_button, Gravity.CENTER, 0, 0);
            }
        } else {
            ShowToast.showToastShort(this, "请先停止测温,然后再保存!");
        }
    }

    /**
     * Clears the shared photo selection and its loaded counter so the next screen starts empty. It
     * then finishes every non-null activity registered in PublicWay.activityList, and finally this
     * one.
     */
    private void back2TaskItemActivity() {
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();
            }
        }
        finish();
    }

    @Override
    protected void finishActivity() {
        back2TaskItemActivity();
    }

    private void getTaskItemsFromDB() {
        // Starts from a bean holding only REL_NO and IPT_NO, so the rest of the screen still works
        // when the query finds no row at pos.
        mIcIsdByIptNoBean = new IcIsdByIptNoBean();
        mIcIsdByIptNoBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
        mIcIsdByIptNoBean.setIPT_NO(getIntent().getStringExtra("IPT_NO"));

        pos = getIntent().getIntExtra("NOW_POS", 0);
        System.out.println("current item is " + pos);
        String selects = "REL_NO =? and IPT_NO=?";
        String[] args = new String[]{mIcIsdByIptNoBean.getREL_NO(), mIcIsdByIptNoBean.getIPT_NO()};
        // LIN_SEQ is cast to an integer so "10" sorts after "9".
        String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";
        mIcIsdByIptNoBeans = taskItemsDao.querySomeData(selects, args, orderby);
        if (mIcIsdByIptNoBeans != null &&
                mIcIsdByIptNoBeans.size() > pos)
            mIcIsdByIptNoBean = mIcIsdByIptNoBeans.get(pos);
    }

    private void finishToNextItem() {
        // Uses pos as set by getNextUnCheckItem. MGRCHANNEL_TYPNO picks the screen; type 1 reopens
        // this activity for the next item.
        IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(pos);
        if (entity != null) {
            Intent intent = null;
            switch (entity.getMGRCHANNEL_TYPNO()) {
                case 0:
                    intent = new Intent(this, MeasureShakeActivity.class);
                    break;
                case 1:
                    intent = new Intent(this, MeasureTemperatureActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, StethoActivity.class);
                    break;
                case 10:
                    intent = new Intent(this, MeterActivity.class);
                    break;
                case 16:
                    intent = new Intent(this, HaltActivity.class);
                    break;
                case 18:
                    intent = new Intent(this, ObserveActivity.class);
                    break;
                case 19:
                    intent = new Intent(this, LeakActivity.class);
                    break;
            }
            // An unmatched type leaves intent null, so this activity stays open and nothing is
            // started.
            if (intent != null) {
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                // The photo selection is cleared before the next screen opens, and NOW_POS carries
                // the new index.
                intent.putExtra("REL_NO", entity.getREL_NO());
                intent.putExtra("IPT_NO", entity.getIPT_NO());
                intent.putExtra("NOW_POS", pos);
                startActivity(intent);
                finish();
            }
        }
    }

    private void finishToNextRegion() {
        // Both state checks use the same task row. When getTaskState is true the state becomes
        // "00"; a cancelled task is then set to "04", which overrides the first update.
        TaskByUserIdBean entity = taskInfoDao.queryOneData(mIcIsdByIptNoBean.getREL_NO());
        if (entity != null && taskInfoDao.getTaskState(entity.getREL_NO())) {//如果工单中还有未检项,则在本地数据库中将状态改为待检
            entity.setREL_STA("00");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        if (entity != null && taskInfoDao.isTaskCancelled(entity.getREL_NO())) {//如果任务被取消
            entity.setREL_STA("04");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        // The finish broadcast goes out only when the task row exists, but this activity finishes
        // either way.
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

    @Override
    public void onItemClick(View view, int pos) {
        // The same upload and overdue guards as run_check protect both menu actions.
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
            return;
        }

        if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
            return;
        }
        // The indexes follow the menu order built in initTitleView.
        switch (pos) {
            case 0:
                takeActivityShot();
                break;
            case 1:
                showCancleTaskDialog();
                break;
        }
    }

    //显示取消任务的对话框
    private void showCancleTaskDialog() {
        // Asks for a cancel reason. An empty reason keeps the dialog open, and a non-empty one
        // starts changeLocalTaskState.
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
                    // Clearing the dialog's private mShowing flag makes the dismiss that follows a
                    // button click do nothing, so the dialog stays open while the reason is empty.
                    // If the field cannot be found, the catch below still saves a given reason.
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);

                    if (TextUtils.isEmpty(cancleText)) {//如果原因为空不允许点击确定
                        field.set(dialog, false);
                        AlertDialog alertDialog = new AlertDialog(MeasureTemperatureActivity.this);
                        alertDialog.builder();
                        alertDialog.setMsg("请输入取消原因");
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        field.set(dialog, true); //有内容就允许点击确定
                        changeLocalTaskState(cancleText);
                    }
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(cancleText)) {
                        changeLocalTaskState(cancleText);
                    }
                }
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Sets mShowing back to true, in case an empty confirm cleared it, so the
                        // normal dismiss closes the dialog.
                        try {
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

    //先修改本地任务状态
    @SuppressLint("StaticFieldLeak")
    private void changeLocalTaskState(final String cancleText) {
        // The local update runs in the background with isSucceed false, so the upload flag is not
        // set. The server call follows on the main thread in onPostExecute.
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

    /**
     * 本地保存任务状态
     */
    private void localStateSave(String cancleText, boolean isSucceed) {
        // Marks the item "取消" with type "05", the reason as description, the current time and the
        // user if one is logged in. FLG_UPLOAD becomes 1 only when isSucceed is true, that is,
        // after the server confirmed.
        if (mIcIsdByIptNoBean != null) {
            String relid = mIcIsdByIptNoBean.getREL_NO();
            String isdid = mIcIsdByIptNoBean.getISD_NO();
            String iptid = mIcIsdByIptNoBean.getIPT_NO();
            mIcIsdByIptNoBean.setISD_STA("取消");
            getTypeKey("取消");
            mIcIsdByIptNoBean.setFLG_TYP("05");
            mIcIsdByIptNoBean.setVAL_DSC(cancleText);
            mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeHString());
            if (Session.getOnlineUser() != null) {
                mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
            }
            if (isSucceed) {
                mIcIsdByIptNoBean.setFLG_UPLOAD(1);
            }
            taskItemsDao.updateOneData(relid, isdid, iptid, mIcIsdByIptNoBean);
        }
    }

    //通过设备编码取消任务
    protected void cancleTaskByIsdNo(final String cancleText) {
        // Without a network the cancellation stays local only: a toast is shown and the screen
        // moves on.
        if (FunctionUtil.isNetAvailable(this)) {
            SOAClient client = new SOAClient("SOADJ10030.CancelByIsdNo");
            CancelRequestByIsdNo req = new CancelRequestByIsdNo();
            req.setMemo(cancleText);
            req.setRelNo(mIcIsdByIptNoBean.getREL_NO());
            req.setIsdNo(mIcIsdByIptNoBean.getISD_NO());
            req.setIptNo(mIcIsdByIptNoBean.getIPT_NO());
            client.addRequestEntity(req);
            client.execute(new SOAHandler() {
                public void renderView() {
                    try {
                        JSONObject jsonObject = parseContent();
                        // A reply without isSucceed is only logged, and the screen stays. A value
                        // other than "true" also leaves the screen as it is.
                        if (jsonObject.isNull("isSucceed")) {
                            LogWriteUtil.saveLogInfo("warning:no sessionKey");
                        } else {
                            String result = jsonObject.getString("isSucceed");
                            Log.d("CancelByIsdNo", "result is " + result);
                            // On success the item is saved again with the upload flag, and
                            // navigation waits for the non-cancelable dialog's 确定.
                            if ("true".equals(result)) {
                                localStateSave(cancleText, true);
                                AlertDialog alertDialog = new AlertDialog(MeasureTemperatureActivity.this);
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
                        // Any parse or handling error is logged and treated as a local save, then
                        // the screen moves on.
                        LogWriteUtil.saveLogInfo("warning:" + e.getMessage());
                        FunctionUtil.showToast(MeasureTemperatureActivity.this, getString(R.string.save_success));
                        if (getNextUnCheckItem() >= 0) {
                            finishToNextItem();
                        } else {
                            finishToNextRegion();
                        }
                    }
                }
            });
        } else {//如果没有网络
            FunctionUtil.showToast(this, getString(R.string.save_success));
            if (getNextUnCheckItem() >= 0) {
                finishToNextItem();
            } else {
                finishToNextRegion();
            }
        }
    }

    @OnClick(R.id.stat_textview)
    private void showTempetureTypePopup(View v) {
        // A new PopupWindow is created on each tap around the same popView. Every layout, the
        // background included, gets a MenuClickListener so a tap anywhere closes it.
        menuPopup = new PopupWindow(this);
        popView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        RelativeLayout popLayout = (RelativeLayout) popView.findViewById(R.id.menu_popup);
        LinearLayout currentLayout = (LinearLayout) popView.findViewById(R.id.current_layout);
        LinearLayout maxLayout = (LinearLayout) popView.findViewById(R.id.max_layout);
        LinearLayout minumLayout = (LinearLayout) popView.findViewById(R.id.minum_layout);
        LinearLayout averLayout = (LinearLayout) popView.findViewById(R.id.aver_layout);

        popLayout.setOnClickListener(new MenuClickListener());
        currentLayout.setOnClickListener(new MenuClickListener());
        maxLayout.setOnClickListener(new MenuClickListener());
        minumLayout.setOnClickListener(new MenuClickListener());
        averLayout.setOnClickListener(new MenuClickListener());

        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable with outside touch enabled lets a tap outside the popup dismiss
        // it.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setContentView(popView);
        menuPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Maps the tapped row to Mode, then refreshes; a tap on the background falls to default and
     * keeps the current Mode.
     */
    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.current_layout:
                    Mode = 0;
                    break;
                case R.id.max_layout:
                    Mode = 1;
                    break;
                case R.id.minum_layout:
                    Mode = 2;
                    break;
                case R.id.aver_layout:
                    Mode = 3;
                    break;
                default:
                    break;
            }

            if (menuPopup != null)
                menuPopup.dismiss();

            setTypeValues();
        }
    }

    /**
     * Recomputes getTypeValues for each use and copies the entry chosen by Mode into
     * cur_temp_textview. Before any reading the array holds only nulls, and those are what the
     * views receive.
     */
    private void setTypeValues() {
        currentTextView.setText(getTypeValues()[0]);
        maxTextView.setText(getTypeValues()[1]);
        minumTextView.setText(getTypeValues()[2]);
        averTextView.setText(getTypeValues()[3]);
        switch (Mode) {
            case 0:
                cur_temp_textview.setText(getTypeValues()[0]);
                break;
            case 1:
                cur_temp_textview.setText(getTypeValues()[1]);
                break;
            case 2:
                cur_temp_textview.setText(getTypeValues()[2]);
                break;
            case 3:
                cur_temp_textview.setText(getTypeValues()[3]);
                break;
            default:
                break;
        }

        // The selected statistic gets the dialog_line_color; the others use grey.
        currentTextView.setTextColor(Mode == 0 ? getResources().getColor(
                R.color.dialog_line_color) : Color.parseColor("#606060"));
        maxTextView.setTextColor(Mode == 1 ? getResources().getColor(
                R.color.dialog_line_color) : Color.parseColor("#606060"));
        minumTextView
                .setTextColor(Mode == 2 ? getResources().getColor(
                        R.color.dialog_line_color) : Color
                        .parseColor("#606060"));
        averTextView
                .setTextColor(Mode == 3 ? getResources().getColor(
                        R.color.dialog_line_color) : Color
                        .parseColor("#606060"));
    }

    /**
     * Returns current, max, min and average as one-decimal strings. Current is the last reading,
     * and the other three come from one pass over tempVals.
     */
    private String[] getTypeValues() {
        String[] values = new String[4];
        if (tempVals.size() > 0) {
            float max = tempVals.get(0), minum = tempVals.get(0), current = tempVals
                    .get(tempVals.size() - 1), sum = 0, averge = 0;

            for (int i = 0; i < tempVals.size(); i++) {
                sum += tempVals.get(i);
                if (max < tempVals.get(i)) {
                    max = tempVals.get(i);
                }
                if (minum > tempVals.get(i)) {
                    minum = tempVals.get(i);
                }
            }
            // Example: readings 20.0, 25.5 and 22.1 sum to 67.6, and 67.6 / 3 = 22.53 is formatted
            // as "22.5"; current is 22.1, max 25.5 and min 20.0.
            averge = sum / tempVals.size();
            values[0] = String.format(Locale.US, "%.1f", current);
            values[1] = String.format(Locale.US, "%.1f", max);
            values[2] = String.format(Locale.US, "%.1f", minum);
            values[3] = String.format(Locale.US, "%.1f", averge);
        }

        return values;
    }

    //获得温度发射率
    private void getSendFq() {
        // Sends only when the device opens. The NOLASER read is repeated once after 1000 ms, and
        // only if the device reference still exists then.
        if (mTemperatureDevice != null
                && mTemperatureDevice.openDevice()) {
            mTemperatureDevice.setCmdType(TemperatureDevice.METERTYPE.NOLASER);  //读取温度发射率
            mTemperatureDevice.sendCmd();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mTemperatureDevice != null) {
                        mTemperatureDevice.setCmdType(TemperatureDevice.METERTYPE.NOLASER);
                        mTemperatureDevice.sendCmd();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // flyTyp is always set before the picker text in the shown paths, so the visibility
        // follows the new type; only "00" hides the description.
        item_desc.setVisibility(flyTyp.equals("00") ? View.GONE : View.VISIBLE);
    }

    private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener {

        @Override
        public void onClick(View titlebutton) {
            // Anchors the menu under the title bar's right button.
            View menuView = titleView.findViewById(R.id.title_right_btn);
            spinerPopWindow.showAsDropDown(menuView, -10, -10);
        }
    }

    public void Init() {
        // Sets up the photo grid; the adapter's update posts refreshes as Bimp loads items. The
        // GridAdapter is created here on the main thread, so its Handler is bound to the main
        // looper.
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // The slot one past the last photo is the add slot and opens the camera; any other
                // slot opens GalleryActivity at that index.
                if (position == Bimp.tempSelectBitmap.size()) {
                    photo();
                } else {
                    Intent intent = new Intent(MeasureTemperatureActivity.this,
                            GalleryActivity.class);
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
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onRestart() {
        // Refreshes the grid when the activity comes back into view, for example after the camera
        // or the gallery, because onActivityResult only adds the item.
        adapter.update();
        super.onRestart();
    }

    /**
     * Picks the same folder as shot(), remembers photoName for onActivityResult and asks the
     * camera to write straight to that file.
     */
    public void photo() {
        String path;
        if (Session.getOnlineUser() != null) {
            path = FileUtils.getUserPicPath();
        } else {
            path = FileUtils.getRootPicPath();
        }
        photoName = FileInf.getPhotoFileName();
        path += photoName;
        File fp = new File(path);

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fp));
        startActivityForResult(intent, 1);
    }

    /**
     * Any RESULT_OK, whatever the request code, adds photoName to the selection if the limit
     * allows; cancelled captures add nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {    //resultCode为回传的标记，回传的是RESULT_OK
            case RESULT_OK:
                if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
                    photo_layout.setVisibility(View.VISIBLE);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(photoName);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

    /**
     * The back key clears the photo selection and closes the registered activities along with this
     * one. It returns true so the default back handling does not run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                for (int i = 0; i < PublicWay.activityList.size(); i++) {
                    if (null != PublicWay.activityList.get(i)) {
                        PublicWay.activityList.get(i).finish();
                    }
                }
                back2TaskItemActivity();
                handled=true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Shows the stored photos plus one trailing add slot that uses mBimap. It reads and refreshes
     * through the static Bimp lists rather than its own data.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        /**
         * Adds one for the add slot until the limit is reached. With a limit of 9, three photos
         * give a count of 4, and nine give 9, leaving no add slot.
         */
        public int getCount() {
            if (Bimp.tempSelectBitmap.size() == Bimp.maxAllowSize) {
                return Bimp.maxAllowSize;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through the ViewHolder kept in each view's tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(mBimap);
                if (position == Bimp.maxAllowSize) {
                    holder.image.setVisibility(View.GONE);
                    take_photo.setVisibility(View.GONE);
                }
            } else {
                // A real photo slot also makes take_photo visible again.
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
         * Created when the adapter is constructed, in Init on the main thread, so
         * notifyDataSetChanged runs there even though loading() posts from a worker thread.
         */
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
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
         * A worker thread raises Bimp.max one step at a time toward the selection size, posting a
         * refresh for each step and one final refresh when they match.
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

    private void getBitmapFromFilesArray() {

        // Without stored file names the photo row is hidden and nothing is queued.
        if (mIcIsdByIptNoBean.getFILE_NAM() == null || mIcIsdByIptNoBean.getFILE_NAM().equals("")) {
            photo_layout.setVisibility(View.GONE);
            return;
        }
        // FILE_NAM holds the names joined by "@"; each name becomes an ImageItem in the shared
        // selection, in stored order.
        String[] filenames = mIcIsdByIptNoBean.getFILE_NAM().split("@");
        if (filenames == null || filenames.length <= 0)
            return;
        int len = filenames.length;
        try {
            for (int i = 0; i < len; i++) {
                String filename = filenames[i];
                if (Session.getOnlineUser() != null) {
                    FileUtils.getUserPicPath();
                } else {
                    FileUtils.getRootPicPath();
                }
                ImageItem imageItem = new ImageItem();
                imageItem.setImagePath(filename);
                Bimp.tempSelectBitmap.add(imageItem);
            }
            photo_layout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
