/*
 * Records the result of one observation check item and then moves on to the next unchecked item of
 * the same route. onCreate looks up the item list in the local database using the REL_NO and
 * IPT_NO intent extras and selects the entry at NOW_POS. It then fills the screen and two pick
 * dialogs (result value and handling type), and restores photos into the shared
 * Bimp.tempSelectBitmap list. Submitting writes the bean back through TTaskItemsDao on a
 * background task, broadcasts the saved fields, and opens the activity for the next unchecked
 * item, or closes the route when none is left. The title menu offers a cancel path instead: it
 * saves the item locally as cancelled, asks the SOA service to cancel it, then navigates the same
 * way. Photo state lives in the static Bimp fields, so every navigation path clears
 * Bimp.tempSelectBitmap and Bimp.max before leaving.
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
 * The layout is bound by xUtils when ViewUtils.inject runs in onCreate. TextWatcher lets edits of
 * the handling-type field show or hide the description box. IOnItemSelectListener receives taps on
 * the title drop-down menu.
 */
@ContentView(R.layout.activity_observe)
public class ObserveActivity extends BaseActivity implements TextWatcher, AbstractSpinerAdapter.IOnItemSelectListener {
    private static final String TAG = "ObserveActivity";
    @ViewInject(R.id.titleview)
    private TitleView titleView;
    private TTaskInfoDao taskInfoDao;
    private TTaskItemsDao taskItemsDao;
    private GridAdapter adapter;
    @ViewInject(R.id.noScrollgridview)
    private GridView noScrollgridview;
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
    private PickDialog pickDialog1;
    private PickDialog pickDialog2;
    @ViewInject(R.id.spinner_checktype)
    private EditText spinner_checktype;
    @ViewInject(R.id.item_desc)
    private EditText item_editText;
    @ViewInject(R.id.run_tijiao_button)
    private Button run_tijiao_button;
    @ViewInject(R.id.take_photo)
    private ImageView take_photo;
    @ViewInject(R.id.photo_layout)
    private LinearLayout photo_layout;
    private List<String> checkTypeList = new ArrayList<String>();
    private List<String> checkVauleList = new ArrayList<String>();
    /**
     * Key into flyMap for the chosen handling type. "00" and "05" are the keys that confirmOnAsync
     * accepts without a description, and localStateSave writes "05" together with the cancelled
     * status.
     */
    private String flyTyp = "00";
    /**
     * Always replaced in initSpinnerCheckValue when the check_value array is non-empty, either by
     * the saved VAL_NUM or by the first list entry.
     */
    private String checkValue = "A01";
    /**
     * Maps handling-type key to display text. The LinkedHashMap keeps insertion order, so the pick
     * list and the map agree. getCheckType and getTypeKey scan it in each direction, and the first
     * match wins.
     */
    private Map<String, String> flyMap = new LinkedHashMap<String, String>();
    /**
     * Index of the current item in mIcIsdByIptNoBeans. getNextUnCheckItem moves it to the next
     * unchecked index, or to -1 when there is none.
     */
    private int pos = 0;
    /**
     * Every item of the current route, ordered numerically by LIN_SEQ. The list is used to find
     * the next unchecked item.
     */
    private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans;
    /**
     * The item being edited. It is replaced by the list entry at pos when that entry exists.
     */
    private IcIsdByIptNoBean mIcIsdByIptNoBean;
    private String photoName = null;
    private PopupWindow mPopupWindow;
    private TextView dialog_message;
    private View parentView;
    private SpinerPopWindow spinerPopWindow;
    private boolean isUpload;//是否已完成提上
    private boolean isOverTime;//是否超时
    /**
     * Placeholder image for the add-photo grid cell. The field is static, so a newer instance
     * overwrites it. mOwnBimap lets onDestroy recycle it only while it still belongs to this
     * instance.
     */
    private static Bitmap mBimap;
    /**
     * The placeholder decoded by this instance.
     */
    private Bitmap mOwnBimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initData because getBitmapFromFilesArray and initView write to the injected
        // views.
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        // Registers this activity so back2TaskItemActivity can finish it along with the rest of
        // the chain.
        Res.init(this);
        mBimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        mOwnBimap = mBimap;
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_observe, null);
        // The DAOs must exist before initData runs its query.
        initDBOper();
        // Loads mIcIsdByIptNoBean, which initView reads right after.
        initData();
        initView();
        initTitleView();
        Init();
        initPopupWindow(this);
        initSensor();
    }

    /**
     * Builds a one-entry drop-down ("取消", cancel) behind the title's right button. Picking that
     * entry calls onItemClick.
     */
    private void initTitleView() {
        initTitleView(getResources().getString(R.string.item_observe));
        List<String> menuList = new ArrayList<String>();
        menuList.add("取消");
        int[] icons = new int[]{R.drawable.icon_quxiao_unfocused};
        spinerPopWindow = new SpinerPopWindow(this, R.layout.title_menu_list, R.layout.spiner_item_layout, icons);
        spinerPopWindow.refreshData(menuList, 0);
        spinerPopWindow.setItemListener(this);

        titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
        titleView.showRefreshButton();
        titleView.setRefreshButtonClickListener(new titleListOnClickListener());
    }

    private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener {

        @Override
        public void onClick(View titlebutton) {
            View menuView = titleView.findViewById(R.id.title_right_btn);
            // Opens the cancel menu just under the title button, shifted 10 px up and to the left.
            spinerPopWindow.showAsDropDown(menuView, -10, -10);
        }

    }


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
            // Skips recycling when another instance has since replaced the static placeholder, so
            // a live grid never draws a recycled bitmap. Exceptions are ignored because the
            // activity is already being torn down.
            if (mBimap != null && mBimap == mOwnBimap) {
                mBimap.recycle();
                mBimap = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prepares a focusable confirmation popup. OK runs the same save as the submit button and then
     * closes the popup; Cancel only closes it.
     */
    public void initPopupWindow(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.popupwindow, null, false);
        dialog_message = (TextView) vPopupWindow.findViewById(R.id.dialog_message);
        mPopupWindow = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button btnOK = (Button) vPopupWindow.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOnAsync();
                mPopupWindow.dismiss();
            }
        });
        Button btnCancel = (Button) vPopupWindow.findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Checks the input and then saves in the background. A description is required unless the
     * handling type is "00" or "05". On success the saved fields are broadcast and the screen
     * navigates away; on failure only a toast is shown.
     */
    private void confirmOnAsync() {
        String desc = item_editText.getText().toString();
        boolean isNormal = false;
        if (flyTyp.equals("00") || flyTyp.equals("05")) {
            isNormal = true;
        }
        // Example: with flyTyp "01" and an empty description, only the alert appears and nothing
        // is written.
        if (TextUtils.isEmpty(desc) && !isNormal) {
            AlertDialog dialog = new AlertDialog(ObserveActivity.this);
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
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(getString(R.string.task_item_save_tip), false);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the main thread. The result is true only when the DAO reports at
                    // least one updated row.
                    return save2DB();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // redirectIntent may finish this activity, so the toast uses mActivity and
                        // the progress dialog is closed afterwards.
                        redirectIntent();
                        ShowToast.showToastShort(mActivity, "保存成功!");
                    } else {
                        ShowToast.showToastShort(mActivity, "保存失败!");
                    }
                    closeProgressDialog();
                }
            };
            task.execute();
        }
    }

    /**
     * Submit guard. An item that is already uploaded and not overtime shows modify_hint. Any
     * overtime item shows modify_time. Only items that are neither reach the save.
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
     * Base-class hook that triggers the same save path as the submit button.
     */
    @Override
    protected void doTask() {
        super.doTask();
        confirmOnAsync();
    }

    /**
     * Order matters: the item must be chosen before its FILE_NAM photos can be restored.
     */
    private void initData() {
        getTaskItemsFromDB();
        getBitmapFromFilesArray();
    }

    private void initView() {

        device_textview.setText(mIcIsdByIptNoBean.getELC_NAM());
        region_textview.setText(mIcIsdByIptNoBean.getIPT_SHT());
        taskinfo_textview.setText(mIcIsdByIptNoBean.getISD_SHT());
        // Shows "无" when no judging standard is stored.
        if (mIcIsdByIptNoBean.getJUDGE_DSC() != null && !"".equals(mIcIsdByIptNoBean.getJUDGE_DSC())) {
            standard_edittext.setText(mIcIsdByIptNoBean.getJUDGE_DSC());
        } else {
            standard_edittext.setText("无");
        }
        // Runs before the check-value setup so flyMap and flyTyp are filled before the value
        // picker's handler calls getCheckType.
        initSpinnerCheckType();
        initSpinnerCheckValue();
        // A stored description makes the description box visible and pre-filled.
        if (!TextUtils.isEmpty(mIcIsdByIptNoBean.getVAL_DSC())) {
            item_editText.setVisibility(View.VISIBLE);
            item_editText.setText(mIcIsdByIptNoBean.getVAL_DSC());
        }

        // Registered after both pickers have set their initial text, so only user-driven changes
        // toggle the description box.
        spinner_checktype.addTextChangedListener(this);
        // Flags from the application object. An uploaded item is shown read-only: text, both
        // pickers and the camera button are disabled.
        isUpload = MyApplication.getInstance().isUpload();
        isOverTime= MyApplication.getInstance().isOverTime();
        item_editText.setEnabled(!isUpload);
        spinner_checktype.setEnabled(!isUpload);
        spinner_checkvalue.setEnabled(!isUpload);
        take_photo.setEnabled(!isUpload);
    }

    private void getBitmapFromFilesArray() {
        if (mIcIsdByIptNoBean.getFILE_NAM() == null || mIcIsdByIptNoBean.getFILE_NAM().equals("")) {
            photo_layout.setVisibility(View.GONE);
        } else {
            String[] filenames = mIcIsdByIptNoBean.getFILE_NAM().split("@");
            if (filenames != null && filenames.length > 0) {
                try {
                    for (String filename : filenames) {
                        String path;
                        if (Session.getOnlineUser() != null) {
                            path = FileUtils.getUserPicPath();
                        } else {
                            path = FileUtils.getRootPicPath();
                        }
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImagePath(filename);
                        // Appends to the shared static list, which the grid adapter, the photo
                        // limit and save2DB all read.
                        Bimp.tempSelectBitmap.add(imageItem);
                    }
                    photo_layout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick(R.id.take_photo)
    private void takePhotoClick(View v) {
        // Ignores taps once the shared list holds Bimp.maxAllowSize photos.
        if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
            photo();
        }
    }

    @OnClick(R.id.spinner_checkvalue)
    private void onSpinner_checkvalueClick(View v) {
        // Reloads the value list each time the dialog opens.
        pickDialog1.show();
        pickDialog1.initListViewData(checkVauleList);
    }

    /**
     * Rebuilds the handling-type choices from the current result. "正常" offers only "正常". "异常" or
     * "缺陷" offers the two hazard levels. Any other value offers every flyMap text, including the
     * one for key "05".
     */
    @OnClick(R.id.spinner_checktype)
    private void onSpinner_checktypeClick(View v) {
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
     * The result choices come from the item's CHK_TYP split on ';' ("正常;异常" gives two entries).
     * When that yields nothing, the observe_check_value resource array is used. Nothing is set up
     * if that array is empty.
     */
    private void initSpinnerCheckValue() {
        String[] names = getResources().getStringArray(R.array.observe_check_value);
        checkVauleList.clear();
        if (names != null && names.length > 0) {
            final String chkTyp = mIcIsdByIptNoBean.getCHK_TYP();
            if (!TextUtils.isEmpty(chkTyp)) {
                String[] typs = chkTyp.split(";");
                for (String i : typs) {
                    checkVauleList.add(i);
                }
            }
            if (checkVauleList.isEmpty()) {
                for (int i = 0; i < names.length; i++) {
                    checkVauleList.add(names[i]);
                }
            }
            pickDialog1 = new PickDialog(ObserveActivity.this, "选择结果", new PickDialogListener() {

                @Override
                public void onRightBtnClick() {
                }

                @Override
                public void onListItemLongClick(int arg0, String arg1) {
                }

                @Override
                public void onListItemClick(int position, String string) {
                    if (position >= 0) {
                        checkValue = checkVauleList.get(position);
                        spinner_checkvalue.setText(checkVauleList.get(position));
                        // Picking "正常" forces type "00". Picking "异常" or "缺陷" keeps "01" or "02"
                        // and otherwise switches to "01". For example, flyTyp "02" stays "02",
                        // while "00" becomes "01". Other values leave flyTyp untouched. flyTyp is
                        // set before the text so afterTextChanged sees the new key.
                        if ("正常".equals(checkValue)) {
                            flyTyp = "00";
                            spinner_checktype.setText(getCheckType(flyTyp));
                        } else if ("异常".equals(checkValue) || "缺陷".equals(checkValue)) {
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
            // Uses the saved VAL_NUM when present; otherwise the first choice, which exists
            // because the list was filled from a non-empty source.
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
     * Fills flyMap and the type list from the server-supplied flag types when available. Otherwise
     * it uses the parallel check_type and check_type_key arrays, which must match by index, with
     * keys at least as long as types.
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
                flyMap.put(keys[i], types[i]);
            }
        }
        pickDialog2 = new PickDialog(ObserveActivity.this, "选择处理类型", new PickDialogListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onListItemLongClick(int arg0, String arg1) {
            }

            @Override
            public void onListItemClick(int position, String string) {
                if (position >= 0) {
                    // The dialog returns display text, so it is mapped back to its key before
                    // being stored in flyTyp.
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

        // Uses the stored FLG_TYP, shown through its display text, or else the first type and its
        // key.
        String fly = mIcIsdByIptNoBean.getFLG_TYP();
        if (fly != null && !"".equals(fly)) {
            spinner_checktype.setText(getCheckType(fly));
            flyTyp = fly;
        } else {
            spinner_checktype.setText(checkTypeList.get(0));
            flyTyp = getTypeKey(checkTypeList.get(0));
        }
        // Removes the text for key "05" from the choices unless the item already has that type. If
        // "05" is not in flyMap, getCheckType returns "" and the removal finds no entry.
        if (!flyTyp.equals("05")) {
            String text = getCheckType("05");
            checkTypeList.remove(text);
        }
    }

    /**
     * Key-to-text lookup. It returns "" for an unknown key, which leaves the type field blank.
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
     * Text-to-key lookup. It returns "" when no entry has that text.
     */
    private String getTypeKey(String checkType) {
        for (Map.Entry<String, String> entry : flyMap.entrySet()) {
            if (entry.getValue().equals(checkType)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Marks the item as checked ("已检"). It stamps the current time, stores the photo names from
     * Bimp and sets FLG_UPLOAD to 0. When the description is empty, the chosen result text is
     * stored in VAL_DSC. The row is matched by REL_NO, ISD_NO and IPT_NO.
     */
    private boolean save2DB() {
        boolean result = false;
        mIcIsdByIptNoBean.setISD_STA("已检");
        mIcIsdByIptNoBean.setFLG_TYP(flyTyp);
        mIcIsdByIptNoBean.setCHK_DTM(DateFormatTools.getNowTimeString());
        mIcIsdByIptNoBean.setFILE_NAM(Bimp.getBitmapFileNameString());
        mIcIsdByIptNoBean.setFLG_UPLOAD(0);
        mIcIsdByIptNoBean.setISD_DM("00");
        mIcIsdByIptNoBean.setVAL_NUM(checkValue);
        if (item_editText.getText().toString().isEmpty()) {
            mIcIsdByIptNoBean.setVAL_DSC(spinner_checkvalue.getText().toString());
        } else {
            mIcIsdByIptNoBean.setVAL_DSC(item_editText.getText().toString());
        }
        if (Session.getOnlineUser() != null) {
            // The checker is recorded only while a user is logged in; otherwise CHK_USR keeps its
            // earlier value.
            mIcIsdByIptNoBean.CHK_USR = Session.getOnlineUser().getUserName();
        }
        long resultCount = taskItemsDao.updateOneData(mIcIsdByIptNoBean.getREL_NO(), mIcIsdByIptNoBean.getISD_NO(), mIcIsdByIptNoBean.getIPT_NO(), mIcIsdByIptNoBean);
        if (resultCount >= 1) {
            result = true;
        }
        return result;
    }

    /**
     * Broadcasts the saved fields so receivers of the posttaskbroadcast action can update. It then
     * opens the next unchecked item, or closes the route when every item is checked.
     */
    protected void redirectIntent() {
        Intent intent = new Intent("net.telvonix.mobile.posttaskbroadcast");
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
        if (getNextUnCheckItem() >= 0) {
            finishToNextItem();
        } else {
            finishToNextRegion();
        }
    }

    /**
     * 返回当前子任务列表中下一个未检的子任务
     *
     * @return
     */
    private int getNextUnCheckItem() {
        // Searches forward from pos + 1 to the end, then wraps to 0 up to pos - 1. The current
        // item is never counted. Example: with 5 items and pos 3, it checks index 4, then 0, 1, 2.
        // An exception is swallowed, leaving pos unchanged and returning -1 unless a match was
        // already found.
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
            // Side effect that finishToNextItem relies on, because it reads the list at pos.
            pos = index;
        } catch (Exception e) {
        }
        return index;
    }

    @Override
    protected void finishActivity() {
        back2TaskItemActivity();
    }

    /**
     * Clears the shared photo list and counter first so the next screen starts empty. It then
     * finishes every activity in PublicWay.activityList, including this one, which was added in
     * onCreate.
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
     * 初始化
     */
    public void Init() {
        // Looks the grid up again and starts the adapter's loading pass before attaching it.
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The cell at index size is the add cell and opens the camera. Any other cell
                // opens GalleryActivity with that photo's index as "ID".
                if (arg2 == Bimp.tempSelectBitmap.size()) {
                    photo();
                } else {
                    Intent intent = new Intent(ObserveActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", arg2);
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

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;    // 视图容器
        private int selectedPosition = -1;// 选中的位置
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
            // Example with maxAllowSize 3: two photos give 3 cells (two photos plus the add cell),
            // and three photos give exactly 3 cells.
            if (Bimp.tempSelectBitmap.size() == Bimp.maxAllowSize) {
                return Bimp.maxAllowSize;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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

            // The add cell shows the shared placeholder bitmap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(mBimap);
                if (position == Bimp.maxAllowSize) {
                    holder.image.setVisibility(View.GONE);
                    take_photo.setVisibility(View.GONE);
                }
            } else {
                // A photo cell shows its ImageItem bitmap and keeps the camera button visible.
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
         * Created on the thread that builds the adapter, which is the UI thread in Init. Message 1
         * therefore refreshes the grid on the main thread.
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
         * posting a refresh after each step and once more at the end. Example: max 0 with 2 photos
         * posts 3 refreshes.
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
        // Runs the loading pass again when returning from the camera or gallery, so newly added
        // photos are shown.
        adapter.update();
        super.onRestart();
    }

    /**
     * Builds the capture target in the user picture folder when logged in, or in the root picture
     * folder otherwise. The generated name is kept in photoName so onActivityResult can record it.
     * Request code 1.
     */
    public void photo() {
        String path;
        if (Session.getOnlineUser() != null) {
            path = FileUtils.getUserPicPath();
        } else {
            path = FileUtils.getRootPicPath();
        }
        photoName = FileInf.getPhotoFileName();
        path = path + photoName;
        File fp = new File(path);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(fp));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. A successful capture adds the remembered bare file name
        // while below the limit. A cancelled capture adds nothing.
        switch (resultCode) {
            case RESULT_OK:
                if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
                    photo_layout.setVisibility(View.VISIBLE);
                    String fileName = photoName;
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(fileName);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves through the same cleanup as finishActivity and consumes the key.
            back2TaskItemActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A placeholder bean holds REL_NO and IPT_NO from the intent so they can feed the query. If
     * NOW_POS is beyond the list, that placeholder remains the current item.
     */
    private void getTaskItemsFromDB() {
        mIcIsdByIptNoBean = new IcIsdByIptNoBean();
        pos = getIntent().getIntExtra("NOW_POS", 0);
        mIcIsdByIptNoBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
        mIcIsdByIptNoBean.setIPT_NO(getIntent().getStringExtra("IPT_NO"));
        System.out.println("current item is " + pos);
        String selects = "REL_NO =? and IPT_NO=?";
        String[] args = new String[]{mIcIsdByIptNoBean.getREL_NO(), mIcIsdByIptNoBean.getIPT_NO()};
        // CAST sorts LIN_SEQ numerically, so "10" comes after "9".
        String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";
        mIcIsdByIptNoBeans = taskItemsDao.querySomeData(selects, args, orderby);
        if (mIcIsdByIptNoBeans != null && mIcIsdByIptNoBeans.size() > pos) {
            mIcIsdByIptNoBean = mIcIsdByIptNoBeans.get(pos);
        }
    }

    /**
     * 跳转到当前区域的下一项
     */
    private void finishToNextItem() {
        // Picks the screen for the next item from its MGRCHANNEL_TYPNO. Codes outside the listed
        // cases leave intent null, and this activity stays open.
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
                default:
                    break;
            }
            if (intent != null) {

                // Resets shared photo state so the next item starts with an empty grid.
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                intent.putExtra("REL_NO", entity.getREL_NO());
                intent.putExtra("IPT_NO", entity.getIPT_NO());
                // Passes the updated pos so the next screen selects the same list entry.
                intent.putExtra("NOW_POS", pos);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 当前区域所有任务项完成，发广播返回任务列表
     */
    private void finishToNextRegion() {
        // Updates the route header. REL_STA becomes "00" when getTaskState is true and "04" when
        // isTaskCancelled is true; if both hold, "04" is written last.
        TaskByUserIdBean entity = taskInfoDao.queryOneData(mIcIsdByIptNoBean.getREL_NO());
        if (entity != null && taskInfoDao.getTaskState(entity.getREL_NO())) {
            entity.setREL_STA("00");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        if (entity != null && taskInfoDao.isTaskCancelled(entity.getREL_NO())) {
            entity.setREL_STA("04");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        // Broadcasts the finish action with the header fields. The activity finishes even when no
        // header row was found.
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

    @OnClick({R.id.standard_edittext, R.id.device_textview})
    private void textOnClick(View view) {
        TextView text = (TextView) view;
        TextLargeViewDialog dialog = new TextLargeViewDialog(ObserveActivity.this, text.getText().toString());
        dialog.show();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Triggered by text changes of the handling-type field. flyTyp is updated before that text
        // is set, so type "00" hides the description and any other type shows it.
        item_editText.setVisibility(flyTyp.equals("00") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onItemClick(View view, int pos) {
        if (isUpload && !isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_hint));
        } else if (isOverTime) {
            FunctionUtil.showToast(this, getString(R.string.modify_time));
        } else {
            showCancleTaskDialog();
        }
    }

    /**
     * Asks for a cancellation reason. The buttons use the private mShowing field of the dialog's
     * superclass to control whether the dialog may close.
     */
    private void showCancleTaskDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.task_dialog, null);
        final EditText mimoText = (EditText) view.findViewById(R.id.managerEt);
        builder.setView(view);
        builder.setTitle("请输入取消原因");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String cancleText = mimoText.getText().toString();
                try {
                    // keep the dialog open while no reason has been entered
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // Empty reason: the flag is cleared, the dialog stays up, and a prompt
                    // appears. Non-empty reason: the flag is restored so the dialog closes, and
                    // cancellation starts.
                    if (TextUtils.isEmpty(cancleText)) {
                        field.set(dialog, false);
                        AlertDialog alertDialog = new AlertDialog(ObserveActivity.this);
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
                    // If the reflection fails, the dialog closes as usual, and a non-empty reason
                    // still cancels the item.
                    if (!TextUtils.isEmpty(cancleText)) {
                        changeLocalTaskState(cancleText);
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Restores the flag so Cancel closes the dialog even after an earlier empty
                    // submit cleared it.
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
     * Writes the cancelled state locally off the main thread with the upload flag untouched. The
     * remote cancel is then sent from onPostExecute on the main thread.
     */
    private void changeLocalTaskState(final String cancleText) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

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
        };
        task.execute();
    }

    /**
     * Marks the item "取消" with type "05", stores the reason in VAL_DSC and stamps the time with
     * getNowTimeHString. FLG_UPLOAD is set to 1 only when the server confirmed the cancel. The row
     * is keyed like save2DB.
     */
    private void localStateSave(String cancleText, boolean isSucceed) {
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

    /**
     * Without a network connection, it shows save_success and navigates straight away, leaving the
     * local cancel in place. With a connection, it calls SOADJ10030.CancelByIsdNo with the reason
     * and the three item keys.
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
                        JSONObject jsonObject = parseContent();
                        // A missing "isSucceed" is only logged, and the screen stays put.
                        if (jsonObject.isNull("isSucceed")) {
                            LogWriteUtil.saveLogInfo("warning:no sessionKey");
                        } else {
                            String result = jsonObject.getString("isSucceed");
                            Log.d("CancelByIsdNo", "result is " + result);
                            // Only the exact string "true" stores the upload flag and shows the
                            // confirmation. Navigation waits for its OK button. Any other value
                            // does nothing further.
                            if ("true".equals(result)) {
                                localStateSave(cancleText, true);
                                AlertDialog alertDialog = new AlertDialog(ObserveActivity.this);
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
                        // A parse or handling error is logged. The user still sees save_success
                        // and is moved on, because the local cancel is already stored.
                        LogWriteUtil.saveLogInfo("warning:" + e.getMessage());
                        FunctionUtil.showToast(ObserveActivity.this, getString(R.string.save_success));
                        if (getNextUnCheckItem() >= 0) {
                            finishToNextItem();
                        } else {
                            finishToNextRegion();
                        }
                    }
                }
            });
        } else {
            FunctionUtil.showToast(ObserveActivity.this, getString(R.string.save_success));
            if (getNextUnCheckItem() >= 0) {
                finishToNextItem();
            } else {
                finishToNextRegion();
            }
        }
    }
}
