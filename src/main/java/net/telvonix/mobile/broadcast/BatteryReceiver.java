/*
 * Reacts to battery-change broadcasts by storing in MyApplication whether the device draws
 * external power, and stops ConnectService once the plug is removed. Intents that are null or
 * carry another action change no state apart from creating the two task DAOs. Those DAOs are built
 * lazily from the first broadcast's context and then kept for later calls on the same receiver
 * instance.
 */
package net.telvonix.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.request.IcRelSubmitRequest;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.socket.ConnectService;

import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Created on the first onReceive and reused afterwards; serves item queries and the first and
     * last check times of a task.
     */
    private TTaskItemsDao taskItemsDao;
    /**
     * Created on the first onReceive alongside taskItemsDao; reads unsubmitted task numbers and
     * updates a task's status flag.
     */
    private TTaskInfoDao taskInfoDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean flag;

        // The null checks make DAO creation happen once per receiver instance, not once per
        // broadcast.
        if (taskItemsDao == null) {
            taskItemsDao = new TTaskItemsDao(context);
        }

        if (taskInfoDao == null) {
            taskInfoDao = new TTaskInfoDao(context);

        }

        if (null != intent && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

            // EXTRA_PLUGGED is 0 on battery and a nonzero plug type otherwise, for example
            // BATTERY_PLUGGED_AC (1) or BATTERY_PLUGGED_USB (2); the default 0 treats a missing
            // extra as unplugged.
            int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            // Any plug type makes flag true, not just USB; a charger reporting status 1 gives
            // true.
            flag = status != 0;
            System.out.println("Usb connected status " + flag);
            MyApplication.setAttached(flag);

            // Calling stopService when the service is not running has no effect, so repeated
            // unplugged broadcasts need no extra check.
            if (status == 0) {
                Intent intentService = new Intent(context, ConnectService.class);
                context.stopService(intentService);
            }
        }
    }

    private void submitTask() {
        List<String> relNos = taskInfoDao.getAllUnSubmitTasks();
        for (String relno : relNos
                ) {
            List<IcIsdByIptNoBean> icisdBeans = taskItemsDao.querySomeData("REL_NO=?" + " and " + "FLG_UPLOAD=?" + " and " + "CHK_DTM is not null AND ISD_STA NOT LIKE '%未检%'", new String[]{relno, "0"});
            List<IcIsdByIptNoBean> beans = taskItemsDao.querySomeData("FILE_NAM IS NOT NULL AND REL_NO=?" + " and " + "ISD_DM=?", new String[]{relno, "00"});
            if (icisdBeans.size() == 0 && beans.size() == 0) { //no more items left
                commitTask("已检", relno);
            }
        }

    }

    private void commitTask(String memo, final String relno) {
        LogWriteUtil.saveLogInfo("start to submint task by usb");

        String action = "SOADJ10028.ICRELSubmit";
        final SOAClient client = new SOAClient(action);
        IcRelSubmitRequest req = new IcRelSubmitRequest();
        String[] firstAndLastDtm = taskItemsDao.getFirstAndLastDtm(relno);
        req.setBeginDtm(firstAndLastDtm[0]);
        req.setEndDtm(firstAndLastDtm[1]);
        req.setMemo(memo);
        req.setRelNO(relno);
        client.addRequestEntity(req);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                if (getHandlerCode() == SOAConstant.Success) {
                    try {
                        JSONObject jsonObject = parseContent();
                        if (!jsonObject.isNull("isSucceed")) {
                            String str = jsonObject.getString("isSucceed");
                            if ("true".equals(str)) {
                                taskInfoDao.updateStatusFlg(relno, "02");
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            }

        });
    }

}
