/*
 * Plots one item's history values over a chosen date range as a chart. onCreate reads the item
 * keys and labels from the intent and injects the views. It then sets a default range and titles
 * the chart from the item's channel type and unit before running the first query. With a network,
 * the range is sent to the remote history service; without one, the local task DAO is queried.
 * Both paths feed updateGraphy, which turns rows into date/value arrays for the graph widget.
 */
package net.telvonix.mobile.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.IcrellinRequest;
import net.telvonix.mobile.SOA.entity.response.IcrellinBean;
import net.telvonix.mobile.SOA.entity.response.IsdListItem;
import net.telvonix.mobile.SOA.entity.response.MeasureShakeType;
import net.telvonix.mobile.SOA.entity.response.RespBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.widget.ChartBuilder;
import net.telvonix.mobile.widget.HistoryGraph_N;
import net.telvonix.mobile.widget.TitleView;

@ContentView(R.layout.activity_histoty_graphy)
public class HistoryGraphyActivity extends BaseActivity {
	private String mElcno;

	private String mIsdno;
	private String irtTyp;
	private TTaskItemsDao itemsDao;
	@ViewInject(R.id.hisGraph)
	private HistoryGraph_N historyGraph;
	/**
	 * One inflated wheel view is shared by both date pickers; each click re-initialises it from
	 * the field it edits.
	 */
	private View mDateView=null;
	@ViewInject(R.id.start_edit)
	private EditText start_edit;
	@ViewInject(R.id.end_edit)
	private EditText end_edit;
	@ViewInject(R.id.query)
	private TextView queryTextView;
	@ViewInject(R.id.ipt_sht_textview)
	private TextView ipt_sht_textview;
    @ViewInject(R.id.isd_sht_textview)
	private TextView isd_sht_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.allowI = false;
        ViewUtils.inject(this);
        initTitleView("历史记录");
		itemsDao = new TTaskItemsDao(this);

		mIsdno = getIntent().getStringExtra("ISD_NO");
		mElcno = getIntent().getStringExtra("ELC_NO");
		irtTyp = getIntent().getStringExtra("IRT_TYP");
		// These two labels are filled straight from intent extras; other code does not change
		// them.
		isd_sht_textview.setText(getIntent().getStringExtra("ISD_SHT"));
		ipt_sht_textview.setText(getIntent().getStringExtra("IPT_SHT"));

		mDateView=LayoutInflater.from(this)
				.inflate(R.layout.layout_wheel_three, null);

