/*
 * Runs the exception query: reads filter values from the launching intent, calls the
 * getAbnormalList service action, and shows the returned rows in a pull-to-refresh list with a
 * count in the title bar. The first load uses start mode, which clears rows and attaches the
 * adapter. Later pulls from the end fetch the next ten rows and append them to the same rows list
 * the adapter holds. startItem and endItem are the shared paging window that each request reads
 * and that a failed page load moves back. Tapping a row copies its fields into extras and opens
 * ExceptionResultDetailActivity.
 */
package net.telvonix.mobile.activity.query;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import net.telvonix.mobile.SOA.entity.request.AbnormalByIrtNoRequest;
import net.telvonix.mobile.SOA.entity.response.AbnormalByIrtNoBean;
import net.telvonix.mobile.SOA.entity.response.RespBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.NetUtils;
import net.telvonix.mobile.util.ShowToast;

/**
 * 异常结果列表页面 这个类接收从ExceptionQueryActivity传过来的查询条件查询异常信息
 */
@ContentView(R.layout.query_result)
public class ExceptionQueryResultActivity extends BaseActivity {

    private static final String TAG = "ExceptionQueryResult";
    @ViewInject(R.id.title_left_btn)
    private Button backButton; // 返回键
    @ViewInject(R.id.title_text)
    private TextView titleTextView; // 标题
    @ViewInject(R.id.title_right_text)
    private TextView countTextView; // 异常条数显示
    @ViewInject(R.id.pull_refresh_listview)
    private PullToRefreshListView pull_refresh_listview;
    /**
     * Created in initData before the first request is sent, so renderView can rely on it; it is
     * handed the rows list itself, not a copy.
     */
    private MyAdapter adapter;

    private String desc; // 异常描述
    private String irt_NO; // 事件分类1级类别号
    private String ipt_NO; // 系统ID
    private String elc_NO; // 逻辑位置ID
    /**
     * Date bounds from the BEGIN_DTM and END_DTM extras; a null or empty value means that bound is
     * left off the request.
     */
    private String startDate;
    private String endDate;
    /**
     * All rows loaded so far across pages; the adapter holds this same list, so adding to it and
     * notifying the adapter shows new rows without rebuilding anything.
     */
    private List<AbnormalByIrtNoBean> rows = new ArrayList<AbnormalByIrtNoBean>();

