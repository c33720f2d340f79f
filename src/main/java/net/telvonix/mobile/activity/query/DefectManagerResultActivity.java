/*
 * Shows a paged list of defect records fetched from a remote service, 15 rows per request. Each
 * time the screen resumes it reloads the first window (rows 1–15). Pulling up at the end of the
 * list requests the next window and appends it to the shared `rows` list, which the adapter holds
 * by reference. startItem and endItem track the window last asked for and are rolled back when a
 * request fails. The title bar's right button opens the detail screen for a new record, and
 * tapping a row opens it for that record's LIM_NO and skl_NAM.
 */
package net.telvonix.mobile.activity.query;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.DetectListBean;
import net.telvonix.mobile.SOA.entity.response.RespBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.NetUtils;
import net.telvonix.mobile.widget.TitleView;

/**
 * 缺陷管理结果列表
 *
 */
public class DefectManagerResultActivity extends BaseActivity {
    private static final String TAG = "DefectManagerResultActivity";

    /**
     * After the first page arrives, the adapter holds this same list object, so rows added here
     * appear once notifyDataSetChanged runs.
     */
    private List<DetectListBean> rows = new ArrayList<DetectListBean>();
    private MyAdapter adapter;
    private PullToRefreshListView pull_refresh_listview;
    /**
     * Inclusive, 1-based bounds of the last requested window; the next page starts at endItem + 1.
     */
    private int startItem;
    private int endItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defectmanager_result);
        pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        initTitleView();

        initListener();

    }

    @Override
    protected void onResume() {
        // The first page is reloaded on every resume, so the list shows current data after
        // returning from the detail screen.
        initData();
        super.onResume();
    }

    private void initTitleView() {
        mTitleView = (TitleView) findViewById(R.id.titleview);
        mTitleView.setTitle(getResources().getString(R.string.defect_list));
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setBackButtonBackGround(R.drawable.btn_back_bg);
        mTitleView.showBackButton();

        mTitleView
                .setBackButtonClickListener(new TitleView.OnBackButtonClickListener() {

                    @Override
                    public void onClick(View backbutton) {
                        DefectManagerResultActivity.this.finish();
                    }
                });
        // The title bar's refresh button is used here as the "新建" (create) button.
        mTitleView.setRefreshButtonText("新建");
        mTitleView.setRefreshButtonBackGround(R.color.all_header_bg);
        mTitleView
                .setRefreshButtonClickListener(new TitleView.OnRefreshButtonClickListener() {

                    @Override
                    public void onClick(View titlebutton) {
                        Intent intent = new Intent(DefectManagerResultActivity.this, DefectManagerDetailActivity.class);
                        intent.putExtra("isnew", true);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The adapter is created on the first call only. It only reaches the list view once the first page
     * arrives in initListView.
     */
    private void initData() {
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        // With no network nothing is requested and the list keeps what it had, which is nothing on
        // first launch.
        if (NetUtils.isNetworkAvailable(this)) {
            getDefectList(Mode.PULL_FROM_START);
        }
    }

    /**
     * Called only for a first-page load. It switches the view to pull-from-end, so from then on
     * only pulling up triggers a load. The list passed in is `rows` itself.
     */
    private void initListView(List<DetectListBean> list) {
        adapter.setList(list);

        pull_refresh_listview.setMode(Mode.PULL_FROM_END);
        pull_refresh_listview.setAdapter(adapter);

        pull_refresh_listview.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载...");
        pull_refresh_listview.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开以加载...");
        pull_refresh_listview.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");

        // Ends the refresh indicator if this load was started by a pull.
        pull_refresh_listview.onRefreshComplete();

    }

    class MyAdapter extends BaseAdapter {
        private List<DetectListBean> list;

        public void setList(List<DetectListBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // The list is null until the first page arrives, and it then counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A view is inflated only when there is none to recycle; recycled views carry their
            // holder in the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.defectmanager_result_item, null);
                holder = new ViewHolder();
                holder.tv_elc_NAME = (TextView) convertView
                        .findViewById(R.id.defectmanager_tv_elc_NAME);
                holder.tv_lim_SHT = (TextView) convertView
                        .findViewById(R.id.defectmanager_tv_lim_SHT);
                holder.tv_fun_PER = (TextView) convertView
                        .findViewById(R.id.defectmanager_found_person);
                holder.tv_fun_DTM = (TextView) convertView
                        .findViewById(R.id.defectmanager_found_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DetectListBean bean = list.get(position);

            holder.tv_elc_NAME.setText(bean.getElc_NAME());
            holder.tv_lim_SHT.setText(bean.getLim_SHT());

            // The two leading spaces pad the value after its label.
            holder.tv_fun_PER.setText("  " + bean.getFun_PER());

            // The text shows the first run of digits, hyphens, whitespace and ASCII or full-width
            // colons in Fun_DTM. For example, "abc12:30.5" shows "12:30". With no match the field
            // is cleared.
            Matcher matcher = pattern.matcher(bean.getFun_DTM());
            if (matcher.find()) {
                holder.tv_fun_DTM.setText("  " + matcher.group(1));
            } else {
                holder.tv_fun_DTM.setText("");
            }

            return convertView;
        }
    }

    static class ViewHolder {
        private TextView tv_elc_NAME;// 设备名称
        private TextView tv_lim_SHT;// 缺陷内容
        private TextView tv_fun_PER;// 发现人
        private TextView tv_fun_DTM;// 发现时间
    }

    /**
     * PULL_FROM_START always asks for rows 1–15. Any other mode asks for the 15 rows after the
     * last window, for example 16–30 after 1–15.
     */
    private void getDefectList(final Mode mode) {
        showProgressDialog("正在查询，请稍候......");
        String code = "SOADJ10031.getQXList";
        SOAClient soaClient = new SOAClient(code);
        if (Mode.PULL_FROM_START.equals(mode)) {
            startItem = 1;
            endItem = 15;
        } else {
            startItem = endItem + 1;
            endItem = endItem + 15;
        }
        soaClient.pushParam("start", startItem + "");
        soaClient.pushParam("end", endItem + "");
        soaClient.pushParam("orgNo", Session.getOnlineUser().getOrgNo());


        soaClient.execute(new SOAHandler() {
            @Override
            public void renderView() {
                if (getHandlerCode() == SOAConstant.Success) {
                    try {
                        System.out.println(startItem + "--" + endItem + "：    " + getContent());
                        RespBean<DetectListBean> respBean = getWrapList(DetectListBean.class);
                        List<DetectListBean> bean = respBean.getRows();
                        // A first-page load replaces the accumulated rows, and a further page is
                        // appended to them.
                        if (Mode.PULL_FROM_START.equals(mode)) {
                            rows.clear();
                        }
                        rows.addAll(bean);
                        // The empty notice is based on the total gathered so far, not on the size
                        // of this page.
                        if (rows.size() == 0) {
                            Toast.makeText(DefectManagerResultActivity.this, "没有缺陷单", Toast.LENGTH_SHORT).show();
                        }

                        // A first page binds the adapter; later pages only refresh the views
                        // already bound.
                        if (Mode.PULL_FROM_START.equals(mode)) {
                            initListView(rows);
                        } else {
                            adapter.notifyDataSetChanged();
                            pull_refresh_listview.onRefreshComplete();
                        }

                        closeProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rolling endItem back means the next pull asks for the same window again.
                        // For example, a failed 16–30 request sets endItem to 15, so the retry
                        // also asks for 16–30.
                        endItem = startItem - 1;
                        adapter.notifyDataSetChanged();
                        pull_refresh_listview.onRefreshComplete();
                        closeProgressDialog();
                    }

                } else {
                    Toast.makeText(DefectManagerResultActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    // Same rollback as on a parse failure, so a server error does not skip a
                    // window.
                    endItem = startItem - 1;
                    pull_refresh_listview.onRefreshComplete();
                    closeProgressDialog();
                }
            }
        });

    }

    /**
     * Shared by every row that getView binds.
     */
    private static Pattern pattern = Pattern
            .compile("([0-9\\-\\s:：]+)");

    private void initListener() {
        pull_refresh_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetUtils.isNetworkAvailable(DefectManagerResultActivity.this)) {
                    // The view reports the mode of the gesture that was pulled, so after
                    // initListView this is PULL_FROM_END and loads the next window.
                    getDefectList(refreshView.getCurrentMode());
                }
            }
        });

        pull_refresh_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions given here run one ahead of the adapter's data, so position - 1 is
                // the row's index in the list.
                DetectListBean bean = (DetectListBean) adapter.getItem(position - 1);

                Intent intent = new Intent(DefectManagerResultActivity.this, DefectManagerDetailActivity.class);
                intent.putExtra("isnew", false);
                intent.putExtra("LIM_NO", bean.getLim_NO());
                intent.putExtra("skl_NAM", bean.getSkl_NAM());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog so it does not stay on screen when the screen leaves the
        // foreground.
        closeProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also closes it here, in case the screen is destroyed while a request is still running.
        closeProgressDialog();
    }
}
