/*
 * Edits and saves one inspection item, which is picked by the REL_NO and IPT_NO extras and the
 * NOW_POS index into that pair's item list. onCreate loads the item first, then fills the labels,
 * then builds two pickers: one for the result value and one for the handling type, mapped through
 * flyMap. Photos live in the shared Bimp.tempSelectBitmap list and are shown by GridAdapter.
 * Submitting saves the item on a background AsyncTask and broadcasts its fields. The title menu
 * instead cancels the item locally and then on a SOA service. Either path then opens the next
 * unchecked item, or closes the task when none is left.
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
 * Screen for one item: the layout is injected by ViewUtils.inject, text changes in
 * spinner_checktype come back through the TextWatcher methods, and the title drop-down menu
 * reports through onItemClick.
 */
@ContentView(R.layout.activity_leak)
public class LeakActivity extends BaseActivity implements TextWatcher,AbstractSpinerAdapter.IOnItemSelectListener{
    private LinearLayout ll_popup;
    private PopupWindow mPopupWindow;
    @ViewInject(R.id.titleview)
    private TitleView titleView;
    private View parentView;
    /**
     * Both flags are read from MyApplication in initView and block run_tijiao and onItemClick.
     * isUpload also disables the input controls.
     */
    private boolean isUpload;
    private boolean isOverTime;
    /**
     * checkTypeList backs the handling-type picker and is rebuilt on each click. checkVauleList
     * backs the result picker, and its listener indexes it by the clicked position.
     */
    private List<String> checkTypeList = new ArrayList<String>();
    private  List<String> checkVauleList = new ArrayList<String>();
    private TextView dialog_message;

    @ViewInject(R.id.item_desc)
    private EditText item_desc;

    /**
     * flyTyp is a flyMap key for the current handling type. confirmOnAsync lets "00" and "05"
     * through without a description, afterTextChanged hides the description only for "00", and a
     * cancel stores "05".
     */
    private String flyTyp = "00";
    /**
     * Holds the chosen result text that save2DB stores as VAL_NUM. initSpinnerCheckValue always
     * overwrites this starting value.
     */
    private String checkValue = "A04";

    private SpinerPopWindow spinerPopWindow;
    private PopupWindow pop = null;


    @ViewInject(R.id.device_textview)
    private TextView device_textview;
    @ViewInject(R.id.region_textview)
    private TextView region_textview;
    @ViewInject(R.id.taskinfo_textview)
    private TextView taskinfo_textview;
    @ViewInject(R.id.standard_edittext)
    private TextView standard_edittext;

    @ViewInject(R.id.spinner_checkvalue)
    private EditText spinner_checkvalue;
    @ViewInject(R.id.spinner_checktype)
    private EditText spinner_checktype;


    @ViewInject(R.id.photo_layout)
    private LinearLayout photo_layout;
    @ViewInject(R.id.take_photo)
    private ImageView take_photo;
    @ViewInject(R.id.run_tijiao_button)
    private Button run_tijiao_button;


    @ViewInject(R.id.noScrollgridview)
    private GridView noScrollgridview;
    private GridAdapter adapter;


    private PickDialog pickDialog2;
    private PickDialog pickDialog1;


