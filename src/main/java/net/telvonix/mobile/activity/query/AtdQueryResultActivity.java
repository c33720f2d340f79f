/*
 * Runs a paged defect-record query and lists the results in a pull-to-refresh list. The query
 * criteria arrive as Intent extras, and initData fires the first request for rows 1 to 10.
 * getLimList builds the request, and the SOAHandler callback either replaces or extends the shared
 * rows list that the adapter displays. Pulling up asks for the next ten rows. Tapping a row copies
 * its fields into extras and opens AtdResultDetailActivity.
 */
package net.telvonix.mobile.activity.query;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.LimByIrtNoRequest;
import net.telvonix.mobile.SOA.entity.response.LimByIrtNoBean;
import net.telvonix.mobile.SOA.entity.response.RespBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.NetUtils;

/**
 * 缺陷记录查询结果列表
 */
@ContentView(R.layout.query_result)
public class AtdQueryResultActivity extends BaseActivity {
	private static final String TAG = "AtdQueryResultActivity";
	@ViewInject(R.id.title_right_text)
	private TextView countTextView;
	@ViewInject(R.id.title_text)
	private TextView titleTextView;
	@ViewInject(R.id.title_left_btn)
	private Button backButton;
	@ViewInject(R.id.pull_refresh_listview)
	private PullToRefreshListView pull_refresh_listview;
	private MyAdapter adapter;

	private String irt_NO;
	private String ipt_NO;
	private String elc_NO;
	private String desc;
	private String startDate;
	private String endDate;
	/**
	 * Holds every page loaded so far. The adapter keeps a reference to this same list, so
	 * appending to it and calling notifyDataSetChanged is enough to show a new page.
	 */
	private List<LimByIrtNoBean> rows = new ArrayList<LimByIrtNoBean>();

