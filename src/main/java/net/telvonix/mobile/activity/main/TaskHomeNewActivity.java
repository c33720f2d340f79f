/*
 * Home-screen fragment that lists the user's tasks for today and for a selected shift period, and
 * keeps them in sync with the server. onCreate prunes old stored data, starts asynchronous checks
 * for app updates and for a gesture password, binds two application services and acquires a full
 * wake lock. refreshButtonAction starts a DownloadTask worker thread with its own Looper, which
 * calls downloadAll. A successful download posts to mHandler on the main looper, whose initData
 * reloads the lists from TTaskInfoDao and, through changePbChecked and initDate, updates the
 * period display. The flags pbSta, isPbChanged, isForeToCurrent and isRefreshing are set by click
 * and pull handlers and cleared in initDate's finally block.
 */
package net.telvonix.mobile.activity.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.telvonix.app.update.AppInfoUploadListener;
import net.telvonix.app.update.AppUpdateUtil;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.AppCheckRequest;
import net.telvonix.mobile.SOA.entity.request.LoginRequest;
import net.telvonix.mobile.SOA.entity.response.OmitTaskByUserIdBean;
import net.telvonix.mobile.SOA.entity.response.PbBean;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseFragment;
import net.telvonix.mobile.activity.advancedsetting.HoldDataSettingsActivity;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.activity.setting.NetworkActivity;
import net.telvonix.mobile.cropimage.CropHelper;
import net.telvonix.mobile.cropimage.utils.OSUtils;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.download.AllDataDownloadThread;
import net.telvonix.mobile.download.BusinessDataDownloader;
import net.telvonix.mobile.download.DownloadProgressListener;
import net.telvonix.mobile.download.DownloadThread;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.SdCardUtil;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.pattern.CreateGesturePasswordActivity2;

import org.json.JSONObject;

/**
 * App首页
 */
public class TaskHomeNewActivity extends BaseFragment {

    /**
     * Pull-to-refresh list. Its inner ListView carries header views, so item click positions are
     * offset; LVItemClickListener subtracts the header count.
     */
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    /**
     * Registered as the list's empty view in initData, so the list shows it only while the adapter
     * has no rows.
     */
    @ViewInject(R.id.empty_text)
    private TextView emptyTextView;

    /**
     * initData writes the size of getUncheckTask's list here, or "0" when that list is null.
     */
    @ViewInject(R.id.day_taskinfo_textview)
    private TextView day_taskinfo_textview;

    /**
     * initData writes the size of getDayTasks's list here, meaning every task for today rather
     * than a count of finished ones.
     */
    @ViewInject(R.id.day_hasdone_textview)
    private TextView day_hasdone_textview;

    @ViewInject(R.id.task_count_textview)
    private TextView task_count_textview;

    /**
     * Clicking this layout runs taskinfo_button_done, which switches the list to all of today's
     * tasks.
     */
    @ViewInject(R.id.taskcount_layout_done)
    private LinearLayout task_doneLayout;


    /**
     * Clicking this layout runs taskinfo_button_undo, which switches the list to today's unchecked
     * tasks.
     */
    @ViewInject(R.id.taskcount_layout_undo)
    private LinearLayout task_undoLayout;


    @ViewInject(R.id.man_textview)
    private TextView man_textview;

    /**
     * Banner that setNetStatus(false) shows; tapping it opens NetworkActivity.
     */
    @ViewInject(R.id.no_network)
    private LinearLayout no_network;

    @ViewInject(R.id.now_group)
    private TextView now_group;

    /**
     * setPbVisibility shows this only when the first PbBean's status is "Y".
     */
    @ViewInject(R.id.pb_layout)
    private RelativeLayout pb_layout;

    @ViewInject(R.id.title_view)
    private LinearLayout title_view;

    /**
     * Two-child switcher for the period dates. initDate writes the next* text views while child 0
     * is displayed and the pre* views otherwise, then flips the switcher.
     */
    @ViewInject(R.id.time_switch)
    private ViewSwitcher timeSwitcher;

    /**
     * The list bound to the adapter. It is replaced, not mutated, by initData and the two tab
     * clicks, so LVItemClickListener's index lookup matches the adapter. It can be null if the DAO
     * returns null.
     */
    List<OmitTaskByUserIdBean> taskBeans = new ArrayList<OmitTaskByUserIdBean>();//首页任务

    @ViewInject(R.id.person_pic)
    public ImageView person_pic;
    /**
     * Created in onCreate, before any view exists, so it is ready when initData runs.
     */
    private TTaskInfoDao mTaskInfoDao;

    private PopupWindow mPopupWindow = null;// 自定义弹框类

    private View parentView;

    /**
     * When false the list shows unchecked tasks, when true all of today's tasks; initData keeps
     * this choice across refreshes.
     */
    private boolean isAllTask;

    ImageListViewTAdapter imageListViewAdapter;