    /**
     * Inclusive, 1-based row window of the latest request, sent as its start and end; both start
     * at 0 and are set in getAbnormalList before each request.
     */
    private int startItem;
    private int endItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleTextView.setText(R.string.query_result);
        // The count starts at zero and is replaced with the value from the response once a load
        // succeeds.
        countTextView.setText("异常数:0");
        // The first page is requested here, before the refresh listener is attached.
        initData();
        // 添加监听器
        initListener();
    }

    /**
     * 加载显示数据
     */
    private void initData() {
        Intent intent = getIntent();
        irt_NO = intent.getStringExtra("IRT_NO");
        ipt_NO = intent.getStringExtra("IPT_NO");
        elc_NO = intent.getStringExtra("ELC_NO");
        desc = intent.getStringExtra("IRT_SHT");
        startDate = intent.getStringExtra("BEGIN_DTM");
        endDate = intent.getStringExtra("END_DTM");

        adapter = new MyAdapter();

        // Without network no request is sent, and the list has no adapter until a start-mode load
        // succeeds.
        if (NetUtils.isNetworkAvailable(ExceptionQueryResultActivity.this)) {
            getAbnormalList(PullToRefreshBase.Mode.PULL_FROM_START);
        }

    }

    @OnClick(R.id.title_left_btn)
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Called after each successful start-mode load. It hands the list to the adapter, reattaches
     * the adapter and switches the view to pull-from-end, so later pulls report that mode and load
     * the next page. The false, true arguments apply the three labels to the end loading layout
     * only.
     */
    private void initListView(List<AbnormalByIrtNoBean> list) {
        adapter.setList(list);
        pull_refresh_listview.setAdapter(adapter);
        pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull_refresh_listview.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载...");
        pull_refresh_listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "放开以加载...");
        pull_refresh_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载...");
        // Stops the refresh indicator left running by the pull or the first load.
        pull_refresh_listview.onRefreshComplete();
    }


    /**
     * 通过接口获取异常结果列表
     */
    private void getAbnormalList(final PullToRefreshBase.Mode mode) {
        // The dialog is closed first thing in renderView, whether the call succeeds or fails.
        showProgressDialog("正在查询，请稍候......");
        String action = "SOADJ10015.getAbnormalList";

        SOAClient client = new SOAClient(action);

        AbnormalByIrtNoRequest req = new AbnormalByIrtNoRequest();
        req.setIPT_NO(ipt_NO);
        req.setIRT_NO(irt_NO);
        req.setELC_NO(elc_NO);

        // Dates go on the request only when given: start only sets BEGIN_DTM, both set both, end
        // only sets END_DTM, and neither sets nothing.
        if (startDate != null && startDate.length() > 0 && (endDate == null || endDate.length() == 0)) {
            req.setBEGIN_DTM(startDate);
        } else if (startDate != null && startDate.length() != 0 || endDate == null || endDate.length() <= 0) {
            if (startDate != null && startDate.length() != 0 || endDate != null && endDate.length() != 0) {
                req.setBEGIN_DTM(startDate);
                req.setEND_DTM(endDate);
            }
        } else {
            req.setEND_DTM(endDate);
        }
        req.setABN_SHT(desc);
        // A start-mode load resets the window to items 1..10. Any other mode moves it ten further,
        // e.g. 1..10 becomes 11..20. The window moves before the request is sent, and moves back
        // if a later page does not load.
        if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
            startItem = 1;
            endItem = 10;
        } else {
            startItem = endItem + 1;
            endItem = endItem + 10;
        }
        // The window goes out as decimal strings, such as "11" and "20" for the second page.
        req.setStart("" + startItem);
        req.setEnd("" + endItem);

        // Adds the org number of the user held in Session.
        req.setOrgNo(Session.getOnlineUser().getOrgNo());
        Log.d(TAG, req.toString());
        client.addRequestEntity(req);
        // flg and SKL_NO are forwarded unchanged from the launching intent as separate parameters,
        // not as request fields.
        client.pushParam("flg", getIntent().getStringExtra("flg"));
        client.pushParam("SKL_NO", getIntent().getStringExtra("SKL_NO"));

        client.execute(new SOAHandler() {

            @Override
            public void renderView() {
                // renderView handles both outcomes; the mode captured from the call decides
                // whether rows are replaced or appended.
                closeProgressDialog();
                if (getHandlerCode() == SOAConstant.Success) {
                    try {
                        RespBean<AbnormalByIrtNoBean> bean = getWrapList(AbnormalByIrtNoBean.class);
                        // The title count comes from the response's row length, not from
                        // rows.size().
                        String text = "异常总数:" + bean.getRowLength();
                        countTextView.setText(text);
                        List<AbnormalByIrtNoBean> list = bean.getRows();
                        System.out.println(list.size());
                        // A start-mode load replaces rows and an end-mode load appends, so a
                        // second page of 10 after a first page of 10 leaves 20 rows.
                        if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
                            rows.clear();
                        }
                        rows.addAll(list);

                        // The notice checks the accumulated rows, so it appears only when nothing
                        // at all has been loaded, not when a later page comes back empty.
                        if (rows.size() == 0) {
                            Toast.makeText(ExceptionQueryResultActivity.this, "没有符合条件的记录", Toast.LENGTH_SHORT).show();
                        }
                        // Start mode reattaches the adapter through initListView; end mode only
                        // notifies the adapter, which already holds the grown list.
                        if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
                            initListView(rows);
                        } else {
                            adapter.notifyDataSetChanged();
                            pull_refresh_listview.onRefreshComplete();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ExceptionQueryResultActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                        endFailedLoad(mode);
                    }
                } else {
                    Toast.makeText(ExceptionQueryResultActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    endFailedLoad(mode);
                }
            }

        });


    }

    /**
     * Undoes the window shift for a failed end-mode load, so 11..20 returns to 1..10 and the next
     * pull asks for 11..20 again; a failed start-mode load keeps 1..10. Either way the refresh
     * indicator is stopped.
     */
    private void endFailedLoad(PullToRefreshBase.Mode mode) {
        if (!PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
            startItem -= 10;
            endItem -= 10;
        }
        pull_refresh_listview.onRefreshComplete();
    }

    private void initListener() {

        pull_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetUtils.isNetworkAvailable(ExceptionQueryResultActivity.this)) {
                    // The current mode decides in getAbnormalList whether the first page or the
                    // next page is fetched.
                    getAbnormalList(refreshView.getCurrentMode());
                } else {
                    ShowToast.showToastShort(ExceptionQueryResultActivity.this, "网络不通!");
                }
            }
        });
        pull_refresh_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击查看详情

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position runs one ahead of the adapter index, so position 1 opens item
                // 0.
                AbnormalByIrtNoBean bean = (AbnormalByIrtNoBean) adapter.getItem(position - 1);
                // These keys must match the ones ExceptionResultDetailActivity reads, such as
                // ABN_NO for its attachment link and FJCOUNT for the attachment count.
                Intent intent = new Intent(ExceptionQueryResultActivity.this, ExceptionResultDetailActivity.class);
                intent.putExtra("ABN_NO", bean.getABN_NO());
                intent.putExtra("ABN_ID", bean.getABN_ID());
                intent.putExtra("ABN_SHT", bean.getABN_SHT());
                intent.putExtra("ABN_STA", bean.getABN_STA());
                intent.putExtra("ABN_TYP", bean.getABN_TYP());
                intent.putExtra("UNIT_NO", bean.getUNIT_NO());
                intent.putExtra("UNIT_NAM", bean.getUNIT_NAM());
                intent.putExtra("SKL_NO", bean.getSKL_NO());
                intent.putExtra("SKL_NAM", bean.getSKL_NAM());
                intent.putExtra("FUN_PER", bean.getFUN_PER());
                intent.putExtra("FUN_ID", bean.getFUN_ID());
                intent.putExtra("FUM_DTM", bean.getFUM_DTM());
                intent.putExtra("ELC_NO", bean.getELC_NO());
                intent.putExtra("ELC_NAM", bean.getELC_NAM());
                intent.putExtra("EQP_NO", bean.getEQP_NO());
                intent.putExtra("EQP_NAM", bean.getEQP_NAM());
                intent.putExtra("ABN_SRTNO", bean.getABN_SRTNO());
                intent.putExtra("ABN_SRT", bean.getABN_SRT());
                intent.putExtra("PLA_NO", bean.getPLA_NO());
                intent.putExtra("PLA_NAM", bean.getPLA_NAM());
                intent.putExtra("CRW_NO", bean.getCRW_NO());
                intent.putExtra("CRW_NAM", bean.getCRW_NAM());
                intent.putExtra("DUT_PERNO", bean.getDUT_PERNO());
                intent.putExtra("DUT_PER", bean.getDUT_PER());
                intent.putExtra("SEL_NO", bean.getSEL_NO());
                intent.putExtra("SEL_WO", bean.getSEL_WO());
                intent.putExtra("HLD_NO", bean.getHLD_NO());
                intent.putExtra("HLD_SHT", bean.getHLD_SHT());
                intent.putExtra("PLA_DTM", bean.getPLA_DTM());
                intent.putExtra("FIN_DTM", bean.getFIN_DTM());
                intent.putExtra("ABN_STANAME", bean.getABN_STANAME());
                intent.putExtra("ABN_TYPNAME", bean.getABN_TYPNAME());
                intent.putExtra("FJCOUNT", bean.getFjcount());
                startActivity(intent);
            }
        });
    }

    /**
     * Caches the five text views of a row, so a recycled row is filled without calling
     * findViewById again.
     */
    static class ViewHolder {
        private TextView ABN_REG;
        private TextView ABN_ELC;
        private TextView FUN_DTM;
        private TextView FUN_PER;
        private TextView EXP_VAL;
    }


    /**
     * Renders rows from the list given to setList; getCount treats a null list as empty.
     */
    class MyAdapter extends BaseAdapter {
        private List<AbnormalByIrtNoBean> list;

        public void setList(List<AbnormalByIrtNoBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // A new row is inflated and its holder stored as the view tag; a recycled row reads
            // its holder back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.query_result_item, null);
                holder = new ViewHolder();
                holder.ABN_REG = (TextView) convertView
                        .findViewById(R.id.region_text);
                holder.ABN_ELC = (TextView) convertView
                        .findViewById(R.id.device_text);
                holder.FUN_DTM = (TextView) convertView
                        .findViewById(R.id.found_time);
                holder.FUN_PER = (TextView) convertView
                        .findViewById(R.id.found_person);
                holder.EXP_VAL = (TextView) convertView
                        .findViewById(R.id.exception_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // exception_text gets ABN_STANAME and region_text gets IPT_SHT, so the holder field
            // names do not tell which value each view shows.
            AbnormalByIrtNoBean abnormalByIrtNoBean = list.get(arg0);
            holder.EXP_VAL.setText(abnormalByIrtNoBean.getABN_STANAME());
            holder.ABN_REG.setText(abnormalByIrtNoBean.getIPT_SHT());
            holder.ABN_ELC.setText(abnormalByIrtNoBean.getELC_NAM());
            holder.FUN_DTM.setText(abnormalByIrtNoBean.getFUM_DTM());
            holder.FUN_PER.setText(abnormalByIrtNoBean.getFUN_PER());
            return convertView;
        }
    }
}