	private int pageStart;
	private int pageSize = 10;
	/**
	 * The 1-based, inclusive row range of the latest request. With pageSize 10, the first request
	 * asks for 1..10 and each pull-up advances it, to 11..20, then 21..30.
	 */
	private int startItem, endItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		titleTextView.setText(R.string.query_result);
		// The counter shows zero until a query returns rows.
		countTextView.setText("缺陷数:" + 0);
		initData();
		initListener();
	}

	/**
	 * 获取查询条件并发起首次查询
	 */
	private void initData(){
		Intent intent=getIntent();
		irt_NO=intent.getStringExtra("IRT_NO");
		ipt_NO=intent.getStringExtra("IPT_NO");
		elc_NO=intent.getStringExtra("ELC_NO");
		desc=intent.getStringExtra("IRT_SHT");
		startDate=intent.getStringExtra("BEGIN_DTM");
		endDate=intent.getStringExtra("END_DTM");
		adapter=new MyAdapter();
		// When offline, no request is made and no message is shown, so the list stays empty.
		if(NetUtils.isNetworkAvailable(this)){
			getLimList(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@OnClick(R.id.title_left_btn)
	private void onBackClick(View v) {
		finish();
	}

	/**
	 * 初始化listView
	 * @param list
	 */
	private void initListView(List<LimByIrtNoBean> list){
		adapter.setList(list);
		// After the first page only pulling from the bottom triggers a load. The three labels
		// below go to the end (bottom) loading layout, since the proxy is asked for end but not
		// start.
		pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_refresh_listview.setAdapter(adapter);
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		pull_refresh_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pull_refresh_listview.onRefreshComplete();
	}

	/**
	 * 向服务器请求数据
	 * @param mode
	 */
	private void getLimList(final PullToRefreshBase.Mode mode) {
		showProgressDialog("正在查询，请稍候......");
		String action = "SOADJ10015.getLimlList";
		SOAClient client = new SOAClient(action);
	 	LimByIrtNoRequest req = new LimByIrtNoRequest();
        req.setIRT_NO(irt_NO);
        req.setIPT_NO(ipt_NO);
        req.setELC_NO(elc_NO);
		req.setLIM_SHT(desc);
		// 只有开始日期、两者都有、只有结束日期
		if(startDate!=null && startDate.length()>0 && (endDate==null || endDate.length()==0)){
			req.setBEGIN_DTM(startDate);
		}else if((startDate!=null && startDate.length()!=0) || endDate==null || endDate.length()<=0){
			if((startDate!=null && startDate.length()!=0) || (endDate!=null && endDate.length()!=0)){
				req.setBEGIN_DTM(startDate);
				req.setEND_DTM(endDate);
			}
		}else{
			req.setEND_DTM(endDate);
		}
		// A pull from the start resets to 1..pageSize. Any other mode continues after the last
		// range, so 1..10 becomes 11..20.
		if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
			startItem = 1;
			endItem = pageSize;
		} else {
			startItem = endItem+1;
			endItem += pageSize;
		}
		req.setStart("" + startItem);
		req.setEnd("" + endItem);
		req.setOrgNo(Session.getOnlineUser().getOrgNo());
		client.addRequestEntity(req);
		// These two values are forwarded unchanged from the launching Intent, and are null if it
		// did not set them.
		client.pushParam("flg", getIntent().getStringExtra("flg"));
		client.pushParam("SKL_NO",getIntent().getStringExtra("SKL_NO"));
		client.execute(new SOAHandler() {
			@Override
			public void renderView() {
				AtdQueryResultActivity.this.closeProgressDialog();
				// Called before the result is checked, so the refresh indicator stops on success
				// and on failure alike.
				pull_refresh_listview.onRefreshComplete();
				if (getHandlerCode() == SOAConstant.Success) {
					try {
						System.out.println("首次"+getContent());
						int rowLength=parseContent().getInt("rowLength");
						// With no matching rows the list and the paging range are left as they
						// were.
						if(rowLength==0){
							Toast.makeText(AtdQueryResultActivity.this, "没有符合条件的记录", Toast.LENGTH_SHORT).show();
						}else {
							RespBean<LimByIrtNoBean> wrapList = getWrapList(LimByIrtNoBean.class);
							String s="缺陷总数:" + wrapList.getRowLength();
							countTextView.setText(s);
							List<LimByIrtNoBean> datalist = wrapList.getRows();
							// Only a pull from the start discards earlier pages. A pull-up keeps
							// them and appends the new page after them.
							if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
								rows.clear();
							}
							rows.addAll(datalist);
							if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
								initListView(rows);
							} else {
								adapter.notifyDataSetChanged();
								pull_refresh_listview.onRefreshComplete();
							}
						}
					}catch (Exception e){
						e.printStackTrace();
						// Rolls the range back so the next pull retries the same page. A failed
						// 11..20 sets endItem to 10, and the next pull asks for 11..20 again.
						endItem = startItem - 1;
					}
				} else {
					Toast.makeText(AtdQueryResultActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
					endItem = startItem - 1;
				}
			}
		});
	}

	private void initListener() {
		pull_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isNetworkAvailable(AtdQueryResultActivity.this))
					getLimList(refreshView.getCurrentMode());
			}
		});

		pull_refresh_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one past the adapter index, so one is subtracted before
				// the lookup.
				LimByIrtNoBean lim=(LimByIrtNoBean)adapter.getItem(position-1);
				Intent intent=new Intent(AtdQueryResultActivity.this,AtdResultDetailActivity.class);
				intent.putExtra("UNIT_NAM",lim.getUNIT_NAM());
				intent.putExtra("ELC_NAM",lim.getELC_NAM());
				intent.putExtra("FUM_DTM",lim.getFUM_DTM());
				intent.putExtra("FUN_PER",lim.getFUN_PER());
				intent.putExtra("LIM_SHT",lim.getLIM_SHT());
				intent.putExtra("CRW_NAM",lim.getCRW_NAM());
				intent.putExtra("PLA_NAM",lim.getPLA_NAM());
				intent.putExtra("SKL_NAM",lim.getSKL_NAM());
				intent.putExtra("LIM_ID",lim.getLIM_ID());
				intent.putExtra("DUT_CRW",lim.getDUT_CRW());
				intent.putExtra("EQP_NAM",lim.getEQP_NAM());
				intent.putExtra("DUTPLA_NAM",lim.getDUTPLA_NAM());
				intent.putExtra("DUT_PER", lim.getDUT_PER());
				intent.putExtra("CLEND_DTM",lim.getCLEND_DTM());
				intent.putExtra("LOG_DTM",lim.getLOG_DTM());
				intent.putExtra("LIM_STA", lim.getLIM_STA());
				intent.putExtra("LIM_NO",lim.getLIM_NO());
				intent.putExtra("FJCOUNT",lim.getFjcount());
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows LimByIrtNoBean rows through a ViewHolder. The list is injected with setList and may be
	 * null, in which case the count is zero.
	 */
	class MyAdapter extends BaseAdapter {
		private List<LimByIrtNoBean> list;

		public void setList(List<LimByIrtNoBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle. A recycled view
			// brings its holder through the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.query_result_item, null);
				holder = new ViewHolder();
				holder.ABN_REG = (TextView) convertView.findViewById(R.id.region_text);
				holder.ABN_ELC = (TextView) convertView.findViewById(R.id.device_text);
				holder.FUN_DTM = (TextView) convertView.findViewById(R.id.found_time);
				holder.FUN_PER=(TextView)convertView.findViewById(R.id.found_person);
				holder.EXP_VAL=(TextView)convertView.findViewById(R.id.exception_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LimByIrtNoBean limBean = list.get(position);
			holder.ABN_REG.setText(limBean.getIPT_SHT());
			holder.ABN_ELC.setText(limBean.getELC_NAM());
			holder.FUN_DTM.setText(limBean.getFUM_DTM());
			holder.FUN_PER.setText(limBean.getFUN_PER());
			holder.EXP_VAL.setText(limBean.getLIM_STA());
			// setCompoundDrawables uses the drawable's own bounds, so they are set from its
			// minimum size first, or the icon would not show.
			Drawable drawable= AtdQueryResultActivity.this.getResources().getDrawable(R.drawable.type_problem);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.EXP_VAL.setCompoundDrawables(drawable, null, null, null);
			return convertView;
		}
	}

	static class ViewHolder {
		private TextView ABN_REG;//单位
		private TextView ABN_ELC;//设备
		private TextView FUN_DTM;//日期
		private TextView FUN_PER;//发现人
		private TextView  EXP_VAL;//state
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the dialog here keeps a pending query's progress dialog from outliving the
		// visible screen.
		closeProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeProgressDialog();
	}

}