		initView();

	}


	@Override
	protected void onResume() {
		super.onResume();
		isTouch=false;
	}


	private void initView() {
		// The end field defaults to the current date, and the start field defaults to one month
		// back for type "02" or seven days back for any other type.
		end_edit.setText(DateFormatTools.getNowDateHString());

		if("02".equals(irtTyp)){    //月度
			start_edit.setText(DateFormatTools.getMonthLaterEn(-1));

		}else{
			start_edit.setText(DateFormatTools.getDaysLaterEn(-7));
		}

		// Only this item's channel type and unit name are read here, to choose the axis and series
		// titles.
		IsdListItem item = itemsDao.getBaseIsdInfo(mIsdno, mElcno);

		ChartBuilder builder = new ChartBuilder();
		builder.chartTitle("测量历史").xTitle("时间");
		// Channel type "0" picks one of three vibration labels based on the unit; every other type
		// is labelled as temperature.
		if("0".equals(item.mgrchannelTypNo)){

            //根据单位取得振动测量的类型
            MeasureShakeType type = MeasureShakeType.getShakeType(item.uniNam);
            if(MeasureShakeType.JSD == type){
                builder.yTitle("加速度").seriesTitle("历史加速度");
            }else if(MeasureShakeType.SD == type){
                builder.yTitle("速度").seriesTitle("历史速度");
            }else{
				builder.yTitle("位移").seriesTitle("历史位移");
			}

		}else{
			builder.yTitle("温度").seriesTitle("历史温度");
		}


		historyGraph.initChart(builder);
		// The first query runs as soon as the chart exists, so the screen opens with the default
		// range already plotted.
		queryData();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@OnClick({R.id.start_tv, R.id.start_edit})
	public void setStartDate(View v) {
		// The wheel is set from the field's current text before being shown, so each picker opens
		// on the date already chosen.
		initWheelDefaultDate(mDateView, start_edit);
		showWheelDialog(mDateView);
	}

	@OnClick({R.id.end_tv, R.id.end_edit})
	public void setEndDate(View v) {
		initWheelDefaultDate(mDateView, end_edit);
		showWheelDialog(mDateView);
	}
	
	private boolean verifyCleanDate(){
		String start=start_edit.getText().toString();
		String end=end_edit.getText().toString();
		// Dates are compared as strings, which orders them correctly only while both fields use
		// the same zero-padded format. A start later than the end blocks the query. An empty field
		// lets it through.
		return TextUtils.isEmpty(start)||TextUtils.isEmpty(end)||start.compareTo(end)<=0;
	}
	
	/**
	 * 发送请求，查询历史数据
	 */
	private void queryData() {
		// When the range check fails, nothing is sent and no message is shown, so the old chart
		// stays on screen.
		if (verifyCleanDate()) {
			String action = "SOADJ10006.getHistoryValue";
			getHistoryDataFromService(action);
		}
	}
	
	@OnClick(2131492988)
	private void onLastTmptBtnClick(View v) {
		queryData();
	}


	/**
	 *  获取历史记录数据
	 * @param action
	 */
	private void getHistoryDataFromService(String action) {
		// A progress dialog is shown only for the remote path; the local query runs synchronously
		// with no dialog.
		if (FunctionUtil.isNetAvailable(this)) {
			showProgressDialog("正在请求数据...");
			SOAClient client = new SOAClient(action);
			IcrellinRequest req = new IcrellinRequest();
			req.setISD_NO(mIsdno);
			req.setELC_NO(mElcno);

			// The range is sent as the trimmed field text, in whatever format the date fields
			// hold.
			req.setBEGIN_DTM(start_edit.getText().toString().trim());
			req.setEND_DTM(end_edit.getText().toString().trim());

			client.addRequestEntity(req);
			client.setPost(true);
			client.execute(new SOAHandler() {
				@Override
				public void renderView() {
					try {
						LogWriteUtil.saveLogInfo("get history val:"+parseContent().toString());
						// A reply with no rows clears the graph rather than leaving the previous
						// range plotted.
						RespBean<IcrellinBean> beans = getWrapList(IcrellinBean.class);  //获取返回数据

						int count = 0;
						if (beans != null && beans.getRowLength() > 0) {
							updateGraphy(beans.getRows());
						}else {
							Log.d("HistoryGraphy","clear data");
							historyGraph.clearGraph();
						}
						Log.i("getHistoryValue:", String.valueOf(count));
						closeProgressDialog();
					} catch (Exception e) {
						Log.e("HistoryGraphy", "render history failed", e);
						closeProgressDialog();
						Toast.makeText(HistoryGraphyActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			localQuery();
		}
	}


	/**
	 * 拼接图表数据显示
	 *
	 * @param beans
	 * @throws ParseException
	 */
	private void updateGraphy(List<IcrellinBean> beans) throws ParseException {
		// An empty or null list returns early, so the current graph is left unchanged on this
		// path.
		if (beans == null || beans.size() == 0)
			return;
		int count = beans.size();
		Date[] dates = new Date[count];
		double[] datas = new double[count];

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startdate ;
		Calendar c = Calendar.getInstance();
		// " 00:00:00" is added so a start field holding only yyyy-MM-dd matches the full pattern.
		// Any other text throws ParseException to the caller, which shows the failure toast.
		startdate = sdf.parse(start_edit.getText().toString().trim()+" 00:00:00");
		c.setTime(startdate);
		for (int i = 0; i < count; i++) {

			IcrellinBean bean = beans.get(i);
			if (bean.getCHK_DTM() != null&&!bean.getCHK_DTM().equals("")){
				dates[i] = sdf.parse(bean.getCHK_DTM());
			}else {
				// The calendar is reset to the start date first, so a row i without CHK_DTM lands
				// on start+i days.
				c.setTime(startdate);
				c.add(Calendar.DAY_OF_MONTH,i);
				dates[i] = c.getTime();
			}
			// A missing or empty value is plotted as 0, so each row still gets one point and the
			// two arrays stay the same length.
			if (bean.getVAL_NUM() != null&&!bean.getVAL_NUM().equals(""))
				datas[i] = Double.parseDouble(bean.getVAL_NUM());
			else
				datas[i] = 0;
		}

		historyGraph.buildGraph(dates, datas);   //更新历史图表
	}
	
	/**
	 * 查询历史记录
	 * @param view
	 */
	@OnClick(R.id.query)
	private void queryHistoryVal(View view) {
		queryData();
	}
	
	/**
	 * Back-button listener that closes this screen.
	 */
	final class TitleViewBackButtonClickListener implements
        TitleView.OnBackButtonClickListener {

		@Override
		public void onClick(View backbutton) {
			HistoryGraphyActivity.this.finish();
		}
	}
	
	private void localQuery() {
		// The DAO is created again only if it is null; onCreate normally sets it.
		if (itemsDao == null) {
			itemsDao = new TTaskItemsDao(HistoryGraphyActivity.this);
		}
		List<IcrellinBean> beans = itemsDao.getHistoryValue(start_edit.getText()
				.toString().trim(), end_edit.getText().toString().trim(),
				mIsdno, mElcno);
		try {
			updateGraphy(beans);
		} catch (Exception e) {
			Log.e("HistoryGraphy", "local history failed", e);
			Toast.makeText(HistoryGraphyActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
		}
	}
}
