/*
 * Sends one inspection item to the server and then decides how the remaining local items reach it.
 * onReceive passes the item's extras to updateIcIsdToService, which posts SOADJ10006.UpdateIcIsd.
 * Once the server answers isSucceed "true", the item's flag is updated locally and the items still
 * waiting for upload are counted. If none wait, updateIcIsdToServiceAndFile uploads this item's
 * pictures and then follows getTop1 item by item; otherwise totalItemsSubmit sends all waiting
 * items in one SOADJ10006.UpdateIcIsds call.
 */
package net.telvonix.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.request.IcIsdAndFileRequest;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.NetUtils;
import net.telvonix.mobile.util.SdCardUtil;

import org.json.JSONObject;

public class PostTaskBroadcast extends BroadcastReceiver {

    private static final String TAG = "PostTaskBroadcast";
    /**
     * Replaced on every onReceive. The picture path and its AsyncTask use this shared instance,
     * while updateIcIsdToService's task builds its own.
     */
    private TTaskItemsDao taskItemsDao;


    @Override
    public void onReceive(Context context, Intent intent) {
        // A new DAO is made per broadcast, from the application context rather than the receiver's
        // context.
        taskItemsDao = new TTaskItemsDao(MyApplication.getInstance().getApplicationContext());

        String isdid = intent.getStringExtra("ISD_NO");
        String relid = intent.getStringExtra("REL_NO");
        String elcid = intent.getStringExtra("ELC_NO");
        String iptid = intent.getStringExtra("IPT_NO");
        String chkusr = intent.getStringExtra("CHK_USR");
        String chkdtm = intent.getStringExtra("CHK_DTM");
        String flgtyp = intent.getStringExtra("FLG_TYP");
        String fileNames = intent.getStringExtra("FILE_NAM");
        
        String val_num = intent.getStringExtra("VAL_NUM");

        // VAL_DSC defaults to an empty string, so a missing or empty extra is sent as "" rather
        // than null.
        String val_dsc = "";
        if(!TextUtils.isEmpty(intent.getStringExtra("VAL_DSC"))){
            val_dsc = intent.getStringExtra("VAL_DSC");
        }
        // Without a network the item is dropped for this broadcast; nothing is queued here.
        if(FunctionUtil.isNetAvailable(MyApplication.getInstance().getApplicationContext())){
            // A missing check time is logged but does not stop the upload.
            if (TextUtils.isEmpty(chkdtm)) {
                LogWriteUtil.saveLogInfo("PostTaskBroadcast: chkDtm is null");
            }
            // FILE_NAM and CHK_USR go along as well; the file names are used later, and only if no
            // other items wait for upload.
            updateIcIsdToService(context, isdid, relid, elcid, iptid, chkdtm, flgtyp, val_num, fileNames, val_dsc, chkusr);
        }
    }

