/*
 * Uploads one attendance record per broadcast through SOADJ10016.saveInplaceInfo, then works
 * through the local records one at a time. After a successful call, an AsyncTask sets FLG_UPLOAD
 * "1" on the matching TICinplaceDao row. If that update touched exactly one row, it fetches the
 * record getTop1 returns and rebroadcasts it with the same extra keys onReceive reads, so each
 * confirmed upload triggers the next. The chain stops when the network is unavailable, the call
 * fails, the row is not found, the update count is not 1, or getTop1 returns null.
 */
package net.telvonix.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.request.IcinplaceBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.dao.TICinplaceDao;
import net.telvonix.mobile.util.FunctionUtil;

public class PostAttendanceBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // All six extras are passed through unchecked; a missing extra reaches the request as
        // null.
        String PLACEID = intent.getStringExtra("PLACEID");
        String REL_NO = intent.getStringExtra("REL_NO");
        String IRT_NO = intent.getStringExtra("IRT_NO");
        String USR_ID = intent.getStringExtra("USR_ID");
        String ADATE = intent.getStringExtra("ADATE");
        String IPT_DSC = intent.getStringExtra("IPT_DSC");
        // Without a network the record is not sent and no follow-up broadcast happens, so the
        // chain pauses until something broadcasts again.
        if(FunctionUtil.isNetAvailable(MyApplication.getInstance().getApplicationContext())){
            updateAttendanceService(context, PLACEID, REL_NO, IRT_NO, USR_ID, ADATE, IPT_DSC);
        }
        Log.d("net.telvonix.mobile","PostAttendanceBroadcast onReceive");
    }

    private void updateAttendanceService(final Context context, final String PLACEID,
                                         final String REL_NO, final String IRT_NO, final String USR_ID,
                                         final String ADATE,final String IPT_DSC) {
        String action = "SOADJ10016.saveInplaceInfo";
        // Uses the client's default endpoint; only the action names the service.
        SOAClient client = new SOAClient(action);
        IcinplaceBean req = new IcinplaceBean();
        req.setPLACEID(PLACEID);
        req.setREL_NO(REL_NO);
        req.setIRT_NO(IRT_NO);
        req.setUSR_ID(USR_ID);
        req.setADATE(ADATE);
        req.setIPT_DSC(IPT_DSC);
        client.addRequestEntity(req);
        client.setPost(true);
        client.execute(new SOAHandler() {

            @Override
            public void renderView() {
                try {
                    Message mMessage = new Message();
                    // Only a Success handler code moves the queue on.
                    if (getHandlerCode() == SOAConstant.Success) {
                        String result = getContent();
                        System.out.print("PostAttendanceBroadcast");
                        System.out.print(result);
                        new AsyncTask<Void, Void, Boolean>() {
                            private TICinplaceDao tICinplaceDao;
                            private IcinplaceBean icinplaceBean;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Runs on the thread that calls execute, before doInBackground. If
                                // no row has this PLACEID, icinplaceBean stays null and
                                // doInBackground returns false.
                                tICinplaceDao = new TICinplaceDao(MyApplication.getInstance().getApplicationContext());
                                //先查询
                                IcinplaceBean bean = tICinplaceDao.queryOneData(PLACEID);
                                if (bean != null) {
                                    icinplaceBean = bean;
                                }
                            }

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                try {
                                    if (icinplaceBean != null) {
                                        // The flag is set only after the server call has
                                        // succeeded.
                                        icinplaceBean.setFLG_UPLOAD("1");
                                        long rt = tICinplaceDao.updateOneData(PLACEID, icinplaceBean);
                                        // Exactly one updated row is required to continue; a count
                                        // of 0, for example, returns false and sends no further
                                        // broadcast.
                                        if (rt == 1) {
                                            icinplaceBean = null;
                                            //check next ic_inplace to send
                                            icinplaceBean = tICinplaceDao.getTop1();
                                            if (icinplaceBean != null) {
                                                // Extras use the same keys onReceive reads. The
                                                // broadcast is sent from the background thread, and
                                                // the next upload begins only when a receiver
                                                // handles it.
                                                Intent intent = new Intent("net.telvonix.mobile.postattendancebroadcast");
                                                intent.putExtra("PLACEID",icinplaceBean.getPLACEID());
                                                intent.putExtra("REL_NO",icinplaceBean.getREL_NO());
                                                intent.putExtra("IRT_NO",icinplaceBean.getIRT_NO());
                                                intent.putExtra("USR_ID",icinplaceBean.getUSR_ID());
                                                intent.putExtra("ADATE",icinplaceBean.getADATE());
                                                intent.putExtra("IPT_DSC",icinplaceBean.getIPT_DSC());
                                                context.sendBroadcast(intent);
                                            }
                                            // True means this record was marked, whether or not
                                            // another record followed.
                                            return true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception from the DAO or the broadcast ends the chain
                                    // with false.
                                    e.printStackTrace();
                                }
                                return false;
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                            }
                        }.execute();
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
