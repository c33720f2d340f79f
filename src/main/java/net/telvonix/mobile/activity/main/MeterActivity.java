/*
 * Records one meter reading for an inspection item and then moves on to the next unchecked item or
 * closes out the task. The item list for a task and route is loaded from the local database using
 * REL_NO and IPT_NO, and the item at position NOW_POS becomes the current bean; its labels and
 * limits are then shown. A submitted reading is checked against LOW_VAL and HIGH_VAL, saved off
 * the UI thread, and broadcast, after which the matching activity for the next unchecked item is
 * started. The title menu offers a cancel path that asks for a reason, saves the cancellation
 * locally, then reports it to the server. The selected handling type is kept in flyTyp and must
 * stay in step with the picker text through flyMap, and the photo grid reads the static
 * Bimp.tempSelectBitmap list shared with GalleryActivity.
 */
package net.telvonix.mobile.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import net.telvonix.mobile.widget.TextLargeViewDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.pickdialog.PickDialog;
import net.telvonix.mobile.widget.pickdialog.PickDialogListener;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;

import org.json.JSONObject;

/**
 * 抄表
 *
 */
@ContentView(R.layout.activity_meter)
public class MeterActivity extends BaseActivity implements TextWatcher, AbstractSpinerAdapter.IOnItemSelectListener {

    /**
     * Popup built by initPopupWindow and shown by run_tijiao when the reading is empty;
     * dialog_message is the text view inside it that setPopupWindowDialogMsg fills.
     */
    private PopupWindow mPopupWindow;
    private TextView dialog_message;
    /**
     * Current item. After getTaskItemsFromDB it is the list element at pos, so changes to it also
     * change that element in mIcIsdByIptNoBeans; if the list is null or too short it stays a bare
     * bean holding only REL_NO and IPT_NO.
     */
    private IcIsdByIptNoBean mIcIsdByIptNoBean;
    /**
     * Every item of the same REL_NO and IPT_NO, in numeric LIN_SEQ order; getNextUnCheckItem scans
     * it and finishToNextItem reads the chosen entry.
     */
    private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans;
    private PickDialog pickDialog;
    /**
     * Display texts of the handling types, in the same order as flyMap; the text for key "05" is
     * removed unless the item is already in that state.
     */
    private List<String> checkTypeList = new ArrayList<String>();
    /**
     * Used as a picker rather than a free text field: clicking it opens pickDialog, and once
     * initView has registered this activity as its TextWatcher, each text change runs
     * afterTextChanged.
     */
    @ViewInject(R.id.spinner_checktype)
    private EditText spinner_checktype;
    @ViewInject(R.id.device_textview)
    private TextView device_textview;
    @ViewInject(R.id.region_textview)
    private TextView region_textview;
    @ViewInject(R.id.taskinfo_textview)
    private TextView taskinfo_textview;
    @ViewInject(R.id.dushu_value_edittext)
    private EditText dushu_value_edittext;
    @ViewInject(R.id.standard_edittext)
    private TextView standard_edittext;
    @ViewInject(R.id.dushu_textview)
    private TextView dushu_textview;
    @ViewInject(R.id.run_tijiao_button)
    private Button run_tijiao_button;
    @ViewInject(R.id.item_desc)
    private EditText item_desc;
    @ViewInject(R.id.titleview)
    private TitleView titleView;
    @ViewInject(R.id.cank_textview)
    private TextView cank_textview;

    @ViewInject(R.id.photo_layout)
    private LinearLayout photo_layout;
    @ViewInject(R.id.take_photo)
    private ImageView take_photo;
    /**
     * The four limit views below are filled from the bean in initView and, with other text views,
     * open a larger text dialog through textOnClick.
     */
    @ViewInject(R.id.warning_low_val)
    TextView warning_low_val;
    @ViewInject(R.id.warning_high_val)
    TextView warning_high_val;
    @ViewInject(R.id.handle_low_val)
    TextView handle_low_val;
    @ViewInject(R.id.handle_high_val)
    TextView handle_high_val;
    @ViewInject(R.id.cank_hint)
    private TextView cank_hint;

