/*
 * Lists the check items of one inspection point, read from the local database by the REL_NO and
 * IPT_NO keys passed in the starting Intent, and opens a per-item measuring screen when a row is
 * tapped. A title menu switches the list into a selection mode in which ticked rows collect in
 * allList. The bottom button then saves them as done with default values, cancels them with a
 * typed reason, or, when allType is 2, submits them through an SOAClient call. Each batch path
 * ends in redirect(), which either leaves the screen once no item with a status containing "未检"
 * remains, or restores normal mode and reloads the list. A broadcast with action
 * net.telvonix.mobile.activity.finish closes this screen, and back2TaskAreaActivity sends that
 * same action.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.telvonix.adapter.ImageListViewTIAdapter;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.IcIptByRelNoBean;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.dao.TTaskRegionsDao;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.widget.TextLargeViewDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;

import org.json.JSONObject;

/**
 * Implementing IOnItemSelectListener routes picks from the title drop-down menu into
 * onItemClick(View, int).
 */
@ContentView(R.layout.activity_taskitem)
public class TaskItemActivity extends BaseActivity implements
		AbstractSpinerAdapter.IOnItemSelectListener {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;

	@ViewInject(R.id.titleview)
	private TitleView titleView;
	private static final String TAG = "TaskItemActivity";
	private TTaskRegionsDao taskRegionsDao;
	private TTaskItemsDao taskItemsDao;
	private TTaskInfoDao taskInfoDao;
	private IcIptByRelNoBean mIcIptByRelNoBean;  //当前巡检项对象
	private List<IcIsdByIptNoBean> mIcIsdByIptNoBeans = new ArrayList<IcIsdByIptNoBean>(); //点检项列表
	/**
	 * Entities ticked in selection mode. They are the same objects held in mIcIsdByIptNoBeans, so
	 * a change made through either list shows in both; every batch action reads this list, and it
	 * is emptied whenever selection mode ends.
	 */
	private List<IcIsdByIptNoBean> allList = new ArrayList<IcIsdByIptNoBean>();
	ImageListViewTIAdapter imageListViewAdapter;
	private TitleListOnClickListener titleListOnClickListener;
    private TitleCancelOnClickListener titleCancelOnClickListener;

	private SpinerPopWindow spinerPopWindow;

	@ViewInject(R.id.btn_cancel)
	Button cancelBtn;
	@ViewInject(R.id.cancel_view)
	LinearLayout cancelLayout;
	@ViewInject(R.id.num_selected) TextView numTextView;
	/**
	 * Batch action chosen from the menu: CancelClick sends 0 to the done-save path and 2 to server
	 * submission, and any other value, including 1, goes to the cancel-reason dialog.
	 */
	private int allType;
	/**
	 * Read once from the application in initData; while true, the menu only shows a toast and
	 * setCancelViewParams keeps the batch button disabled.
	 */
	private boolean isUpload;
	private boolean isShowCheckBox; // listview是否显示checkbox
    private ReceiveBroadCast receiveBroadCast;
	@ViewInject(R.id.area_name_textview)
	private TextView area_name_textview;
	@ViewInject(R.id.line_name_textview)
	private TextView line_name_textview;


	/**
	 * Order matters: views are injected before initTitleView and initData write to them, and
	 * initData must fill mIcIptByRelNoBean before onResume queries the database with its keys.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initTitleView();
		initDBOper();
		initData();
		initSensor();
		registerReceiver();
	}

	/**
	 * The menu labels, their icons and the switch cases in onItemClick line up by position: 0 is
	 * batch execute and 1 is batch cancel.
	 */
	private void initTitleView() {
		initTitleView(getResources().getString(R.string.tv_item));

		List<String> titleList = new ArrayList<String>();
		titleList.add("批量执行");
		titleList.add("批量取消");
		spinerPopWindow = new SpinerPopWindow(this, R.layout.title_menu_list,
				R.layout.spiner_item_layout, new int[] {
						R.drawable.icon_queding_unfocused,
						R.drawable.icon_quxiao_unfocused });
		spinerPopWindow.refreshData(titleList, 0);
		spinerPopWindow.setItemListener(this);

		titleListOnClickListener = new TitleListOnClickListener();
		titleCancelOnClickListener = new TitleCancelOnClickListener();
		titleView.showRefreshButton();
		titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
		titleView.setRefreshButtonClickListener(titleListOnClickListener);
		// The left text doubles as the select-all toggle. Its current label picks the branch, and
		// only rows the adapter reports as canCheck are touched.
		titleView.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mIcIsdByIptNoBeans == null){
					return;
				}
				if (titleView.getLeftText().equals("全选")) {
					titleView.setLeftText("全不选");
					allList.clear();
					for (int i = 0; i < mIcIsdByIptNoBeans.size(); i++) {
						IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
						if (imageListViewAdapter != null && imageListViewAdapter.canCheck(i)) {
							entity.isChecked = true;
							allList.add(entity);
						}
					}
					// setCancelViewParams recomputes the label from allList, so if no row can be
					// checked, allList stays empty and the label returns to "全选" right away.
					setCancelViewParams();
					if (imageListViewAdapter != null) {
						imageListViewAdapter.setDataList(mIcIsdByIptNoBeans);
						imageListViewAdapter.notifyDataSetChanged();
					}
				}else if(titleView.getLeftText().equals("全不选"))
				{
					titleView.setLeftText("全选");
					allList.clear();
					for (int i = 0; i < mIcIsdByIptNoBeans.size(); i++) {
						IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(i);
						if (imageListViewAdapter != null && imageListViewAdapter.canCheck(i)) {
							entity.isChecked = false;
							allList.add(entity);
						}
					}
					if (imageListViewAdapter != null) {
						imageListViewAdapter.setDataList(mIcIsdByIptNoBeans);
						imageListViewAdapter.notifyDataSetChanged();
					}
					// allList is emptied after the loop so setCancelViewParams counts zero, which
					// disables the button and sets the label back to "全选".
					allList.clear();
					setCancelViewParams();

				}
			}
		});
	}

	/**
	 * Creates the three DAOs bound to this activity's context; they must exist before onResume
	 * runs its first query.
	 */
	private void initDBOper() {
		taskItemsDao = new TTaskItemsDao(this);
		taskRegionsDao = new TTaskRegionsDao(this);
		taskInfoDao = new TTaskInfoDao(this);
	}


	/**
	 * The items are reloaded on every resume, so status changes written by a child measuring
	 * screen show up after returning to this one.
	 */
	@Override
	protected void onResume() {
		isRegisterSensor = true;
		super.onResume();
		getTaskItemsFromDB();
		initListView();
	}

	/**
	 * Builds the adapter and wires the list only on the first call; later calls just hand the
	 * adapter the newly queried list. onRefreshComplete ends any pull-to-refresh state left from a
	 * pull gesture.
	 */
	private void initListView() {
		if (mIcIsdByIptNoBeans != null) {
			if (imageListViewAdapter == null) {
				imageListViewAdapter = new ImageListViewTIAdapter(this, mIcIsdByIptNoBeans, R.layout.image_list_view_layout_tr);
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				listview.setAdapter(imageListViewAdapter);
				listview.setOnItemClickListener(new LVItemClickListener());
				imageListViewAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
			} else {
				imageListViewAdapter.setDataList(mIcIsdByIptNoBeans);
				imageListViewAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }

	}
	
	private void getRegionInfoFromDB()
	{
	}

	/**
	 * 从数据库获取点检项列表
	 */
	private void getTaskItemsFromDB() {
		String selects = "REL_NO =? and IPT_NO=?";
		if(mIcIptByRelNoBean==null){
			LogWriteUtil.saveLogInfo("error: mIcIptByRelNoBean is null");
		}if(mIcIptByRelNoBean.getREL_NO()==null){
			LogWriteUtil.saveLogInfo("error:mIcIptByRelNoBean.getREL_NO() is null");
		}if(mIcIptByRelNoBean.getIPT_NO()==null){
			LogWriteUtil.saveLogInfo("error:mIcIptByRelNoBean.getIPT_NO() is null");
		}
		String[] args = new String[] { mIcIptByRelNoBean.getREL_NO(),
				mIcIptByRelNoBean.getIPT_NO() };
		// The cast makes the order numeric: "10" sorts after "9", whereas plain text order would
		// put it before "2".
		String orderby = "CAST(LIN_SEQ AS INTEGER) ASC";
		mIcIsdByIptNoBeans = taskItemsDao.querySomeData(selects, args, orderby);

		// Selection flags are reset after each reload so that no row starts out ticked when
		// selection mode is entered again.
		for (int i = 0; i < mIcIsdByIptNoBeans.size(); i++) {
			mIcIsdByIptNoBeans.get(i).isChecked = false;
		}
	}

	/**
	 * 从前一个activity获取参数信息
	 */
	private void initData() {
		mIcIptByRelNoBean = new IcIptByRelNoBean();
		mIcIptByRelNoBean.setREL_NO(getIntent().getStringExtra("REL_NO"));
		mIcIptByRelNoBean.setIPT_NO(getIntent().getStringExtra("IPT_NO"));
		mIcIptByRelNoBean.setIPT_SHT(getIntent().getStringExtra("IPT_SHT"));
		mIcIptByRelNoBean.setIPT_NOT(getIntent().getStringExtra("IPT_NOT"));
		mIcIptByRelNoBean.setLIN_SEQ(getIntent().getStringExtra("LIN_SEQ"));
		mIcIptByRelNoBean.setIPT_DSC(getIntent().getStringExtra("IPT_DSC"));
		mIcIptByRelNoBean.setIRT_NO(getIntent().getStringExtra("IRT_NO"));
		mIcIptByRelNoBean.setIRT_SHT(getIntent().getStringExtra("IRT_SHT"));
		// Each label is set only when its extra is present; otherwise the layout's default text
		// stays.
		if(mIcIptByRelNoBean.getIPT_SHT()!=null) {
			area_name_textview.setText(mIcIptByRelNoBean.getIPT_SHT());
		}
		if(mIcIptByRelNoBean.getIRT_SHT()!=null) {
			line_name_textview.setText(mIcIptByRelNoBean.getIRT_SHT());
		}
		isUpload = MyApplication.getInstance().isUpload();
		System.out.println("taskItem isUpload " + isUpload);
	}


	/**
	 * Opens the first item whose trimmed ISD_STA equals "未检". For statuses [已检, 未检, 未检] it opens
	 * position 1; if none matches, position stays 0 and the first item opens.
	 */
	@Override
	protected void doTask() {
		super.doTask();
		if (mIcIsdByIptNoBeans == null || mIcIsdByIptNoBeans.size() <= 0)
			return;
		int position = 0;
		for (int i = 0; i < mIcIsdByIptNoBeans.size(); i++)
		{
			if ("未检".equals(mIcIsdByIptNoBeans.get(i).getISD_STA().trim()))
			{
				position = i;
				break;
			}
		}
		redirectIntent(position);
	}

	/**
	 * 跳转到另一个activity
	 * @param position 列表索引
	 */
	private void redirectIntent(int position) {
		IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(position);
		if (entity != null) {
			Intent intent = null;

			// MGRCHANNEL_TYPNO picks the target screen. A code without a case leaves intent null,
			// so nothing opens.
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
				Log.d(TAG, "select item is : " + entity.getREL_NO() + ","
						+ entity.getIPT_NO() + "," + entity.getISD_NO());
				intent.putExtra("REL_NO", entity.getREL_NO());
				intent.putExtra("IPT_NO", entity.getIPT_NO());
				// NOW_POS is the row index in this screen's LIN_SEQ-sorted list, not an item key.
				intent.putExtra("NOW_POS", position);
				startActivity(intent);
			}
		}
	}



	/**
	 * Back outside selection mode ends here with a plain finish(); no finish broadcast is sent.
	 */
	@Override
	protected void finishActivity() {
		finish();

	}

	/**
	 * Reached from redirect() once no unchecked item remains. It re-reads the task row and lets
	 * the DAO decide whether REL_STA becomes "00" (getTaskState) and then "04" (isTaskCancelled);
	 * if both are true, the second write wins. The task fields then go out in a finish broadcast,
	 * which this activity's own receiver also gets. If the row is missing, only finish() runs.
	 */
	private void back2TaskAreaActivity() {
		TTaskInfoDao taskInfoDao = new TTaskInfoDao(this);
		Intent intent = new Intent();
		intent.setAction("net.telvonix.mobile.activity.finish");
		TaskByUserIdBean entity = null;
		if(mIcIptByRelNoBean !=null) {
			entity = taskInfoDao.queryOneData(mIcIptByRelNoBean.getREL_NO());
		}
		if (entity != null) {
			if(taskInfoDao.getTaskState(entity.getREL_NO())){
				entity.setREL_STA("00");
				taskInfoDao.updateOneData(entity.getREL_NO(), entity);
			}
			if(taskInfoDao.isTaskCancelled(entity.getREL_NO()))
			{
				entity.setREL_STA("04");
				taskInfoDao.updateOneData(entity.getREL_NO(), entity);
			}
			intent.putExtra("REL_NO", entity.getREL_NO());
			intent.putExtra("REL_SHT", entity.getREL_SHT());
			intent.putExtra("UNIT_NO", entity.getUNIT_NO());
			intent.putExtra("UNIT_NAM", entity.getUNIT_NAM());
			intent.putExtra("USR_NAM", entity.getUSR_NAM());
			intent.putExtra("TSK_DTM", entity.getTSK_DTM());
			intent.putExtra("REL_STA", entity.getREL_STA());
			intent.putExtra("REL_DSC", entity.getREL_DSC());
			intent.putExtra("GRP_NO", entity.getGRP_NO());
			sendBroadcast(intent);
		}
		finish();
	}




	/**
	 * Shows the tapped area or line label's full text in a TextLargeViewDialog.
	 */
	@OnClick({R.id.area_name_textview,R.id.line_name_textview})
	private void textOnClick(View v) {
		TextView t = (TextView) v;
		TextLargeViewDialog dialog = new TextLargeViewDialog(this, t.getText().toString());
		dialog.show();
	}

    /**
     * This no-argument helper calls the framework's two-argument registerReceiver; the receiver is
     * removed again in onDestroy.
     */
    private void registerReceiver() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.telvonix.mobile.activity.finish");
        registerReceiver(receiveBroadCast, intentFilter);

    }
    /**
     * Finishes this screen on any broadcast with the finish action, whether this screen or another
     * one sends it.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "TaskItemActivity finish");
            finish();

        }
    }

    /**
     * Enters selection mode. The menu position sets allType and the button label, the right title
     * button turns into a cancel handled by TitleCancelOnClickListener, and the back button gives
     * way to the select-all text.
     */
    @Override
    public void onItemClick(View view, int pos) {

        if (isUpload){
            FunctionUtil.showToast(this,getString(R.string.modify_hint));
        }else {
            switch (pos){
                case 0:// 批量执行
                    allType = 0;
                    cancelBtn.setText("批量执行");
                    break;
                case 1:// 批量取消
                    allType = 1;
                    cancelBtn.setText("批量取消");
                    break;
            }
            // Selection starts empty, so the setCancelViewParams call below leaves the batch
            // button disabled until a row is ticked.
            allList.clear();
            titleView.setRefreshButtonBackGround(0);
            titleView.setRefreshButtonClickListener(titleCancelOnClickListener);
            titleView.setRefreshButtonText(getString(R.string.cancel));
            isShowCheckBox = true;
            cancelLayout.setVisibility(View.VISIBLE);
            titleView.hideBackButton();
            titleView.showLeftText();
            setCancelViewParams();
            if (imageListViewAdapter != null) {
                imageListViewAdapter.setType(allType);
                imageListViewAdapter.setShowCheckBox(isShowCheckBox);
                imageListViewAdapter.setDataList(mIcIsdByIptNoBeans);
                imageListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Batch done path: save2DB runs off the UI thread behind a progress dialog, and onPostExecute
     * then runs on the UI thread. When the result is non-null it broadcasts the saved items under
     * ITEM_LIST with action net.telvonix.mobile.posttaskbyrelnobroadcast, and then it calls
     * redirect().
     */
    private void upDateTaskByIptNo(){
		new AsyncTask<Void, Void, List<IcIsdByIptNoBean>> () {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog(getString(R.string.task_item_save_tip));
			}

			@Override
			protected List<IcIsdByIptNoBean> doInBackground(Void... params) {
				return save2DB();
			}

			@Override
			protected void onPostExecute(List<IcIsdByIptNoBean> result) {
				closeProgressDialog();
				FunctionUtil.showToast(mActivity, "保存成功!");
				if (result != null) {
					Intent intent = new Intent("net.telvonix.mobile.posttaskbyrelnobroadcast");
					// 发送一份拷贝：result 即 allList，redirect() 随后会清空它
					intent.putExtra("ITEM_LIST", (Serializable) new ArrayList<IcIsdByIptNoBean>(result));
					sendBroadcast(intent);
				}
				redirect();
			}
		}.execute();
	}

    /**
     * Runs on the background thread. Each selected item is written back with status "已检", flag
     * "00", the current time, value "正常", description "确认正常", FLG_UPLOAD 0 and, when a user is
     * logged in, that user's name. The entities are edited in place, so the list rows change too.
     * The method returns allList itself, not a copy.
     */
    private List<IcIsdByIptNoBean> save2DB() {
		String[] ss = {mIcIptByRelNoBean.getREL_NO(),mIcIptByRelNoBean.getIPT_NO()};
		List<IcIsdByIptNoBean> beans = allList;
		for (int i = 0; i < beans.size(); i++) {
			IcIsdByIptNoBean taskItem = beans.get(i);
			String relid = taskItem.getREL_NO();
			String isdid = taskItem.getISD_NO();
			String iptid = taskItem.getIPT_NO();
			taskItem.setISD_STA("已检");
			taskItem.setFLG_TYP("00");//标志正常
			taskItem.setCHK_DTM(DateFormatTools.getNowTimeString());
			taskItem.setVAL_NUM("正常");//默认正常值"正常"
			taskItem.setFLG_UPLOAD(0);
			taskItem.setVAL_DSC("确认正常");//默认描述"确认正常"
            if (Session.getOnlineUser() != null) {
                taskItem.CHK_USR = Session.getOnlineUser().getUserName();
            }
			// The key order here is REL_NO, ISD_NO, IPT_NO; updateItemFlg in uploadItems takes
			// REL_NO, IPT_NO, ISD_NO instead.
			taskItemsDao.updateOneData(relid, isdid, iptid, taskItem);
		}
		// After the items are saved, the task row's REL_STA becomes "00" when getTaskState reports
		// true for it.
		TaskByUserIdBean entity = taskInfoDao
				.queryOneData(mIcIptByRelNoBean.getREL_NO());
		if(taskInfoDao.getTaskState(entity.getREL_NO()))
		{
			entity.setREL_STA("00");
			taskInfoDao.updateOneData(entity.getREL_NO(), entity);
		}
		return beans;
	}

	/**
	 * Sends allList to the SOADJ10006.UpdateIcIsds service. The call counts as a success only when
	 * isSucceed is present and equals the string "true"; any exception while parsing leaves
	 * isSuccess false.
	 */
	private void uploadItems() {
		showProgressDialog("正在提交...");
		SOAClient client = new SOAClient("SOADJ10006.UpdateIcIsds");
		client.addAllItemDataParams(allList);
		client.execute(new SOAHandler() {
			@Override
			public void renderView() {
				boolean isSuccess = false;
				try {
					JSONObject jsonObject = parseContent();
					if (!jsonObject.isNull("isSucceed") && "true".equals(jsonObject.getString("isSucceed"))){
						if (allList != null) {
							for (IcIsdByIptNoBean bean: allList){
								// String.valueOf turns a null key into the text "null" rather than
								// passing null to the DAO.
								String relid = String.valueOf(bean.getREL_NO());
								String iptid = String.valueOf(bean.getIPT_NO());
								String isdid = String.valueOf(bean.getISD_NO());
								taskItemsDao.updateItemFlg(relid,iptid,isdid);
							}
						}


						isSuccess = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whatever the outcome: it closes the dialog, shows the result toast and
					// calls redirect(), so the screen is reset or left after both success and
					// failure.
					closeProgressDialog();
					FunctionUtil.showToast(mActivity,isSuccess?"提交成功!":"提交失败");
                    redirect();
				}
			}
		});
	}

    /**
     * Asks for a cancel reason in a non-cancelable dialog. The reflection sets the superclass's
     * mShowing field: false keeps the dialog on screen after the button click, and true lets it
     * close.
     */
    private void showCancleTaskDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TaskItemActivity.this);
        View v = View.inflate(TaskItemActivity.this, R.layout.task_dialog, null);
        final EditText mimoText = (EditText)v.findViewById(R.id.managerEt);
        builder.setView(v);
        builder.setTitle("请输入取消原因");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
            String cancleText = mimoText.getText().toString();
            Field field = null;

            try {
                //利用Java反射机制控制对话框是否关闭
                field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // An empty reason keeps the dialog open and raises a second alert asking for one;
                // a non-empty reason lets the dialog close and starts the cancel.
                if(TextUtils.isEmpty(cancleText))
                {
                    field.set(dialog, false);
                    net.telvonix.mobile.widget.AlertDialog alertDialog = new net.telvonix.mobile.widget.AlertDialog(TaskItemActivity.this);
                    alertDialog.builder();
                    alertDialog.setMsg("请输入取消原因");
                    alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    alertDialog.show();
                }else{
                    field.set(dialog, true);
                    changeLocalTaskState(cancleText);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(cancleText)) {
                    changeLocalTaskState(cancleText);
                }
            }


        }
        });
        // mShowing is set back to true before cancel(); an earlier empty-reason click may have
        // left it false, and the dialog would then stay open.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //利用Java反射机制控制对话框是否关闭
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //将mShowing变量设为true，使对话框可以关闭
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Batch cancel path, run the same way as upDateTaskByIptNo but with localStateSave and the
     * reason text.
     */
    private void changeLocalTaskState(final String cancleText) {
		new AsyncTask<Void, Void, List<IcIsdByIptNoBean>> () {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog("正在取消任务");
			}

			@Override
			protected List<IcIsdByIptNoBean> doInBackground(Void... params) {
                return localStateSave(cancleText);
            }

			@Override
			protected void onPostExecute(List<IcIsdByIptNoBean> result) {
				closeProgressDialog();
                FunctionUtil.showToast(mActivity, "保存成功!");
                if (result != null) {
                    Intent intent = new Intent("net.telvonix.mobile.posttaskbyrelnobroadcast");
                    // 发送一份拷贝：result 即 allList，redirect() 随后会清空它
                    intent.putExtra("ITEM_LIST", (Serializable) new ArrayList<IcIsdByIptNoBean>(result));
                    sendBroadcast(intent);
                }
                redirect();
			}
		}.execute();


    }

	/**
	 * Re-queries this point's items whose ISD_STA contains "未检". With none left, the task screen
	 * is left through back2TaskAreaActivity; otherwise selection mode is torn down and the list
	 * reloaded. For example, cancelling 3 of 5 items while the other 2 still read "未检" keeps the
	 * screen open with a fresh list.
	 */
	private void redirect() {
		String selects = "REL_NO =? and IPT_NO=? and ISD_STA LIKE ? ";
		String[] args = new String[]{mIcIptByRelNoBean.getREL_NO(),mIcIptByRelNoBean.getIPT_NO(),"%未检%"};
		List<IcIsdByIptNoBean> list_unchecked = taskItemsDao.querySomeData(selects, args);
		// 任务完成\取消\提交则返回上一层
		if (list_unchecked.size() == 0){
			back2TaskAreaActivity();
		// 还原
		}else {
			allList.clear();
			titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
			titleView.setRefreshButtonClickListener(titleListOnClickListener);
			titleView.setRefreshButtonText("");
			titleView.hideLeftText();
			titleView.showBackButton();
			isShowCheckBox = false;
			cancelLayout.setVisibility(View.GONE);
			imageListViewAdapter.setShowCheckBox(isShowCheckBox);
			// The reload also clears every isChecked flag, since getTaskItemsFromDB resets them.
			getTaskItemsFromDB();
			initListView();
		}
	}

    /**
     * Runs on the background thread. Each selected item gets status "已取消", flag "05", the reason
     * as VAL_DSC, the current time, the user name when one is logged in, and FLG_UPLOAD 0. The
     * task row then gets REL_STA "04" when isTaskCancelled reports true. The method returns
     * allList itself.
     */
    private List<IcIsdByIptNoBean> localStateSave(String cancleText) {
        List<IcIsdByIptNoBean> beans = allList;
        for (int i = 0; i < beans.size(); i++) {
            IcIsdByIptNoBean taskItem = beans.get(i);
            String relid = taskItem.getREL_NO();
            String isdid = taskItem.getISD_NO();
            String iptid = taskItem.getIPT_NO();
            taskItem.setISD_STA("已取消");
            taskItem.setFLG_TYP("05");
            taskItem.setVAL_DSC(cancleText);
            taskItem.setCHK_DTM(DateFormatTools.getNowTimeString());
            if (Session.getOnlineUser() != null) {
                taskItem.CHK_USR = Session.getOnlineUser().getUserName();
            }
            taskItem.setFLG_UPLOAD(0);
            taskItemsDao.updateOneData(relid, isdid, iptid, taskItem);
        }
        TaskByUserIdBean entity = taskInfoDao
                .queryOneData(mIcIptByRelNoBean.getREL_NO());
        if(taskInfoDao.isTaskCancelled(entity.getREL_NO()))
        {
            entity.setREL_STA("04");
            taskInfoDao.updateOneData(entity.getREL_NO(), entity);
        }
        return beans;
    }

	/**
	 * Only allType 0 asks for a yes/no confirmation first. Because setCancelViewParams disables
	 * the button when nothing is ticked or isUpload is true, each path here runs with at least one
	 * selected item.
	 */
	@OnClick(R.id.btn_cancel)
	public void CancelClick(View v){
		if (allType == 0){
			net.telvonix.mobile.widget.AlertDialog alertDialog = new net.telvonix.mobile.widget.AlertDialog(this);
			alertDialog.builder();
			alertDialog.setMsg("是否继续执行批量操作？");
			alertDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					upDateTaskByIptNo();
				}
			});
			alertDialog.setNegativeButton("取消", null);
			alertDialog.show();
		}else if (allType == 2)
			uploadItems();
		else{
            showCancleTaskDialog();
		}
	}

	/**
	 * Derives the bottom bar from allList. With 3 rows ticked and isUpload false, it shows 3,
	 * enables the button in black3 and sets the label to "全不选". With 0 ticked, the button is
	 * disabled in the divider color and the label reads "全选".
	 */
	private void setCancelViewParams(){
		numTextView.setText(getString(R.string.taskitem_selected, allList.size()));
		cancelBtn.setEnabled(!isUpload && allList.size() > 0);
		if(!cancelBtn.isEnabled()){
			titleView.setLeftText("全选");
		}else{
			titleView.setLeftText("全不选");
		}
		cancelBtn.setTextColor(!isUpload && allList.size() > 0 ? getResources().getColor(R.color.black3) : getResources().getColor(R.color.msg_emote_divider));
	}

	/**
	 * Back in selection mode leaves the mode, clears every tick and keeps the screen open; outside
	 * selection mode it finishes. Both cases consume the key by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isShowCheckBox){
				titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
				titleView.setRefreshButtonClickListener(titleListOnClickListener);
				titleView.setRefreshButtonText("");
				titleView.hideLeftText();
				titleView.showBackButton();
				isShowCheckBox = false;
				cancelLayout.setVisibility(View.GONE);
				if(mIcIsdByIptNoBeans != null){
					for(IcIsdByIptNoBean taskItem:mIcIsdByIptNoBeans){
						taskItem.isChecked = false;
					}
				}
				allList.clear();
				setCancelViewParams();
				if (imageListViewAdapter != null){
					imageListViewAdapter.setShowCheckBox(isShowCheckBox);
					imageListViewAdapter.setDataList(mIcIsdByIptNoBeans);
					imageListViewAdapter.notifyDataSetChanged();
				}
			}else{
				finishActivity();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Outside selection mode a tap opens the item's screen. In selection mode it toggles isChecked
	 * on rows the adapter allows and adds or removes that same object in allList so the count
	 * stays in step.
	 */
	private final class LVItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// 列表有头部，位置需减一
			int pos = position - 1;
			if (!isShowCheckBox){
				if (pos >= 0)
					redirectIntent(pos);
			}else {
				if (pos < 0)
					return;
				IcIsdByIptNoBean entity = mIcIsdByIptNoBeans.get(pos);
				if (imageListViewAdapter != null && imageListViewAdapter.canCheck(pos)) {
					entity.isChecked = !entity.isChecked;
					if (entity.isChecked) {
						allList.add(entity);
					} else {
						allList.remove(entity);
					}
					setCancelViewParams();
					if (imageListViewAdapter != null) {
						imageListViewAdapter.setDataList(mIcIsdByIptNoBeans);
						imageListViewAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Opens the batch menu under the title's right button, offset by -10 and -15 pixels.
	 */
	private class TitleListOnClickListener implements TitleView.OnRefreshButtonClickListener {

		@Override
		public void onClick(View titlebutton) {
			View menuView = titleView.findViewById(R.id.title_right_btn);
			spinerPopWindow.showAsDropDown(menuView,-10,-15);
		}
	}

    /**
     * Leaves selection mode the same way the back key does, clearing ticks in memory only. Unlike
     * redirect(), it does not reload from the database.
     */
    private class TitleCancelOnClickListener implements TitleView.OnRefreshButtonClickListener {


        @Override
        public void onClick(View titlebutton) {
            allList.clear();
            titleView.setRefreshButtonBackGround(R.drawable.task_cancel_list);
            titleView.setRefreshButtonClickListener(titleListOnClickListener);
            titleView.setRefreshButtonText("");
            titleView.hideLeftText();
            titleView.showBackButton();
            isShowCheckBox = false;
            cancelLayout.setVisibility(View.GONE);
            if(mIcIsdByIptNoBeans != null){
                for(IcIsdByIptNoBean taskItem:mIcIsdByIptNoBeans){
                    taskItem.isChecked = false;
                }
            }
            setCancelViewParams();
            if (imageListViewAdapter != null){
                imageListViewAdapter.setShowCheckBox(isShowCheckBox);
                imageListViewAdapter.setDataList(mIcIsdByIptNoBeans);
                imageListViewAdapter.notifyDataSetChanged();
            }
            if (!isShowCheckBox) {
            }

        }

    }

}
