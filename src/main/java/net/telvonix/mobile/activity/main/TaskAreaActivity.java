/*
 * Shows the inspection regions of one task, whose fields come from the launching intent, and
 * reloads them from the local database on every onResume. The user opens a region in
 * TaskItemActivity by tapping a row, by an NFC read, by a QR scan or by the USB RFID reader. With
 * attendance on, a card or code match also stores and broadcasts an in-place record before the
 * region opens. Submitting runs a chain of callbacks: pending in-place records one per request,
 * then unsent items in one batch, then item photos one per request, then a memo dialog and the
 * final task submit. A selection mode fills the shared list of region beans, which drives the
 * cancel button and decides whether a cancel covers chosen regions or the whole task; each cancel
 * is saved locally before the server is told.
 */
package net.telvonix.mobile.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telvonix.adapter.ImageListViewTRAdapter;
import net.telvonix.device.data.decode.RFIDDataDecode;
import net.telvonix.device.lib.RFIDDevice;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.CancleRequestByRelNo;
import net.telvonix.mobile.SOA.entity.request.IcIsdAndFileRequest;
import net.telvonix.mobile.SOA.entity.request.IcRelSubmitRequest;
import net.telvonix.mobile.SOA.entity.request.IcinplaceBean;
import net.telvonix.mobile.SOA.entity.response.IcIptByRelNoBean;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.NFCBaseActivity;
import net.telvonix.mobile.dao.TICinplaceDao;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.dao.TTaskRegionsDao;
import net.telvonix.mobile.dao.VTaskRegions;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.NetUtils;
import net.telvonix.mobile.util.RadixConverter;
import net.telvonix.mobile.util.SdCardUtil;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.TextLargeViewDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.zxing.activity.CaptureActivity;

import org.json.JSONObject;

//功能指引：巡检点检区域
@ContentView(R.layout.activity_taskarea)
public class TaskAreaActivity extends NFCBaseActivity {

    /**
     * Marker passed to localStateSave once the server confirms a whole-task cancel; null or any
     * other value makes localStateSave record the cancel as local only.
     */
    private static final String CLBYRELNOSUCCESS = "CancleSuccess";//任务取消成功

    /**
     * 当前任务节点
     */
    private TaskByUserIdBean mTaskByUserIdBean = null;
    @ViewInject(R.id.line_name_textview)
    TextView line_name_textview;//巡检路线名称
    @ViewInject(R.id.task_state_textview)
    TextView task_state_textview;//任务状态
    /**
     * Row positions from this view are one higher than indexes into mVTaskRegions; see
     * LVItemClickListener.
     */
    @ViewInject(R.id.listview)
    PullToRefreshListView listview;
    @ViewInject(R.id.scan_imageview)
    ImageView scan_imageview;
    @ViewInject(R.id.btn_cancel)
    Button cancelBtn;
    @ViewInject(R.id.num_selected)
    TextView numTextView;
    @ViewInject(R.id.cancel_view)
    LinearLayout cancelLayout;
    @ViewInject(R.id.tsk_dtm_textview)
    TextView tsk_dtm_textview;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private ReceiveBroadCast receiveBroadCast;
    ImageListViewTRAdapter imageListViewAdapter;
    private TTaskRegionsDao taskRegionsDao;
    private TTaskItemsDao taskItemsDao;
    private TTaskInfoDao taskInfoDao;
    private TICinplaceDao placeDao;
    /**
     * Replaced by a new list from the database on every onResume and after every cancel round; the
     * adapter holds the old reference until setDataList is called with the new one.
     */
    private List<VTaskRegions> mVTaskRegions;

    @ViewInject(R.id.tijiao_button)
    Button tijiao_button;

    @ViewInject(R.id.titleview)
    TitleView titleView;
    /**
     * True from onResume until onPause or onStop; only the USB RFID path of
     * DeviceRenderViewListener checks it.
     */
    private boolean RUN = true;
    /**
     * 到位统计
     */
    private boolean isAttendance = false;
    /**
     * Read once in initData. While true the cancel button stays disabled whatever is selected, and
     * entering selection mode shows a hint toast.
     */
    private boolean isUpload;
    /**
     * Holds the beans of the checked regions in selection mode; only regions with cnt above zero
     * are ever added. It is cleared on resume, on leaving selection mode and after each cancel
     * round.
     */
    private List<IcIptByRelNoBean> list = new ArrayList<IcIptByRelNoBean>();//取消的勾选的项目数据
    /**
     * One instance serves both the USB RFID reader and QR results passed on from onActivityResult;
     * its isQrScan check picks the branch.
     */
    private DeviceRenderViewListener mDeviceRenderViewListener = new DeviceRenderViewListener();
    /**
     * Created on the first non-QR scan tap and kept for later taps.
     */
    private RFIDDevice mRfidDevice;

    /**
     * Selection-mode flag; it changes what a row tap and the back key do.
     */
    private boolean isShowCheckBox;// 是否显示选择按钮

    /**
     * This is read when the activity object is created, so the online user must already be in
     * Session. "01" selects the camera scanner, and any other value selects NFC and the USB RFID
     * reader.
     */
    private boolean isQrScan = "01".equals(Session.getOnlineUser().getRfIdOrQRCode());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtils.allowI = false;
        // Fills the @ViewInject fields and binds the @OnClick methods; it must run before
        // initTitleView, which uses titleView.
        ViewUtils.inject(this);
        // Builds mTaskByUserIdBean from the intent before any other step reads it.
        initData();
        //初始化公共头部
        initTitleView();
        //初始化数据库操作
        initDBOper();
        //注册广播
        registerReceiver();