    @ViewInject(R.id.noScrollgridview)
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private View parentView;
    /**
     * Static placeholder image drawn in the add-picture cell of the grid; mOwnBimap keeps the
     * instance's own copy so onDestroy can recycle it.
     */
    private static Bitmap mBimap;
    private Bitmap mOwnBimap;
    private TTaskItemsDao taskItemsDao;
    private TTaskInfoDao taskInfoDao;
    /**
     * 记录当前位置
     */
    private int pos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be injected before any @ViewInject field is used, the DAOs
        // must exist before initData queries them, and initView reads the bean that initData
        // loads.
        super.onCreate(savedInstanceState);
        // Turns off xUtils info-level logging.
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        Res.init(this);
        mBimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_unfocused);
        mOwnBimap = mBimap;
        // Registers this screen so back2TaskItemActivity can finish it together with the other
        // registered activities.
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_meter, null);
        initDBOper();
        initData();
        initView();
        initTitleView();
        Init();

        initPopupWindow(this);
        initSensor();
    }


    private SpinerPopWindow spinerPopWindow;

    /**
     * Builds the title menu with a single "取消" (cancel) entry; picking it calls this activity's
     * onItemClick, which leads to the cancel-reason dialog.
     */
    private void initTitleView() {
        initTitleView(getResources().getString(R.string.item_meter));

        List<String> nameList = new ArrayList<String>();
        nameList.add("取消");

        int[] resList = new int[]{R.drawable.icon_quxiao_unfocused,};
        spinerPopWindow = new SpinerPopWindow(this, R.layout.title_menu_list, R.layout.spiner_item_layout, resList);
        spinerPopWindow.refreshData(nameList, 0);
        spinerPopWindow.setItemListener(this);
        titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
        titleView.showRefreshButton();
        titleView.setRefreshButtonClickListener(new titleListOnClickListener());
    }

    /**
     * Read from MyApplication at the end of initView. When the item is uploaded and not overtime,
     * saving and cancelling show modify_hint; when overtime they show modify_time; neither guard
     * passes in either case.
     */
    private boolean isUpload, isOverTime;

    private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener {
        @Override
        public void onClick(View titlebutton) {
            View menuView = titleView.findViewById(R.id.title_right_btn);
            // Drops the menu down from the title's right button, shifted 10 pixels left and up.
            spinerPopWindow.showAsDropDown(menuView, -10, -10);
        }
    }

    private void showKeyboard(final View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested only while the input method manager reports itself active.
        if (imm.isActive()) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Must run before initData, which queries taskItemsDao.
     */
    private void initDBOper() {
        taskItemsDao = new TTaskItemsDao(this);
        taskInfoDao = new TTaskInfoDao(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (null != mOwnBimap) {
                // mBimap is static, so each instance recycles only the bitmap it decoded, and
                // clears the field only if no newer instance has replaced it.
                mOwnBimap.recycle();
                if (mBimap == mOwnBimap) {
                    mBimap = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Key of the chosen handling type. "00" and "05" count as normal in confirmOnAsync, "02" is
     * what the out-of-range warning sets and lets any reading pass, and "05" is what a
     * cancellation stores.
     */
    private String flyTyp = "00";
    /**
     * Maps type keys to display texts. LinkedHashMap keeps insertion order, so the first entry of
     * checkTypeList matches the first key; lookups in both directions are linear scans.
     */
    private Map<String, String> flyMap = new LinkedHashMap<String, String>();
    /**
     * Result of the bean's checkValue for the text typed so far: 2 turns the hint red, blocks
     * saving under type "00" and hides that option in the picker; 1 turns the hint yellow; other
     * values hide it.
     */
    private int measurestate = 0;

    /**
     * 检查输入的数值是否合法
     */
    @OnClick(R.id.run_tijiao_button)
    private void run_tijiao(View v) {
        // Submission path: guard flags, non-empty reading, numeric parse, range check, then
        // confirmOnAsync for the save itself.
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
            return;
        }
        if (isOverTime){
            FunctionUtil.showToast(this, getString(R.string.modify_time));
            return;
        }
        if (dushu_value_edittext.getText() == null
                || dushu_value_edittext.getText().toString().equals("")) {
            setPopupWindowDialogMsg("读数不能为空,请填写读数!");
            mPopupWindow.showAtLocation(run_tijiao_button, Gravity.CENTER, 0, 0);
            return;
        }
        // For example "12.5" parses to 12.5, while "abc" ends in a toast and nothing is saved.
        String s = dushu_value_edittext.getText().toString();
        double val;
        try {
            val = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            ShowToast.showToastShort(this, "错误的读数值,保存失败!");
            return;
        }
        // With LOW_VAL "10" and HIGH_VAL "20", a reading of 25 makes isOk false and shows the
        // warning; an empty limit skips that side. If a limit cannot be parsed, the exception
        // skips the rest of the check and the save still goes ahead.
        try {
            String mLowValue = mIcIsdByIptNoBean.getLOW_VAL();
            String mHighValue = mIcIsdByIptNoBean.getHIGH_VAL();
            boolean isOk = true;
            if (!TextUtils.isEmpty(mLowValue)) {
                double minVal = Double.parseDouble(mLowValue);
                if (val < minVal)
                    isOk = false;
            }
            if (!TextUtils.isEmpty(mHighValue)) {
                double maxVal = Double.parseDouble(mHighValue);
                if (val > maxVal)
                    isOk = false;
            }
            // Once the user has taken the warning's type "02", out-of-range readings are accepted
            // without asking again.
            if (flyTyp.equals("02"))
                isOk = true;
            if (!isOk) {
                showWarningDialog();
                return;
            }
        } catch (Exception e) {
        }
        confirmOnAsync();
    }

    /**
     * 接口手动设置异常
     **/
    private void showWarningDialog() {
        // Positive button switches the type to "02" and reveals the description field without
        // saving, so the user must submit again and, since "02" is not a normal type, also enter a
        // description. Negative button saves the reading as it stands.
        final AlertDialog dialog = new AlertDialog(this);
        dialog.builder();
        dialog.setMsg(getString(R.string.data_false));
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flyTyp = "02";
                // flyTyp is set before the text so afterTextChanged sees the new key and keeps the
                // description visible.
                spinner_checktype.setText(getCheckType(flyTyp));
                item_desc.setVisibility(View.VISIBLE);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOnAsync();
            }
        });
        dialog.show();
    }

    /**
     * 异步保存测项结果
     */
    private void confirmOnAsync() {
        // A reading past the handling limit cannot be saved while the type is still "00"; the user
        // has to pick another type first.
        if(measurestate==2 && "00".equals(flyTyp)){
            ShowToast.showToastShort(this, "测量值超出处理范围，请选择处理措施！");
            return;
        }
        final String desc = item_desc.getText().toString();
        // The save goes ahead unless the description is empty and the type is not normal. Type
        // "00" with no description saves; type "02" with no description opens the "请输入点检描述" prompt
        // instead.
        boolean isNormal = flyTyp.equals("00") || flyTyp.equals("05");
        if (!(TextUtils.isEmpty(desc) && !isNormal)) {
            // save2DB runs on a background thread; onPostExecute runs on the UI thread, so the
            // redirect and the toasts happen there, and the progress dialog is closed either way.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(getString(R.string.task_item_save_tip),
                            false);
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
        } else {
            AlertDialog dialog = new AlertDialog(this);
            dialog.builder();
            dialog.setCancelable(false);
            dialog.setMsg("请输入点检描述");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.show();
        }
    }

    /**
     * 保存到数据库
     */
    private boolean save2DB() {
        // Marks the item "已检" with the current time, the chosen type, the photo file names from
        // Bimp and FLG_UPLOAD 0, then writes the bean back. Success means at least one row matched
        // REL_NO, ISD_NO and IPT_NO.
        boolean result = false;
        mIcIsdByIptNoBean.setISD_STA("已检");
        mIcIsdByIptNoBean.setFLG_TYP(flyTyp);
        mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeString());
        mIcIsdByIptNoBean.setFILE_NAM(Bimp.getBitmapFileNameString());
        mIcIsdByIptNoBean.setFLG_UPLOAD(0);
        mIcIsdByIptNoBean.setISD_DM("00");
        if (item_desc.getText().toString().isEmpty())
            mIcIsdByIptNoBean.setVAL_DSC("");
        else {
            mIcIsdByIptNoBean.setVAL_DSC(item_desc.getText().toString());
        }

        // The reading passes through Double, so "12" is stored as "12.0"; run_tijiao has already
        // checked that it parses.
        if (dushu_value_edittext.getText().toString() != null) {
            mIcIsdByIptNoBean.setVAL_NUM(""
                    + Double.parseDouble(dushu_value_edittext.getText()
                    .toString()));
        }

        if (Session.getOnlineUser() != null) {
            mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
        }
        long updatedRows = taskItemsDao.updateOneData(
                mIcIsdByIptNoBean.getREL_NO(), mIcIsdByIptNoBean.getISD_NO(),
                mIcIsdByIptNoBean.getIPT_NO(), mIcIsdByIptNoBean);
        if (updatedRows >= 1)
            result = true;
        return result;
    }

    /**
     * Broadcasts the saved fields with the action "net.telvonix.mobile.posttaskbroadcast", then
     * opens the next item or ends the task.
     */
    protected void redirectIntent() {
        Intent updateItemFlgIntent = new Intent(
                "net.telvonix.mobile.posttaskbroadcast");
        updateItemFlgIntent.putExtra("ISD_NO",
                mIcIsdByIptNoBean.getISD_NO());
        updateItemFlgIntent.putExtra("IPT_NO",
                mIcIsdByIptNoBean.getIPT_NO());
        updateItemFlgIntent.putExtra("REL_NO",
                mIcIsdByIptNoBean.getREL_NO());
        updateItemFlgIntent.putExtra("ELC_NO",
                mIcIsdByIptNoBean.getELC_NO());
        updateItemFlgIntent.putExtra("CHK_DTM",
                mIcIsdByIptNoBean.getCHK_DTM());
        updateItemFlgIntent.putExtra("VAL_NUM",
                mIcIsdByIptNoBean.getVAL_NUM());
        updateItemFlgIntent.putExtra("FLG_TYP", mIcIsdByIptNoBean.getFLG_TYP());
        updateItemFlgIntent.putExtra("FILE_NAM",
                mIcIsdByIptNoBean.getFILE_NAM());
        updateItemFlgIntent.putExtra("VAL_DSC",
                mIcIsdByIptNoBean.getVAL_DSC());
        updateItemFlgIntent.putExtra("CHK_USR", mIcIsdByIptNoBean.CHK_USR);
        sendBroadcast(updateItemFlgIntent);
        // getNextUnCheckItem must run first because it sets pos, which finishToNextItem reads.
        if (getNextUnCheckItem() >= 0) {
            finishToNextItem();
        } else {
            finishToNextRegion();
        }
    }

    /**
     * 从当前位置获到下一个未检项index
     */
    private int getNextUnCheckItem() {
        // Searches forward from pos + 1, then wraps to the start up to pos - 1, and skips the
        // current item. With five items, pos 3 and "未检" items at 1 and 4, the result is 4; with
        // only 1 unchecked it is 1; with none it is -1 and pos becomes -1.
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
            // pos is updated only when both loops finish; if the list is null the catch leaves pos
            // as it was and -1 is returned.
            pos = index;
        } catch (Exception e) {
        }
        return index;
    }

    /**
     * 当手机处于摇动时候,回调
     */
    @Override
    protected void doTask() {
        // Submits exactly as the button does; run_tijiao does not use its View argument, so null
        // is accepted.
        super.doTask();
        run_tijiao(null);
    }

    public void initPopupWindow(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.popupwindow, null, false);
        dialog_message = (TextView) vPopupWindow
                .findViewById(R.id.dialog_message);
        // The last argument makes the popup focusable, so it takes input until one of its buttons
        // dismisses it.
        mPopupWindow = new PopupWindow(vPopupWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button btnOK = (Button) vPopupWindow.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        Button btnCancel = (Button) vPopupWindow
                .findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also re-enables the submit button; OK only dismisses.
                run_tijiao_button.setEnabled(true);
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 设置弹出框 文本信息
     *
     * @param msg
     */
    private void setPopupWindowDialogMsg(String msg) {
        // Does nothing before initPopupWindow has run; onCreate calls that last, so it is ready by
        // the time any click arrives.
        if (null != mPopupWindow) {
            dialog_message.setText("");
            dialog_message.setText(msg);
        }
    }

    @OnClick(R.id.take_photo)
    private void takePhotoClick(View v) {
        // Opens the camera only while the shared photo list holds fewer than Bimp.maxAllowSize
        // items.
        if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
            photo();
        }
    }
    @OnClick(R.id.spinner_checktype)
    private void onSpinner_checktypeClick(View v) {
        // Shows a copy of the type list so that hiding the "00" text for an over-limit reading
        // does not remove it from checkTypeList.
        if (pickDialog != null) {

            List<String> typeList = new ArrayList<String>();
            typeList.addAll(checkTypeList);
            if(measurestate == 2){//超限
                typeList.remove(getCheckType("00"));
            }
            pickDialog.show();
            pickDialog.initListViewData(typeList);
        }
    }

    /**
     * Takes handling types from MyApplication's list when it is non-empty, otherwise from the
     * check_type and check_type_key resources paired by index, so the key array must be at least
     * as long as the text array.
     */
    private void initSpinnerCheckType() {
        checkTypeList.clear();
        String[] types = getResources().getStringArray(R.array.check_type);
        String[] keys = getResources().getStringArray(R.array.check_type_key);
        List<ItemFlgType> flgTypes = MyApplication.getInstance().getFlgTypes();
        if (flgTypes != null && flgTypes.size() != 0) {
            for (int i = 0; i < flgTypes.size(); i++) {
                ItemFlgType flgType = flgTypes.get(i);
                checkTypeList.add(flgType.getValue());
                flyMap.put(flgType.getKey(), flgType.getValue());
            }
        } else {
            for (int i = 0; i < types.length; i++) {
                checkTypeList.add(types[i]);
                // flyMap is not cleared; re-adding a key replaces its text.
                flyMap.put(keys[i], types[i]);
            }
        }

        pickDialog = new PickDialog(this, "选择处理类型", new PickDialogListener() {
            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onListItemLongClick(int pos, String item) {
            }

            @Override
            public void onListItemClick(int pos, String item) {
                // A picked text is turned back into its key before the text is set, so
                // afterTextChanged sees the new flyTyp.
                if (pos >= 0) {
                    flyTyp = getTypeKey(item);
                    spinner_checktype.setText(item);
                }
            }

            @Override
            public void onLeftBtnClick() {
            }

            @Override
            public void onCancel() {
            }
        });

        // A stored FLG_TYP is shown as is; an item with none starts on the first list entry, so
        // the list must not be empty here.
        String fly= mIcIsdByIptNoBean.getFLG_TYP();
        if(fly== null || "".equals(fly)){
            spinner_checktype.setText(checkTypeList.get(0));
            flyTyp = getTypeKey(checkTypeList.get(0));
        }else{
            spinner_checktype.setText(getCheckType(fly));
            flyTyp = fly;
        }
        // If the "05" text is not in the map, getCheckType returns "" and the remove changes
        // nothing.
        if(!flyTyp.equals("05")){
            //非取消状态时，移除取消选项
            String txt = getCheckType("05");
            checkTypeList.remove(txt);
        }
    }

    private String getCheckType(String flyTyp) {
        // Returns the display text for a key, or "" when the key is unknown.
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getKey().equals(flyTyp))
                return entry.getValue();
        }
        return "";
    }

    private String getTypeKey(String checkType) {
        // Returns the key for a display text, taking the first match in map order, or "" when the
        // text is unknown.
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getValue().equals(checkType))
                return entry.getKey();
        }
        return "";
    }

    /**
     * 数据库初始化
     */
    private void initData() {
        // The item must be loaded before its FILE_NAM can be turned into grid entries.
        getTaskItemsFromDB();
        getBitmapFromFilesArray();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        device_textview.setText(mIcIsdByIptNoBean.getELC_NAM());
        region_textview.setText(mIcIsdByIptNoBean.getIPT_SHT());
        taskinfo_textview.setText(mIcIsdByIptNoBean.getISD_SHT());
        // This listener is added before the stored reading is set below, so the setText call also
        // computes measurestate and the hint for a reopened item.
        dushu_value_edittext.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                measurestate = mIcIsdByIptNoBean.checkValue(s.toString());
                if(measurestate == 2){
                    measure_hint_text.setVisibility(View.VISIBLE);
                    measure_hint_text.setTextColor(getResources().getColor(R.color.red));
                }else if(measurestate == 1){
                    measure_hint_text.setVisibility(View.VISIBLE);
                    measure_hint_text.setTextColor(getResources().getColor(R.color.bgyellow));
                }else{
                    measure_hint_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dushu_value_edittext
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The keyboard's Done action hides the keyboard and submits; other actions
                        // are left to the default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            hideSoftInputView();
                            run_tijiao(null);
                            return true;
                        }
                        return false;
                    }
                });
        if (mIcIsdByIptNoBean.getVAL_NUM() == null
                || mIcIsdByIptNoBean.getVAL_NUM().equals("")) {
            dushu_value_edittext.setText("");
        } else {
            dushu_value_edittext.setText(mIcIsdByIptNoBean.getVAL_NUM());
        }
        if (mIcIsdByIptNoBean.getJUDGE_DSC() == null
                || "".equals(mIcIsdByIptNoBean.getJUDGE_DSC())) {
            standard_edittext.setText("无");
        } else {
            standard_edittext.setText(mIcIsdByIptNoBean.getJUDGE_DSC());
        }
        if (mIcIsdByIptNoBean.getSTAND_VAL() == null
                || mIcIsdByIptNoBean.getSTAND_VAL().equals("")) {
            cank_textview.setText("无");
        } else {
            cank_textview.setText(mIcIsdByIptNoBean.getSTAND_VAL());
        }
                // Empty limits show "无" (none); the high warning limit keeps the layout's text
                // when empty.
                if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getLOW_VAL())) {
            warning_low_val.setText(mIcIsdByIptNoBean.getLOW_VAL());
        } else {
            warning_low_val.setText("无");
        }
        if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getHIGH_VAL())) {
            warning_high_val.setText(mIcIsdByIptNoBean.getHIGH_VAL());
        }
        // The handling-limit row is hidden only when both handling limits are empty.
        if (TextUtils.isEmpty(mIcIsdByIptNoBean.hhigh_val)
                && TextUtils.isEmpty(mIcIsdByIptNoBean.llow_val))
            findViewById(R.id.handle_limit_layout).setVisibility(
                    View.GONE);
        if (!TextUtils.isEmpty(mIcIsdByIptNoBean.hhigh_val)) {
            handle_high_val.setText(mIcIsdByIptNoBean.hhigh_val);
        }
        if (!TextUtils.isEmpty(mIcIsdByIptNoBean.llow_val)) {
            handle_low_val.setText(mIcIsdByIptNoBean.llow_val);
        }

        if (mIcIsdByIptNoBean.getUNI_DSC() == null
                || mIcIsdByIptNoBean.getUNI_DSC().equals("")) {

        } else {
            // A unit such as "kWh" turns the label into "读数(kWh):"; with no unit the layout's
            // label stays.
            dushu_textview.setText("读数("
                    + mIcIsdByIptNoBean.getUNI_DSC() + "):");
        }
        if(!TextUtils.isEmpty(mIcIsdByIptNoBean.getVAL_DSC())){
            item_desc.setVisibility(View.VISIBLE);
            item_desc.setText(mIcIsdByIptNoBean.getVAL_DSC());
        }

        isUpload = MyApplication.getInstance().isUpload();
        isOverTime = MyApplication.getInstance().isOverTime();
        if (!isUpload){
            dushu_value_edittext.requestFocus();
            showKeyboard(dushu_value_edittext);
        }
        // Once uploaded, the reading, description, type picker and photo button are disabled, and
        // the keyboard is not opened.
        item_desc.setEnabled(!isUpload);
        dushu_value_edittext.setEnabled(!isUpload);
        spinner_checktype.setEnabled(!isUpload);
        take_photo.setEnabled(!isUpload);

        initSpinnerCheckType();
        // Added only after initSpinnerCheckType has set the initial text, so that setText does not
        // run afterTextChanged; the description's first visibility comes from VAL_DSC above.
        spinner_checktype.addTextChangedListener(this);
    }

    /**
     * 加载已保存的图片
     */
    private void getBitmapFromFilesArray() {
        if (mIcIsdByIptNoBean.getFILE_NAM() == null
                || mIcIsdByIptNoBean.getFILE_NAM().equals("")) {
            photo_layout.setVisibility(View.GONE);
        } else {
            String[] filenames = mIcIsdByIptNoBean.getFILE_NAM().split("@");
            if (null != filenames && filenames.length > 0) {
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
    }

    /**
     * BaseActivity's finish hook takes the same route as the back key.
     */
    @Override
    protected void finishActivity() {
        back2TaskItemActivity();
    }

    /**
     * Clears the shared photo state and resets Bimp.max, so the next screen's grid starts empty,
     * then finishes every activity registered in PublicWay.activityList, this one included.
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

    /**
     * 获取控件实例
     */
    public void Init() {

        // The cell at index tempSelectBitmap.size() is the add-picture cell and opens the camera;
        // any other cell opens GalleryActivity with the extra "position" set to "1" and the cell
        // index as "ID".
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == Bimp.tempSelectBitmap.size()) {
                    photo();
                } else {
                    Intent intent = new Intent(MeterActivity.this,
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
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    /**
     * Grid of the current item's photos, read straight from Bimp.tempSelectBitmap, with a trailing
     * add-picture cell.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * One extra cell for adding a picture until the list is full. If maxAllowSize were 3, two
         * photos give three cells, the last being the placeholder, and three photos give three
         * cells with no placeholder.
         */
        public int getCount() {
            return (Bimp.tempSelectBitmap.size() == Bimp.maxAllowSize) ? Bimp.maxAllowSize
                    : Bimp.tempSelectBitmap.size() + 1;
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

        /**
         * Views are reused through ViewHolder tags, so each call must set the image and visibility
         * for its position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position one past the last photo shows the placeholder bitmap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(mBimap);
                if (position == Bimp.maxAllowSize) {
                    holder.image.setVisibility(View.GONE);
                    take_photo.setVisibility(View.GONE);
                }
            } else {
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
         * Created on the thread that builds the adapter, the UI thread in Init, so message 1
         * refreshes the grid there even when sent from the loading thread.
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
         * A worker thread raises Bimp.max one step at a time until it equals the photo count,
         * posting a refresh for each step. Starting at 0 with two photos, it posts three
         * refreshes: at 1, at 2, and at the final match.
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

    /**
     * Refreshes the grid when the screen comes back into view, for example from the camera or the
     * gallery.
     */
    @Override
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    /**
     * Name of the file the camera was asked to write, kept for onActivityResult.
     */
    private String photoName;

    public void photo() {
        String mPathPic;
        // Photos go under the user's folder when someone is logged in, otherwise under the root
        // picture folder.
        if (Session.getOnlineUser() != null) {
            mPathPic = FileUtils.getUserPicPath();
        } else {
            mPathPic = FileUtils.getRootPicPath();
        }
        photoName = FileInf.getPhotoFileName();
        String fileName = mPathPic + photoName;
        File fp = new File(fileName);
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file Uri, so the result Intent is not read.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fp));
        startActivityForResult(openCameraIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; on RESULT_OK the stored photoName is added as the image
        // path, provided the list is still below the limit.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
                    photo_layout.setVisibility(View.VISIBLE);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(photoName);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the same way as finishActivity and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back2TaskItemActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从本地数据库获取 taskItems
     */
    private void getTaskItemsFromDB() {
        // Loads every item for the REL_NO and IPT_NO from the Intent and selects the one at
        // NOW_POS, which defaults to 0.
        mIcIsdByIptNoBean = new IcIsdByIptNoBean();
        mIcIsdByIptNoBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
        mIcIsdByIptNoBean.setIPT_NO(getIntent().getStringExtra("IPT_NO"));
        pos = getIntent().getIntExtra("NOW_POS", 0);
        System.out.println("current item is " + pos);
        String selects = "REL_NO =? and IPT_NO=?";
        String args[] = {mIcIsdByIptNoBean.getREL_NO(),
                mIcIsdByIptNoBean.getIPT_NO()};
        // The CAST makes "10" sort after "9", so positions follow the numeric LIN_SEQ.
        String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";
        mIcIsdByIptNoBeans = taskItemsDao
                .querySomeData(selects, args, orderby);
        if (null != mIcIsdByIptNoBeans && mIcIsdByIptNoBeans.size() > pos) {
            mIcIsdByIptNoBean = mIcIsdByIptNoBeans.get(pos);
        }
    }

    /**
     * Over-limit hint, colored from measurestate by the reading's text listener in initView.
     */
    @ViewInject(R.id.measure_hint_text)
    TextView measure_hint_text;

    /**
     * 跳转到下个检座 view
     */
    private void finishToNextItem() {
        // Reads the item at pos, which getNextUnCheckItem has just set. A channel type that
        // matches no case leaves intent null, so nothing starts and this screen stays open.
        IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(pos);
        if (null != entity) {
            Intent intent = null;
            switch (entity.getMGRCHANNEL_TYPNO()) {
                case 0:// 0手持设备测量
                    intent = new Intent(this, MeasureShakeActivity.class);
                    break;
                case 2:// 2听诊
                    intent = new Intent(this, StethoActivity.class);
                    break;
                case 10:// 10抄表
                    intent = new Intent(this, MeterActivity.class);
                    break;
                case 1:// 1测温
                    intent = new Intent(this, MeasureTemperatureActivity.class);
                    break;
                case 18:// 18观察
                    intent = new Intent(this, ObserveActivity.class);
                    break;
                case 19:// 19泄漏
                    intent = new Intent(this, LeakActivity.class);
                    break;
                case 16:
                    intent = new Intent(this, HaltActivity.class);
                    break;
            }
            if (null != intent) {
                // The shared photo state is cleared so the next item's screen starts with an empty
                // grid.
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;

                intent.putExtra("REL_NO", entity.getREL_NO());
                intent.putExtra("IPT_NO", entity.getIPT_NO());
                // Passes the same three extras that getTaskItemsFromDB reads, so the next screen
                // loads the same list and selects the new position.
                intent.putExtra("NOW_POS", pos);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 跳转到下个工单 view
     */
    private void finishToNextRegion() {
        // Runs when no unchecked item is left: updates the task's state, broadcasts
        // "net.telvonix.mobile.activity.finish" with the task fields, and finishes even if no task
        // row was found.
        TaskByUserIdBean entity = taskInfoDao.queryOneData(mIcIsdByIptNoBean
                .getREL_NO());
        if (null != entity && taskInfoDao.getTaskState(entity.getREL_NO())) {// 该工单已完成,修改数据库状态
            entity.setREL_STA("00");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        // This check runs after the completed check, so a task meeting both ends with REL_STA
        // "04".
        if (null != entity && taskInfoDao.isTaskCancelled(entity.getREL_NO())) {// 该工单已取消,修改数据库状态
            entity.setREL_STA("04");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        if (null != entity) {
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
     * Any of these text views opens its full text in a larger dialog, for values too long for the
     * layout.
     */
    @OnClick({R.id.cank_textview, R.id.warning_low_val, R.id.warning_high_val,
            R.id.handle_low_val, R.id.handle_high_val,
            R.id.standard_edittext, R.id.item_desc})
    private void textOnClick(View v) {
        TextView view = (TextView) v;
        TextLargeViewDialog dialog = new TextLargeViewDialog(MeterActivity.this, view.getText().toString());
        Log.d("Click large", view.getText().toString());
        dialog.show();
    }

    /**
     * Runs when the type picker's text changes: the description field is hidden only for type
     * "00".
     */
    @Override
    public void afterTextChanged(Editable s) {
        item_desc.setVisibility(flyTyp.equals("00") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Called when the title menu's cancel entry is picked; the guards match run_tijiao's.
     */
    @Override
    public void onItemClick(View view, int pos) {
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
            return;
        }
        if (isOverTime){
            FunctionUtil.showToast(this, getString(R.string.modify_time));
            return;
        }
        showCancleTaskDialog();
    }


    /**
     * Asks for a cancel reason; an empty reason keeps the dialog open and shows a prompt, and a
     * non-empty one starts changeLocalTaskState.
     */
    private void showCancleTaskDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.task_dialog, null);
        final EditText mimoText = (EditText) view.findViewById(R.id.managerEt);
        builder.setView(view);
        builder.setTitle("请输入取消原因");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String cancleText = mimoText.getText().toString();
                try {
                    // Clearing the private mShowing flag on the Dialog superclass keeps the dialog
                    // open after the button's automatic dismiss, so the user can still type a
                    // reason. If the reflection throws, the dialog closes as usual and a given
                    // reason is still saved.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
                    field.setAccessible( true );
                    if (TextUtils.isEmpty(cancleText)) {
                        field.set(dialog , false ); //false则不会消失
                        AlertDialog alertDialog = new AlertDialog(MeterActivity.this);
                        alertDialog.builder();
                        alertDialog.setMsg("请输入取消原因");
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        field.set(dialog , true ); //true则消失
                        changeLocalTaskState(cancleText);
                    }
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(cancleText)) {
                        changeLocalTaskState(cancleText);
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets the flag back to true so that a dialog kept open by an earlier empty-reason
                // attempt still closes on cancel.
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
                    field.setAccessible( true );
                    field.set(dialog , true ); //true则消失
                } catch (Exception e) {
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The local save runs first on a background thread, with no upload flag, so the cancellation
     * is stored even when the server call fails or there is no network; the server call then
     * starts on the UI thread.
     */
    private void changeLocalTaskState(final String cancleText) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                localStateSave(cancleText , false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                cancleTaskByIsdNo(cancleText);
            }
        }.execute();
    }

    /**
     * Marks the item "取消" with type "05", the reason in VAL_DSC and the current time. FLG_UPLOAD
     * is set to 1 only when isSucceed is true, that is after the server has confirmed; otherwise
     * the stored flag is left as it was.
     */
    private void localStateSave(String cancleText , boolean isSucceed) {
        if(null==mIcIsdByIptNoBean){
            return;
        }
        String relid = mIcIsdByIptNoBean.getREL_NO();
        String isdid = mIcIsdByIptNoBean.getISD_NO();
        String iptid = mIcIsdByIptNoBean.getIPT_NO();
        mIcIsdByIptNoBean.setISD_STA("取消");
        mIcIsdByIptNoBean.setFLG_TYP("05");
        mIcIsdByIptNoBean.setVAL_DSC(cancleText);
        mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeHString());
        if (Session.getOnlineUser() != null) {
            mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
        }
        if(isSucceed){
            mIcIsdByIptNoBean.setFLG_UPLOAD(1);
        }
        taskItemsDao.updateOneData(relid, isdid, iptid, mIcIsdByIptNoBean);
    }

    /**
     * Offline, the local cancellation stands, a save_success toast is shown and the flow moves to
     * the next item or task.
     */
    protected void cancleTaskByIsdNo(final String cancleText) {
        if (FunctionUtil.isNetAvailable(this)) {
            SOAClient client = new SOAClient(
                    "SOADJ10030.CancelByIsdNo");
            CancelRequestByIsdNo req = new CancelRequestByIsdNo();
            req.setMemo(cancleText);
            req.setRelNo(mIcIsdByIptNoBean.getREL_NO());
            req.setIsdNo(mIcIsdByIptNoBean.getISD_NO());
            req.setIptNo(mIcIsdByIptNoBean.getIPT_NO());
            client.addRequestEntity(req);
            client.execute(new SOAHandler() {

                @Override
                public void renderView() {
                    try {
                        JSONObject jsonObject = parseContent();
                        // With no isSucceed field only a log line is written and the screen stays;
                        // with "true" the item is saved again as uploaded and an alert's button
                        // moves on; any other value does nothing.
                        if (jsonObject.isNull("isSucceed")) {
                            LogWriteUtil.saveLogInfo("warning:no sessionKey");
                        } else {
                            String result = jsonObject.getString("isSucceed");
                            if ("true".equals(result)) {
                                localStateSave(cancleText, true);
                                AlertDialog alertDialog = new AlertDialog(MeterActivity.this);
                                alertDialog.builder();
                                alertDialog.setMsg("测项任务已取消");
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton("确定", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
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
                        // Parse or other errors are logged, and the flow moves on just as it does
                        // offline.
                        LogWriteUtil.saveLogInfo("warning:" + e.getMessage());
                        FunctionUtil.showToast(MeterActivity.this, getString(R.string.save_success));
                        if (getNextUnCheckItem() >= 0) {
                            finishToNextItem();
                        } else {
                            finishToNextRegion();
                        }
                    }
                }
            });
        } else {
            FunctionUtil.showToast(this, getString(R.string.save_success));
            if (getNextUnCheckItem() >= 0) {
                finishToNextItem();
            } else {
                finishToNextRegion();
            }
        }
    }
}
