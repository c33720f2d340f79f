/*
 * Writes a TotalInfoResponse into the local tables. The constructor pulls the lists out of the
 * response and saves the abFlg preference. run then writes each list in one transaction and
 * reports through ProgressListener whether it was committed. AllDataDownloadThread relies on that
 * callback to quit its own looper, so the listener must be set before start.
 */
package net.telvonix.mobile.download;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IptListItem;
import net.telvonix.mobile.SOA.entity.response.IrtLinBean;
import net.telvonix.mobile.SOA.entity.response.IrtMstBean;
import net.telvonix.mobile.SOA.entity.response.IsdListItem;
import net.telvonix.mobile.SOA.entity.response.RegionLinBean;
import net.telvonix.mobile.SOA.entity.response.RellinListItem;
import net.telvonix.mobile.SOA.entity.response.SynchronousResponse;
import net.telvonix.mobile.SOA.entity.response.TaskListItem;
import net.telvonix.mobile.SOA.entity.response.TotalInfoResponse;
import net.telvonix.mobile.dao.BaseIrtInfoDao;
import net.telvonix.mobile.dao.BaseIrtLinInfoDao;
import net.telvonix.mobile.dao.BaseRegionInfoDao;
import net.telvonix.mobile.dao.BaseRegionLinDao;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.dao.TTaskRegionsDao;
import net.telvonix.mobile.util.SharePreferenceUtil;

public class TaskThread extends Thread {
	private TTaskInfoDao taskInfoDao;
	private BaseIrtInfoDao irtInfoDao;
	private BaseIrtLinInfoDao irtLinInfoDao;
	private TTaskRegionsDao regionsDao;
	private TTaskItemsDao taskItemsDao;
	private BaseRegionInfoDao regionInfoDao;
	private BaseRegionLinDao regionLinDao;
    private List<TaskListItem> taskList;
    private List<RellinListItem> rellinList;
    private List<IrtMstBean> irtList;
    private List<IrtLinBean> irtLinList;
    private List<TaskListItem> taskTbList;
    private List<RellinListItem> rellinTbList;
    private List<IptListItem> iptList;
    private List<RegionLinBean> iptLinList;
	private List<IsdListItem> isdList;
    
    private ProgressListener mListener;

	public void setmListener(ProgressListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * A null bean leaves every list null, so run performs only the region insert.
	 */
	public TaskThread(TotalInfoResponse bean){
        if (bean != null){
			SynchronousResponse sync = bean.getSynchronousResponse();
            taskList = bean.getTaskList();
            rellinList = bean.getRellinList();
            // The base data lists and the taskTbList and rellinTbList updates are read only when
            // the synchronous part is present; without it, run writes only taskList, the region
            // insert and rellinList.
            if (sync != null){
                irtList = sync.getIrtList();
                irtLinList = sync.getIrtLinList();
                taskTbList = bean.getTaskTbList();
                rellinTbList = bean.getRellinTbList();

                iptList = sync.getIptList();
                iptLinList = sync.getIptLinList();
				isdList = sync.getIsdList();
				// Saved at construction, on the caller's thread, independent of whether run later
				// succeeds.
				SharePreferenceUtil sp = new SharePreferenceUtil(MyApplication.getInstance(), "setting_preference_name");
				sp.saveObject("abFlg", sync.getAbnFlg());
            }
		}
		initDB();
	}
	private void initDB() {
		taskInfoDao = new TTaskInfoDao(MyApplication.getInstance());
		irtInfoDao = new BaseIrtInfoDao(MyApplication.getInstance());
		irtLinInfoDao = new BaseIrtLinInfoDao(MyApplication.getInstance());
		regionInfoDao = new BaseRegionInfoDao(MyApplication.getInstance());
		regionLinDao = new BaseRegionLinDao(MyApplication.getInstance());
		regionsDao = new TTaskRegionsDao(MyApplication.getInstance());
		taskItemsDao = new TTaskItemsDao(MyApplication.getInstance());
	}

	public void run() {
		boolean isOk = false;
		SQLiteDatabase db = MyApplication.getDbHelper().open();

		try {
			db.beginTransaction();
		//同步接口的所有数据插入数据库
			if (irtList != null && irtList.size() > 0){
				for (IrtMstBean bean : irtList){
					irtInfoDao.insetOrUpdate(bean);
				}
			}
			if (irtLinList != null && irtLinList.size() > 0){
				for (IrtLinBean bean : irtLinList){
					irtLinInfoDao.insetOrUpdate(bean);
				}
			}
			if (iptList != null && iptList.size() > 0){
				for (IptListItem bean : iptList){
					regionInfoDao.insertOrupdate(bean);
				}
			}
			if (iptLinList != null && iptLinList.size() > 0){
				for (RegionLinBean bean : iptLinList){
					regionLinDao.insertOrupdate(bean);
				}
			}
			if (isdList != null && isdList.size() > 0){
				for (IsdListItem bean : isdList){
					taskItemsDao.insertOrupdate(bean);
				}
			}
            if (taskList != null && taskList.size() > 0){
				for (TaskListItem bean : taskList){
					taskInfoDao.insertOrUpdate(bean);
				}
			}
			// Called unconditionally, after tasks are written and before rellin items are
			// replaced.
			regionsDao.insert();
            if (rellinList != null && rellinList.size() > 0){
				for (RellinListItem item : rellinList){
					taskItemsDao.replace(item);
				}
			}
            // Updates to existing task and item rows from the Tb lists run last, after all
            // inserts.
            if (taskTbList != null && taskTbList.size() > 0){
				for (TaskListItem bean : taskTbList){
					taskInfoDao.updateData(bean);
				}
			}
            if (rellinTbList != null && rellinTbList.size() > 0){
				for (RellinListItem bean : rellinTbList){
					taskItemsDao.updateData(bean);
				}
			}
			// Reached only if no DAO call threw, so isOk is true only for a complete write.
			isOk = true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			isOk = false;
			e.printStackTrace();
		}finally{
			// When an exception skipped setTransactionSuccessful, endTransaction rolls the
			// transaction back.
			db.endTransaction();
			// The listener hears both outcomes, after the transaction has ended.
			if (mListener != null){
				mListener.onFinish(isOk);
			}
		}
	}

	/**
	 * Callback fired once per run with the commit result.
	 */
	public interface ProgressListener{
		void onFinish(boolean isOk);
	}
}
