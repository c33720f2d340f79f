/*
 * Screen for creating or editing one defect record. onCreate reads the isnew flag and LIM_NO from
 * the intent, then getSpinnerData loads the dropdown lists from the SOA service; only after those
 * lists are bound does it fetch an existing record (getDefectData, then initDefectDetail), so the
 * record's codes can be matched to spinner positions. Each spinner pairs a name array that is
 * shown with a value array whose entry at the same index is sent, and the person spinners are
 * rebuilt from maps keyed by the selected department name. Photos live in the shared
 * Bimp.tempSelectBitmap list, which GridAdapter draws and photo() adds to. postDefectData saves
 * the form, then uploads the photos under the returned number and caches their file names in the
 * "DEFECTPIC" SharedPreferences under that number.
 */
package net.telvonix.mobile.activity.query;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import net.telvonix.mobile.GalleryActivity;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.DetectSpinnerBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.activity.attachment.AttachmentActivity;
import net.telvonix.mobile.activity.query.item.DefectDeviceSelectActivity;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.photo.entity.FileInf;
import net.telvonix.mobile.photo.util.Bimp;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.photo.util.ImageItem;
import net.telvonix.mobile.photo.util.PublicWay;
import net.telvonix.mobile.photo.util.Res;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.NetUtils;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.wheel.AbWheelUtil;
import net.telvonix.mobile.widget.wheel.AbWheelView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 缺陷单详情
 */

public class DefectManagerDetailActivity extends BaseActivity {

    private static final String TAG = "DefectDetailActivity";
    private EditText defectdetail_elc_edt;//设备
    private ImageView defectdetail_elc_bt;//设备扩展按钮
    private Spinner defectdetail_rmfurna_sp;//故障原因
    private Spinner defectdetail_skl_sp;//专业
    private Spinner defectdetail_limtyp_sp;//缺陷等级
    private EditText defectdetail_limsht_edt;//缺陷描述

    private Spinner defectdetail_pla_sp;//发现人部门
    private Spinner defectdetail_funcrw_sp;//发现人
    private EditText defectdetail_funper_edt;//录入人
    private EditText defectdetail_fundtm_edt;//发现时间
    private ImageView defectdetail_fundtm_bt;//发现时间按钮
    private Spinner defectdetail_dutpla_sp;//专责部门
    private Spinner defectdetail_dutcrw_sp;//专责人
    private EditText defectdetail_limnot_edt;//备注

    private Button defectdetail_bc_bt;//保存按钮

    private Button defectdetailtitle_left_btn;//返回
    private FrameLayout defectdetailtitle_right_layout;//附件
    private TextView defectdetailtitle_title_text;//标题
    private TextView defectdetailtitle_right_tv;//附件数量

    /**
     * Wheel date picker layout, inflated once in initview and reused each time the discovery-time
     * button opens the dialog.
     */
    private View mDateView;//时间选择
    /**
     * Default time text from the dropdown reply; getSpinnerData writes it into
     * defectdetail_fundtm_edt, so a new record starts with the server's time.
     */
    private String defectdetail_dutdtm_String;//默认发现时间

    /**
     * True for a new record. It is read from the "isnew" extra with false as the default, so an
     * intent without that extra opens as an existing record.
     */
    private boolean isnew = true;//缺陷单--新建or更新
    /**
     * Record number. It stays -1 for a new record until a save reply carries limNo. It is also the
     * SharedPreferences key for cached photo names, so a new record reads the key "-1".
     */
    private long LIM_NO = -1;//单号

    //故障原因下拉选择列表
    private String[] defectdetail_rmfurna_ValueArray;
    private String[] defectdetail_rmfurna_NameArray;

    //专业下拉选择列表
    private String[] defectdetail_skl_ValueArray;
    private String[] defectdetail_skl_NameArray;

    //缺陷等级下拉选择列表

    private String[] defectdetail_limtyp_ValueArray;
    private String[] defectdetail_limtyp_NameArray;

    //发现人部门下拉选择列表
    private String[] defectdetail_pla_ValueArray;
    private String[] defectdetail_pla_NameArray;
    //发现人下拉选择列表
    private HashMap<String, String[]> defectdetail_funcrw_ValueMap;
    private HashMap<String, String[]> defectdetail_funcrw_NameMap;

    //专责部门下拉选择列表
    private String[] defectdetail_dutpla_ValueArray;
    private String[] defectdetail_dutpla_NameArray;
    //专责人下拉选择列表
    private HashMap<String, String[]> defectdetail_dutcrw_ValueMap;
    private HashMap<String, String[]> defectdetail_dutcrw_NameMap;

    private ArrayAdapter defectdetail_rmfurna_sp_Adapter;//故障原因下拉选择
    private ArrayAdapter defectdetail_skl_sp_Adapter;//专业下拉选择
    private ArrayAdapter defectdetail_limtyp_sp_Adapter;//缺陷等级下拉选择
    private ArrayAdapter defectdetail_pla_sp_Adapter;//发现人部门下拉选择
    private ArrayAdapter defectdetail_dutpla_sp_Adapter;
    private ArrayAdapter defectdetail_funcrw_sp_Adapter;
    private ArrayAdapter defectdetail_dutcrw_sp_Adapter;

    //读取下拉选择项目数据bean
    DetectSpinnerBean detectSpinnerBean = DetectSpinnerBean.getInstance();

    private String ORG_NO = "";
    private String ORG_NAME = "";
    private String USER_NAME = "";
    private String USER_REALNAME = "";

    /**
     * Index of the stored person within the current department's list, set by initDefectDetail.
     * The department listener reapplies it after rebuilding the person adapter, because a new
     * adapter starts at position 0; -1 means there is nothing to restore.
     */
    private int selectFUN_CRW = -1;
    private int selectDUT_CRW = -1;

    /**
     * Device code and name come from the device picker or the loaded record; only elc_NO is sent
     * on save, and the name is only displayed.
     */
    private String elc_NO;
    private String elc_NAM;
    private String skl_NAM = null;