    /**
     * Set in onActivityCreated and read through getIsCreated.
     */
    private boolean isCreated = false;//第一次进入

    /**
     * MediaStore entry created just before the camera is launched; onActivityResult falls back to
     * it when the camera's result intent carries no data URI.
     */
    private Uri photoUri = null;

    /**
     * Built in onCreateView with the same head.png path that initView loads and onActivityResult
     * saves.
     */
    private CropHelper mCropHelper;

    DownloadTask downloadTask;
    BusinessDataDownloader downloader;

    /**
     * The three constants below are compared with the server's app_FLG field in checkIsUpdate.
     */
    private static final String NO_UPDATE = "00";//无更新
    private static final String SELECT_UPDATE = "01";//升级评估
    private static final String MUST_UPDATE = "02";//强制升级
    private OnlineUser onlineUser; //当前登录用户

    /**
     * Full wake lock. It can be acquired more than once (in onCreate and in each downloadAll), so
     * every release site loops while isHeld() until all holds are dropped.
     */
    private PowerManager.WakeLock mLock;
    /**
     * End time of the current period, recorded by changePbChecked only when pbSta is "00". Task
     * times later than it mark a task as overtime.
     */
    private String isOverTimeFlag;
    /**
     * Period selector passed to AllDataDownloadThread: now_group sets "00", fore_group sets "01"
     * and next_group sets "02".
     */
    private String pbSta = "00";

    public boolean getIsCreated() {
        return isCreated;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the DAO is created first because later steps and initData read it.
        // checkIsUpdate and checkPatterExists return at once and handle their server replies
        // asynchronously.
        super.onCreate(savedInstanceState);
        // Switches off info-level logging of the logging utility for the whole process, not just
        // this screen.
        LogUtils.allowI = false;
        initDBOper();
        checkStorageAndDelete();
        checkIsUpdate();//检查更新app的版本
        checkPatterExists();//检查手势密码
        MyApplication.getInstance().bindTopFloatService();
        MyApplication.getInstance().bindFlashControlService();
        initWakeLock();
    }

    /**
     * Reads the retention period in days from the "setting_preference_name" preferences, falling
     * back to HoldDataSettingsActivity's default, deletes stored data older than that, and then
     * runs the storage check with the fixed arguments 20L and 60.
     */
    private void checkStorageAndDelete() {
        int holdDays = new SharePreferenceUtil(getActivity(),
                "setting_preference_name").getInt(
                "hold_data_settings",
                HoldDataSettingsActivity.HOLD_DATA_DEFAULT_VALUE);
        SdCardUtil.deleteInTotalByDaysAgo(holdDays);
        SdCardUtil.checkStorage(getActivity(),
                20L,
                60);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters on the root element are not resolved
        // against a parent.
        parentView = inflater.inflate(R.layout.activity_taskmain_new, null);
        // Binds every @ViewInject field and @OnClick method of this fragment. No view field may be
        // touched before this call.
        ViewUtils.inject(this, parentView);
        // The crop helper writes to the same head.png that initView reads at start-up.
        mCropHelper = new CropHelper(getActivity(), FileUtils.getUserPicPath() + "head.png");
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are already injected at this point. initView must run before refreshButtonAction,
        // because initData uses the adapter that initView creates.
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
        initView();
        initListener();
        // First data load of the screen; it goes to the network when available, and to the local
        // database otherwise.
        refreshButtonAction();
    }