    /**
     * Uploads an item's pictures together with its fields, and on success sets ISD_DM "01" and
     * calls itself for the item getTop1 returns. The recursion starts from doInBackground, so
     * later rounds begin on the AsyncTask's background thread. It ends when getTop1 returns null,
     * an update does not touch exactly one row, the server does not answer "true", or an item has
     * no file names.
     */
    private void updateIcIsdToServiceAndFile(final Context context, final String isdid, final String relid,
                                             final String elcid, final String iptid, final String chkdtm,
                                             final String flgtyp,final String val_num,
                                             final String fileNames, final String vAL_DSC) {
        // No pictures means no network call: only the picture flag is updated locally, and for a
        // chained call this ends the chain.
        if (TextUtils.isEmpty(fileNames)) {
            taskItemsDao.updateItemImgFlg(String.valueOf(relid), String.valueOf(iptid), String.valueOf(isdid));
        } else {
            String action = "SOADJ10006.UpdateIcIsdAndUploadFile";
            SOAClient client = new SOAClient(action);
            IcIsdAndFileRequest req = new IcIsdAndFileRequest();
            req.setREL_NO(relid);
            req.setISD_NO(isdid);
            req.setCHK_DTM(chkdtm);
            req.setELC_NO(elcid);
            req.setFLG_TYP(flgtyp);
            req.setVAL_NUM(val_num);
            req.setVAL_DSC(vAL_DSC);
            req.setIPT_NO(iptid);


            // 多图片
            if (fileNames != null && !"".equals(fileNames)) {
                String[] names = fileNames.split("@");
                if (names != null && names.length > 0) {

                    int len = names.length;
                    for (int i = 0; i < len; i++) {
                        String filepath;
                        // Pictures come from the user picture directory while a user is logged in,
                        // otherwise from the root one; the session is checked again for each name.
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

            // The POST carries the request fields plus the attached files.
            client.addRequestEntity(req);
            client.setPost(true);
            client.execute(new SOAHandler() {

                @Override
                public void renderView() {
                    try {
                        // Every response is written to the log file before its handler code is
                        // checked.
                        LogWriteUtil.saveLogInfo(TAG+": 提交有图片单个点检项--"+getContent());
                        if (getHandlerCode() == SOAConstant.Success) {
                            Log.d(TAG, "handler code is " + getContent());
                            JSONObject jsonObject = parseContent();
                            // A Success reply without isSucceed is logged as a missing session
                            // key, and nothing is updated.
                            if (jsonObject.isNull("isSucceed")) {
                                LogWriteUtil.saveLogInfo("warning:no sessionKey");
                            } else {
                                String result = jsonObject.getString("isSucceed");
                                Log.d(TAG, "result is: " + result);
                                if ("true".equals(result)) {
                                    new AsyncTask<Void, Void, Boolean>() {
                                        private IcIsdByIptNoBean mIsdByIptNoBean;

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            // Runs on the thread that calls execute. The item is
                                            // taken only if the (relid, iptid, isdid) lookup
                                            // returns exactly one row; otherwise mIsdByIptNoBean
                                            // stays null.
                                            List<IcIsdByIptNoBean> isdByIptNoBeans = taskItemsDao.queryOneData(relid, iptid, isdid);
                                            if (isdByIptNoBeans != null && isdByIptNoBeans.size() == 1) {
                                                mIsdByIptNoBean = isdByIptNoBeans.get(0);
                                            }
                                        }

                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            try {
                                                // Setting ISD_DM to "01" takes the item out of the
                                                // set that BatteryReceiver.submitTask selects with
                                                // FILE_NAM IS NOT NULL and ISD_DM "00".
                                                if (mIsdByIptNoBean != null) {
                                                    //更新上传标识符
                                                    mIsdByIptNoBean.setISD_DM("01"); //图片上传成功
                                                    long rt = taskItemsDao.updateOneData(relid, isdid, iptid,
                                                            mIsdByIptNoBean);
                                                    // Only exactly one updated row continues the chain;
                                                    // any other count returns false.
                                                    if (rt == 1) {
                                                        mIsdByIptNoBean = null;
                                                        // continue to upload the specific cached pictures
                                                        mIsdByIptNoBean = taskItemsDao.getTop1();
                                                        if (mIsdByIptNoBean != null) {
                                                            // Recurses with the next item's stored fields,
                                                            // including its FILE_NAM string, so its pictures are
                                                            // uploaded the same way.
                                                            updateIcIsdToServiceAndFile(context, mIsdByIptNoBean.getISD_NO(),
                                                                    mIsdByIptNoBean.getREL_NO(), mIsdByIptNoBean.getELC_NO(),
                                                                    mIsdByIptNoBean.getIPT_NO(),
                                                                    mIsdByIptNoBean.getCHK_DTM(),
                                                                    mIsdByIptNoBean.getFLG_TYP(),
                                                                    mIsdByIptNoBean.getVAL_NUM(),
                                                                    mIsdByIptNoBean.getFILE_NAM(),
                                                                    mIsdByIptNoBean.getVAL_DSC());
                                                        }
                                                        return true;
                                                    }
                                                } else {
                                                    //delete useless cache pictures
                                                    File file = new File(FileUtils.getTempPicPath());
                                                    // When the item could not be found, every file under
                                                    // the temp picture directory is deleted and the
                                                    // chain stops.
                                                    SdCardUtil.deleteAllFile(file);
                                                    return false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean aBoolean) {
                                            super.onPostExecute(aBoolean);
                                        }
                                    }.execute();
                                }
                            }
                        } else if (getHandlerCode() == SOAConstant.Error) {
                        } else if (getHandlerCode() == SOAConstant.Break) {
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }

            });
        }
    }

    /**
     * Posts one item's fields as SOADJ10006.UpdateIcIsd, plus CHK_USR as the USR_ID parameter,
     * which the picture upload does not send. The picture arguments are held for the follow-up
     * step in onPostExecute.
     */
    private void updateIcIsdToService(final Context context, final String isdid, final String relid,
                                      final String elcid, final String iptid, final String chkdtm, final String flgtyp,
                                      final String val_num, final String fileNames, final String vAL_DSC, String chkusr) {
        String action = "SOADJ10006.UpdateIcIsd";
        SOAClient client = new SOAClient(action);
        IcIsdAndFileRequest req = new IcIsdAndFileRequest();
        req.setREL_NO(relid);
        req.setISD_NO(isdid);
        req.setCHK_DTM(chkdtm);
        req.setELC_NO(elcid);
        req.setFLG_TYP(flgtyp);
        req.setVAL_NUM(val_num);
        req.setVAL_DSC(vAL_DSC);
        req.setIPT_NO(iptid);

        client.addRequestEntity(req);

        client.pushParam("USR_ID", chkusr);

        client.setPost(true);
        client.execute(new SOAHandler() {

            @Override
            public void renderView() {
                try {
                    // Every reply is logged; only Success with isSucceed "true" leads to the local
                    // update and the follow-up.
                    LogWriteUtil.saveLogInfo(TAG+": 提交单个点检项--"+getContent());
                    if (getHandlerCode() == SOAConstant.Success) {
                        JSONObject jsonObject = parseContent();
                        if (jsonObject.isNull("isSucceed")) {
                        } else {
                            String result = jsonObject.getString("isSucceed");
                            if ("true".equals(result)) {
                                //finish current uploading
                                new AsyncTask<Void, Void, List<IcIsdByIptNoBean>>() {
                                    private TTaskItemsDao mTTaskItemsDao;

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // This task uses its own DAO, which is later handed to
                                        // totalItemsSubmit. The updateItemFlg call below runs in
                                        // onPreExecute, on the thread that calls execute, so this
                                        // item's flag is already updated when doInBackground runs
                                        // the count query.
                                        mTTaskItemsDao = new TTaskItemsDao(MyApplication.getInstance().getApplicationContext());
                                        //先更新t_task_items表里面的进度值,更新最新的值
                                        mTTaskItemsDao.updateItemFlg(String.valueOf(relid), String.
                                                valueOf(iptid), String.valueOf(isdid));
                                    }

                                    @Override
                                    protected List<IcIsdByIptNoBean> doInBackground(Void... params) {
                                        List<IcIsdByIptNoBean> icIsdByIptNoBean = null;
                                        try {
                                            // Waiting items are those with a check time, an
                                            // ISD_STA not containing '未检', and FLG_UPLOAD "0";
                                            // BatteryReceiver.submitTask uses the same filter per
                                            // REL_NO.
                                            String selectWhereStr = "CHK_DTM IS NOT NULL AND ISD_STA"
                                                    + " NOT LIKE '%未检%' and FLG_UPLOAD=?";
                                            icIsdByIptNoBean = mTTaskItemsDao.querySomeData(selectWhereStr, new String[]{"0"});

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return icIsdByIptNoBean;
                                    }

                                    @Override
                                    protected void onPostExecute(List<IcIsdByIptNoBean> icIsdByIptNoBean) {
                                        // With no waiting items, this item's pictures are uploaded
                                        // next. With waiting items, they are all sent in one batch
                                        // instead, and this item's pictures are not sent from this
                                        // branch.
                                        if (icIsdByIptNoBean.size() == 0) {
                                            updateIcIsdToServiceAndFile(context, isdid, relid, elcid, iptid, chkdtm,
                                                    flgtyp, val_num, fileNames, vAL_DSC);
                                        } else {
                                            totalItemsSubmit(icIsdByIptNoBean, mTTaskItemsDao);
                                        }

                                    }
                                }.execute();
                            }
                        }
                    } else if (getHandlerCode() == SOAConstant.Error) {
                    } else if (getHandlerCode() == SOAConstant.Break) {
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
    }

    /**
     * Sends every given item in one SOADJ10006.UpdateIcIsds request built by addAllItemDataParams.
     * If isSucceed is "true", it calls updateItemFlg for each item by its REL_NO, IPT_NO and
     * ISD_NO. The NetUtils byte counters are read before the call so the handler can log how much
     * was sent and received in between.
     */
    private void totalItemsSubmit(final List<IcIsdByIptNoBean> icisdBeans, final TTaskItemsDao mTTaskItemsDao) {
        final float allSend = NetUtils.getSendDataBytes();
        final float allReceive = NetUtils.getReceiveDataBytes();
        SOAClient client = new SOAClient("SOADJ10006.UpdateIcIsds");
        client.addAllItemDataParams(icisdBeans);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    // The reply is parsed without checking the handler code; a failed parse lands
                    // in the catch below and is logged, with no item marked.
                    JSONObject object = parseContent();
                    System.out.println("PostTask: " + parseContent());
                    if (!object.isNull("isSucceed")) {
                        String result = object.getString("isSucceed");
                        if ("true".equals(result)) {
                            // Items are marked one by one, so if one update throws, the rest stay
                            // unmarked.
                            for (IcIsdByIptNoBean model : icisdBeans) {
                                String relid = String.valueOf(model.getREL_NO());
                                String iptid = String.valueOf(model.getIPT_NO());
                                String isdid = String.valueOf(model.getISD_NO());
                                mTTaskItemsDao.updateItemFlg(String.valueOf(relid), String.
                                        valueOf(iptid), String.valueOf(isdid));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "SOADJ10006.UpdateIcIsds response handling failed", e);
                    LogWriteUtil.saveLogInfo(TAG + ": SOADJ10006.UpdateIcIsds response handling failed--" + e);
                } finally {
                    // This runs in finally, so byte counts are logged whether the handling
                    // succeeded or threw; counters of 1000 before and 1800 after, for example, log
                    // 800 bytes sent.
                    LogWriteUtil.saveLogInfo("SOADJ10006.UpdateIcIsds请求发送字节--"+
                            NetUtils.revertByteToString(NetUtils.getSendDataBytes() - allSend));
                    LogWriteUtil.saveLogInfo("SOADJ10006.UpdateIcIsds请求结束时已接收字节--"+
                            NetUtils.revertByteToString(NetUtils.getReceiveDataBytes() - allReceive));
                }

            }
        });
    }

}