    private TextView skl_name_tv;
    private LinearLayout defectdetail_qxdj_layout;
    private LinearLayout defectdetail_photo_layout;
    private ImageView defectdetail_take_photo_img;
    private GridView defectdetail_noScrollgridview;

    /**
     * Placeholder bitmap drawn in the grid's trailing add tile; being static, it is shared by
     * every instance of this activity.
     */
    public static Bitmap mBimap;
    private GridAdapter adapter;
    /**
     * Bare file name of the photo the camera was last asked to write; onActivityResult adds it to
     * the picture list when the camera returns.
     */
    private String photoName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defectmanager_detail);

        //获取传递的单号
        Intent intent = getIntent();
        // isnew and LIM_NO must be set before initview, since initTitleView branches on isnew, and
        // before getBitmapFromFilesArray, which uses LIM_NO as its key.
        isnew = intent.getBooleanExtra("isnew", false);//新建缺陷单还是更新缺陷单

        if (!isnew) {
            // Falls back to 0 if the caller did not pass LIM_NO.
            LIM_NO = intent.getLongExtra("LIM_NO", 0);
            skl_NAM = intent.getStringExtra("skl_NAM");
        }

        // The session user supplies the organisation and login name sent with the dropdown query
        // and the save, and the real name shown as the entry person.
        OnlineUser onlineUser = Session.getOnlineUser();
        ORG_NO = onlineUser.getOrgNo();
        USER_NAME = onlineUser.getUserName();
        USER_REALNAME = onlineUser.getUserRealName();

        Res.init(this);

        initview();
        // Decoded before the grid can draw, because GridAdapter uses it for the add tile.
        mBimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_unfocused);
        // Restores the cached photo names for this LIM_NO into Bimp.tempSelectBitmap, so an
        // existing record opens with its earlier photos listed.
        getBitmapFromFilesArray();

        // Starts the dropdown query. For an existing record, the record itself is requested only
        // from that query's success handler, so nothing is fetched when the dropdown data cannot
        // be loaded.
        initSpinnerData();

        // For an existing record this shows the skl name passed in the intent; for a new one
        // skl_NAM is still null here and the device picker fills it later.
        skl_name_tv.setText(skl_NAM);

    }

    /**
     * Binds the form views and wires their listeners; the two department spinners get listeners
     * that rebuild their person spinners from the maps whenever the department changes.
     */
    private void initview() {
        initTitleView();
        mDateView = LayoutInflater.from(this).inflate(R.layout.layout_wheel_three, null);

        defectdetail_qxdj_layout = (LinearLayout) findViewById(R.id.defectdetail_qxdj_layout);

        defectdetail_elc_edt = (EditText) findViewById(R.id.defectdetail_elc_edt);//设备
        // Tapping the device field or its button opens the device picker with request code 1;
        // onActivityResult reads the picker's extras.
        defectdetail_elc_edt.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings({"unchecked", "deprecation"})
            public void onClick(View v) {
                Intent intent = new Intent(DefectManagerDetailActivity.this, DefectDeviceSelectActivity.class);
                Log.e(TAG, "startActivityForResult");
                startActivityForResult(intent, 1);//跳转设备选择界面
            }
        });
        defectdetail_elc_bt = (ImageView) findViewById(R.id.defectdetail_elc_bt);//设备扩展按钮
        defectdetail_elc_bt.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings({"unchecked", "deprecation"})
            public void onClick(View v) {
                Intent intent = new Intent(DefectManagerDetailActivity.this, DefectDeviceSelectActivity.class);
                Log.e(TAG, "startActivityForResult");
                startActivityForResult(intent, 1);//跳转设备选择界面
            }
        });
        defectdetail_rmfurna_sp = (Spinner) findViewById(R.id.defectdetail_rmfurna_sp);//故障原因
        defectdetail_skl_sp = (Spinner) findViewById(R.id.defectdetail_skl_sp);//专业
        skl_name_tv = (TextView) findViewById(R.id.skl_name);
        defectdetail_limtyp_sp = (Spinner) findViewById(R.id.defectdetail_limtyp_sp);//缺陷等级
        defectdetail_limsht_edt = (EditText) findViewById(R.id.defectdetail_limsht_edt);//缺陷描述

        defectdetail_take_photo_img = (ImageView) findViewById(R.id.defectdetail_take_photo);
        defectdetail_take_photo_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the camera only while the list has room; once it holds Bimp.maxAllowSize
                // items, the button does nothing.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
                    photo(); // 照相
                }
            }
        });

        defectdetail_photo_layout = (LinearLayout) findViewById(R.id.defectdetail_photo_layout);

        defectdetail_noScrollgridview = (GridView) findViewById(R.id.defectdetail_noScrollgridview);
        defectdetail_noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // update starts the loading thread, which steps Bimp.max up to the list size and refreshes
        // the grid once per step.
        adapter = new GridAdapter(this);
        adapter.update();
        defectdetail_noScrollgridview.setAdapter(adapter);
        defectdetail_noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The position equal to the list size is the trailing add tile from getCount, so
                // it opens the camera; any other position opens that photo in GalleryActivity by
                // its index.
                if (arg2 == Bimp.tempSelectBitmap.size()) {
                    photo();
                } else {
                    Intent intent = new Intent(DefectManagerDetailActivity.this,
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }
            }
        });

        defectdetail_pla_sp = (Spinner) findViewById(R.id.defectdetail_pla_sp);//发现人部门
        defectdetail_pla_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // This listener also fires when getSpinnerData first sets the adapter, and the
                // null check skips calls made before the name arrays arrive. Example: picking the
                // department at index 2 shows the list stored in defectdetail_funcrw_NameMap under
                // defectdetail_pla_NameArray[2].
                if (defectdetail_pla_NameArray != null) {
                    defectdetail_funcrw_sp_Adapter = new ArrayAdapter(
                            DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_funcrw_NameMap.get(defectdetail_pla_NameArray[arg2]));
                    defectdetail_funcrw_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    defectdetail_funcrw_sp.setAdapter(defectdetail_funcrw_sp_Adapter);

                    // Re-selects the person restored by initDefectDetail, because the freshly
                    // built adapter starts at position 0.
                    if (selectFUN_CRW != -1) {
                        defectdetail_funcrw_sp.setSelection(selectFUN_CRW);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        defectdetail_funcrw_sp = (Spinner) findViewById(R.id.defectdetail_funcrw_sp);//发现人
        defectdetail_funper_edt = (EditText) findViewById(R.id.defectdetail_funper_edt);//录入人
        defectdetail_fundtm_edt = (EditText) findViewById(R.id.defectdetail_fundtm_edt);//发现时间
        defectdetail_fundtm_bt = (ImageView) findViewById(R.id.defectdetail_fundtm_bt);//发现时间按钮
        defectdetail_fundtm_bt.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings({"unchecked", "deprecation"})
            public void onClick(View v) {
                // The wheels are set up again before every show, with the discovery-time field
                // passed as the target view.
                initWheelDefaultDate(mDateView, defectdetail_fundtm_edt);
                showWheelDialog(mDateView);//显示时间选择器
            }
        });

        defectdetail_dutpla_sp = (Spinner) findViewById(R.id.defectdetail_dutpla_sp);//专责部门
        defectdetail_dutpla_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Same rebuild as the pla listener, using the dutcrw maps and selectDUT_CRW.
                if (defectdetail_dutpla_NameArray != null) {
                    defectdetail_dutcrw_sp_Adapter = new ArrayAdapter(
                            DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_dutcrw_NameMap.get(defectdetail_dutpla_NameArray[arg2]));
                    defectdetail_dutcrw_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    defectdetail_dutcrw_sp.setAdapter(defectdetail_dutcrw_sp_Adapter);

                    if (selectDUT_CRW != -1) {
                        defectdetail_dutcrw_sp.setSelection(selectDUT_CRW);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        defectdetail_dutcrw_sp = (Spinner) findViewById(R.id.defectdetail_dutcrw_sp);//专责人
        defectdetail_limnot_edt = (EditText) findViewById(R.id.defectdetail_limnot_edt);//专责人备注

        defectdetail_bc_bt = (Button) findViewById(R.id.defectdetail_bc_bt);
        // Saving runs the checks in insertable first and posts the form only if they pass.
        defectdetail_bc_bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postDefectData();
            }
        });

    }

    /**
     * Sets the title and back button. The attachment area starts hidden in both branches;
     * initDefectDetail makes it visible only when the loaded record reports attachments.
     */
    private void initTitleView() {
        defectdetailtitle_title_text = (TextView) findViewById(R.id.defectdetail_title_text);
        defectdetailtitle_title_text.setText(
                getResources().getString(R.string.defect_list_item)
        );
        defectdetailtitle_left_btn = (Button) findViewById(R.id.defectdetail_title_left_btn);
        defectdetailtitle_left_btn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Clears the shared picture list and counter so the next screen that uses
                        // Bimp starts empty.
                        Bimp.tempSelectBitmap.clear();
                        Bimp.max = 0;
                        finish();
                    }
                }
        );
        defectdetailtitle_right_layout = (FrameLayout) findViewById(R.id.defectdetail_title_right_layout);
        if (!isnew) {
            defectdetailtitle_right_layout.setVisibility(View.INVISIBLE);
            defectdetailtitle_right_layout.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(DefectManagerDetailActivity.this, AttachmentActivity.class);
                            // The attachment screen receives the record number as a string and the
                            // type "00".
                            intent.putExtra("LIM_NO", String.valueOf(LIM_NO));
                            intent.putExtra("TYP", "00");
                            startActivity(intent);
                        }
                    }
            );
            // The count label is bound only for existing records; initDefectDetail, which is its
            // only user, runs only for them.
            defectdetailtitle_right_tv = (TextView) findViewById(R.id.defectdetail_title_right_tv);
            defectdetailtitle_right_tv.setVisibility(View.INVISIBLE);
        } else {
            defectdetailtitle_right_layout.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Request code 1 is the device picker, and code 2 is the camera started by photo().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                //获取选择的设备
                if (data != null) {
                    // data is null when the picker is left without a choice; the previous device
                    // and skl name then stay as they were.
                    elc_NO = data.getStringExtra("elc_NO");//获取设备唯一编号
                    elc_NAM = data.getStringExtra("elc_NAM");//获取设备名称
                    skl_NAM = data.getStringExtra("skl_NAM");//获取专业
                    defectdetail_elc_edt.setText(elc_NAM);
                    skl_name_tv.setText(skl_NAM);
                }
                break;
            case 2:
                Log.e("00000", "pic result");
                // The camera was told to write to a file, so the item is built from photoName
                // rather than from the returned intent.
                if (resultCode == RESULT_OK) {
                    // Adds the photo only while the list is under Bimp.maxAllowSize.
                    if (Bimp.tempSelectBitmap.size() < Bimp.maxAllowSize) {
                        Log.e("00000", "defectdetail_photo_layout.setVisibility(View.VISIBLE)1");
                        defectdetail_photo_layout.setVisibility(View.VISIBLE);
                        defectdetail_qxdj_layout.postInvalidate();

                        ImageItem takePhoto = new ImageItem();
                        // The stored path is the bare file name; updateDefectPic prepends the
                        // picture directory when uploading.
                        takePhoto.setImagePath(photoName);
                        Bimp.tempSelectBitmap.add(takePhoto);
                    }
                }
                break;
        }

    }

    /*
     *功能描述：加载缺陷单数据
     *@param argLIM_NO
     */
    private void initDefectData(long argLIM_NO) {
        // Without a network connection the record is not fetched, and the form keeps its defaults.
        if (NetUtils.isNetworkAvailable(this)) {
            getDefectData(argLIM_NO);
        }
    }

    private void initSpinnerData() {
        // Without a network connection no query is made; the spinners stay empty and
        // defectdetail_rmfurna_NameArray stays null, so saving shows the "没有缺陷单" toast.
        if (NetUtils.isNetworkAvailable(this)) {
            getSpinnerData();
        }
    }

    /*
     *功能描述：从返回的数据中解析初始化的细节数值
     *@param jsonObject
     */
    private void initDefectDetail(JSONObject jsonObject) {
        // Fills the form from a getQXMX reply. It relies on getSpinnerData having set the value
        // arrays, because codes are turned into spinner positions through them. A missing key
        // throws JSONException, which stops filling at that field and is only printed.
        try {
            defectdetail_elc_edt.setText(jsonObject.getString("ELC_NAME"));
            elc_NO = jsonObject.getString("ELC_NO");

            // A code that is absent from the array, or empty, gives -1 and leaves the spinner
            // where it was. The rmfurna array starts with the blank entry, so the server's code at
            // index i lands at position i + 1.
            int selectRMFURNA_NO = getPositionOfArray(defectdetail_rmfurna_ValueArray, jsonObject.getString("RMFURNA_NO"));
            if (selectRMFURNA_NO != -1) {
                defectdetail_rmfurna_sp.setSelection(selectRMFURNA_NO);
            }

            int selectLIM_TYP = getPositionOfArray(defectdetail_limtyp_ValueArray, jsonObject.getString("LIM_TYP"));
            if (selectLIM_TYP != -1) {
                defectdetail_limtyp_sp.setSelection(selectLIM_TYP);
            }
            defectdetail_limsht_edt.setText(jsonObject.getString("LIM_SHT"));

            // The save button is shown, and the finder spinners stay editable, only when LIM_STA
            // is "01" and the current user is the record's FUN_PER.
            String limsta = jsonObject.getString("LIM_STA");

            defectdetail_funper_edt.setText(jsonObject.getString("FUN_PERNAME"));

            Log.e("onlineUser", USER_NAME);

            if (USER_NAME.equals(jsonObject.getString("FUN_PER")) && limsta.equals("01")) {
                //可修改状态 且为缺陷提出人
                defectdetail_bc_bt.setVisibility(View.VISIBLE);
                //初始化下拉框
                int selectPLA = getPositionOfArray(defectdetail_pla_ValueArray, jsonObject.getString("PLA_NO"));
                if (selectPLA != -1) {
                    defectdetail_pla_sp.setSelection(selectPLA);
                }
                // Uses the department just selected above, and keeps the index in the field so the
                // department listener can reapply it after rebuilding the person list.
                selectFUN_CRW = getPositionOfArray(defectdetail_funcrw_ValueMap.get(defectdetail_pla_sp.getSelectedItem().toString()), jsonObject.getString("FUN_CRW"));
                if (selectFUN_CRW != -1) {
                    defectdetail_funcrw_sp.setSelection(selectFUN_CRW);
                }

            } else {
                //不可修改
                defectdetail_bc_bt.setVisibility(View.INVISIBLE);
                //下拉框只显示当前值
                // 部门监听会按部门重建发现人列表，盖掉下面的当前值，只读时不再监听
                defectdetail_pla_sp.setOnItemSelectedListener(null);
                // In read-only mode, both finder spinners get single-entry adapters holding the
                // record's names. The department listener was removed just before this so that it
                // cannot rebuild the person list over that single entry.
                defectdetail_pla_sp_Adapter = new ArrayAdapter(this, R.layout.spinner_item_14sp,
                        new String[]{jsonObject.getString("FLA_NAME")});//发现人部门
                defectdetail_funcrw_sp_Adapter = new ArrayAdapter(this, R.layout.spinner_item_14sp,
                        new String[]{jsonObject.getString("FUN_CRWNAME")});

                defectdetail_pla_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                defectdetail_funcrw_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                defectdetail_pla_sp.setAdapter(defectdetail_pla_sp_Adapter);
                defectdetail_funcrw_sp.setAdapter(defectdetail_funcrw_sp_Adapter);
            }

            // Overwrites the default time that getSpinnerData put in this field.
            defectdetail_fundtm_edt.setText(jsonObject.getString("FUM_DTM"));

            int selectDUTPLA = getPositionOfArray(defectdetail_dutpla_ValueArray, jsonObject.getString("DUTPLA_NO"));
            if (selectDUTPLA != -1) {
                defectdetail_dutpla_sp.setSelection(selectDUTPLA);
            }

            // The same restore for the dutpla and dutcrw spinners, done in both the editable and
            // the read-only case.
            selectDUT_CRW = getPositionOfArray(defectdetail_dutcrw_ValueMap.get(defectdetail_dutpla_sp.getSelectedItem().toString()), jsonObject.getString("DUT_CRW"));
            if (selectDUT_CRW != -1) {
                defectdetail_dutcrw_sp.setSelection(selectDUT_CRW);
            }

            defectdetail_limnot_edt.setText(jsonObject.getString("LIM_NOT"));

            //判断附件数量
            if (jsonObject.getString("FJCOUNT") == null || jsonObject.getString("FJCOUNT").equals("") || jsonObject.getString("FJCOUNT").equals("0")) {
                //无附件 隐藏
                defectdetailtitle_right_layout.setVisibility(View.INVISIBLE);
                defectdetailtitle_right_tv.setVisibility(View.INVISIBLE);
            } else {
                // Any count other than empty or "0" shows the attachment area with the count; for
                // example "3" shows 3, while "" or "0" keeps it hidden.
                defectdetailtitle_right_layout.setVisibility(View.VISIBLE);
                defectdetailtitle_right_tv.setVisibility(View.VISIBLE);
                defectdetailtitle_right_tv.setText(jsonObject.getString("FJCOUNT"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     *功能描述：初始化保存缺陷单
     *@param client
     */
    private void initPostDefectData(SOAClient client) {
        // Pushes parameters only once the dropdown data has arrived; otherwise it shows a toast
        // and pushes none.
        if (defectdetail_rmfurna_NameArray == null) {
            Toast.makeText(DefectManagerDetailActivity.this, "没有缺陷单", Toast.LENGTH_SHORT).show();
        } else {
            // New records send no LIM_NO.
            if (!isnew) {
                client.pushParam("LIM_NO", "" + LIM_NO);//缺陷单单号
            }

            client.pushParam("ELC_NO", elc_NO);//设备编号
            // Index 0 is the blank entry in both rmfurna arrays, so nothing is sent when it is
            // chosen. Choosing the second real reason gives position 2 and sends
            // defectdetail_rmfurna_ValueArray[2].
            if (defectdetail_rmfurna_NameArray != null && defectdetail_rmfurna_sp.getSelectedItem() != null) {
                int selectRMFURNA_NO = getPositionOfArray(defectdetail_rmfurna_NameArray, defectdetail_rmfurna_sp.getSelectedItem().toString());
                if (selectRMFURNA_NO != -1 && selectRMFURNA_NO != 0) {
                    client.pushParam("RMFURNA_NO", defectdetail_rmfurna_ValueArray[selectRMFURNA_NO]);//故障原因编号
                }
            }
            // The position of the chosen name is used as the index into the value array, which
            // holds the code sent.
            int selectLIM_TYP = getPositionOfArray(defectdetail_limtyp_NameArray, defectdetail_limtyp_sp.getSelectedItem().toString());
            if (selectLIM_TYP != -1) {
                client.pushParam("LIM_TYP", defectdetail_limtyp_ValueArray[selectLIM_TYP]);//缺陷等级编号
            }

            client.pushParam("LIM_SHT", defectdetail_limsht_edt.getText().toString());//缺陷描述

            if (defectdetail_pla_NameArray != null && defectdetail_pla_sp.getSelectedItem() != null) {
                int selectPLA = getPositionOfArray(defectdetail_pla_NameArray, defectdetail_pla_sp.getSelectedItem().toString());
                if (selectPLA != -1) {
                    client.pushParam("PLA_NO", defectdetail_pla_ValueArray[selectPLA]);//发现人部门
                }
            }

            // The person code is found through both maps under the selected department's name; the
            // person's position in the name list is the index into the value list.
            if (defectdetail_funcrw_NameMap != null && defectdetail_pla_sp.getSelectedItem() != null && defectdetail_funcrw_sp.getSelectedItem() != null) {
                int selectFUN_CRW = getPositionOfArray(defectdetail_funcrw_NameMap.get(defectdetail_pla_sp.getSelectedItem().toString()), defectdetail_funcrw_sp.getSelectedItem().toString());
                if (selectFUN_CRW != -1) {
                    client.pushParam("FUN_CRW", defectdetail_funcrw_ValueMap.get(defectdetail_pla_sp.getSelectedItem().toString())[selectFUN_CRW]);//发现人
                }
            }

            // The entry person is sent as the current user's login name, not the real name shown
            // in the field.
            client.pushParam("FUN_PER", USER_NAME);//录入人
            client.pushParam("FUM_DTM", defectdetail_fundtm_edt.getText().toString());//发现时间
            if (defectdetail_dutpla_NameArray != null && defectdetail_dutpla_sp.getSelectedItem() != null) {
                int selectDUTPLA = getPositionOfArray(defectdetail_dutpla_NameArray, defectdetail_dutpla_sp.getSelectedItem().toString());
                if (selectDUTPLA != -1) {
                    client.pushParam("DUTPLA_NO", defectdetail_dutpla_ValueArray[selectDUTPLA]);//专责部门编号
                }
            }
            if (defectdetail_dutcrw_NameMap != null && defectdetail_dutpla_sp.getSelectedItem() != null && defectdetail_dutcrw_sp.getSelectedItem() != null) {
                int selectDUT_CRW = getPositionOfArray(defectdetail_dutcrw_NameMap.get(defectdetail_dutpla_sp.getSelectedItem().toString()), defectdetail_dutcrw_sp.getSelectedItem().toString());
                if (selectDUT_CRW != -1) {
                    client.pushParam("DUT_CRW", defectdetail_dutcrw_ValueMap.get(defectdetail_dutpla_sp.getSelectedItem().toString())[selectDUT_CRW]);//专责人编号
                }
            }
            client.pushParam("LIM_NOT", defectdetail_limnot_edt.getText().toString());//专责人备注
            client.pushParam("ORG_NO", ORG_NO);//组织编号
        }
    }

    /*
     *功能描述：保存缺陷工单
     */
    private void postDefectData() {

        // insertable returns the first failing message or null. A message is shown in a dialog
        // whose single button only closes it, and no request is sent.
        if (insertable() != null) {
            AlertDialog dialog = new AlertDialog(DefectManagerDetailActivity.this);
            dialog.builder();
            dialog.setMsg(insertable());
            dialog.setPositiveButton("确定",
                    new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });
            dialog.show();
        } else {
            showProgressDialog("正在保存，请稍候......");

            showProgressDialog("正在保存，请稍候......");
            // Saves through SOADJ10031.saveQx; the reply is handled in renderView.
            String action = "SOADJ10031.saveQx";
            SOAClient client = new SOAClient(action);
            initPostDefectData(client);

            client.execute(new SOAHandler() {
                public void renderView() {
                    if (getHandlerCode() == SOAConstant.Success) {
                        try {
                            JSONObject jsonObject = new JSONObject(getContent());
                            // When the reply carries a non-empty limNo, it becomes LIM_NO before
                            // the photo upload and the name cache run, because both are keyed on
                            // LIM_NO.
                            if (jsonObject.getString("limNo") != null && !jsonObject.getString("limNo").equals("")) {
                                LIM_NO = Long.parseLong(jsonObject.getString("limNo"));

                                // Photos are uploaded only when Bimp reports file names. The
                                // upload result arrives separately, and only a failure is shown to
                                // the user.
                                if (!TextUtils.isEmpty(Bimp.getBitmapFileNameString())) {
                                    updateDefectPic(Bimp.getBitmapFileNameString());
                                }
                                // Must run before the Bimp list is cleared below, since it stores
                                // Bimp's file-name string.
                                confirmOnAsync();

                                Toast.makeText(DefectManagerDetailActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                                Bimp.tempSelectBitmap.clear();
                                Bimp.max = 0;
                                finish();
                            } else {
                                // When there is no limNo, a new record (still -1) is treated as a
                                // failure and the screen stays open; an existing record is treated
                                // as saved.
                                if (LIM_NO == -1) {
                                    Toast.makeText(DefectManagerDetailActivity.this, "保存异常!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DefectManagerDetailActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    Bimp.tempSelectBitmap.clear();
                                    Bimp.max = 0;
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(DefectManagerDetailActivity.this, "保存失败!", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every branch, including a JSON failure, which is only printed.
                    closeProgressDialog();
                }
            });
        }
    }

    /**
     * Checks the description, the entry person and the discovery time in that order, and returns
     * the first failing check's message; returns null when all three are filled.
     */
    private String insertable() {
        String result = null;

        if (defectdetail_limsht_edt.getText() == null || defectdetail_limsht_edt.getText().toString().equals("")) {
            result = "缺陷描述不能为空";
        } else if (defectdetail_funper_edt.getText() == null || defectdetail_funper_edt.getText().toString().equals("")) {
            result = "发现时间不能为空";
        } else if (defectdetail_fundtm_edt.getText() == null || defectdetail_fundtm_edt.getText().toString().equals("")) {
            result = "发现时间不能为空";
        }

        return result;
    }

    /*
     *功能描述：获取某一条缺陷单详细信息
     *@param argLIM_NO
     */
    private void getDefectData(long argLIM_NO) {

        // Fetches one record by number; it is called only from the success path of getSpinnerData.
        String action = "SOADJ10031.getQXMX";
        SOAClient client = new SOAClient(action);
        client.pushParam("LIM_NO", "" + argLIM_NO);//工单号
        client.execute(new SOAHandler() {
            public void renderView() {
                if (getHandlerCode() == SOAConstant.Success) {
                    try {
                        System.out.println("：    " + getContent());

                        //数据为空的情况下告知无此工单
                        if (defectdetail_rmfurna_NameArray == null) {
                            Toast.makeText(DefectManagerDetailActivity.this, "没有缺陷单", Toast.LENGTH_SHORT).show();
                        } else {
                            // The reply is parsed only when the spinner arrays exist, because
                            // initDefectDetail maps codes through them. Any parse or fill error
                            // shows a data error toast.
                            JSONTokener parser = new JSONTokener(getContent());
                            JSONObject Obj = (JSONObject) parser.nextValue();

                            initDefectDetail(Obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DefectManagerDetailActivity.this, "缺陷单数据异常!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DefectManagerDetailActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    closeProgressDialog();
                }
            }
        });
    }

    /*
     *功能描述：获取下拉选择项目数据
     */
    private void getSpinnerData() {

        // The progress dialog shown here is closed at the end of this handler; the record fetch
        // started from here shows no dialog of its own.
        showProgressDialog("正在查询，请稍候......");
        String action = "SOADJ10031.initQXMX";
        SOAClient client = new SOAClient(action);
        client.pushParam("ORG_NO", ORG_NO);//站点编号
        client.pushParam("USR_NAME", USER_NAME);//人员编号
        client.execute(new SOAHandler() {
            public void renderView() {
                if (getHandlerCode() == SOAConstant.Success) {
                    try {
                        System.out.println("：    " + getContent());
                        // Parses into the shared DetectSpinnerBean instance, then copies its
                        // arrays and maps into this activity's fields.
                        detectSpinnerBean.analysisSpinnerJsonString(getContent());//解析数据

                        // Prepends a blank entry so the rmfurna and skl spinners can start with no
                        // choice. For example, server names ["A","B"] become ["","A","B"], and the
                        // value arrays get the same shift so their indices stay aligned.
                        if (detectSpinnerBean.getDefectdetail_rmfurna_NameArray() != null) {
                            String[] tempString = detectSpinnerBean.getDefectdetail_rmfurna_NameArray();
                            defectdetail_rmfurna_NameArray = new String[tempString.length + 1];
                            defectdetail_rmfurna_NameArray[0] = "";
                            System.arraycopy(tempString, 0, defectdetail_rmfurna_NameArray, 1, tempString.length);
                        }
                        defectdetail_limtyp_NameArray = detectSpinnerBean.getDefectdetail_limtyp_NameArray();
                        defectdetail_dutpla_NameArray = detectSpinnerBean.getDefectdetail_dutpla_NameArray();
                        defectdetail_dutcrw_NameMap = detectSpinnerBean.getDefectdetail_dutcrw_NameMap();
                        defectdetail_dutdtm_String = detectSpinnerBean.getDefectdetail_dutdtm_String();

                        defectdetail_pla_NameArray = detectSpinnerBean.getDefectdetail_pla_NameArray();
                        defectdetail_funcrw_NameMap = detectSpinnerBean.getDefectdetail_funcrw_NameMap();

                        if (detectSpinnerBean.getDefectdetail_rmfurna_ValueArray() != null) {
                            String[] tempString = detectSpinnerBean.getDefectdetail_rmfurna_ValueArray();
                            defectdetail_rmfurna_ValueArray = new String[tempString.length + 1];
                            defectdetail_rmfurna_ValueArray[0] = "";
                            System.arraycopy(tempString, 0, defectdetail_rmfurna_ValueArray, 1, tempString.length);
                        }

                        if (detectSpinnerBean.getDefectdetail_skl_NameArray() != null) {
                            String[] tempString = detectSpinnerBean.getDefectdetail_skl_NameArray();
                            defectdetail_skl_NameArray = new String[tempString.length + 1];
                            defectdetail_skl_NameArray[0] = "";
                            System.arraycopy(tempString, 0, defectdetail_skl_NameArray, 1, tempString.length);
                        }

                        if (detectSpinnerBean.getDefectdetail_skl_ValueArray() != null) {
                            String[] tempString = detectSpinnerBean.getDefectdetail_skl_ValueArray();
                            defectdetail_skl_ValueArray = new String[tempString.length + 1];
                            defectdetail_skl_ValueArray[0] = "";
                            System.arraycopy(tempString, 0, defectdetail_skl_ValueArray, 1, tempString.length);
                        }

                        // These arrays are used as they are, without a blank entry, so their
                        // spinners start on the first real item.
                        defectdetail_limtyp_ValueArray = detectSpinnerBean.getDefectdetail_limtyp_ValueArray();
                        defectdetail_dutpla_ValueArray = detectSpinnerBean.getDefectdetail_dutpla_ValueArray();
                        defectdetail_dutcrw_ValueMap = detectSpinnerBean.getDefectdetail_dutcrw_ValueMap();

                        defectdetail_pla_ValueArray = detectSpinnerBean.getDefectdetail_pla_ValueArray();
                        defectdetail_funcrw_ValueMap = detectSpinnerBean.getDefectdetail_funcrw_ValueMap();

                        defectdetail_rmfurna_sp_Adapter = new ArrayAdapter(DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_rmfurna_NameArray);//故障原因
                        defectdetail_skl_sp_Adapter = new ArrayAdapter(DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_skl_NameArray);//专业
                        defectdetail_limtyp_sp_Adapter = new ArrayAdapter(DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_limtyp_NameArray);//缺陷等级
                        defectdetail_dutpla_sp_Adapter = new ArrayAdapter(DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_dutpla_NameArray);//专责部门
                        // The person adapters start with the list for the department at index 0,
                        // which is the department spinner's initial selection; the department
                        // listeners rebuild them on each change.
                        defectdetail_dutcrw_sp_Adapter = new ArrayAdapter(DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_dutcrw_NameMap.get(defectdetail_dutpla_NameArray[0]));//专责人

                        defectdetail_pla_sp_Adapter = new ArrayAdapter(DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_pla_NameArray);//发现人部门
                        defectdetail_funcrw_sp_Adapter = new ArrayAdapter(DefectManagerDetailActivity.this, R.layout.spinner_item_14sp, defectdetail_funcrw_NameMap.get(defectdetail_pla_NameArray[0]));//发现人


                        defectdetail_rmfurna_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        defectdetail_skl_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        defectdetail_limtyp_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        defectdetail_dutpla_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        defectdetail_dutcrw_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        defectdetail_pla_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        defectdetail_funcrw_sp_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        defectdetail_rmfurna_sp.setAdapter(defectdetail_rmfurna_sp_Adapter);//故障原因
                        defectdetail_skl_sp.setAdapter(defectdetail_skl_sp_Adapter);//专业
                        defectdetail_limtyp_sp.setAdapter(defectdetail_limtyp_sp_Adapter);//缺陷等级
                        defectdetail_dutpla_sp.setAdapter(defectdetail_dutpla_sp_Adapter);//专责部门
                        defectdetail_dutcrw_sp.setAdapter(defectdetail_dutcrw_sp_Adapter);//专责人

                        defectdetail_pla_sp.setAdapter(defectdetail_pla_sp_Adapter);//发现人部门
                        defectdetail_funcrw_sp.setAdapter(defectdetail_funcrw_sp_Adapter);//发现人

                        // Defaults for a new form: the user's real name as entry person and the
                        // server's time as discovery time.
                        defectdetail_funper_edt.setText(USER_REALNAME);//录入人
                        defectdetail_fundtm_edt.setText(defectdetail_dutdtm_String);//发现时间

                        // The record is loaded only after every adapter is bound, so
                        // initDefectDetail can map its codes to positions.
                        if (!isnew) {
                            initDefectData(LIM_NO);//加载缺陷单数据
                        }
                        closeProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DefectManagerDetailActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                        closeProgressDialog();
                    }
                } else {
                    Toast.makeText(DefectManagerDetailActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    closeProgressDialog();
                }
            }
        });
    }

    /*
    *功能描述：初始化发现时间选择器，年份从当前年份前50年开始
    *@param dateView, dateTv
    */
    @Override
    public void initWheelDefaultDate(View dateView, TextView dateTv) {
        // The start year is the current year minus 50, so a current year N gives N - 50. The month
        // is Calendar.MONTH plus 1 because Calendar counts months from 0, so March (2) becomes 3.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR) - 50;
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        AbWheelView mWheelViewY = (AbWheelView) dateView
                .findViewById(R.id.wheelView1);
        AbWheelView mWheelViewM = (AbWheelView) dateView
                .findViewById(R.id.wheelView2);
        AbWheelView mWheelViewD = (AbWheelView) dateView
                .findViewById(R.id.wheelView3);

        Button confirmBtn = (Button) dateView.findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) dateView.findViewById(R.id.btn_cancel);

        mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(
                R.drawable.wheel_select));
        mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(
                R.drawable.wheel_select));
        mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(
                R.drawable.wheel_select));

        // mYear is passed both as the start year and as the initially shown year.
        AbWheelUtil.initWheelDefaultDatePicker(this, dateTv, mWheelViewY,
                mWheelViewM, mWheelViewD, confirmBtn, cancelBtn, mYear,
                mMonth, mDay, mYear, 120, true);
    }

    /*
    *功能描述：在底部弹出时间选择对话框
    *@param view
    */
    @Override
    public void showWheelDialog(View view) {
        // A null view keeps the content set by the previous call.
        if (view != null) {
            mDialogView = view;
        }
        // The dialog is created once, anchored to the bottom of the screen, and reused by later
        // calls.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.dialog_style_for_wheel);
            setDialogLayoutParams(mDialog, Gravity.BOTTOM);
        }
        mDialog.setContentView(mDialogView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialog.show();
    }

    /*
     *功能描述：查找字符串在数组中的位置，找不到返回-1
     *@param array, str
     */
    private int getPositionOfArray(String[] array, String str) {
        // Scans the whole array without stopping early, so with duplicates the last match wins;
        // for example ["","a","b","a"] with "a" gives 3. A null or empty str gives -1 without
        // scanning, so blank leading entries are never matched.
        int j = -1;

        if (str != null && !str.equals("")) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(str)) {
                    j = i;
                }
            }
        }
        return j;
    }

    /**
     * Adapter for the photo grid; it reads the shared Bimp.tempSelectBitmap directly instead of
     * keeping its own list.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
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

        /**
         * Adds a trailing add tile unless the list is full. With two photos the count is 3 and
         * position 2 is the add tile; a full list shows maxAllowSize tiles and no add tile.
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

        /**
         * GridView Item设置
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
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
            // The add tile shows mBimap; every other position shows its list item's bitmap and
            // makes the photo area visible.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(mBimap);
                if (position == Bimp.maxAllowSize) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                defectdetail_photo_layout.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created along with the adapter in initview, so its messages are handled on the thread
         * that built the adapter, even though loading sends them from a worker thread.
         */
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
         * A worker thread raises Bimp.max by one per pass until it equals the list size, sending
         * message 1 each time and once more at the end. For example, max 0 with two items gives
         * three refreshes. The exit paths reset Bimp.max to 0.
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
                        }
                        Bimp.max += 1;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }

    }

    /**
     * The camera writes to the user picture directory when a session user exists, otherwise to the
     * root one; updateDefectPic applies the same rule when it builds upload paths.
     */
    public void photo() {
        String filepath = "";
        if (Session.getOnlineUser() != null) {
            filepath = FileUtils.getUserPicPath();
        } else {
            filepath = FileUtils.getRootPicPath();
        }

        // The name is kept in photoName because onActivityResult builds the list item from it and
        // does not read the returned intent.
        photoName = FileInf.getPhotoFileName();
        filepath += photoName;
        File fp = new File(filepath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fp));
        // Request code 2 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes every non-null activity in PublicWay.activityList, clears the
        // shared picture state, finishes this screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                if (null != PublicWay.activityList.get(i)) {
                    PublicWay.activityList.get(i).finish();
                }
            }
            Bimp.tempSelectBitmap.clear();
            Bimp.max = 0;
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restarts loading so the grid is redrawn when this screen returns to the front after the
        // camera or gallery.
        adapter.update();
        super.onRestart();
    }

    /**
     * Reads the "@"-separated names that confirmOnAsync cached under the current LIM_NO; a missing
     * or empty entry means no photos. Items get bare names, as in onActivityResult.
     */
    private void getBitmapFromFilesArray() {
        SharedPreferences preformance = getSharedPreferences("DEFECTPIC",
                MODE_PRIVATE);
        String fileNames = preformance.getString(String.valueOf(LIM_NO), null);
        if (fileNames == null || fileNames.equals("")) {
            return;
        }
        String[] names = fileNames.split("@");
        if (names != null && names.length > 0) {
            for (String name : names) {
                try {
                    if (Session.getOnlineUser() != null) {
                        FileUtils.getUserPicPath();
                    } else {
                        FileUtils.getRootPicPath();
                    }
                    ImageItem temp = new ImageItem();
                    temp.setImagePath(name);
                    Bimp.tempSelectBitmap.add(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Stores Bimp's name string under LIM_NO so that reopening this record lists the same photos;
     * commit writes the change synchronously.
     */
    private void confirmOnAsync() {
        //按单号缓存本单的图片文件名
        SharedPreferences preformance = getSharedPreferences("DEFECTPIC", MODE_PRIVATE);
        SharedPreferences.Editor editor = preformance.edit();
        editor.putString(String.valueOf(LIM_NO), Bimp.getBitmapFileNameString());
        editor.commit();
    }

    /**
     * Uploads each named photo to SOADJ10031.updateFileForLIM under the current LIM_NO, as a POST
     * with the files attached.
     */
    private void updateDefectPic(String fileNames) {
        String action = "SOADJ10031.updateFileForLIM";

        SOAClient client = new SOAClient(action);

        client.pushParam("LIM_NO", "" + LIM_NO);

        if (fileNames != null && !"".equals(fileNames)) {
            String filepath = "";
            String[] names = fileNames.split("@");
            if (names != null && names.length > 0) {
                for (String name : names) {
                    if (Session.getOnlineUser() != null) {
                        filepath = FileUtils.getUserPicPath();
                    } else {
                        filepath = FileUtils.getRootPicPath();
                    }

                    String path = filepath + name;
                    Log.e("fileNames", path);
                    client.addFile(path);
                }
            }
        }

        client.setPost(true);


        client.execute(new SOAHandler() {

            @Override
            public void renderView() {
                try {
                    if (getHandlerCode() == SOAConstant.Success) {
                        Log.e(TAG, "handler code is " + getContent());
                        JSONObject jsonObject = parseContent();
                        // A reply without isSucceed is only written to the local log. Any value
                        // other than "true" shows the upload failure toast, and the error and
                        // break codes are only logged.
                        if (jsonObject.isNull("isSucceed")) {
                            LogWriteUtil.saveLogInfo("warning:no sessionKey");
                        } else {
                            String result = jsonObject.getString("isSucceed");
                            Log.d(TAG, "result is: " + result);
                            if (!"true".equals(result)) {
                                Toast.makeText(DefectManagerDetailActivity.this, "图片上传失败!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (getHandlerCode() == SOAConstant.Error) {
                        Log.e(TAG, "44");
                    } else if (getHandlerCode() == SOAConstant.Break) {
                        Log.e(TAG, "-1");
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the shared picture state before finishing, the same as the back button does.
     */
    @Override
    protected void finishActivity() {
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        finish();
    }
}