    /**
     * Maps each handling-type key to its display text and keeps insertion order, so getCheckType
     * and getTypeKey return the first match. initSpinnerCheckType fills it.
     */
    private Map<String, String> flyMap = new LinkedHashMap<String, String>();
    /**
     * The bean being edited, chosen from mIcIsdByIptNoBeans, which holds every item with the same
     * REL_NO and IPT_NO sorted by LIN_SEQ. pos is the bean's index in that list and is moved by
     * getNextUnCheckItem.
     */
    private IcIsdByIptNoBean  mIcIsdByIptNoBean;
    private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans;
    private int pos = 0;
    /**
     * Set in photo() just before the camera starts and read back in onActivityResult. Only the
     * bare file name is stored in the ImageItem, not the directory.
     */
    private String photoName = null;
    /**
     * Static, so one bitmap is shared by every instance of this activity. Each onCreate replaces
     * it, and each onDestroy recycles and clears it only if it is still the one that instance made.
     */
    private static Bitmap mBimap = null;
    /**
     * Holds the bitmap this instance decoded, so onDestroy can tell whether the static mBimap is
     * still its own.
     */
    private Bitmap mOwnBimap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.allowI=false;
        ViewUtils.inject(this);
        Res.init(this);
        // Placeholder image that GridAdapter shows in the add-photo slot after the last photo.
        mBimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        mOwnBimap = mBimap;
        // Registering here lets back2TaskItemActivity finish this screen together with the other
        // registered activities.
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_leak, null);
        // The DAOs must exist before initData queries them. initData must run before initView,
        // which reads the loaded bean. Init comes last, so the grid adapter sees the photos
        // rebuilt from FILE_NAM.
        taskItemsDao = new TTaskItemsDao(this);
        taskInfoDao = new TTaskInfoDao(this);
        initData();
        initView();
        initTitleView();
        Init();

    }

    /**
     * Adds a one-entry menu holding the cancel entry to the title bar. The right title button
     * opens it through titleListOnClickListener, and choosing the entry calls onItemClick.
     */
    private void initTitleView() {
        initTitleView(getResources().getString(R.string.item_leak));

        List<String> menuList = new ArrayList<String>();
        menuList.add("取消");
        int[] icons = {R.drawable.icon_quxiao_unfocused};
        spinerPopWindow = new SpinerPopWindow(this,R.layout.title_menu_list,R.layout.spiner_item_layout,icons);
        spinerPopWindow.refreshData(menuList, 0);
        spinerPopWindow.setItemListener(this);
        titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
        titleView.showRefreshButton();
        titleView.setRefreshButtonClickListener(new titleListOnClickListener());
    }

    /**
     * A description is required unless flyTyp is "00" or "05". For example, with flyTyp "01" and
     * an empty description, only the prompt dialog appears and nothing is saved. Otherwise save2DB
     * runs off the main thread. A true result broadcasts the item and moves on through
     * redirectIntent, and the progress dialog closes on both outcomes.
     */
    private void confirmOnAsync() {
        final String desc = item_desc.getText().toString();
        boolean isNormal = false;
        if (flyTyp.equals("00") || flyTyp.equals("05")) {
            isNormal = true;
        }

        if (!TextUtils.isEmpty(desc) || isNormal) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(getString(R.string.task_item_save_tip), false);
                }
                @Override
                protected Boolean doInBackground(Void...params) {
                    return save2DB();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result){
                        redirectIntent();
                        ShowToast.showToastShort(mActivity,"保存成功!");
                    }else{
                        ShowToast.showToastShort(mActivity,"保存失败!");
                    }
                    closeProgressDialog();
                }
            }.execute();
        } else{
            final AlertDialog alertDialog = new AlertDialog(LeakActivity.this);
            alertDialog.builder();
            alertDialog.setCancelable(false);
            alertDialog.setMsg("请输入点检描述");
            // The OK handler is empty, so the prompt only informs the user and leaves the screen
            // as it was.
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            alertDialog.show();
        }
    }
    @OnClick(R.id.run_tijiao_button)
    private void run_tijiao(View view){
        // Checks run in this order: uploaded and not overtime gives modify_hint, and overtime
        // gives modify_time whatever isUpload is. Only when both flags are false does the save
        // start.
        if (isUpload && !isOverTime){
            FunctionUtil.showToast(this,getString(R.string.modify_hint));
            return;
        }
        if (isOverTime){
            FunctionUtil.showToast(this,getString(R.string.modify_time));
            return;
        }
        confirmOnAsync();
    }
    /**
     * Runs on the AsyncTask worker thread. It marks the item "已检", stamps the current time, joins
     * the photo names through Bimp and sets FLG_UPLOAD to 0. With an empty description, VAL_DSC
     * falls back to the result text. The save counts as successful only when updateOneData returns
     * at least 1.
     */
    private boolean save2DB() {
        boolean isSaveOK = false;
        mIcIsdByIptNoBean.setISD_STA("已检");
        mIcIsdByIptNoBean.setFLG_TYP(flyTyp);
        mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeString());
        mIcIsdByIptNoBean.setFILE_NAM(Bimp.getBitmapFileNameString());
        mIcIsdByIptNoBean.setFLG_UPLOAD(0);
        mIcIsdByIptNoBean.setISD_DM("00");
        mIcIsdByIptNoBean.setVAL_NUM(checkValue);
        // Example: result "正常" with an empty description stores "正常" as VAL_DSC.
        if (item_desc.getText().toString().isEmpty()) {
            mIcIsdByIptNoBean.setVAL_DSC(spinner_checkvalue.getText().toString());
        } else {
            mIcIsdByIptNoBean.setVAL_DSC(item_desc.getText().toString());
        }
        if (Session.getOnlineUser() != null) {
            mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
        }

        long result = taskItemsDao.updateOneData(mIcIsdByIptNoBean.getREL_NO(), mIcIsdByIptNoBean.getISD_NO(), mIcIsdByIptNoBean.getIPT_NO(), mIcIsdByIptNoBean);
        if (result >= 1) {
            isSaveOK = true;
        } else {
            isSaveOK = false;
        }
        return isSaveOK;
    }
    protected void redirectIntent(){
        // Sends the saved fields to whatever receives this broadcast action, then picks the next
        // screen.
        final Intent intent = new Intent("net.telvonix.mobile.posttaskbroadcast");
        intent.putExtra("ISD_NO",mIcIsdByIptNoBean.getISD_NO());
        intent.putExtra("IPT_NO",mIcIsdByIptNoBean.getIPT_NO());
        intent.putExtra("REL_NO",mIcIsdByIptNoBean.getREL_NO());
        intent.putExtra("ELC_NO",mIcIsdByIptNoBean.getELC_NO());
        intent.putExtra("CHK_DTM",mIcIsdByIptNoBean.getCHK_DTM());
        intent.putExtra("VAL_NUM",mIcIsdByIptNoBean.getVAL_NUM());
        intent.putExtra("FLG_TYP",mIcIsdByIptNoBean.getFLG_TYP());
        intent.putExtra("FILE_NAM", mIcIsdByIptNoBean.getFILE_NAM());
        intent.putExtra("VAL_DSC", mIcIsdByIptNoBean.getVAL_DSC());
        intent.putExtra("CHK_USR", mIcIsdByIptNoBean.CHK_USR);
        sendBroadcast(intent);

        // getNextUnCheckItem also moves pos to the found index, so it must run before
        // finishToNextItem, which reads mIcIsdByIptNoBeans at pos.
        if (getNextUnCheckItem() >= 0){
            finishToNextItem();
        }else{
            finishToNextRegion();
        }
    }
    @Override
    protected void doTask(){
        super.doTask();
        confirmOnAsync();
    }

    private void initData() {
        // The bean must be loaded before its FILE_NAM can be split into photo entries.
        getTaskItemsFromDB();
        getBitmapFromFilesArray();
    }


    private void initView() {
        device_textview.setText(mIcIsdByIptNoBean.getELC_NAM());
        region_textview.setText(mIcIsdByIptNoBean.getIPT_SHT());
        taskinfo_textview.setText(mIcIsdByIptNoBean.getISD_SHT());
        // Shows JUDGE_DSC, or "无" when it is null or empty.
        if (mIcIsdByIptNoBean.getJUDGE_DSC() != null && !"".equals(mIcIsdByIptNoBean.getJUDGE_DSC())){
            standard_edittext.setText(mIcIsdByIptNoBean.getJUDGE_DSC());
        }else{
            standard_edittext.setText("无");
        }
        if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getVAL_DSC())) {
            item_desc.setVisibility(View.VISIBLE);
            item_desc.setText(mIcIsdByIptNoBean.getVAL_DSC());
        }
        isUpload = MyApplication.getInstance().isUpload();
        isOverTime = MyApplication.getInstance().isOverTime();
        item_desc.setEnabled(!isUpload);
        spinner_checktype.setEnabled(!isUpload);
        spinner_checkvalue.setEnabled(!isUpload);
        take_photo.setEnabled(!isUpload);
        // The type picker is built first because both the result picker and initSpinnerCheckType
        // call getCheckType, which needs flyMap filled.
        initSpinnerCheckType();
        initSpinnerCheckValue();
        // The watcher is added only after both pickers have set their starting text, so those
        // first setText calls do not fire afterTextChanged.
        spinner_checktype.addTextChangedListener(this);
    }
    private void getBitmapFromFilesArray() {
        if (mIcIsdByIptNoBean.getFILE_NAM() != null && !mIcIsdByIptNoBean.getFILE_NAM().equals("")) {
            String[] filenames = mIcIsdByIptNoBean.getFILE_NAM().split("@");
            if (filenames!=null && filenames.length>0){
                int len = filenames.length;
                try {
                    for (int i = 0; i < len; i++) {
                        String filename = filenames[i];
                        if (Session.getOnlineUser() != null) {
                            FileUtils.getUserPicPath();
                        } else {
                            FileUtils.getRootPicPath();
                        }
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setImagePath(filename);
                        Bimp.tempSelectBitmap.add(takePhoto);
                    }
                    photo_layout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            photo_layout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.take_photo)
    private void takePhotoClick(View view){
        // Taps are ignored once the shared list has reached Bimp.maxAllowSize.
        if (Bimp.tempSelectBitmap.size()<Bimp.maxAllowSize)
            photo();
    }

    @OnClick(R.id.spinner_checkvalue)
    private void onSpinner_checkvalueClick(View view){
        // initListViewData is called after show, with the list built by initSpinnerCheckValue.
        pickDialog1.show();
        pickDialog1.initListViewData(checkVauleList);
    }

    /**
     * The choices depend on checkValue. "正常" offers only "正常", and "异常" or "缺陷" offer the two
     * hazard grades. Any other value offers every flyMap value, so the "05" text that
     * initSpinnerCheckType removed shows up again here.
     */
    @OnClick(R.id.spinner_checktype)
    private void onSpinner_checktypeClick(View view){
        checkTypeList.clear();
        if ("正常".equals(checkValue)) {
            checkTypeList.add("正常");
        } else if ("异常".equals(checkValue) || "缺陷".equals(checkValue)) {

            checkTypeList.add("一般隐患");
            checkTypeList.add("重大隐患");

        } else {
            checkTypeList.addAll(flyMap.values());
        }

        pickDialog2.show();
        pickDialog2.initListViewData(checkTypeList);
    }



    /**
     * Options come from the bean's CHK_TYP split on ";". For example, "正常;异常" gives two options.
     * When that yields nothing, the leak_check_value array is used instead. If the resource array
     * is empty, the method ends here.
     */
    private void initSpinnerCheckValue() {
        String[] s = getResources().getStringArray(R.array.leak_check_value);
        checkVauleList.clear();
        if (s == null || s.length <= 0) return;
        String chkTyp = mIcIsdByIptNoBean.getCHK_TYP();
        if (!TextUtils.isEmpty(chkTyp)) {
            String[] typArry = chkTyp.split(";");
            for (String str : typArry) {
                checkVauleList.add(str);
            }
        }
        if (checkVauleList.isEmpty()){
            for (int i=0;i<s.length;i++){
                checkVauleList.add(s[i]);
            }
        }
        pickDialog1 = new PickDialog(this, "选择结果", new PickDialogListener() {

            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onListItemLongClick(int position, String string) {

            }

            // Choosing "正常" forces flyTyp "00". Choosing "异常" or "缺陷" keeps flyTyp when it is
            // already "01" or "02" and sets "01" otherwise. For example, going from "00" to "异常"
            // gives "01". Other values leave flyTyp alone. flyTyp changes before setText, so
            // afterTextChanged sees the new key.
            @Override
            public void onListItemClick(int position, String string) {
                if (position >= 0) {
                    checkValue = checkVauleList.get(position);
                    spinner_checkvalue.setText(checkVauleList.get(position));
                    if ("正常".equals(checkValue)) {
                        flyTyp = "00";
                        spinner_checktype.setText(getCheckType(flyTyp));
                    } else if ("异常".equals(checkValue) || "缺陷".equals(checkValue)) {
                        boolean isBug = ("01".equals(flyTyp)) || ("02".equals(flyTyp));
                        flyTyp = isBug ? flyTyp : "01";
                        spinner_checktype.setText(getCheckType(flyTyp));
                    }
                }
            }

            @Override
            public void onLeftBtnClick() {

            }

            @Override
            public void onCancel() {

            }
        });


        // Starts from the saved VAL_NUM when there is one, or else from the first option.
        String checkVal = mIcIsdByIptNoBean.getVAL_NUM();
        if (checkVal != null && !"".equals(checkVal)) {
            spinner_checkvalue.setText(checkVal);
            checkValue = checkVal;
        } else {
            spinner_checkvalue.setText(checkVauleList.get(0));
            checkValue = checkVauleList.get(0);
        }
    }


    /**
     * Handling types come from the application's flag types when it has any. Otherwise they come
     * from the check_type and check_type_key arrays, which are read as pairs at the same index.
     * Each entry goes into both the picker list and flyMap.
     */
    private void initSpinnerCheckType() {
        checkTypeList.clear();
        String[] types = getResources().getStringArray(R.array.check_type);
        String[] keys = getResources().getStringArray(R.array.check_type_key);
        List<ItemFlgType> flgTypes = MyApplication.getInstance().getFlgTypes();
        if (flgTypes == null || flgTypes.size() == 0) {
            for (int i = 0; i < types.length; i++) {
                checkTypeList.add(types[i]);
                flyMap.put(keys[i], types[i]);
            }
        } else {
            ItemFlgType p = null;
            for (int i = 0; i < flgTypes.size(); i++) {
                p = flgTypes.get(i);
                checkTypeList.add(p.getValue());
                flyMap.put(p.getKey(), p.getValue());
            }
        }
        pickDialog2 = new PickDialog(this, "选择处理类型", new PickDialogListener() {
            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onListItemLongClick(int position, String string) {
            }

            @Override
            public void onListItemClick(int position, String string) {
                if (position >= 0) {
                    flyTyp = getTypeKey(checkTypeList.get(position));
                    spinner_checktype.setText(checkTypeList.get(position));
                }
            }

            @Override
            public void onLeftBtnClick() {

            }

            @Override
            public void onCancel() {

            }

        });

        // Starts from the saved FLG_TYP, or else from the key of the first listed type. Unless the
        // current type is "05", the text for "05" is then dropped from this first list.
        String fly = mIcIsdByIptNoBean.getFLG_TYP();
        if (fly != null && !"".equals(fly)) {
            spinner_checktype.setText(getCheckType(fly));
            flyTyp = fly;
        } else {
            spinner_checktype.setText(checkTypeList.get(0));
            flyTyp = getTypeKey(checkTypeList.get(0));
        }
        if (!flyTyp.equals("05")) {
            String text = getCheckType("05");
            checkTypeList.remove(text);
        }

    }

    /**
     * Linear search by key. It returns "" when the key is absent, so the field then shows empty
     * text.
     */
    private String getCheckType(String flyTyp) {
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getKey().equals(flyTyp)) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * Reverse lookup by display text. It returns the first key with that value, or "" when none
     * matches.
     */
    private String getTypeKey(String checkType) {
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getValue().equals(checkType)) {
                return entry.getKey();
            }
        }
        return "";
    }

    @Override
    protected void finishActivity(){
        back2TaskItemActivity();
    }
    /**
     * Clears the shared photo list and resets Bimp.max before finishing every activity registered
     * in PublicWay.activityList, then finishes this one.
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

    private void Init() {
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        // The position equal to the photo count is the add slot and opens the camera. Any other
        // position opens GalleryActivity with "position" "1" and the photo index as "ID".
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == Bimp.tempSelectBitmap.size()) {
                    photo();
                }else {
                    Intent intent = new Intent(LeakActivity.this,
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
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }


    /**
     * Shows one cell per photo in Bimp.tempSelectBitmap, plus one add slot while the list is below
     * Bimp.maxAllowSize.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // Example: 3 photos with a larger limit gives 4 cells. At the limit, the count equals
            // the limit and no add slot is shown.
            return (Bimp.tempSelectBitmap.size() == Bimp.maxAllowSize) ? Bimp.maxAllowSize : (Bimp.tempSelectBitmap.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled through the ViewHolder stored in the view tag, so each image is
            // looked up only once per inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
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
                // A photo cell also makes the take_photo button visible again and shows the stored
                // bitmap for that index.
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
         * Created on the main thread, so message 1 refreshes the activity's adapter there even
         * when the message is sent from the loading thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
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
         * posting a refresh at each step and once more at the end. Example: max 0 with 2 photos
         * posts three refreshes. The loop counts upward only, so it depends on Bimp.max not
         * exceeding the list size. The clearing paths keep this by resetting max to 0.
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



    @Override
    protected void onRestart() {
        // Runs the counting refresh again when the screen comes back from the camera or the
        // gallery.
        adapter.update();
        super.onRestart();
    }

    public void photo() {
        // The camera writes the full image to this file through EXTRA_OUTPUT, in the user's
        // picture folder when someone is logged in and in the root picture folder otherwise.
        String path = Session.getOnlineUser() != null ? FileUtils.getUserPicPath() : FileUtils.getRootPicPath();

        photoName = FileInf.getPhotoFileName();
        path += photoName;
        File file = new File(path);
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. On success, the name saved by photo() is appended if the
        // limit is not reached. A cancelled capture adds nothing.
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
        // Back is consumed here and closes the whole registered activity chain instead of only
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back2TaskItemActivity();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }



    private void getTaskItemsFromDB() {
        // The fresh bean holds only the two keys. It stays in place if the query returns too few
        // rows for NOW_POS.
        mIcIsdByIptNoBean = new IcIsdByIptNoBean();
        mIcIsdByIptNoBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
        mIcIsdByIptNoBean.setIPT_NO(getIntent().getStringExtra("IPT_NO"));
        pos = getIntent().getIntExtra("NOW_POS", 0);
        System.out.println("current item is "+pos);
        String selects = "REL_NO =? and IPT_NO=?";
        String[] args   = {mIcIsdByIptNoBean.getREL_NO(), mIcIsdByIptNoBean.getIPT_NO()};
        // The CAST sorts LIN_SEQ as a number, so "10" comes after "9" rather than after "1".
        String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";

        mIcIsdByIptNoBeans = taskItemsDao.querySomeData(selects,args,orderby);
        if (mIcIsdByIptNoBeans != null && mIcIsdByIptNoBeans.size() > pos) {
            mIcIsdByIptNoBean = mIcIsdByIptNoBeans.get(pos);
        }
    }

    /**
     * pos has already been moved to the next unchecked item. Its MGRCHANNEL_TYPNO picks the
     * screen, and 19 opens this same class again. For a type with no case, nothing starts and this
     * screen stays open. Clearing Bimp first gives the next screen an empty photo list.
     */
    private void finishToNextItem() {
        IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(pos);
        if (entity != null) {
            Intent intent = null;

            switch (entity.getMGRCHANNEL_TYPNO())
            {
                case 0:
                    intent = new Intent(LeakActivity.this,MeasureShakeActivity.class);
                    break;
                case 1:
                    intent = new Intent(LeakActivity.this,MeasureTemperatureActivity.class);
                    break;
                case 2:
                    intent = new Intent(LeakActivity.this,StethoActivity.class);
                    break;
                case 10:
                    intent = new Intent(LeakActivity.this,MeterActivity.class);
                    break;
                case 16:
                    intent = new Intent(LeakActivity.this,HaltActivity.class);
                    break;
                case 18:
                    intent = new Intent(LeakActivity.this,ObserveActivity.class);
                    break;
                case 19:
                    intent = new Intent(LeakActivity.this,LeakActivity.class);
                    break;
                default:
                    break;
            }

            if (intent != null) {
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                intent.putExtra("REL_NO", entity.getREL_NO());
                intent.putExtra("IPT_NO", entity.getIPT_NO());
                intent.putExtra("NOW_POS", pos);
                startActivity(intent);
                this.finish();
            }
        }
    }

    /**
     * Searches forward from pos+1, then wraps around from 0 to pos-1, for an ISD_STA that contains
     * "未检". Example: with 5 items, pos 3 and item 1 unchecked, index 4 fails and the wrap finds 1.
     * pos is then set to the result, even when that is -1. An exception skips the update of pos.
     */
    private int getNextUnCheckItem(){
        int index = -1;
        try{
            int i;
            for (i=pos+1;i<mIcIsdByIptNoBeans.size();i++){
                IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
                if (entity.getISD_STA().contains("未检")){
                    index = i;
                    break;
                }
            }
            if (index < 0){
                for (i=0;i<pos;i++){
                    IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
                    if (entity.getISD_STA().contains("未检")){
                        index = i;
                        break;
                    }
                }
            }
            pos = index;
        }catch (Exception e){

        }
        return index;
    }
    private TTaskInfoDao taskInfoDao;
    private TTaskItemsDao taskItemsDao;
    /**
     * If getTaskState is true, REL_STA becomes "00". A cancelled task then becomes "04", and
     * because that check runs second, it wins when both apply. With a task row found, the task's
     * fields are broadcast under the finish action. The screen closes in every case.
     */
    private void finishToNextRegion() {
        TaskByUserIdBean entity = taskInfoDao.queryOneData(mIcIsdByIptNoBean.getREL_NO());
        if (entity != null && taskInfoDao.getTaskState(entity.getREL_NO())) {
            entity.setREL_STA("00");
            taskInfoDao.updateOneData(entity.getREL_NO(),entity);
        }
        if (entity != null && taskInfoDao.isTaskCancelled(entity.getREL_NO())) {
            entity.setREL_STA("04");
            taskInfoDao.updateOneData(entity.getREL_NO(),entity);
        }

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
     * Clicking either listed view opens its current text in a larger dialog.
     */
    @OnClick({2131492973, 2131492974})
    private void textOnClick(View view) {
        TextView textView = (TextView) view;
        TextLargeViewDialog dialog = new TextLargeViewDialog(LeakActivity.this, textView.getText().toString());
        dialog.show();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change in the type field shows or hides the description, hiding it only for flyTyp
        // "00".
        item_desc.setVisibility(flyTyp.equals("00")?View.GONE:View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    /**
     * Asks for a cancellation reason. An empty reason shows a prompt and leaves the item
     * unchanged. A non-empty reason starts changeLocalTaskState. If the reflection fails, the
     * catch still starts the save when the reason is present.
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
                 String cancleText = mimoText.getText().toString();
                try {
                    // Clearing mShowing keeps the dialog open while no reason has been entered
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    if (TextUtils.isEmpty(cancleText)) {
                        field.set(dialog, false);
                        AlertDialog alertDialog = new AlertDialog(LeakActivity.this);
                        alertDialog.builder();
                        alertDialog.setMsg("请输入取消原因");
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        field.set(dialog, true);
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
            public void onClick(DialogInterface dialog, int arg1) {
                try {
                    // Sets mShowing back to true so the dialog can close, even after an earlier
                    // empty submit set it to false.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                }

            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * The item is saved as cancelled on a worker thread first, with the upload flag left unset.
     * The server call starts only afterwards, on the main thread, so the local cancel is kept even
     * when the call never succeeds.
     */
    private void changeLocalTaskState(final String cancleText){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... params) {
                localStateSave(cancleText,false);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cancleTaskByIsdNo(cancleText);
            }
        }.execute();
    }
    /**
     * Marks the bean "取消" with FLG_TYP "05", the reason and the current time, and adds the user
     * when someone is logged in. FLG_UPLOAD is set to 1 only when isSucceed is true, which happens
     * after the server confirms. A null bean saves nothing.
     */
    private void localStateSave(String cancleText, boolean isSucceed) {
        if (mIcIsdByIptNoBean == null) {
            return;
        }
        final String relid = mIcIsdByIptNoBean.getREL_NO();
        final String isdid = mIcIsdByIptNoBean.getISD_NO();
        final String iptid = mIcIsdByIptNoBean.getIPT_NO();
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

    protected void cancleTaskByIsdNo(final String cancleText) {
        // With a network, the cancel goes to the SOADJ10030.CancelByIsdNo service. Without one, a
        // toast shows and the screen moves on to the next item or task right away.
        if(FunctionUtil.isNetAvailable(this)) {
            SOAClient client = new SOAClient("SOADJ10030.CancelByIsdNo");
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
                        // A response without isSucceed only logs a warning and leaves the screen
                        // open. A value other than "true" does nothing further either.
                        if (jsonObject.isNull("isSucceed")) {
                            LogWriteUtil.saveLogInfo("warning:no sessionKey");
                        } else {
                            String result = jsonObject.getString("isSucceed");
                            Log.d("CancelByIsdNo", "result is " + result);
                            if ("true".equals(result)) {
                                // Saves again with the upload flag set, then waits for the user to
                                // confirm before moving on.
                                localStateSave(cancleText, true);
                                AlertDialog alertDialog = new AlertDialog(LeakActivity.this);
                                alertDialog.builder();
                                alertDialog.setMsg("测点任务已取消");
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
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
                        // Any parsing failure is logged, a save_success toast is shown, and the
                        // screen moves on just as in the offline branch.
                        LogWriteUtil.saveLogInfo("warning:" + e.getMessage());
                        FunctionUtil.showToast(LeakActivity.this, getString(R.string.save_success));
                        if (getNextUnCheckItem() >= 0) {
                            finishToNextItem();
                        } else {
                            finishToNextRegion();
                        }
                    }
                }
            });
        } else {
            FunctionUtil.showToast(LeakActivity.this,getString(R.string.save_success));
            if(getNextUnCheckItem() >= 0){
                finishToNextItem();
            }else{
                finishToNextRegion();
            }
        }
    }

    private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener {
        @Override
        public void onClick(View v) {
            // Anchors the drop-down under the right title button, shifted 10 pixels up and to the
            // left.
            View view = titleView.findViewById(R.id.title_right_btn);
            spinerPopWindow.showAsDropDown(view,-10,-10);
        }
    }


    @Override
    public void onItemClick(View v,int pos) {
        if (isUpload && !isOverTime){
            FunctionUtil.showToast(this,getString(R.string.modify_hint));
            return;
        }
        if (isOverTime){
            FunctionUtil.showToast(this,getString(R.string.modify_time));
            return;
        }
        showCancleTaskDialog();
    }

    /**
     * Recycles the shared placeholder bitmap and clears the static reference, if this instance
     * created the current one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Example: when finishToNextItem opens another LeakActivity, the new instance replaces
            // mBimap before this one is destroyed. The check then fails here, and the newer bitmap
            // is left untouched.
            if (mBimap != null && mBimap == mOwnBimap){
                mBimap.recycle();
                mBimap = null;
            }
        }catch (Exception e){

        }

    }
}