    private void initWakeLock() {
        // FULL_WAKE_LOCK keeps the screen and CPU on. It is acquired without a timeout, so it
        // stays held until one of the release loops runs.
        mLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "cn");
        mLock.acquire();
    }

    //改变头像
    @OnClick(R.id.ll_title)
    public void changePortrait(View v) {
        // The avatar picker is offered only when external storage is present.
        if (OSUtils.ExistSDCard()) {//检测sd是否可用
            showSelectPopupWindow();
        } else {
            ShowToast.showToastShort(getActivity(), "SD卡不存在，无法设置头像");
        }
    }

    /**
     * Set by the period buttons so that initDate flips the switcher. A plain refresh leaves it
     * false, so initDate rewrites the pre* views without flipping.
     */
    private boolean isPbChanged;

    //改变时间段
    @OnClick({R.id.next_group, R.id.fore_group, R.id.now_group})
    private void getWorkGroup(View v) {
        isPbChanged = true;
        switch (v.getId()) {
            case R.id.fore_group:
                pbSta = "01";
                    slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_left);
                     slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_rigth);
                break;
            case R.id.next_group:
                pbSta = "02";
                    slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right);
                    slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left);
                break;

            case R.id.now_group:
                pbSta = "00";
                // For now_group, the slide direction depends on whether the saved period starts
                // before or after the current one. The returned flag tells initDate whether to
                // call showNext or showPrevious.
                isForeToCurrent = setAnimationWhenNowPb();
                break;
        }

        // Animations are set before the refresh so that the later showNext or showPrevious in
        // initDate uses them. If setAnimationWhenNowPb loads none, the animations from the
        // previous tap remain.
        timeSwitcher.setInAnimation(slideInAnimation);
        timeSwitcher.setOutAnimation(slideOutAnimation);

        refreshButtonAction();
    }

    /**
     * Kept between taps because the now_group case may leave them unchanged.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;


    /**
     * Builds a full-width bottom popup with camera, gallery and cancel buttons. Tapping its
     * background dismisses it as well. A background drawable is set together with focusable and
     * outside-touchable, so that taps outside also dismiss it.
     */
    private void showSelectPopupWindow() {
        mPopupWindow = new PopupWindow(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_popupwindows,
                null);

        final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // 从相机获取
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a MediaStore row titled with a yyyy_MM_dd_HH_mm_ss timestamp and asks
                // the camera to write into it. The result arrives under request code 2107.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                SimpleDateFormat timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String filename = timeStamp.format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, filename);
                photoUri = getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 2107);
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // 从相册获取
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery pick; the result arrives under request code 2106.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 2106);
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // 取消设置
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // The content slides in before the popup is shown at the bottom of the fragment's root
        // view.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.activity_translate_in));
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes form a chain: 2106 (gallery) and 2107 (camera) both launch the crop with
        // code 2108, and 2108 shows and saves the cropped image. Results other than RESULT_OK are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2106: { // 调用Gallery返回的
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            startPhotoCrop(uri, null, 2108, false);
                        }
                    }
                    break;
                }
                case 2107: {
                    Uri uri = null;
                    // 照相机程序返回的,再次调用图像剪辑程序去修剪图像
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    }
                    // A camera given EXTRA_OUTPUT may return no data URI, so the URI created
                    // before launch is used instead.
                    if (uri == null && photoUri != null) {
                        uri = photoUri;
                    }
                    // Any exception thrown while launching the crop is caught and printed, leaving
                    // the avatar unchanged.
                    try {
                        startPhotoCrop(uri, null, 2108, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2108: {
                    if (data != null) {
                        // Because the crop was started with return-data true, the cropped bitmap
                        // comes back inline under the "data" extra. It is shown at once and then
                        // saved to head.png.
                        if (data.getParcelableExtra("data") != null) {
                            person_pic.setImageBitmap((Bitmap) data.getParcelableExtra("data"));
                            mCropHelper.savePhoto(data, FileUtils.getUserPicPath() + "head.png");
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    // 调用系统裁剪，裁剪结果通过返回数据带回
    public void startPhotoCrop(Uri uri, String duplicatePath, int reqCode, boolean mBWPhoto) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, reqCode);
    }

    private void initDBOper() {
        mTaskInfoDao = new TTaskInfoDao(getActivity());
    }


    private boolean isRefreshing;//是否下拉刷新中

    /**
     * isMust selects a forced upgrade rather than an optional one; version_code is the server's
     * app_NO.
     */
    private void checkUpdate(String apkUrl, boolean isMust, long version_code) {
        AppUpdateUtil appUpdateUtil = new AppUpdateUtil(getActivity(), apkUrl, isMust,
                new AppInfoUploadListener(getActivity()),
                version_code);
        appUpdateUtil.checkUpdate();
    }

    //检查更新
    private void checkIsUpdate() {
        if (FunctionUtil.isNetAvailable(getActivity())) {
            // The session user must be set here, since it is dereferenced without a check.
            onlineUser = Session.getOnlineUser();
            String action = "SOADJ10029.findAppByVersion";// 接口名称
            SOAClient client = new SOAClient(onlineUser.getAppServicePath(),
                    action);
            AppCheckRequest request = new AppCheckRequest();
            // A missing org number is only logged; the request is still sent without it.
            if (TextUtils.isEmpty(onlineUser.getOrgNo())) {
                LogWriteUtil.saveLogInfo("error_TaskHomeNewActivity: org_no is null");
            } else {
                request.setORG_NO(onlineUser.getOrgNo());
            }
            request.setVERSION_ID(getVersionCode());
            client.addRequestEntity(request);// 添加到请求
            client.execute(new SOAHandler() {

                @Override
                public void renderView() {
                    try {
                        JSONObject jsonObject = parseContent();
                        if (jsonObject != null && !jsonObject.isNull("rows")) {
                            JSONObject jsonObject1 = jsonObject.getJSONArray("rows").getJSONObject(0);
                            String updateFlg = jsonObject1.getString("app_FLG");//更新标志

                            if (!NO_UPDATE.equals(updateFlg)) {
                                String apkUrl = jsonObject1.getString("downloadAddress");
                                // Throws if app_NO is not numeric; the catch below then skips the
                                // update prompt.
                                long version_code = Long.parseLong(jsonObject1.getString("app_NO"));
                                if (!TextUtils.isEmpty(apkUrl)) {
                                    if (SELECT_UPDATE.equals(updateFlg)) {//有选择更新
                                        checkUpdate(apkUrl, false, version_code);
                                    } else if (MUST_UPDATE.equals(updateFlg)) {//有强制升级
                                        checkUpdate(apkUrl, true, version_code);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取版本号
     */
    private String getVersionCode() {
        String verCode = "未知";//默认版本号
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            verCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    @Override
    public void onDestroy() {
        // Unbinds the two services bound in onCreate, then drops every remaining hold on the wake
        // lock.
        MyApplication.getInstance().unBindTopFloatService();
        MyApplication.getInstance().unBindFlashControlService();
        while (mLock != null && mLock.isHeld()) {
            mLock.release();
        }
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.task_count_textview)
    public void taskCountOnclick(View v) {
        // Tapping the count reruns the full refresh, including the download when online.
        refreshButtonAction();
    }

    /**
     * Reads unchecked tasks for today from the local DAO only; nothing is downloaded and the
     * counts are not updated.
     */
    @OnClick(R.id.taskcount_layout_undo)
    public void taskinfo_button_undo(View v) {
        isAllTask = false;
        String nowDate = DateFormatTools.getNowDateHString();
        taskBeans = mTaskInfoDao.getUncheckTask(nowDate);

        imageListViewAdapter.setDataList(taskBeans);
        imageListViewAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.taskcount_layout_done)
    public void taskinfo_button_done(View v) {

        // Remembered so that later initData calls keep showing all tasks.
        isAllTask = true;

        String nowDate = DateFormatTools.getNowDateHString();
        taskBeans = mTaskInfoDao.getDayTasks(nowDate);
        imageListViewAdapter.setDataList(taskBeans);
        imageListViewAdapter.notifyDataSetChanged();

    }

    private void initView() {
        // The title bar is neither focusable nor enabled; avatar changes go through the ll_title
        // click instead.
        title_view.setFocusable(false);
        title_view.setEnabled(false);
        if (Session.getOnlineUser() != null) {
            man_textview.setText(Session.getOnlineUser().getUserRealName());
        }
        // Existence is checked by file name, while decoding uses the full user picture path; the
        // default drawable is used otherwise.
        if (FileUtils.isFileExist("head.png")) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getUserPicPath() + "head.png");
            person_pic.setImageBitmap(bitmap);
        } else {
            person_pic.setImageResource(R.drawable.person_default);
        }

        // Shows the whole current day until the first download supplies the real period.
        initNowDate();

        // The adapter is created around the current taskBeans list. Later loads swap its data with
        // setDataList rather than creating a new adapter.
        imageListViewAdapter = new ImageListViewTAdapter(getActivity(), taskBeans, R.layout.image_list_view_layout_t);
        // Only pull-down from the top triggers a refresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listview.setAdapter(imageListViewAdapter);
        // Placed after the adapter is set. The listener maps click positions back through the
        // header count.
        listview.setOnItemClickListener(new LVItemClickListener());

    }

    /**
     * Runs on the main thread, either from mHandler after a download or directly when offline.
     * Example: with 5 tasks today and 2 unchecked, while isAllTask is false, the done count shows
     * 5, the undo count shows 2 and the list shows those 2.
     */
    public void initData() {

        // Closes the progress dialog opened by refreshButtonAction.
        closeProgressDialog();//关闭dialog
        setPbVisibility();

        if (mTaskInfoDao != null) {
            String nowDate = DateFormatTools.getNowDateHString();
            List<OmitTaskByUserIdBean> totaList = mTaskInfoDao.getDayTasks(nowDate);
            List<OmitTaskByUserIdBean> undoList = mTaskInfoDao.getUncheckTask(nowDate);

            int totalcount = totaList == null ? 0 : totaList.size();
            day_hasdone_textview.setText(totalcount + "");
            day_taskinfo_textview.setText(undoList == null ? "0" : undoList.size() + "");
            if (!isAllTask) {
                taskBeans = undoList;
            } else {
                taskBeans = totaList;
            }
            imageListViewAdapter.setDataList(taskBeans);
            imageListViewAdapter.notifyDataSetChanged();

            // The empty text is hidden only when the list is null. As the registered empty view,
            // the list shows it only when the adapter is empty.
            emptyTextView.setVisibility(taskBeans == null ? View.GONE : View.VISIBLE);
            listview.setEmptyView(emptyTextView);

            //结束时间
            LogWriteUtil.saveLogInfo("加载数据结束时间：" + System.currentTimeMillis());
            // Must follow the data load: it updates the now_group button, isOverTimeFlag and the
            // period texts from the PbBeans available at this point.
            changePbChecked();

            //1s后结束下拉刷新状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    listview.onRefreshComplete();

                }
            }, 1000);

        }

    }

    private void setPbVisibility() {
        // Visible only when there is at least one PbBean and the first one's status is "Y".
        List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
        pb_layout.setVisibility(pbBeans != null && pbBeans.size() > 0
                && "Y".equals(pbBeans.get(0).getPbSta()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the DownloadTask worker thread. The time window defaults to today 00:00 to 23:59 and
     * is replaced by the first PbBean's begin and end times when its status is "Y". A single
     * AllDataDownloadThread carries the window, pbSta, the task array string and the pull-refresh
     * flag.
     */
    private void downloadAll(String tsk_arrs) {
        try {
            // Adds one more hold on the wake lock for the download. mHandler or finishFailedLoad
            // later releases every hold.
            mLock.acquire();
            // start_date is today's date string and end_date is the current time, both formatted
            // by DateFormatTools.
            String start_date = DateFormatTools.getNowDateHString();
            String end_date = DateFormatTools.getNowTimeH24String();
            downloader = new BusinessDataDownloader(getActivity());
            List<DownloadThread> threads = new ArrayList<DownloadThread>();
            String begTime = DateFormatTools.getNowDateHString() + " 00:00";
            String endTime = DateFormatTools.getNowDateHString() + " 23:59";
            List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
            if (pbBeans != null && pbBeans.size() > 0) {
                PbBean pbBean = pbBeans.get(0);
                if ("Y".equals(pbBean.getPbSta())) {
                    begTime = pbBean.getBegDtm();
                    endTime = pbBean.getEndDtm();
                }
            }

            DownloadThread totalInfoThread = new AllDataDownloadThread(downloader,
                    "SOADJ10036.getTotalInfo", start_date,
                    end_date, Session.getOnlineUser().getOrgNo(), begTime, endTime,
                    pbSta, tsk_arrs, isRefreshing);

            threads.add(totalInfoThread);

            downloader.setDownloadThreads(threads);
            downloader.download(new DownloadProgressListener() {
                @Override
                public void onDownloadFinish(Message msg) {
                    // msg.obj is expected to be a Boolean; any other type would throw on this
                    // cast.
                    boolean finished = (Boolean) msg.obj;
                    System.out.println("返回参数：" + finished + ",--" + msg.what);
                    if (finished) {
                        // The message content is not read. Any message makes mHandler run initData
                        // on the main thread.
                        mHandler.sendMessage(new Message());
                    }
                    // These branches are checked even when finished is true, so a completed
                    // download can still end in the session dialog or the timeout toast.
                    if (msg.what == SOAConstant.Break) {//会话超时
                        showSessionDialog();
                    } else if (msg.what == SOAConstant.Error) {//网络链接超时
                        FunctionUtil
                                .showToast(getActivity(), "网络连接超时");
                    } else if (finished) {
                        // No session dialog or timeout toast runs on this thread's looper, so
                        // DownloadTask's loop ends with the download.
                        Looper.myLooper().quit();
                    }
                }
            });

        } catch (Exception e) {
            // Cleared here because initDate, which normally resets it, does not run on this path.
            isRefreshing = false;
            e.printStackTrace();
            finishFailedLoad();
        }
    }

    /**
     * Posted to the main looper because it touches views. It stops the dialog and the pull
     * animation and drops all wake lock holds, but does not reload the list.
     */
    private void finishFailedLoad() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                listview.onRefreshComplete();
                while (mLock != null && mLock.isHeld()) {
                    mLock.release();
                }
            }
        });
    }

    /**
     * A new instance is created for each refresh and runs on its own Thread.
     */
    private final class DownloadTask implements Runnable {

        @Override
        public void run() {

            // This runs on a plain worker thread. prepare() gives it a Looper, so code reached
            // from downloadAll can create a Handler or Toast here. loop() then blocks this thread
            // and dispatches whatever is posted to its queue, until a download that needs neither
            // the session dialog nor the timeout toast quits it.
            Looper.prepare();
            // The task array string is read from the local database on this worker thread, before
            // the download starts.
            String tsk_arrs = mTaskInfoDao.getTaskArrays();
            downloadAll(tsk_arrs);
            Looper.loop();

        }

    }

    // 如果返回码是-1 则表示session失效,弹出框提醒用户
    private void showSessionDialog() {
        AlertDialog dialog = new AlertDialog(getActivity());
        dialog.builder();
        dialog.setMsg("会话失效，请重新登录！");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exitProgram();
            }
        });
        dialog.show();
    }

    /**
     * Bound to the main looper so that initData can update views. The finally block releases every
     * hold on the wake lock, including the one taken in onCreate, whether or not initData
     * succeeds.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                //开始加载数据时间
                LogWriteUtil.saveLogInfo("开始加载数据：" + System.currentTimeMillis());
                    initData();
            } catch (Exception e) {
                e.printStackTrace();
                closeProgressDialog();
            } finally {
                while (mLock != null && mLock.isHeld()) {
                    mLock.release();
                }
            }

        }

    };


    public void refreshButtonAction() {
        try {
            // Online: starts a worker thread and shows a progress dialog that cannot be cancelled.
            // Offline: shows a toast and fills the list from the local database.
            if (FunctionUtil.isNetAvailable(getActivity())) {
                downloadTask = new DownloadTask();
                new Thread(downloadTask).start();
                showProgressDialog("正在加载数据......");
                progressDialog.setCancelable(false);
            } else {
                ShowToast.showToastShort(getActivity(), "没有可用的网络，任务无法下载！");
                initData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Online only, it queries SOADJ10023.isExistsImgPwd. "10001" leads to no action. "10002" shows
     * a toast, clears the local lock pattern and opens CreateGesturePasswordActivity2. Any other
     * reply shows "请求失败".
     */
    private void checkPatterExists() {
        if (FunctionUtil.isNetAvailable(getActivity())) {
            LoginRequest req = new LoginRequest();
            String action = "SOADJ10023.isExistsImgPwd";
            SOAClient client = new SOAClient(action);
            client.addRequestEntity(req);
            client.execute(new SOAHandler() {
                @Override
                public void renderView() {

                    String returnStr = getContent();
                    if (!"10001".equals(returnStr)) {
                        String tip;
                        if ("10002".equals(returnStr)) {
                            tip = "没有手势密码，请先创建";
                            ShowToast.showToastShort(getActivity(), tip);
                            MyApplication.getInstance().getLockPatternUtils().clearLock();//如果后台删除。密码都清除
                            Intent intent = new Intent(getActivity(),
                                    CreateGesturePasswordActivity2.class);
                            startActivity(intent);
                        } else {
                            tip = "请求失败";
                            ShowToast.showToastShort(getActivity(), tip);
                        }
                    }

                }

            });
        }

        // Runs straight away, before the server replies and even when offline.
        setPatternFirst();
    }

    private void setPatternFirst() {
        // Writes defaultPatternLogin = 1 into the private "DJ_FILE" preferences. commit() writes
        // synchronously on the calling thread.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("DJ_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("defaultPatternLogin", 1);//改为图形密码登陆
        editor.commit();
    }

    /**
     * Finishes every non-null activity in MyApplication.activityList, using the size read before
     * the loop, then opens LoginActivity and finishes the host activity.
     */
    protected void exitProgram() {
        if (MyApplication.activityList.size() > 0) {
            int size = MyApplication.activityList.size();
            for (int i = 0; i < size; i++) {
                if (MyApplication.activityList.get(i) != null) {
                    MyApplication.activityList.get(i).finish();
                }
            }
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    // 选择的任务显示
    private final class LVItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Adapter positions count the list's header views: with two headers 2 is subtracted,
            // otherwise 1. Example: two headers and a tap at position 3 give index 1.
            TaskByUserIdBean bean = ((OmitTaskByUserIdBean) imageListViewAdapter.
                    getItem(listview.getRefreshableView().getHeaderViewsCount() > 1 ? position - 2 : position - 1)).getBean();
            Log.e("time", bean.getTSK_DTM() + "," + DateFormatTools.getDateHourMinute());
            // Lexicographic string comparison, so the order matches time order only when both
            // strings share the same fixed-width layout.
            if (isOverTimeFlag != null && bean.getTSK_DTM().compareTo(isOverTimeFlag) > 0) {
                MyApplication.getInstance().setOverTime(true);
            } else {
                MyApplication.getInstance().setOverTime(false);
            }
            Log.e("isOverTimeFlag", bean.getTSK_DTM() + "," + isOverTimeFlag);

            Intent intent = new Intent(getActivity(), TaskAreaActivity.class);
            //正常上传的参数
            int pos = position;//去除了表头后的
            ListView lv = listview.getRefreshableView();
            if (lv.getHeaderViewsCount() > 1) {//有两个表头
                pos -= 2;
            } else {
                pos -= 1;
            }

            // Uses the same header-adjusted index into taskBeans, which holds the adapter's
            // current data.
            OmitTaskByUserIdBean entity = taskBeans.get(pos);
            // Overdue tasks open nothing.
            if (!entity.getBean().isOverDue()) {//不是延迟上报
                boolean isNextPb = false;
                List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
                // isNextPb becomes true when the first period's start time is later than now. It
                // stays false if that time cannot be parsed.
                if (pbBeans != null && pbBeans.size() > 0) {//下时段
                    PbBean pbBean = pbBeans.get(0);
                    String begTime = pbBean.getBegDtm();
                    try {
                        Date nowBegDate = DateFormatTools.formath24.parse(begTime);
                        Date nowDate = new Date();
                        isNextPb = nowBegDate.after(nowDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Upload is allowed when REL_STA is "02" or "03", or when the period lies in the
                // future. TaskAreaActivity receives this through the application object, not
                // through the intent.
                boolean canUpload = "02".
                        equals(entity.
                                getBean().getREL_STA()) ||
                        "03".equals(entity.
                                getBean().getREL_STA()) || isNextPb;
                MyApplication.getInstance().setUpload(canUpload);
                intent.putExtra("REL_NO", entity.getBean().getREL_NO());
                intent.putExtra("REL_SHT", entity.getBean().getREL_SHT());
                intent.putExtra("UNIT_NO", entity.getBean().getUNIT_NO());
                intent.putExtra("UNIT_NAM", entity.getBean().getUNIT_NAM());
                intent.putExtra("USR_NAM", entity.getBean().getUSR_NAM());
                intent.putExtra("TSK_DTM", entity.getBean().getTSK_DTM());
                intent.putExtra("REL_STA", entity.getBean().getREL_STA());
                intent.putExtra("REL_DSC", entity.getBean().getREL_DSC());
                intent.putExtra("GRP_NO", entity.getBean().getGRP_NO());
                intent.putExtra("DELAY_HOUR", entity.getBean().getDelayHours());
                intent.putExtra("DW_FLG", entity.getBean().getDW_FLG());
                startActivity(intent);
            }
        }

    }


    /**
     * Going offline shows the banner and reloads from the local database. Coming back online only
     * hides the banner and starts no download.
     */
    public void setNetStatus(boolean isNetOn) {
        if (!isNetOn) {
            no_network.setVisibility(View.VISIBLE);
            initData();
        } else {
            no_network.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.no_network)
    public void networkSetting(View view) {
        Intent intent = new Intent(getActivity(), NetworkActivity.class);
        startActivity(intent);
    }

    private void initListener() {
        // A pull stamps the "last updated" label, marks isRefreshing for AllDataDownloadThread,
        // and runs the same refresh path as the buttons.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 从网络更新数据
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:"
                        + label);
                isRefreshing = true;
                refreshButtonAction();

            }
        });
    }

    /**
     * now_group is shown pressed and disabled when pbSta is "00", or when the first current
     * PbBean's begin and end times equal the period saved under "pbKey" in preferences. When no
     * PbBean exists, empty times reach initDate, which shows the whole day.
     */
    private void changePbChecked() {//设置选中的时段
        String begTime = "";
        String endTime = "";
        now_group.setBackgroundResource("00".equals(pbSta) ? R.drawable.return_now_pressed : R.drawable.return_now);//再次刷新回显
        now_group.setEnabled(!"00".equals(pbSta));
        List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
        if (pbBeans != null && pbBeans.size() > 0) {
            PbBean pbBean = pbBeans.get(0);
            begTime = pbBean.getBegDtm();
            endTime = pbBean.getEndDtm();
            // Only the current period sets the overtime threshold; viewing the previous or next
            // period keeps the last recorded value.
            if ("00".equals(pbSta)) {
                isOverTimeFlag = endTime;//当前时段的结束时间是判断是否逾期的起始时间
            }
            Log.e("isOverTimeFlag", isOverTimeFlag);
        }

        List<PbBean> _pbBeans = new SharePreferenceUtil(getActivity(),
                "setting_preference_name").getPbBeans("pbKey");
        if (_pbBeans != null && _pbBeans.size() > 0) {
            PbBean pbBean = _pbBeans.get(0);
            if (pbBean.getBegDtm().equals(begTime) &&
                    pbBean.getEndDtm().equals(endTime)) {
                now_group.setBackgroundResource(R.drawable.return_now_pressed);//再次刷新回显
                now_group.setEnabled(false);
            }
        }
        initDate(begTime, endTime);
    }

    /**
     * When both times are present they are parsed with formath24 and written into one child of the
     * switcher. When either is empty, today 00:00 to 23:59 is written into both children. The flip
     * follows pbSta: "01" calls showPrevious, "02" calls showNext, and "00" follows
     * isForeToCurrent. Nothing flips unless isPbChanged is set.
     */
    private void initDate(String begDtm, String endDtm) {
        try {
            if (!TextUtils.isEmpty(begDtm) && !TextUtils.isEmpty(endDtm)) {
                Date begDate = DateFormatTools.formath24.parse(begDtm);
                Date endDate = DateFormatTools.formath24.parse(endDtm);
                if (isPbChanged) {
                    // Example: pbSta "02" with child 0 displayed fills the next* views, and
                    // showNext below brings them into view.
                    if (timeSwitcher.getDisplayedChild() == 0) {
                        nextStartHmTextView.setText(DateFormatTools.formatsjfz.format(begDate));
                        nextEndHmTextView.setText(DateFormatTools.formatsjfz.format(endDate));
                        nextStartMdTextView.setText(DateFormatTools.formatmd.format(begDate));
                        nextEndMdTextView.setText(DateFormatTools.formatmd.format(endDate));
                    } else {
                        preStartHmTextView.setText(DateFormatTools.formatsjfz.format(begDate));
                        preEndHmTextView.setText(DateFormatTools.formatsjfz.format(endDate));
                        preStartMdTextView.setText(DateFormatTools.formatmd.format(begDate));
                        preEndMdTextView.setText(DateFormatTools.formatmd.format(endDate));
                    }
                } else {
                    preStartHmTextView.setText(DateFormatTools.formatsjfz.format(begDate));
                    preEndHmTextView.setText(DateFormatTools.formatsjfz.format(endDate));
                    preStartMdTextView.setText(DateFormatTools.formatmd.format(begDate));
                    preEndMdTextView.setText(DateFormatTools.formatmd.format(endDate));
                }

            } else {
                //空的时候表示全天
                String time = DateFormatTools.getNowDateHString();
                Date begDate = DateFormatTools.format.parse(time);
                preStartHmTextView.setText("00:00");
                preEndHmTextView.setText("23:59");
                preStartMdTextView.setText(DateFormatTools.formatmd.format(begDate));
                preEndMdTextView.setText(DateFormatTools.formatmd.format(begDate));

                nextStartHmTextView.setText("00:00");
                nextEndHmTextView.setText("23:59");
                nextStartMdTextView.setText(DateFormatTools.formatmd.format(begDate));
                nextEndMdTextView.setText(DateFormatTools.formatmd.format(begDate));
            }

            // Any exception above is dropped silently, and the finally block clears the flags
            // either way, so each tap flips at most once.
            if (pbSta.equals("01") && isPbChanged) {//选择上个时段
                timeSwitcher.showPrevious();
            } else if (pbSta.equals("02") && isPbChanged) {
                timeSwitcher.showNext();
            } else if (isPbChanged && isForeToCurrent) {
                timeSwitcher.showNext();

            } else if (isPbChanged && !isForeToCurrent) {
                timeSwitcher.showPrevious();

            }


        } catch (Exception e) {
        } finally {
            isPbChanged = false;
            isForeToCurrent = false;
            isRefreshing = false;
        }
    }

    private boolean isForeToCurrent;

    /**
     * Compares the period saved under "pbKey" with the current first PbBean. A saved start earlier
     * than the current one loads left-in animations and returns false (showPrevious). A later one
     * loads right-in animations and returns true (showNext). An equal start returns true without
     * loading animations. Missing data or a parse error returns false.
     */
    private boolean setAnimationWhenNowPb() {//当前时间
        boolean isAni = false;
        String begTime = "";
        String endTime = "";
        List<PbBean> pbBeans = MyApplication.getInstance().getPbBeans();
        if (pbBeans != null && pbBeans.size() > 0) {
            PbBean pbBean = pbBeans.get(0);
            begTime = pbBean.getBegDtm();
            endTime = pbBean.getEndDtm();
        }

        List<PbBean> _pbBeans = new SharePreferenceUtil(getActivity(),
                "setting_preference_name").getPbBeans("pbKey");
        if (_pbBeans != null && _pbBeans.size() > 0) {
            PbBean pbBean = _pbBeans.get(0);
            if (!TextUtils.isEmpty(begTime)
                    && !TextUtils.isEmpty(endTime)) {
                try {
                    Date originBegDate = DateFormatTools.formath24.parse(pbBean.getBegDtm());
                    Date nowBegDate = DateFormatTools.formath24.parse(begTime);
                    if (originBegDate.before(nowBegDate)) {
                        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_left);
                        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_rigth);
                    } else if (originBegDate.after(nowBegDate)) {
                        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right);
                        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left);
                        isAni = true;
                    } else {
                        isAni = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return isAni;
    }

    /**
     * The pre* fields are filled by initNowDate at start-up and by initDate.
     */
    @ViewInject(R.id.preStrat_HmText)
    private TextView preStartHmTextView;

    @ViewInject(R.id.preEnd_HmText)
    private TextView preEndHmTextView;

    @ViewInject(R.id.preStrat_MdText)
    private TextView preStartMdTextView;

    @ViewInject(R.id.preEnd_MdText)
    private TextView preEndMdTextView;

    /**
     * The next* fields are written only by initDate.
     */
    @ViewInject(R.id.nextStart_HmText)
    private TextView nextStartHmTextView;

    @ViewInject(R.id.nextEnd_HmText)
    private TextView nextEndHmTextView;

    @ViewInject(R.id.nextStart_MdText)
    private TextView nextStartMdTextView;

    @ViewInject(R.id.nextEnd_MdText)
    private TextView nextEndMdTextView;

    /**
     * Shows today 00:00 to 23:59 in the pre* views only; the next* views stay empty until initDate
     * runs. A parse failure is printed and leaves the texts unchanged.
     */
    private void initNowDate() {

        try {
            String time = DateFormatTools.getNowDateHString();
            Date begDate = DateFormatTools.format.parse(time);

            preStartHmTextView.setText("00:00");
            preEndHmTextView.setText("23:59");
            preStartMdTextView.setText(DateFormatTools.formatmd.format(begDate));
            preEndMdTextView.setText(DateFormatTools.formatmd.format(begDate));


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