        initNfcDevice(true);

    }

    /**
     * 初始化标题栏新增按钮
     */
    private void initTitleView() {
        initTitleView(getResources().getString(R.string.tda_taskarea));
        titleView.showRefreshButton();
        titleView.setRefreshButtonText(getString(R.string.all_do));
        // The right title button switches selection mode on and off through
        // titleListOnClickListener.
        titleView.setRefreshButtonClickListener(new titleListOnClickListener());
        // The left text is shown only in selection mode and works as a select-all toggle. Its
        // label is rewritten by setCancelViewParams after each change, so it reads "全不选" while the
        // cancel button is enabled and "全选" otherwise.
        titleView.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mVTaskRegions) {
                    if (titleView.getLeftText().equals("全选")) {
                        titleView.setLeftText("全不选");
                        list.clear();
                        for (VTaskRegions taskRegions : mVTaskRegions) {
                            // Regions with cnt of zero or less cannot be selected; isTaskChecked
                            // uses the same test to treat a region as done.
                            if(taskRegions.cnt <= 0){
                                continue;
                            }
                            taskRegions.isChecked = true;
                            list.add(taskRegions.bean);
                        }
                        // Example: five regions, three with cnt above zero. The list gets three
                        // beans, the count text shows 3, and the cancel button is enabled unless
                        // isUpload is set.
                        setCancelViewParams();
                        if (imageListViewAdapter != null) {
                            imageListViewAdapter.setDataList(mVTaskRegions);
                            imageListViewAdapter.notifyDataSetChanged();
                        }
                    } else if (titleView.getLeftText().equals("全不选")) {
                        // Unchecks every selectable region. The list is cleared again before
                        // setCancelViewParams, so the count shows 0 and the label returns to "全选".
                        titleView.setLeftText("全选");
                        list.clear();
                        for (VTaskRegions taskRegions : mVTaskRegions) {
                            if(taskRegions.cnt <= 0){
                                continue;
                            }
                            taskRegions.isChecked = false;
                            list.add(taskRegions.bean);
                        }
                        if (imageListViewAdapter != null) {
                            imageListViewAdapter.setDataList(mVTaskRegions);
                            imageListViewAdapter.notifyDataSetChanged();
                        }
                        list.clear();
                        setCancelViewParams();

                    }
                }
            }
        });

    }

    /**
     * The handler casts the clicked view to TextView and shows its whole text in a larger dialog;
     * ViewUtils.inject binds it to the view with that resource id.
     */
    @OnClick(2131493130)
    private void textOnClick(View view) {
        TextView textView = (TextView) view;
        TextLargeViewDialog textLargeViewDialog = new TextLargeViewDialog(this, textView.getText().toString());
        textLargeViewDialog.show();
    }

    @Override
    protected void onResume() {
        // Runs again on return from TaskItemActivity, so region counts and the task state prompts
        // reflect the items checked there.
        super.onResume();
        RUN = true;
        // Reloaded region objects replace the old ones, so the earlier selection is dropped here.
        list.clear();
        // getDataFromDB must come before initView, whose isTaskChecked reads mVTaskRegions, and
        // before initListView, which shows it.
        getDataFromDB();
        initView();
        initListView();
        setCancelViewParams();
    }

    @Override
    protected void finishActivity() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RUN = false;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so a USB RFID read that arrives while pausing no longer
        // navigates.
        RUN = false;
        super.onPause();
    }

    @Override
    public void onNfcCardRead(final String res) {
        // The card value must be exactly 32 decimal digits; matches() tests the whole string, so
        // any extra character is reported as a read error.
        Pattern pattern = Pattern.compile("[0-9]{32}");
        Matcher matcher = pattern.matcher(res);
        showProgressDialog("正在匹配区域...");
        if (matcher.matches()) {
            // With no regions loaded the progress dialog is closed with no toast. Unlike the USB
            // RFID path, this path does not check RUN.
            if (mVTaskRegions != null && mVTaskRegions.size() > 0) {
                int count = mVTaskRegions.size();
                int position = -1;
                // Linear search for the first region whose IPT_DSC equals the card value; regions
                // with an empty IPT_DSC are skipped.
                for (int i = 0; i < count; i++) {
                    String IPT_DSC = mVTaskRegions.get(i).bean.getIPT_DSC();
                    if (!TextUtils.isEmpty(IPT_DSC)) {
                        if (IPT_DSC.equals(res)) {
                            position = i;
                            break;
                        }
                    }
                }
                // position stays -1 when nothing matched. On a match the card value is passed on,
                // so rediretcActivity can write an attendance record.
                if (position >= 0) {
                    closeProgressDialog();
                    ShowToast.showToastShort(TaskAreaActivity.this, "即将跳转到匹配的区域!");
                    rediretcActivity(position, res);
                } else {
                    closeProgressDialog();
                    ShowToast.showToastShort(TaskAreaActivity.this, "没有匹配的区域!");
                }
            } else {
                closeProgressDialog();
            }
        } else {
            closeProgressDialog();
            ShowToast.showToastShort(TaskAreaActivity.this, "刷卡错误");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // receiveBroadCast is set in onCreate; the null check covers a failure before
        // registration.
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
    }

    private void showMimoDialog() {
        // Last step of the submit chain. It asks for a description of how the task went and passes
        // the text, which may be empty, to confirmTask.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.task_dialog, null);
        final EditText mimoText = (EditText) view.findViewById(R.id.managerEt);
        alert.setView(view);
        alert.setTitle("请输入执行情况说明");

        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog is dismissed first, and the progress dialog stays until the
                // confirmTask response closes it.
                dialog.cancel();
                showProgressDialog("正在提交中...");
                confirmTask(mimoText.getText().toString());
            }
        });

        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        Dialog diaog = alert.create();
        diaog.show();
    }

    /**
     * 任务提交按钮
     */
    private void confirmTaskClick() {
        // Without a network nothing is sent, and nothing in the local queues changes.
        if (!NetUtils.isNetworkAvailable(this)) {
            ShowToast.showToastShort(mActivity, "当前网络不可用，无法提交!");
            return;
        }
        // On mobile data the user must confirm first unless the "hintShow" preference is true; on
        // any other connection the upload starts at once.
        boolean isShow = new SharePreferenceUtil(this, "setting_preference_name").getBoolean("hintShow");
        if (NetUtils.is3GAvailable(this) && !isShow) {
            final net.telvonix.mobile.widget.AlertDialog dialog = new net.telvonix.mobile.widget.AlertDialog(this);
            dialog.builder();
            dialog.setTitle("温馨提示");
            dialog.setMsg("继续提交需要一段时间，建议在wifi时提交，是否继续?");
            dialog.setHintVisible(true);
            dialog.setPositiveButton(getString(R.string.wheel_dialog_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadTotalInfo();
                }
            });
            // Declining leaves every pending record in place for a later attempt.
            dialog.setNegativeButton(getString(R.string.wheel_dialog_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.show();
        }
        else {
            uploadTotalInfo();
        }
    }

    /**
     * 开始上传剩余信息
     */
    private void uploadTotalInfo(){
        // getTop1 returns a stored in-place record or null; with none, the chain goes straight to
        // the item upload.
        IcinplaceBean placeBean = placeDao.getTop1();
        if(placeBean == null){
            //点检项
            submitTask();
        }
        else{
            FunctionUtil.showToast(TaskAreaActivity.this, "正在上传到位信息，请稍等");
            // Starts the in-place loop; a toast is shown only on this first entry, not on each
            // repeat.
            getUnUploadPlaceInfo();
        }
    }

    /**
     * 获取本地未上传的到位信息
     */
    private void getUnUploadPlaceInfo(){
        // Each successful uploadPlaceInfo call marks its record with FLG_UPLOAD "1" and calls back
        // here. The chain therefore sends one record per request and moves on to submitTask once
        // getTop1 yields null.
        IcinplaceBean placeBean = placeDao.getTop1();
        if(placeBean == null){
            //点检项
            submitTask();
        }
        else{
            uploadPlaceInfo(placeBean);
        }
    }

    /**
     * 上传到位信息
     * @param bean
     */
    private void uploadPlaceInfo(final IcinplaceBean bean){
        String soa = "SOADJ10016.saveInplaceInfo";
        final SOAClient client = new SOAClient(soa);
        IcinplaceBean placeBean = new IcinplaceBean();
        placeBean.setPLACEID(bean.getPLACEID());
        placeBean.setREL_NO(bean.getREL_NO());
        placeBean.setIRT_NO(bean.getIRT_NO());
        placeBean.setUSR_ID(bean.getUSR_ID());
        placeBean.setADATE(bean.getADATE());
        placeBean.setIPT_DSC(bean.getIPT_DSC());
        LogWriteUtil.saveLogInfo("saveInplaceInfo request: "+placeBean.toString());
        // Sent as a POST with the bean as the request entity.
        client.addRequestEntity((placeBean));
        client.setPost(true);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    LogWriteUtil.saveLogInfo("saveInplaceInfo result: "+getContent());
                    if (getHandlerCode() == SOAConstant.Success) {

                        String result = getContent();
                        // Only a body equal to "10001" counts as success; any other body or
                        // handler code shows a toast and stops the chain, and the record stays
                        // stored for the next submit.
                        if("10001".equals(result)){
                            bean.setFLG_UPLOAD("1");
                            // The record is marked uploaded locally before the next one is
                            // fetched.
                            placeDao.updateOneData(bean.getPLACEID(), bean);
                            //上传成功后再次调用
                            getUnUploadPlaceInfo();
                        }
                        else {
                            FunctionUtil.showToast(TaskAreaActivity.this, "到位信息上传失败");
                        }
                    }else{
                        FunctionUtil.showToast(TaskAreaActivity.this, "到位信息上传失败");
                    }
                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * 提交点检任务，先查看本地是否有未提交的点检项，有则提交，没有则填写执行情况说明
     */
    private void submitTask() {
        // This local list hides the field of selected regions inside this method. It holds this
        // task's items with FLG_UPLOAD "0", a set CHK_DTM and an ISD_STA that does not contain
        // "未检".
        List<IcIsdByIptNoBean> list = taskItemsDao.querySomeData("REL_NO=? and FLG_UPLOAD=? and CHK_DTM is not null AND ISD_STA NOT LIKE '%未检%'", new String[]{String.valueOf(mTaskByUserIdBean.getREL_NO()), "0"});
        // Items of this task that have photo file names and ISD_DM "00".
        List<IcIsdByIptNoBean> pictureBeans = taskItemsDao.querySomeData("FILE_NAM IS NOT NULL AND REL_NO=? and ISD_DM=?", new String[] { String.valueOf(mTaskByUserIdBean.getREL_NO()),"00" });
        // With both lists empty, nothing is left to send and the memo dialog opens.
        if (list.size() == 0&&pictureBeans.size()==0) {
            //点检项上传完毕，执行执行情况说明
            showMimoDialog();
        } else {
            FunctionUtil.showToast(this, "正在提交未上传的点检项，请稍等");
            //先上传点检项及其图片
            if(list.size()!=0){
                // Items go first; totalItemsSubmit moves on to the photos, queried here, only
                // after the server accepts the items.
                totalItemsSubmit(list, pictureBeans);
            }
            else{
                //点检项提交完毕，直接上传图片
                totalImgUpload(pictureBeans);
            }
        }
    }

    private void totalItemsSubmit(final List<IcIsdByIptNoBean> list, final List<IcIsdByIptNoBean> pictureBeans) {

        // All pending items go in one request, so a single failure leaves all of them unmarked.
        SOAClient client = new SOAClient("SOADJ10006.UpdateIcIsds");
        client.addAllItemDataParams(list);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    LogWriteUtil.saveLogInfo("UpdateIcIsds result: "+getContent());
                    JSONObject jsonObject = parseContent();
                    // Success needs an isSucceed field with the text "true"; a missing field or
                    // any other value stops the chain with a toast.
                    if (jsonObject.isNull("isSucceed") || !"true".equals(jsonObject.getString("isSucceed"))) {
                        FunctionUtil.showToast(mActivity, "点检项提交失败");
                        return;
                    }
                    // Each sent item is marked by its REL_NO, IPT_NO and ISD_NO, so the next
                    // submit does not send it again.
                    for (IcIsdByIptNoBean isdByIptNoBean : list) {
                        String relid = String.valueOf(isdByIptNoBean.getREL_NO());
                        String iptid = String.valueOf(isdByIptNoBean.getIPT_NO());
                        String isdid = String.valueOf(isdByIptNoBean.getISD_NO());
                        taskItemsDao.updateItemFlg(relid, iptid, isdid);
                    }
                    //点检项上传完毕，接着上传图片
                    totalImgUpload(pictureBeans);
                }
                catch (Exception e){
                    FunctionUtil.showToast(mActivity, "点检项提交失败");
                }
            }
        });

    }

    private void totalImgUpload(final List<IcIsdByIptNoBean> pictureBeans) {
        // With no photo items left, the temporary picture folder is deleted and the memo dialog
        // opens.
        if (pictureBeans.size() == 0) {
            SdCardUtil.deleteAllFile(new File(FileUtils.getTempPicPath()));
            showMimoDialog();
        } else {
            System.out.println("未上传的图片数为："+pictureBeans.size());
            // Only the first item is sent; after a success updateIcIsdToService queries the
            // database again and calls back here, so the photo items go one per request.
            IcIsdByIptNoBean byIpt = pictureBeans.get(0);
            String ISD_NO = byIpt.getISD_NO();
            String REL_NO = byIpt.getREL_NO();
            String ELC_NO = byIpt.getELC_NO();
            String CHK_DTM = byIpt.getCHK_DTM();
            String FLG_TYP = byIpt.getFLG_TYP();
            String VAL_NUM = byIpt.getVAL_NUM();
            String FILE_NAM = byIpt.getFILE_NAM();
            String VAL_DSC = byIpt.getVAL_DSC();
            String IPT_NO = byIpt.getIPT_NO();
            updateIcIsdToService(ISD_NO, REL_NO, ELC_NO, CHK_DTM, FLG_TYP, VAL_NUM, FILE_NAM, VAL_DSC, IPT_NO);
        }
    }

    /**
     * 提交任务到后台
     *
     * @param memo
     */
    private void confirmTask(String memo) {
        String soa = "SOADJ10028.ICRELSubmit";
        SOAClient client = new SOAClient(soa);
        IcRelSubmitRequest request = new IcRelSubmitRequest();
        // getFirstAndLastDtm gives a two-element array; index 0 becomes the start time and index 1
        // the end time.
        String[] strings = taskItemsDao.getFirstAndLastDtm(String.valueOf(mTaskByUserIdBean.getREL_NO()));
        request.setBeginDtm(strings[0]);
        request.setEndDtm(strings[1]);
        request.setMemo(memo);
        request.setRelNO(String.valueOf(mTaskByUserIdBean.getREL_NO()));
        client.addRequestEntity(request);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                // The progress dialog from showMimoDialog is closed whatever the result.
                closeProgressDialog();
                net.telvonix.mobile.widget.AlertDialog alertDialog = new net.telvonix.mobile.widget.AlertDialog(mActivity);
                alertDialog.builder();
                try {
                    LogWriteUtil.saveLogInfo("提交任务："+getContent());
                    if (getHandlerCode() == SOAConstant.Success) {
                        JSONObject jsonObject = parseContent();
                        // The server must return isSucceed "true"; otherwise the local task status
                        // is left as it was.
                        if (jsonObject.isNull("isSucceed") || !"true".equals(jsonObject.getString("isSucceed"))) {
                            alertDialog.setMsg("提交失败!");
                            alertDialog.show();
                            return;
                        }
                        //成功后更新数据库
                        TTaskInfoDao taskInfoDao = new TTaskInfoDao(TaskAreaActivity.this);
                        // An overdue task is marked "05" and any other "02". Example: isOverDue()
                        // true gives "05".
                        taskInfoDao.updateStatusFlg(String.valueOf(mTaskByUserIdBean.getREL_NO()),
                                (mTaskByUserIdBean.isOverDue()) ? "05" : "02");
                        alertDialog.setMsg("提交成功!").setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity closes only after the user confirms the success
                                // message.
                                finishActivity();
                            }
                        }).show();
                    } else if (getHandlerCode() == SOAConstant.Error) {
                        alertDialog.setMsg("提交失败!");
                        alertDialog.show();
                    } else if (getHandlerCode() == SOAConstant.Break) {
                        alertDialog.setMsg("提交被中断!");
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        });
    }

    /**
     * 点检项及图片上传接口
     * @param isd_no
     * @param rel_no
     * @param elc_no 位置号
     * @param chkdtm 点检时间
     * @param flgtyp
     * @param val_num
     * @param fileNames 文件名字，以@分隔
     * @param vAL_DSC 阈值说明
     * @param ipt_no  点检项号
     */
    private void updateIcIsdToService(final String isd_no, final String rel_no, String elc_no, String chkdtm, String flgtyp, String val_num,
                                      String fileNames,String vAL_DSC,final String ipt_no){
        String soa = "SOADJ10006.UpdateIcIsdAndUploadFile";
        SOAClient client = new SOAClient(soa);
        IcIsdAndFileRequest isdAndFileRequest = new IcIsdAndFileRequest();
        isdAndFileRequest.setREL_NO(rel_no);
        isdAndFileRequest.setISD_NO(isd_no);
        isdAndFileRequest.setCHK_DTM(chkdtm);
        isdAndFileRequest.setELC_NO(elc_no);
        isdAndFileRequest.setFLG_TYP(flgtyp);
        isdAndFileRequest.setVAL_NUM(val_num);
        isdAndFileRequest.setVAL_DSC(vAL_DSC);
        isdAndFileRequest.setIPT_NO(ipt_no);
        if (fileNames != null && !"".equals(fileNames)) {
            String[] names = fileNames.split("@");
            if (names != null) {
                int length = names.length;
                if (length > 0)
                    for (int i = 0; i < length; i++) {
                        String filepath;
                        if (Session.getOnlineUser() != null) {
                            filepath = FileUtils.getUserPicPath();
                        } else {
                            filepath = FileUtils.getRootPicPath();
                        }
                        String path = filepath + names[i];
                        client.addFile(path);
                    }
            }
        }
        client.addRequestEntity(isdAndFileRequest);
        // Sent as a POST with the item values as the request entity and the photos as files.
        client.setPost(true);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    LogWriteUtil.saveLogInfo("UpdateIcIsdAndUploadFile result: "+getContent());
                    if (getHandlerCode() == SOAConstant.Success) {
                        JSONObject jsonObject = parseContent();
                        // A response without isSucceed is only logged, and the chain stops there.
                        if (jsonObject.isNull("isSucceed")) {
                            LogWriteUtil.saveLogInfo("warning:no sessionKey");
                        } else {
                            String result = jsonObject.getString("isSucceed");
                            if ("true".equals(result)) {// 成功就更新本地Ic_isd
                                if (taskItemsDao != null) {
                                    // The item's photos are marked sent by REL_NO, IPT_NO and
                                    // ISD_NO before the list is queried again.
                                    taskItemsDao.updateItemImgFlg(String.valueOf(rel_no), String.valueOf(ipt_no), String.valueOf(isd_no));
                                }
                                //上传成功后继续上传未提交的图片
                                List<IcIsdByIptNoBean> pictureBeans = taskItemsDao.querySomeData("FILE_NAM IS NOT NULL AND REL_NO=? and ISD_DM=?", new String[] { String.valueOf(mTaskByUserIdBean.getREL_NO()),"00" });
                                totalImgUpload(pictureBeans);
                            }
                        }
                    }else{
                        FunctionUtil.showToast(mActivity, "点检项提交失败");
                    }
                }
                catch (Exception e){
                    System.out.println(e);
                }
            }
        });
    }

    /**
     * 扫码事件
     *
     * @param view
     */
    @OnClick(R.id.scan_imageview)
    private void scan(View view) {
        // QR mode opens the camera scanner with request code 0, and onActivityResult receives its
        // text.
        if (isQrScan) {
            Intent openCameraIntent = new Intent(this, CaptureActivity.class);
            startActivityForResult(openCameraIntent, 0);
        } else {
            // Otherwise NFC scanning is started, and the USB reader is used as well.
            nfcScan();
            // USB RFID 读卡：读到的卡号交给 mDeviceRenderViewListener
            if (mRfidDevice == null) {
                // The device and its listener are created only once; later taps only reopen it.
                mRfidDevice = new RFIDDevice(this);
                mRfidDevice.show(mDeviceRenderViewListener);
            }
            // sendCmd is issued only when openDevice reports success, and each read result reaches
            // mDeviceRenderViewListener.
            if (mRfidDevice.openDevice()) {
                mRfidDevice.sendCmd();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_OK is handled, and its "result" extra goes to the
        // listener, whose isQrScan branch handles QR text.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            mDeviceRenderViewListener.renderView(scanResult);
        }
    }

    /**
     * 数据库相关操作初始化
     */
    private void initDBOper() {
        taskRegionsDao = new TTaskRegionsDao(this);
        taskItemsDao = new TTaskItemsDao(this);
        taskInfoDao = new TTaskInfoDao(this);
        placeDao = new TICinplaceDao(this);

    }

    private void initData() {
        // Every task field comes from the intent extras; a missing extra leaves that field null.
        mTaskByUserIdBean = new TaskByUserIdBean();
        mTaskByUserIdBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
        mTaskByUserIdBean.setTSK_DTM(getIntent().getStringExtra("TSK_DTM"));
        mTaskByUserIdBean.setREL_SHT(getIntent().getStringExtra("REL_SHT"));
        mTaskByUserIdBean.setUNIT_NO(getIntent().getStringExtra("UNIT_NO"));
        mTaskByUserIdBean.setUNIT_NAM(getIntent().getStringExtra("UNIT_NAM"));
        mTaskByUserIdBean.setUSR_NAM(getIntent().getStringExtra("USR_NAM"));
        mTaskByUserIdBean.setREL_STA(getIntent().getStringExtra("REL_STA"));
        mTaskByUserIdBean.setGRP_NO(getIntent().getStringExtra("GRP_NO"));
        mTaskByUserIdBean.setDelayHours(getIntent().getStringExtra("DELAY_HOUR"));
        mTaskByUserIdBean.setDW_FLG(getIntent().getStringExtra("DW_FLG"));
        //到位统计
        isAttendance = new SharePreferenceUtil(this, "setting_preference_name").getIsAttendance();
        //任务已上传
        isUpload = MyApplication.getInstance().isUpload();
    }

    /**
     * 从本地数据库中获取数据
     */
    private void getDataFromDB() {
        String relno = mTaskByUserIdBean.getREL_NO();
        // The task's REL_NO picks which regions are loaded.
        mVTaskRegions = taskRegionsDao.getVTaskRegions(relno);
    }

    /**
     * 自动跳转到第一个有测项的点检区域
     */
    @Override
    protected void doTask() {
        //自动跳转的话，跳到第一个点检区域
        if (mVTaskRegions != null && mVTaskRegions.size() > 0) {
            // With attendance off, opens the first region with cnt above zero, or index 0 when
            // none has any. Example: cnt values [0, 0, 3, 1] give position 2.
            if (!isAttendance) {
                int position = 0;
                for (int j = 0; j < mVTaskRegions.size(); j++) {
                    VTaskRegions tr = mVTaskRegions.get(j);
                    if (tr.cnt > 0) {
                        position = j;
                        break;
                    }
                }
                rediretcActivity(position, null);
            } else {
                // With attendance on, automatic entry is refused and the user must use a card.
                ShowToast.showToastShort(mActivity, "开启“到位统计”状态下，必须通过刷卡进入点检区域!");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Outside selection mode, Back closes the screen.
            if (!isShowCheckBox) {
                this.finishActivity();
            } else {
                titleView.setRefreshButtonText(getString(R.string.all_do));
                titleView.hideLeftText();
                titleView.showBackButton();
                isShowCheckBox = false;
                scan_imageview.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
                if (mVTaskRegions != null) {
                    for (VTaskRegions taskRegions : mVTaskRegions) {
                        taskRegions.isChecked = false;
                    }
                }
                list.clear();
                setCancelViewParams();
                if (imageListViewAdapter != null) {
                    imageListViewAdapter.setShowCheckBox(isShowCheckBox);
                    imageListViewAdapter.setDataList(mVTaskRegions);
                    imageListViewAdapter.notifyDataSetChanged();
                }
                // initView runs again, so the state label and any submit or cancel prompt come
                // back.
                initView();
            }
            // A Back press is always consumed here; other keys go to the superclass.
            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * onClick listener for listView items.
     */
    private final class LVItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The code treats list position 0 as something other than a region row, so region i
            // arrives as position i+1. Example: tapping the first region gives index 0.
            int index = position - 1;
            if (!isShowCheckBox) {
                if (index >= 0) {
                    VTaskRegions currentTR = mVTaskRegions.get(index);
                    // Entry without a card is allowed when attendance is off, or when the region
                    // already has a checked item.
                    boolean isCheckItem = taskRegionsDao.isRegionHasItemChecked(currentTR.bean.getREL_NO(),
                            currentTR.bean.getIPT_NO());
                    if (isCheckItem || !isAttendance) {
                        rediretcActivity(index, null);
                    } else {
                        ShowToast.showToastShort(TaskAreaActivity.this, "开启“到位统计”状态下，必须通过刷卡进入点检区域!");
                    }
                }
            } else {
                // In selection mode a tap toggles the region; regions with cnt of zero or less
                // ignore taps.
                VTaskRegions tr = mVTaskRegions.get(index);
                if(tr.cnt <= 0){
                    return;
                }
                tr.isChecked = !tr.isChecked;
                if (tr.isChecked) {
                    System.out.println("添加检查区域" + tr.bean.getIPT_SHT());
                    list.add(tr.bean);
                } else {
                    System.out.println("移除检查区域" + tr.bean.getIPT_SHT());
                    // Removes the bean added when this region was checked.
                    list.remove(tr.bean);
                }
                // The count, the cancel button and the select-all label are refreshed after each
                // toggle.
                setCancelViewParams();
                if (imageListViewAdapter != null) {
                    imageListViewAdapter.setDataList(mVTaskRegions);
                    imageListViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 装载Adapter
     */
    private void initListView() {
        if (mVTaskRegions != null) {
            // The adapter is created on the first resume that has data; later calls only swap in
            // the new list.
            if (imageListViewAdapter == null) {
                imageListViewAdapter = new ImageListViewTRAdapter(this, mVTaskRegions, R.layout.image_list_view_layout_tr);
                // Pulling works in both directions; onRefreshComplete resets the pull state after
                // each load.
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                listview.setAdapter(imageListViewAdapter);
                listview.setOnItemClickListener(new LVItemClickListener());
                imageListViewAdapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            } else {
                imageListViewAdapter.setDataList(mVTaskRegions);
                imageListViewAdapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            }
        }
    }

    /**
     * 装载初始数据
     */
    private void initView() {
        if (mTaskByUserIdBean != null) {
            line_name_textview.setText(mTaskByUserIdBean.getREL_SHT());
            String state = "新建";
            // A null status and "02" and "03" keep the default label "新建"; other unknown codes do
            // too.
            if (mTaskByUserIdBean.getREL_STA() == null || mTaskByUserIdBean.getREL_STA().equals("03") || mTaskByUserIdBean.getREL_STA().equals("02")) {
                //已上传，保持默认状态
            } else if (mTaskByUserIdBean.getREL_STA().equals("01")) {
                state = "新建";
                // A status "01" task whose regions are all done, as isTaskChecked tests, gets the
                // submit prompt.
                if (isTaskChecked()) {
                    showTaskSubmitDialog();
                }
            } else if (mTaskByUserIdBean.getREL_STA().equals("00")) {
                state = "已完成";
                // Status "00" shows "已完成" and always prompts for submit, so the prompt reappears
                // on each resume until the status changes.
                showTaskSubmitDialog();
            } else if (mTaskByUserIdBean.getREL_STA().equals("04")) {
                state = "已取消";
                // Status "04" shows "已取消" and opens the cancel-reason dialog for the whole task.
                showCancleTaskDialog(true);
            }
            task_state_textview.setText(state);
            tsk_dtm_textview.setText(mTaskByUserIdBean.getTSK_DTM());
        }
        scan_imageview.setEnabled(true);
    }

    /**
     * 跳转到细分activity
     * @param  position 跳转到的选中的区域
     * @param  iptDsc 刷卡或扫码得到的区域卡号，手动进入时为null
     */
    private void rediretcActivity(int position, String iptDsc) {
        // position must be a valid index into mVTaskRegions; callers pass a matched index, a
        // tapped row or the automatic choice.
        if (mVTaskRegions != null && mVTaskRegions.size() > 0) {
            VTaskRegions vTaskRegions = mVTaskRegions.get(position);
            // An attendance record is written only for card or code entries while attendance is
            // on; taps and automatic entry pass null.
            if (iptDsc != null && isAttendance) {
                try {
                    IcinplaceBean bean = new IcinplaceBean();
                    //时间格式
                    String adate = DateFormatTools.getNowTimeString();
                    bean.setADATE(adate);
                    bean.setFLG_UPLOAD("0");
                    bean.setIPT_DSC(iptDsc);
                    bean.setIRT_NO(String.valueOf(vTaskRegions.bean.getIRT_NO()));
                    // A random UUID keys the record, so each card read adds a new record, even for
                    // the same region.
                    bean.setPLACEID(UUID.randomUUID().toString());
                    bean.setREL_NO(String.valueOf(vTaskRegions.bean.getREL_NO()));
                    bean.setUSR_ID(Session.getOnlineUser().getUserName());
                    TICinplaceDao tiCinplaceDao = new TICinplaceDao(this);

                    // Stored with FLG_UPLOAD "0", so the in-place loop sends it at the next
                    // submit.
                    tiCinplaceDao.insert(bean);

                    // The same record fields are also broadcast under this action for any
                    // registered receiver.
                    Intent intent = new Intent("net.telvonix.mobile.postattendancebroadcast");
                    intent.putExtra("PLACEID", bean.getPLACEID());
                    intent.putExtra("REL_NO", bean.getREL_NO());
                    intent.putExtra("IRT_NO", bean.getIRT_NO());
                    intent.putExtra("USR_ID", bean.getUSR_ID());
                    intent.putExtra("ADATE", bean.getADATE());
                    intent.putExtra("IPT_DSC", bean.getIPT_DSC());
                    sendBroadcast(intent);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

            }

            // TaskItemActivity gets the task number and this region's identifying fields.
            Intent intent = new Intent(this, TaskItemActivity.class);
            intent.putExtra("REL_NO", mTaskByUserIdBean.getREL_NO());
            intent.putExtra("IPT_NO", vTaskRegions.bean.getIPT_NO());
            intent.putExtra("IPT_SHT", vTaskRegions.bean.getIPT_SHT());
            intent.putExtra("IPT_NOT", vTaskRegions.bean.getIPT_NOT());
            intent.putExtra("LIN_SEQ", vTaskRegions.bean.getLIN_SEQ());
            intent.putExtra("IPT_DSC",vTaskRegions.bean.getIPT_DSC());
            intent.putExtra("IRT_NO", vTaskRegions.bean.getIRT_NO());
            intent.putExtra("IRT_SHT", vTaskRegions.bean.getIRT_SHT());
            startActivity(intent);
        } else {
            ShowToast.showToastShort(this, "当前区域下没有测项");
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // Only this action reaches ReceiveBroadCast.
        filter.addAction("net.telvonix.mobile.activity.finish");
        registerReceiver(receiveBroadCast, filter);
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Overwrites seven task fields from the extras; a missing extra sets its field to
            // null. GRP_NO, DW_FLG and the delay hours are left unchanged, and the screen shows
            // the new values at the next initView.
            mTaskByUserIdBean.setREL_NO(intent.getStringExtra("REL_NO"));
            mTaskByUserIdBean.setTSK_DTM(intent.getStringExtra("TSK_DTM"));
            mTaskByUserIdBean.setREL_SHT(intent.getStringExtra("REL_SHT"));
            mTaskByUserIdBean.setUNIT_NO(intent.getStringExtra("UNIT_NO"));
            mTaskByUserIdBean.setUNIT_NAM(intent.getStringExtra("UNIT_NAM"));
            mTaskByUserIdBean.setUSR_NAM(intent.getStringExtra("USR_NAM"));
            mTaskByUserIdBean.setREL_STA(intent.getStringExtra("REL_STA"));
        }
    }

    /**
     * 卡片读取回调类
     */
    private class DeviceRenderViewListener implements RFIDDevice.OnRenderViewListener {
        @Override
        public void renderView(String result) {
            if (isQrScan) {
                String str = result;
                Log.i("TaskAreaActivity str", str);
                // QR text must be exactly 32 decimal digits and equal a region's IPT_DSC. This
                // branch always returns and does not check RUN.
                Pattern pattern = Pattern.compile("[0-9]{32}");
                Matcher matcher = pattern.matcher(str);
                if (matcher.matches()) {
                    if (mVTaskRegions != null && mVTaskRegions.size() > 0) {
                        int count = mVTaskRegions.size();

                        int position = -1;
                        for (int j = 0; j < count; j++) {
                            if (null != mVTaskRegions.get(j).bean.getIPT_DSC()) {
                                if (mVTaskRegions.get(j).bean.getIPT_DSC().equals(str)) {
                                    position = j;
                                    break;
                                }
                            }
                        }
                        if (position >= 0) {
                            ShowToast.showToastShort(TaskAreaActivity.this, "即将跳转到匹配的区域!");
                            rediretcActivity(position, str);
                        } else {
                            ShowToast.showToastShort(TaskAreaActivity.this, "没有匹配的区域!");
                        }
                    }
                } else {
                    ShowToast.showToastShort(TaskAreaActivity.this, "请扫描正确的二维码");
                }
                return;
            }
            // Reader output that is null or not exactly 42 characters is dropped without a
            // message.
            if (result == null || result.length() != 42) {
                return;
            }
            // Characters 8 to 39 form a 32-character block; when all of them are "F", whatever the
            // case, no card was read and the user is asked to aim at the area card.
            String str = result.substring(8, 40);
            if (str.toUpperCase().equals("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                ShowToast.showToastShort(mActivity, "请将设备对准区域卡扫描!");
                return;
            }
            RFIDDataDecode rfidDataDecode = new RFIDDataDecode();
            // A null decode result is dropped without a message.
            RFIDDataDecode.RFIDData rfidData = rfidDataDecode.Decode(result);
            if (rfidData == null) {
                return;
            }
            // The card id is built from rfidData.data16 with the "%02x" format, which gives
            // lowercase hex, so IPT_DSC must hold it in exactly that form to match.
            String cardid = RadixConverter.arrayInt2String(rfidData.data16,"%02x");
            if (mVTaskRegions == null || mVTaskRegions.size() <= 0) {
                return;
            }
            int count = mVTaskRegions.size();
            int position = -1;
            for (int j = 0; j < count; j++) {
                if (null != mVTaskRegions.get(j).bean.getIPT_DSC()) {
                    if (mVTaskRegions.get(j).bean.getIPT_DSC().equals(cardid)) {
                        position = j;
                        break;
                    }
                }
            }
            // Navigation also needs RUN to be true. onPause and onStop clear it and onResume sets
            // it again, so while the screen is in the background even a matching card reports no
            // match.
            if (position >= 0&&RUN) {
                ShowToast.showToastShort(mActivity, "即将跳转到匹配的区域!");
                rediretcActivity(position, cardid);
            } else {
                ShowToast.showToastShort(mActivity, "没有匹配的区域!");
            }

        }
    }

    private class titleListOnClickListener implements TitleView.OnRefreshButtonClickListener {

        @Override
        public void onClick(View titlebutton) {
            String mRightText = titleView.getRightText();
            // The action follows the button's current text: the "all_do" text enters selection
            // mode and the "cancel" text leaves it.
            if (mRightText.equals(getString(R.string.all_do))) {
                if (isUpload) {
                    // isUpload only adds a hint; selection mode still opens, but
                    // setCancelViewParams keeps the cancel button disabled.
                    FunctionUtil.showToast(mActivity, getString(R.string.modify_hint));

                }
                titleView.setRefreshButtonText(getString(R.string.cancel));
                isShowCheckBox = true;
                scan_imageview.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                titleView.hideBackButton();
                titleView.showLeftText();

            } else if (mRightText.equals(getString(R.string.cancel))) {
                // Leaving selection mode drops every check and clears the list.
                list.clear();
                titleView.setRefreshButtonText(getString(R.string.all_do));
                titleView.hideLeftText();
                titleView.showBackButton();
                isShowCheckBox = false;
                scan_imageview.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
                if (mVTaskRegions != null) {
                    for (VTaskRegions taskRegions : mVTaskRegions) {
                        taskRegions.isChecked = false;
                    }
                }
            }
            setCancelViewParams();
            if (imageListViewAdapter != null) {
                // The adapter is told whether to show check boxes in both directions of the
                // toggle.
                imageListViewAdapter.setShowCheckBox(isShowCheckBox);
                imageListViewAdapter.setDataList(mVTaskRegions);
                imageListViewAdapter.notifyDataSetChanged();
            }
            // After leaving selection mode the state label and prompts are refreshed.
            if (!isShowCheckBox) {
                initView();
            }
        }
    }


    private void cancleTaskByRelNo(final String message) {
        // Runs after localStateSave has already stored the cancel with status "04", so when
        // offline nothing more is needed than a reload and a reset of the selection.
        if (!FunctionUtil.isNetAvailable(this)) {
            closeProgressDialog();
            FunctionUtil.showToast(mActivity, "当前网络不可用，已保存到本地");
            getDataFromDB();
            imageListViewAdapter.setDataList(mVTaskRegions);
            imageListViewAdapter.notifyDataSetChanged();
            list.clear();
            setCancelViewParams();
            return;
        }
        SOAClient client = new SOAClient("SOADJ10030.CancelByRelNo");
        CancleRequestByRelNo cancleRequestByRelNo = new CancleRequestByRelNo();
        // The server is told the task number and the reason in one POST.
        cancleRequestByRelNo.setRelNo(String.valueOf(mTaskByUserIdBean.getREL_NO()));
        cancleRequestByRelNo.setMemo(message);
        client.addRequestEntity(cancleRequestByRelNo);
        client.setPost(true);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    closeProgressDialog();
                    JSONObject jsonObject = parseContent();
                    // A response without isSucceed is only logged, and the local status stays
                    // "04".
                    if (jsonObject.isNull("isSucceed")) {
                        LogWriteUtil.saveLogInfo("warning:no sessionKey");

                    } else {
                        String result = jsonObject.getString("isSucceed");
                        if ("true".equals(result)) {// 成功就更新本地任务状态
                            // Confirmed cancels are saved again with the success marker, which
                            // sets status "03" and flags the items as sent.
                            localStateSave(message, CLBYRELNOSUCCESS);
                            net.telvonix.mobile.widget.AlertDialog alertDialog = new net.telvonix.mobile.widget.AlertDialog(mActivity);
                            alertDialog.builder();
                            alertDialog.setMsg("当前任务已取消");
                            // The dialog cannot be dismissed without its button, and its button
                            // closes the screen.
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                } catch (Exception e) {
                    closeProgressDialog();
                }
            }
        });
    }

    private void localStateSave(String message, String requestResult) {
        // This local name hides the field; here it only means the server has confirmed the cancel.
        boolean isUpload = CLBYRELNOSUCCESS.equals(requestResult);
        if (isUpload) {
            // Server-confirmed cancel: status "03".
            taskInfoDao.updateStatusFlg(String.valueOf(mTaskByUserIdBean.getREL_NO()), "03");
        } else {
            // Local-only cancel: the reason is stored in REL_DSC, the bean is written back, and
            // status "04" is set both in the database and on the bean.
            mTaskByUserIdBean.setREL_DSC(message);
            taskInfoDao.updateOneData(String.valueOf(mTaskByUserIdBean.getREL_NO()), mTaskByUserIdBean);
            taskInfoDao.updateStatusFlg(String.valueOf(mTaskByUserIdBean.getREL_NO()), "04");
            mTaskByUserIdBean.setREL_STA("04");
        }
        // Both calls mark every item of the task with the reason and the current time, and the
        // last argument says whether the server confirmed the cancel.
        taskItemsDao.updateAllDataByRelNo(String.valueOf(mTaskByUserIdBean.getREL_NO()), message, DateFormatTools.getNowTimeString(), CLBYRELNOSUCCESS.equals(requestResult));

    }


    private void setCancelViewParams() {
        // Example: isUpload false and two regions checked give a count of 2, an enabled button,
        // the label "全不选" and the darker text color.
        numTextView.setText(getString(R.string.num_selected, list.size()));
        // With isUpload true the button stays disabled and the label stays "全选", even when regions
        // are checked.
        cancelBtn.setEnabled(!isUpload && list.size() > 0);
        if(cancelBtn.isEnabled()){
            titleView.setLeftText("全不选");
        }
        else{
            titleView.setLeftText("全选");
        }
        cancelBtn.setTextColor(!isUpload && list.size() > 0 ? getResources().getColor(R.color.black3) : getResources().getColor(R.color.msg_emote_divider));
    }

    @OnClick(R.id.btn_cancel)
    public void CancelClick(View view) {
        // A whole-task cancel is chosen only when every region is checked; selection skips regions
        // with cnt of zero or less, so the list cannot reach full size while any such region
        // exists. Example: four regions with one done gives 3 against 4, so a region cancel
        // follows.
        showCancleTaskDialog(list.size() == mVTaskRegions.size());
    }

    /**
     * 任务所有区域是否都已检查完
     * @return
     */
    private boolean isTaskChecked() {
        // True only when regions exist and none has cnt above zero; a null or empty list gives
        // false.
        if (mVTaskRegions != null && mVTaskRegions.size() > 0) {
            int position = -1;
            int count = mVTaskRegions.size();
            for (int i = 0; i < count; i++) {
                VTaskRegions tr = mVTaskRegions.get(i);
                if (tr.cnt > 0) {
                    position = i;
                    break;
                }
            }
            return position < 0;
        }
        return false;
    }

    /**
     * Collects a cancel reason. A true argument cancels the whole task, and false cancels the
     * checked regions.
     */
    private void showCancleTaskDialog(final boolean isCancelTask) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.task_dialog, null);
        final EditText mimoText = (EditText) view.findViewById(R.id.managerEt);
        alert.setView(view);
        alert.setTitle("请输入取消原因");

        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String message = mimoText.getText().toString();
                //反射改变dialog的关闭状况：false不关闭,true关闭
                try {
                    // The code reaches the mShowing field of the dialog's superclass and sets it
                    // before the click handling ends: false keeps the dialog open, true lets it
                    // close.
                    Field field = dialog.getClass()
                            .getSuperclass().getDeclaredField(
                                    "mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为false，表示对话框已关闭
                    if (TextUtils.isEmpty(message)) {
                        field.set(dialog, false);
                        net.telvonix.mobile.widget.AlertDialog alertDialog = new net.telvonix.mobile.widget.AlertDialog(TaskAreaActivity.this);
                        alertDialog.builder();
                        alertDialog.setMsg("请输入取消原因");
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        field.set(dialog, true);
                        if(isCancelTask){
                            changeLocalTaskState(message);
                        }
                        else {
                            dismissItems(message);
                        }
                    }
                }
                catch (Exception e) {
                }

            }
        });

        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    Field field = dialog.getClass()
                            .getSuperclass().getDeclaredField(
                                    "mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，使对话框可以正常关闭
                    field.set(dialog, true);
                } catch (Exception e) {

                }
            }
        });
        Dialog diaog = alert.create();
        diaog.show();
    }

    private void dismissItems(final String txt){
        // Cancels the checked regions locally first and then, when online, on the server.
        new AsyncTask<Void, Void, Void>() {
            private String time;

            @Override
            protected void onPreExecute() {
                // The time is taken once on the UI thread, so the local update and the server
                // request carry the same timestamp.
                time = DateFormatTools.getNowTimeString();
                showProgressDialog("正在取消区域任务");

            }

            @Override
            protected Void doInBackground(Void... voids) {
                //取消点检项
                updateItems(txt, time, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Offline, the local cancel stands; the view is reloaded and the selection is
                // reset.
                if (!FunctionUtil.isNetAvailable(TaskAreaActivity.this)) {
                    closeProgressDialog();
                    FunctionUtil.showToast(mActivity, "当前网络不可用，已保存到本地");
                    getDataFromDB();
                    imageListViewAdapter.setDataList(mVTaskRegions);
                    imageListViewAdapter.notifyDataSetChanged();
                    list.clear();
                    setCancelViewParams();
                } else {//发送请求
                    sendDismissItems(txt, time);
                }
            }
        }.execute();
    }
    private void updateItems(String txt, String time, boolean isUpload) {
        //取消点检项
        for (int i = 0; i < list.size(); i++) {
            IcIptByRelNoBean iptByRelNoBean = list.get(i);
            String relid = String.valueOf(iptByRelNoBean.getREL_NO());
            String iptid = String.valueOf(iptByRelNoBean.getIPT_NO());
            taskItemsDao.updateIptItems(relid, iptid, txt, time, isUpload);
        }
        //点检任务更新
        if(taskInfoDao.getTaskState(String.valueOf(mTaskByUserIdBean.getREL_NO()))){
            mTaskByUserIdBean.setREL_STA("00");
            taskInfoDao.updateStatusFlg(mTaskByUserIdBean.getREL_NO(),"00");
        }
        if(taskInfoDao.isTaskCancelled(mTaskByUserIdBean.getREL_NO())){
            mTaskByUserIdBean.setREL_STA("04");
            taskInfoDao.updateStatusFlg(mTaskByUserIdBean.getREL_NO(),"04");
        }

    }

    private void sendDismissItems(final String txt, final String cwsysj) {

        //拼接点检项
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            result.append(list.get(i).getIPT_NO()).append("@");
        }
        result.deleteCharAt(result.length() - 1);

        SOAClient client = new SOAClient("SOADJ10006.PlqxByIpts");
        client.pushParam("rel_no", "" + mTaskByUserIdBean.getREL_NO());
        client.pushParam("ipt_no", result.toString());
        client.pushParam("chk_dtm", cwsysj);
        client.pushParam("val_dsc", txt);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                closeProgressDialog();
                try {
                    System.out.println("请求结果：" + getContent());
                    if (getHandlerCode() == SOAConstant.Success) {
                        JSONObject jsonObject = parseContent();
                        String result = jsonObject.optString("isSucceed");
                        if ("true".equals(result)) {
                            // Runs while the list still holds the selection, before the finally
                            // block clears it; null text and time with true mark the items as
                            // confirmed.
                            updateItems(null, null, true);
                            net.telvonix.mobile.widget.AlertDialog alertDialog = new net.telvonix.mobile.widget.AlertDialog(mActivity);
                            alertDialog.builder();
                            alertDialog.setMsg("所选区域已取消");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            alertDialog.show();
                        } else {
                            FunctionUtil.showToast(mActivity, "区域取消失败");
                        }
                    } else {
                        FunctionUtil.showToast(mActivity, "区域取消失败");
                    }
                } catch (Exception e) {
                } finally {
                    getDataFromDB();
                    imageListViewAdapter.setDataList(mVTaskRegions);
                    imageListViewAdapter.notifyDataSetChanged();
                    list.clear();
                    setCancelViewParams();
                }
            }
        });
    }
    private void changeLocalTaskState(final String message) {
        // The whole-task cancel is saved locally in the background, and the server request is sent
        // afterwards on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog("正在取消区域任务");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                //本地保存
                localStateSave(message, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Also closes the progress dialog opened in onPreExecute, whichever branch it
                // takes.
                cancleTaskByRelNo(message);
            }
        }.execute();
    }

    /**
     * 提示提交已执行完成的任务
     */
    private void showTaskSubmitDialog() {
        // Offered from initView when a task is finished; confirming starts confirmTaskClick and
        // the whole upload chain.
        final net.telvonix.mobile.widget.AlertDialog mAlertDialog = new net.telvonix.mobile.widget.AlertDialog(this);
        mAlertDialog.builder();
        mAlertDialog.setTitle("温馨提示");
        mAlertDialog.setMsg("当前任务已执行完成，是否现在提交任务？");
        mAlertDialog.setPositiveButton(getString(R.string.wheel_dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task time text and the current time are compared as strings, so this works
                // only when both share the same layout. Submit is refused while the task time is
                // still ahead.
                if (tsk_dtm_textview.getText().toString().compareTo(DateFormatTools.getDateHourMinute()) > 0) {
                    Toast.makeText(TaskAreaActivity.this, "还未到提交时间", Toast.LENGTH_LONG).show();
                    return;
                }
                confirmTaskClick();
            }
        });
        mAlertDialog.setNegativeButton(getString(R.string.wheel_dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAlertDialog.show();
    }
}
