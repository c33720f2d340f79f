/*
 * Polls a task DAO on a main-thread Handler and broadcasts each fetched task item's fields as
 * extras of a "net.telvonix.mobile.posttaskbroadcast" intent. Each pass of the runnable either
 * fetches one item with getTop1 or, if one is held, broadcasts it and clears the field, then
 * reschedules itself 2000 ms later. onStartCommand starts the loop after 100 ms and onDestroy
 * stops it.
 */
package net.telvonix.mobile.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.dao.TTaskItemsDao;

public class AutoUploadService extends Service {



    Handler mHandler = new Handler();

    private TTaskItemsDao taskItemsDao;

    /**
     * 当前处理的任务项
     */
    private IcIsdByIptNoBean mIcIsdByIptNoBean = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        taskItemsDao = new TTaskItemsDao(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A loop already posted is dropped first, so repeated starts keep a single loop.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 100);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Fetch and send happen on separate passes, so an item is broadcast about 2 s after it
            // is read; if getTop1 returns null, the next pass simply fetches again.
            if (mIcIsdByIptNoBean != null) {
                final Intent intent = new Intent("net.telvonix.mobile.posttaskbroadcast");
                intent.putExtra("ISD_NO", mIcIsdByIptNoBean.getISD_NO());
                intent.putExtra("IPT_NO", mIcIsdByIptNoBean.getIPT_NO());
                intent.putExtra("REL_NO", mIcIsdByIptNoBean.getREL_NO());
                intent.putExtra("ELC_NO", mIcIsdByIptNoBean.getELC_NO());
                intent.putExtra("CHK_DTM", mIcIsdByIptNoBean.getCHK_DTM());
                intent.putExtra("FLG_TYP", mIcIsdByIptNoBean.getFLG_TYP());
                intent.putExtra("FILE_NAM", mIcIsdByIptNoBean.getFILE_NAM());
                intent.putExtra("VAL_NUM", mIcIsdByIptNoBean.getVAL_NUM());
                intent.putExtra("VAL_DSC", mIcIsdByIptNoBean.getVAL_DSC());
                intent.putExtra("CHK_USR", mIcIsdByIptNoBean.CHK_USR);
                sendBroadcast(intent);

                mIcIsdByIptNoBean = null;
            } else {
                mIcIsdByIptNoBean = taskItemsDao.getTop1();
            }
            mHandler.postDelayed(mRunnable, 2000);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
}
