/*
 * Shows a pick list of devices fetched from a remote service in pages of 20 rows, filtered by the
 * typed search text and the online user's org number. When a row is tapped, the chosen device goes
 * back to the calling screen as the activity result. onCreate wires the search button and the pull
 * listeners, then initData makes the adapter and asks for the first page. getDeviceList sets the
 * inclusive row range, and its response handler either replaces rows (first page) or appends to
 * them (load more). The range fields, the search text and rows are shared by the request and the
 * callbacks.
 */
package net.telvonix.mobile.activity.query.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.DetectDeviceBean;
import net.telvonix.mobile.SOA.entity.response.RespBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.NetUtils;

public class DefectDeviceSelectActivity extends BaseActivity {
	/**
	 * Created in initData. After initListView it holds the same list object as rows, so appends to
	 * rows show up once notifyDataSetChanged runs.
	 */
	private DefectDeviceSelectAdapter adapter;
	private static final String TAG = DefectDeviceSelectActivity.class
			.getSimpleName();
	private PullToRefreshListView pull_refresh_listview;
	private EditText deviceNameEt;
	/**
	 * Pages gathered so far: cleared when a first page arrives, appended to on each load-more.
	 */
	private List<DetectDeviceBean> rows = new ArrayList<>();
	/**
	 * Updated only when the search button is pressed, so load-more pages keep sending the last
	 * submitted text even if the field was edited since.
	 */
	private String seachstr = "";
	private Button devicesearchbt;
	/**
	 * startItem and endItem are the 1-based inclusive range of the latest request; a load-more
	 * works out its range from endItem.
	 */
	private int startItem;
	private int endItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defect_device_select);
		pull_refresh_listview = ((PullToRefreshListView) findViewById(R.id.deviceLv));
		initTitleView(getResources().getString(R.string.defect_device));
		// This no-argument overload wires the search field and button; the call above it only sets
		// the title text.
		initTitleView();
		initListener();
		initData();
	}



	private void initTitleView() {
		deviceNameEt=(EditText)findViewById(R.id.deviceNameEt);
		devicesearchbt=(Button)findViewById(R.id.devicesearchbt);
		devicesearchbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored before the request so it is sent as the fuzzy parameter; an empty field
				// sends an empty filter.
				seachstr = deviceNameEt.getText().toString();
				Pattern pattern = Pattern.compile("[0-9]*");
				if (deviceNameEt.getText().toString() != null
						&& !deviceNameEt.getText().toString().equals("")) {
					Matcher isNum = pattern.matcher(deviceNameEt
							.getText().toString());
					if (isNum.matches()) {
						if (NetUtils.isNetworkAvailable(DefectDeviceSelectActivity.this)) {
							getDeviceList(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						if (NetUtils.isNetworkAvailable(DefectDeviceSelectActivity.this)) {
							getDeviceList(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				} else {
					if (NetUtils.isNetworkAvailable(DefectDeviceSelectActivity.this)) {
						getDeviceList(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		});
	}
	private void initData() {

		// The adapter must exist before any response arrives, because renderView hands it to
		// initListView.
		adapter = new DefectDeviceSelectAdapter();
		// With no network nothing is requested and the list stays empty without a message.
		if (NetUtils.isNetworkAvailable(this)) {
			getDeviceList(PullToRefreshBase.Mode.PULL_FROM_START);
		}

	}

	private void initListView(List<DetectDeviceBean> rows) {
		adapter.setList(rows);
		// After the first page only pulling up is allowed, so onRefresh gets a non-start mode and
		// getDeviceList treats it as a load-more.
		pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_refresh_listview.setAdapter(adapter);
		pull_refresh_listview.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载...");
		pull_refresh_listview.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载...");
		pull_refresh_listview.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pull_refresh_listview.onRefreshComplete();
	}

	private void getDeviceList(final PullToRefreshBase.Mode mode) {
		showProgressDialog("正在查询，请稍候......");
		String action="SOADJ10031.getLjsbList";
		SOAClient client = new SOAClient(action);
		if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
			// A first page always resets to rows 1 to 20, which drops the old paging position.
			startItem = 1;
			endItem =  20;
		} else {
			// For example, after 1 to 20 this asks for 21 to 40, and the next pull asks for 41 to
			// 60.
			startItem = endItem + 1;
			endItem = endItem+20;
		}
		client.pushParam("start", "" + startItem);
		client.pushParam("end", "" + endItem);
		client.pushParam("fuzzy", seachstr);
		// The request is limited to the org number of the user held in Session.
		client.pushParam("orgNo", Session.getOnlineUser().getOrgNo());
		client.execute(new SOAHandler() {
			@Override
			public void renderView() {
				if (getHandlerCode() == SOAConstant.Success) {
					try {
						System.out.println(startItem + "--" + endItem + "：    "
								+ getContent());
						RespBean<DetectDeviceBean> bean = getWrapList(DetectDeviceBean.class);
						List<DetectDeviceBean> list = bean.getRows();
						// Only a first page clears rows; a load-more keeps earlier rows and
						// appends.
						if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
							rows.clear();
						}
						rows.addAll(list);
						// The toast shows only when the combined list is empty, so a load-more
						// that returns nothing after earlier rows gives no toast.
						if(rows.size()==0){
							Toast.makeText(DefectDeviceSelectActivity.this, "没有逻辑设备", Toast.LENGTH_SHORT).show();
						}
						// A first page rebinds the adapter and sets the pull mode; a load-more
						// only refreshes the rows already shown.
						if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
							initListView(rows);
						} else {
							adapter.notifyDataSetChanged();
							pull_refresh_listview.onRefreshComplete();
						}
				 		// On this path the dialog is closed here; error paths close it through
				 		// onListRequestFailed.
				 		closeProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						onListRequestFailed(mode);
						Toast.makeText(DefectDeviceSelectActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
					}
				} else {
					onListRequestFailed(mode);
					Toast.makeText(DefectDeviceSelectActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Ends the loading state after an unsuccessful response. A failed load-more gives its range
	 * back, so the next pull requests the same rows again.
	 */
	private void onListRequestFailed(PullToRefreshBase.Mode mode) {
		if (!PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
			endItem = startItem - 1;
		}
		closeProgressDialog();
		pull_refresh_listview.onRefreshComplete();
	}

	private void initListener() {
		pull_refresh_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetUtils.isNetworkAvailable(DefectDeviceSelectActivity.this)) {
							// The current mode separates a first-page reload from a load-more
							// inside getDeviceList.
							getDeviceList(refreshView.getCurrentMode());
						}
					}
				});
		pull_refresh_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The click position is one higher than the rows index: position 1 reads
						// rows.get(0).
						DetectDeviceBean send = rows.get(position - 1);
						Intent data=new Intent();
						// The caller reads the result under these three extra keys.
						data.putExtra("elc_NO",send.getELC_NO());
						data.putExtra("elc_NAM",send.getELC_NAME());
						data.putExtra("skl_NAM",send.getSkl_NAM());
						setResult(RESULT_OK,data);
						finish();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the dialog when the screen leaves keeps it from staying over another screen.
		closeProgressDialog();
	}

	protected void onDestroy() {
		super.onDestroy();
		closeProgressDialog();
	}

	static class ViewHolder {
		private TextView tv_ELC_NAM;
		private TextView tv_ELC_ID;
		private TextView tv_JZ;
		private TextView tv_ZY;
	}

	class DefectDeviceSelectAdapter extends BaseAdapter {
		private List<DetectDeviceBean> list;

		public void setList(List<DetectDeviceBean> list) {

			this.list = list;
		}

		@Override
		public int getCount() {

			// Reports zero rows until setList has been called.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Only a newly inflated row looks up its views; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.defectdevice, null);
				vh = new ViewHolder();
				vh.tv_ELC_NAM = (TextView) convertView
						.findViewById(R.id.defectdevice_tv_elc_NAME);
				vh.tv_ELC_ID = (TextView) convertView
						.findViewById(R.id.defectdevice_tv_lim_SHT);
				vh.tv_JZ = (TextView) convertView
						.findViewById(R.id.defectdevice_found_person);
				vh.tv_ZY = (TextView) convertView
						.findViewById(R.id.defectdevice_found_time);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			DetectDeviceBean detectDeviceBean = list.get(position);
			vh.tv_ELC_NAM.setText(detectDeviceBean.getELC_NAME());
			vh.tv_ELC_ID.setText(detectDeviceBean.getELC_ID());
			vh.tv_JZ.setText(detectDeviceBean.getELC_JZ());
			vh.tv_ZY.setText(detectDeviceBean.getELC_ZY());

			return convertView;
		}
	}
}
