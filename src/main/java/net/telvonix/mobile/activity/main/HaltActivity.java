/*
 * Shows one inspection item of a task so the user can pick a result value and a handling type,
 * type a description and attach photos, then saves the item to the local database and moves on to
 * the next unchecked item or closes out the task. onCreate loads every item sharing the intent's
 * REL_NO and IPT_NO, picks the one at NOW_POS, fills the views and builds two PickDialogs whose
 * choices set checkValue and flyTyp. flyMap links flag keys to display texts and is read in both
 * directions. Submitting runs save2DB off the main thread, then broadcasts the saved fields and
 * navigates; the title menu instead marks the item cancelled locally and then through the SOA
 * service. Photos live in the shared static Bimp.tempSelectBitmap list, which is cleared each time
 * this screen hands off to another.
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
import net.telvonix.mobile.SOA.util.SOAConstant;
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
 * Implements TextWatcher only to react to changes of the handling-type field, and
 * IOnItemSelectListener to receive picks from the title drop-down menu.
 */
@ContentView(R.layout.activity_halt)
public class HaltActivity extends BaseActivity implements TextWatcher,
        AbstractSpinerAdapter.IOnItemSelectListener {
    @ViewInject(R.id.spinner_checkvalue)
    private EditText spinner_checkvalue;
    @ViewInject(R.id.spinner_checktype)
    private EditText spinner_checktype;
    @ViewInject(R.id.take_photo)
    private ImageView take_photo;
    @ViewInject(R.id.noScrollgridview)
    private GridView noScrollgridview;
    @ViewInject(R.id.device_textview)
    private TextView device_textview;
    @ViewInject(R.id.item_desc)
    private EditText item_desc;
    @ViewInject(R.id.region_textview)
    private TextView region_textview;
    @ViewInject(R.id.taskinfo_textview)
    private TextView taskinfo_textview;
    @ViewInject(R.id.standard_edittext)
    private TextView standard_edittext;
    @ViewInject(R.id.photo_layout)
    private LinearLayout photo_layout;
    @ViewInject(R.id.run_tijiao_button)
    private Button run_tijiao_button;

    @ViewInject(R.id.titleview)
    private TitleView titleView;

    private GridAdapter adapter;
    private PickDialog pickDialog1;
    private PickDialog pickDialog2;

    private TTaskItemsDao taskItemsDao;
    private List<String> checkTypeList = new ArrayList<String>();// 处理类别
    private List<String> checkVauleList = new ArrayList<String>();// 检查值

    /**
     * Key of the chosen handling type, written to FLG_TYP on save; "00" and "05" are the keys for
     * which no description is demanded and, for "00", the description box is hidden.
     */
    private String flyTyp = "00";
    /**
     * Initial value only; initSpinnerCheckValue replaces it with the stored VAL_NUM or the first
     * list entry before the user can pick.
     */
    private String checkValue = "A02";
    private IcIsdByIptNoBean mIcIsdByIptNoBean;
    /**
     * All items of the current REL_NO and IPT_NO, ordered by LIN_SEQ as a number; pos indexes into
     * this list.
     */
    private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans;
    private TTaskInfoDao taskInfoDao;
    private boolean isUpload; //是否已上传
    private boolean isOverTime;//是否超出修改时间

    /**
     * Flag key to display text; LinkedHashMap keeps insertion order, so values() and the lookups
     * walk the types in the order they were loaded.
     */
    private Map<String, String> flyMap = new LinkedHashMap<String, String>();
    private SpinerPopWindow spinerPopWindow;

    /**
     * The order matters: inject before anything touches views, DAOs before getTaskItemsFromDB,
     * initData before initView because initView reads mIcIsdByIptNoBean, and bimap decoded before
     * Init builds the grid that draws it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        Res.init(this);
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_unfocused);
        // Registers this screen so back2TaskItemActivity can finish it together with the other
        // listed activities.
        PublicWay.activityList.add(this);
        initDBOper();
        initData();
        initView();
        initTitleView();
        Init();
    }

    /**
     * Builds a one-entry drop-down whose pick arrives in onItemClick; the title's refresh button
     * is reused to open it.
     */
    private void initTitleView() {
        initTitleView(getResources().getString(R.string.item_halt));
        List<String> menuList = new ArrayList<>();
        menuList.add("取消");
        int[] icons = {R.drawable.icon_quxiao_unfocused};
        spinerPopWindow = new SpinerPopWindow(this, R.layout.title_menu_list,
                R.layout.spiner_item_layout, icons);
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

    /**
     * Opens the camera only while fewer than Bimp.maxAllowSize photos are held.
     */
    @OnClick(R.id.take_photo)
    private void takePhotoClick(View v) {
        if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
            photo();
        }
    }

    /**
     * pickDialog1 exists only if initSpinnerCheckValue found a non-empty halt_check_value array.
     */
    @OnClick(R.id.spinner_checkvalue)
    private void onSpinner_checkvalueClick(View v) {
        pickDialog1.show();
        pickDialog1.initListViewData(checkVauleList);
    }

    /**
     * Rebuilds the choices from the current checkValue: "正常" gives one entry, "异常" or "缺陷" give
     * two fixed texts, anything else gives every flyMap value, including the "05" text that
     * initSpinnerCheckType removed. A pick is mapped back through getTypeKey, which yields "" when
     * no flyMap value has that exact text.
     */
    @OnClick(R.id.spinner_checktype)
    private void onSpinner_checktypeClick(View v) {
        checkTypeList.clear();
        if ("正常".equals(checkValue)) {
            checkTypeList.add("正常");
        } else if ("异常".equals(checkValue)
                || "缺陷".equals(checkValue)) {
            checkTypeList.add("一般隐患");
            checkTypeList.add("重大隐患");
        } else {
            checkTypeList.addAll(flyMap.values());
        }
        pickDialog2.show();
        pickDialog2.initListViewData(checkTypeList);
    }

    /**
     * A description is required unless flyTyp is "00" or "05"; for example flyTyp "01" with an
     * empty box shows the alert and saves nothing.
     */
    private void confirmOnAsync() {
        String desc = item_desc.getText().toString();
        boolean isNormal;
        if (flyTyp.equals("00") || flyTyp.equals("05")) {
            isNormal = true;
        } else {
            isNormal = false;
        }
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
            // save2DB runs on a background thread behind a progress dialog; on success
            // redirectIntent broadcasts and navigates, and the dialog is closed in both outcomes.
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

    /**
     * Choices come from the item's CHK_TYP split on ";", so "A;B" gives two entries; if that
     * leaves the list empty the resource array is used instead, so the list is never empty past
     * that point.
     */
    private void initSpinnerCheckValue() {

        String[] names = getResources().getStringArray(R.array.halt_check_value);
        checkVauleList.clear();
        if (names != null && names.length > 0) {
            String chkTyp = mIcIsdByIptNoBean
                    .getCHK_TYP();
            if (!TextUtils.isEmpty(chkTyp)) {
                String[] strs = chkTyp.split(";");
                for (String s : strs) {
                    checkVauleList.add(s);
                }
            }
            if (checkVauleList.isEmpty()) {
                for (int i = 0; i < names.length; i++) {
                    checkVauleList.add(names[i]);
                }
            }

            // Picking "正常" forces flyTyp "00"; picking "异常" or "缺陷" keeps flyTyp if it is already
            // "01" or "02" and otherwise sets "01"; other values leave flyTyp as it was. Each
            // setText fires afterTextChanged after flyTyp is updated.
            pickDialog1 = new PickDialog(this, "选择结果", new PickDialogListener() {
                @Override
                public void onRightBtnClick() {

                }

                @Override
                public void onListItemLongClick(int position, String string) {

                }

                @Override
                public void onListItemClick(int position, String string) {
                    if (position >= 0) {
                        checkValue = checkVauleList.get(position);
                        spinner_checkvalue.setText(checkVauleList.get(position));
                        if ("正常".equals(checkValue)) {
                            flyTyp = "00";
                            spinner_checktype.setText(getCheckType(flyTyp));
                        } else if ("异常".equals(checkValue)
                                || "缺陷".equals(checkValue)) {
                            boolean isBug = "01".equals(flyTyp) || "02".equals(flyTyp);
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

            // The stored VAL_NUM wins; otherwise the first entry, which exists because the list
            // was filled above.
            String checkVal = mIcIsdByIptNoBean.getVAL_NUM();
            if (checkVal != null && !"".equals(checkVal)) {
                spinner_checkvalue.setText(checkVal);
                checkValue = checkVal;
            } else {
                spinner_checkvalue.setText(checkVauleList.get(0));
                checkValue = checkVauleList.get(0);
            }
        }
    }

    /**
     * Fills flyMap and the picker list from MyApplication's flag types, or, when there are none,
     * by pairing check_type and check_type_key entry by entry, so the key array must be at least
     * as long as the text array.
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
            for (int i = 0; i < flgTypes.size(); i++) {
                ItemFlgType flgType = flgTypes.get(i);
                checkTypeList.add(flgType.getValue());
                flyMap.put(flgType.getKey(), flgType.getValue());
            }
        }

        pickDialog2 = new PickDialog(this, "选择处理类型", new PickDialogListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onListItemLongClick(int position, String string) {

            }

            // The list holds display texts, so the chosen text is turned back into its key.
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

        // The stored FLG_TYP wins; otherwise the first entry's key is used.
        String fly = mIcIsdByIptNoBean.getFLG_TYP();
        if (fly != null && !"".equals(fly)) {
            spinner_checktype.setText(getCheckType(fly));
            flyTyp = fly;
        } else {
            spinner_checktype.setText(checkTypeList.get(0));
            flyTyp = getTypeKey(checkTypeList.get(0));
        }
        // Hides the "05" text from the picker unless the item already has that key; flyMap keeps
        // the pair, so getCheckType("05") still resolves.
        if (!flyTyp.equals("05")) {
            String text = getCheckType("05");
            checkTypeList.remove(text);
        }
    }

    /**
     * 根据key找到对应的value
     */
    private String getCheckType(String flyTyp) {
        // Linear scan by key; an unknown key such as "99" returns "", which leaves the field
        // blank.
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getKey().equals(flyTyp)) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * 根据value找到对应的key
     */
    private String getTypeKey(String checkType) {
        // Reverse scan by text; if two keys share a text the first in insertion order wins, and no
        // match returns "".
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getValue().equals(checkType)) {
                return entry.getKey();
            }
        }
        return "";

    }

    /**
     * The over-time message wins whenever isOverTime is set, the upload hint shows only when
     * uploaded and not over time, and saving happens only when neither holds.
     */
    @OnClick(R.id.run_tijiao_button)
    private void run_tijiao(View v) {
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
        } else if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
        } else {
            confirmOnAsync();
        }
    }

    /**
     * 保存到本地数据库
     *
     * @return 是否保存成功
     */
    private boolean save2DB() {
        // Runs on the AsyncTask worker thread. Marks the item "已检", stamps the current time,
        // stores the photo names from Bimp, resets the upload flag to 0 and falls back to the
        // check-value text when the description is empty; success means updateOneData returned at
        // least 1.
        boolean flag = false;
        mIcIsdByIptNoBean.setISD_STA("已检");
        mIcIsdByIptNoBean.setFLG_TYP(flyTyp);
        mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeString());
        mIcIsdByIptNoBean.setFILE_NAM(Bimp.getBitmapFileNameString());  // 设置图片名称
        mIcIsdByIptNoBean.setFLG_UPLOAD(0);// 还没有上传
        mIcIsdByIptNoBean.setISD_DM("00");
        mIcIsdByIptNoBean.setVAL_NUM(checkValue);
        if (!item_desc.getText().toString()
                .isEmpty()) {
            mIcIsdByIptNoBean.setVAL_DSC(item_desc
                    .getText().toString());
        } else {
            mIcIsdByIptNoBean
                    .setVAL_DSC(spinner_checkvalue.getText().toString());
        }

        //设置检查人
        if (Session.getOnlineUser() != null) {
            // Without a logged-in user CHK_USR keeps whatever was loaded from the database.
            mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
        }
        // 更新
        long s = taskItemsDao.updateOneData(
                mIcIsdByIptNoBean.getREL_NO(),
                mIcIsdByIptNoBean.getISD_NO(),
                mIcIsdByIptNoBean.getIPT_NO(),
                mIcIsdByIptNoBean);
        if (s >= 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * Sends the saved fields in a broadcast so a receiver can upload them, then opens the next
     * unchecked item or, when none is left, closes out the task.
     */
    protected void redirectIntent() {
        // 发广播通知上传
        Intent intent = new Intent(
                "net.telvonix.mobile.posttaskbroadcast");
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
        sendBroadcast(intent);

        // getNextUnCheckItem must run first because it moves pos to the found index, which
        // finishToNextItem then reads.
        if (getNextUnCheckItem() >= 0) {
            finishToNextItem();
        } else {
            finishToNextRegion();
        }
    }

    /**
     * BaseActivity's task hook also saves, but goes straight to confirmOnAsync without the upload
     * and over-time checks of run_tijiao.
     */
    @Override
    protected void doTask() {
        super.doTask();
        confirmOnAsync();
    }

    /**
     * The item must be loaded before its stored file names are turned into photo entries.
     */
    private void initData() {
        getTaskItemsFromDB();
        getBitmapFromFilesArray();
    }

    /**
     * Fields are disabled once the item is uploaded. The type picker is set up before the value
     * picker because the value listener reads flyMap, and the TextWatcher is added last so the
     * initial setText calls do not toggle the description's visibility.
     */
    private void initView() {

        device_textview.setText(mIcIsdByIptNoBean.getELC_NAM());
        region_textview.setText(mIcIsdByIptNoBean.getIPT_SHT());
        taskinfo_textview.setText(mIcIsdByIptNoBean.getISD_SHT());
        if (!(mIcIsdByIptNoBean.getJUDGE_DSC() == null)
                && !"".equals(mIcIsdByIptNoBean.getJUDGE_DSC())) {
            standard_edittext.setText(mIcIsdByIptNoBean.getJUDGE_DSC());
        } else {
            standard_edittext.setText("无");
        }

        isUpload = MyApplication.getInstance().isUpload();
        isOverTime = MyApplication.getInstance().isOverTime();
        if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getVAL_DSC())) {
            item_desc.setVisibility(View.VISIBLE);
            item_desc.setText(mIcIsdByIptNoBean.getVAL_DSC());
            item_desc.setEnabled(!isUpload);
        }
        spinner_checktype.setEnabled(!isUpload);
        spinner_checkvalue.setEnabled(!isUpload);
        take_photo.setEnabled(isUpload?false:true);
        initSpinnerCheckType();
        initSpinnerCheckValue();
        spinner_checktype.addTextChangedListener(this);
    }

    private void getBitmapFromFilesArray() {
        if (mIcIsdByIptNoBean.getFILE_NAM() == null
                || mIcIsdByIptNoBean.getFILE_NAM().equals("")) {
            photo_layout.setVisibility(View.GONE);
        } else {
            String[] filenames = mIcIsdByIptNoBean.getFILE_NAM()
                    .split("@");
            if (null != filenames && filenames.length > 0) {
                int len = filenames.length;
                try {
                    for (int i = 0; i < len; i++) {
                        String fileName = filenames[i];
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImagePath(fileName);
                        Bimp.tempSelectBitmap.add(imageItem);
                    }
                    photo_layout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void finishActivity() {
        back2TaskItemActivity();
    }

    /**
     * Clears the shared photo list and counter so the next screen starts empty, finishes every
     * registered activity, then this one.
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
     * The cell whose index equals the photo count is the add cell and opens the camera; any other
     * cell opens GalleryActivity with its index in "ID".
     */
    private void Init() {

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (arg2 == Bimp.tempSelectBitmap.size()) {
                    photo();
                } else {
                    Intent intent = new Intent(HaltActivity.this,
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Refreshes the grid when returning from the camera or the gallery, which may have changed
     * Bimp.tempSelectBitmap.
     */
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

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

        /**
         * -1 means no cell is selected.
         */
        private int selectedPosition = -1;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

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

        /**
         * Reuses cells through ViewHolder. The cell at the photo count shows the add icon, and
         * both it and take_photo are hidden when that index equals maxAllowSize; photo cells make
         * both visible again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
                holder.image.setImageBitmap(bimap);

                if (position == Bimp.maxAllowSize) {
                    holder.image.setVisibility(View.GONE);
                    take_photo.setVisibility(View.GONE);
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                take_photo.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(Bimp.tempSelectBitmap
                        .get(position).getBitmap());

            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created while the adapter is built on the main thread, so notifyDataSetChanged runs
         * there even though loading sends from a worker thread.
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
         * A worker thread steps Bimp.max up to the photo count, sending a refresh per step and one
         * more at the end; from max 0 with 2 photos it sends 3 messages.
         */
        private void loading() {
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
     * Add-cell icon, decoded in onCreate and recycled in onDestroy.
     */
    private Bitmap bimap;
    /**
     * Bare name of the file the camera was told to write; onActivityResult stores it as the new
     * photo's path.
     */
    private String photoName = null;

    /**
     * Picks the per-user picture folder when someone is logged in, otherwise the root one, and has
     * the camera write the full-size image to that file.
     */
    private void photo() {
        String sdpath;

        if (Session.getOnlineUser() != null) {
            sdpath = FileUtils.getUserPicPath();
        } else {
            sdpath = FileUtils.getRootPicPath();
        }
        photoName = FileInf.getPhotoFileName();
        sdpath = sdpath + photoName;

        File fp = new File(sdpath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(fp);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);

    }

    /**
     * Only the result code is checked; a successful capture adds the photo while room remains, and
     * the grid picks it up in onRestart.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
                    photo_layout.setVisibility(View.VISIBLE);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(photoName);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
            }

        }
    }

    /**
     * Back goes through back2TaskItemActivity, and returning true skips the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back2TaskItemActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Index of the shown item in mIcIsdByIptNoBeans, first from NOW_POS and later rewritten by
     * getNextUnCheckItem.
     */
    private int pos = 0;

    /**
     * If NOW_POS is past the end of the list, the bean stays a stub holding only REL_NO and
     * IPT_NO.
     */
    private void getTaskItemsFromDB() {
        mIcIsdByIptNoBean = new IcIsdByIptNoBean();
        mIcIsdByIptNoBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
        mIcIsdByIptNoBean.setIPT_NO(getIntent().getStringExtra("IPT_NO"));
        pos = getIntent().getIntExtra("NOW_POS", 0);
        System.out.println("current item is " + pos);

        String selects = "REL_NO =? and IPT_NO=?";
        String[] args = new String[]{mIcIsdByIptNoBean.getREL_NO(),
                mIcIsdByIptNoBean.getIPT_NO()};
        String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";
        mIcIsdByIptNoBeans = taskItemsDao.querySomeData(selects,
                args, orderby);
        if (mIcIsdByIptNoBeans != null
                && mIcIsdByIptNoBeans.size() > pos) {
            mIcIsdByIptNoBean = mIcIsdByIptNoBeans.get(pos);
        }
    }

    /**
     * Opens the screen for the item at pos, chosen by MGRCHANNEL_TYPNO; 16 and 2 both reopen this
     * activity, and an unlisted type does nothing, so this screen stays open. NOW_POS carries pos
     * so the next screen loads the same list position.
     */
    private void finishToNextItem() {
        IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(pos);
        if (entity != null) {
            Intent intent = null;
            switch (entity.getMGRCHANNEL_TYPNO()) {
                case 10:
                    intent = new Intent(this, MeterActivity.class);
                    break;
                case 16:
                    intent = new Intent(this, HaltActivity.class);
                    break;
                case 18:
                    intent = new Intent(this, ObserveActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, HaltActivity.class);
                    break;
                case 0:
                    intent = new Intent(this, MeasureShakeActivity.class);
                    break;
                case 1:
                    intent = new Intent(this, MeasureTemperatureActivity.class);
                    break;
                case 19:
                    intent = new Intent(this, LeakActivity.class);
                    break;
            }
            if (intent != null) {
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                intent.putExtra("REL_NO", entity.getREL_NO());
                intent.putExtra("IPT_NO", entity.getIPT_NO());
                intent.putExtra("NOW_POS", pos);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Searches forward from pos + 1, then wraps to 0 through pos - 1, skipping the current item;
     * with 5 items, pos 3 and "未检" at 1 and 4 it returns 4. pos becomes the result, -1 when
     * nothing is found; if the scan throws, -1 is returned and pos is left as it was.
     */
    private int getNextUnCheckItem() {
        int res = -1;
        try {
            for (int i = pos + 1; i < mIcIsdByIptNoBeans.size(); i++) {
                IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
                if (entity.getISD_STA().contains("未检")) {
                    res = i;
                    break;
                }
            }
            if (res < 0) {
                for (int i = 0; i < pos; i++) {
                    IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
                    if (entity.getISD_STA().contains("未检")) {
                        res = i;
                        break;
                    }
                }
            }
            pos = res;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Sets the task to "00" when getTaskState is true and then to "04" when it is cancelled, so
     * "04" wins if both hold. It then broadcasts the task's fields with the finish action; the
     * screen closes even when the task is not found.
     */
    private void finishToNextRegion() {
        // 关闭此界面
        TaskByUserIdBean entity = taskInfoDao
                .queryOneData(mIcIsdByIptNoBean.getREL_NO());
        if (entity != null && taskInfoDao.getTaskState(entity.getREL_NO())) {
            entity.setREL_STA("00");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        if (entity != null && taskInfoDao.isTaskCancelled(entity.getREL_NO())) { // 如果是取消状态
            entity.setREL_STA("04");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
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
     * Device and standard texts may be long, so a tap shows them in a large dialog.
     */
    @OnClick({R.id.device_textview, R.id.standard_edittext})
    private void textOnClick(View view) {
        TextView text = (TextView) view;
        TextLargeViewDialog dialog = new TextLargeViewDialog(this, text
                .getText().toString());
        dialog.show();
    }

    /**
     * Runs whenever the handling-type text changes; every picker sets flyTyp before setText, so
     * this reads the new key.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        item_desc.setVisibility(flyTyp.equals("00") ? View.GONE
                : View.VISIBLE);

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * Cancelling is gated the same way as submitting.
     */
    @Override
    public void onItemClick(View view, int pos) {//取消任务
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
        } else if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
        } else {
            showCancleTaskDialog();
        }
    }

    /**
     * Asks for a reason. An empty reason keeps the dialog open with an alert; a non-empty one
     * starts the cancellation.
     */
    private void showCancleTaskDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.task_dialog, null);
        final EditText mimoText = (EditText) view.findViewById(R.id.managerEt);
        builder.setView(view);
        builder.setTitle("请输入取消原因");
        builder.setPositiveButton("确定", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String cancleText = mimoText.getText().toString();
                        try {
                            // The dialog closes itself after any button click. To stop that, this
                            // sets the Dialog's private "mShowing" flag (looked up on the
                            // superclass of the runtime dialog class) to false when no reason was
                            // typed, so the dialog treats itself as already hidden. If the lookup
                            // or set throws, the dialog closes as usual and a given reason is
                            // still recorded.
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField(
                                            "mShowing");
                            field.setAccessible(true);
                            //内容为空时不关闭dialog
                            if (TextUtils.isEmpty(cancleText)) {
                                field.set(dialog, false);
                                AlertDialog alertDialog = new AlertDialog(HaltActivity.this);
                                alertDialog.builder();
                                alertDialog.setMsg("请输入取消原因");
                                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                    }
                                });
                                alertDialog.show();
                            } else {
                                //设置可以关闭对话框
                                field.set(dialog, true);
                                changeLocalTaskState(cancleText);
                            }
                        } catch (Exception e) {
                            // If the flag cannot be reached, the dialog closes anyway, and a
                            // non-empty reason is still acted on.
                            if (!TextUtils.isEmpty(cancleText)) {
                                changeLocalTaskState(cancleText);
                            }
                        }
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets the flag back to true in case an earlier empty submit cleared it, so the
                // dialog can close.
                try {
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField(
                                    "mShowing");
                    field.setAccessible(true);
                    //设置可以关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Records the cancellation locally on a background thread first, then calls the service on the
     * main thread.
     */
    private void changeLocalTaskState(final String cancleText) {
        new AsyncTask<Void, Void, Void>() {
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
     * Marks the item "取消" with key "05" and the reason as its description; the upload flag becomes
     * 1 only when the server accepted it, so on success this runs twice.
     */
    private void localStateSave(String cancleText, boolean isSucceed) {
        if (mIcIsdByIptNoBean != null) {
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
            if (isSucceed) {
                mIcIsdByIptNoBean.setFLG_UPLOAD(1);
            }
            // 更新
            taskItemsDao.updateOneData(relid,
                    isdid, iptid, mIcIsdByIptNoBean);
        }
    }

    /**
     * When offline, shows the save_success text and moves on, leaving the local cancellation with
     * its upload flag unchanged.
     */
    protected void cancleTaskByIsdNo(final String cancleText) {
        if (FunctionUtil.isNetAvailable(this)) {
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
                        // 99 请求成功
                        if (this.getHandlerCode() == SOAConstant.Success) {
                            JSONObject jsonObject = super.parseContent();
                            // With no "isSucceed" field, or a value other than "true", the screen
                            // stays open and the item is not marked uploaded.
                            if (jsonObject.isNull("isSucceed")) {
                                LogWriteUtil.saveLogInfo("warning:"
                                        + "no sessionKey");
                            } else {
                                String result = jsonObject
                                        .getString("isSucceed");
                                if ("true".equals(result)) {
                                    localStateSave(cancleText, true);
                                    AlertDialog alertDialog = new AlertDialog(HaltActivity.this);
                                    alertDialog.builder();
                                    alertDialog.setMsg("测项任务已取消");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            // Navigation waits for the user to confirm the alert.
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
                        }
                    } catch (Exception e) {
                        // Any exception while handling the reply is logged and treated like the
                        // offline case, which shows save_success and moves on.
                        LogWriteUtil.saveLogInfo("warning:" + e.getMessage());
                        FunctionUtil.showToast(HaltActivity.this, getString(R.string.save_success));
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

    /**
     * Frees the add-cell icon after the screen is gone; errors while recycling are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (null != bimap) {
                bimap.recycle();
                bimap = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the cancel menu below the title's right button, shifted by -10 on both axes.
     */
    private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener {
        @Override
        public void onClick(View titlebutton) {
            View menuView = titleView.findViewById(R.id.title_right_btn);
            spinerPopWindow.showAsDropDown(menuView, -10, -10);
        }
    }

}
