/*
 * Shows a device pick list read from the local TTaskItemsDao store and hands the chosen device
 * back to the caller as the activity result. The list can be limited to the ipt_NO passed in the
 * intent. getTeamList and the search box's text watcher both rebuild the shared list
 * icIsdByIptNoBeans. They then post a message to handler, which refreshes the adapter, ends any
 * pull refresh and sets view visibility. Without search text the list opens with a placeholder row
 * named "全部" that carries only a name. Tapping any row, the placeholder included, returns its
 * elc_NO and elc_NAM.
 */
package net.telvonix.mobile.activity.query.item;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.TTaskItemsDao;

@ContentView(R.layout.activity_sel_device)
public class DeviceSelectActivity extends BaseActivity {

    @ViewInject(R.id.deviceLv)
    private PullToRefreshListView deviceLv;

    @ViewInject(R.id.queryempty)
    private TextView queryempty;//empty
    @ViewInject(R.id.deviceNameEt)
    private EditText deviceNameEt;

    private TeamAdapter mAdapter;// mAdapter对象

    /**
     * The one list the adapter reads, rebuilt in place by getTeamList and the text watcher.
     */
    private List<IcIsdByIptNoBean> icIsdByIptNoBeans = new ArrayList<>();

    private int startPage = 0;
    private int pageSize = 10;
    private String ipt_NO;
    private TTaskItemsDao tTaskItemsDao;

    /**
     * Message codes for handler: show the list, or hide it.
     */
    private static final int LISTVIEW_VISIBLE = 0;
    private static final int LISTVIEW_GONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; it must run before initView and getTeamList touch the
        // views.
        ViewUtils.inject(this);
        String title = getIntent().getStringExtra("title");
        // An empty or missing ipt_NO means every device is queried instead of one IPT_NO.
        ipt_NO = getIntent().getStringExtra("ipt_NO");
        // The DAO must exist before getTeamList runs below.
        tTaskItemsDao = new TTaskItemsDao(this);
        initTitleView(title);
        initView();
        getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    protected void initView() {

        mAdapter = new TeamAdapter();
        deviceLv.setAdapter(mAdapter);
        // Pulling in either direction calls getTeamList, which reloads the whole list from the DAO
        // rather than adding a page.
        deviceLv.setMode(PullToRefreshBase.Mode.BOTH);
        deviceLv.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载");
        deviceLv.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开以加载");
        deviceLv.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载");
        deviceLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getTeamList(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        });

        deviceNameEt.addTextChangedListener(new TextWatcher() {
            private String temp;


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String sql = "";
                String[] args = null;

                // Trimmed, so text that is only spaces counts as empty and restores the full list.
                temp = deviceNameEt.getText().toString().trim();
                // A filter wraps the text in wildcards, for example "pump" becomes "%pump%". It is
                // combined with IPT_NO when one was given, and no placeholder row is added.
                if (temp.length() > 0) {
                    icIsdByIptNoBeans.clear();

                    if (TextUtils.isEmpty(ipt_NO)) {
                        sql = "ELC_NAM LIKE ?";
                        args = new String[]{"%" + temp + "%"};

                    } else {
                        sql = "IPT_NO =? and ELC_NAM LIKE ?";
                        args = new String[]{ipt_NO, "%" + temp + "%"};

                    }
                    List<IcIsdByIptNoBean> blurBean = tTaskItemsDao.querySomeDevice(sql, args);
                    // A null result hides the list; an empty but non-null result still shows it
                    // with no rows.
                    if (blurBean != null) {
                        icIsdByIptNoBeans.addAll(blurBean);
                        handler.sendEmptyMessage(LISTVIEW_VISIBLE);
                    } else {
                        handler.sendEmptyMessage(LISTVIEW_GONE);

                    }
                } else {
                    // Clearing the search rebuilds the same placeholder plus full list that
                    // getTeamList builds.
                    icIsdByIptNoBeans.clear();
                    IcIsdByIptNoBean bean = new IcIsdByIptNoBean();
                    bean.setELC_NAM("全部");
                    icIsdByIptNoBeans.add(0, bean);

                    sql = "IPT_NO =?";
                    args = new String[]{ipt_NO};
                    List<IcIsdByIptNoBean> blurBean = null;
                    if (TextUtils.isEmpty(ipt_NO)) {
                        blurBean = tTaskItemsDao.queryAllDevice();
                    } else {
                        blurBean = tTaskItemsDao.querySomeDevice(sql, args);
                    }
                    if (blurBean != null) {
                        icIsdByIptNoBeans.addAll(blurBean);
                    }
                    handler.sendEmptyMessage(LISTVIEW_VISIBLE);
                }
            }
        });
    }

    /**
     * Built during activity construction, so it runs messages on the main thread; both paths
     * change the list and then post here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message refreshes the rows and ends a running pull refresh, whatever its code.
            mAdapter.notifyDataSetChanged();
            deviceLv.onRefreshComplete();

            switch (msg.what) {
                case LISTVIEW_VISIBLE:
                    deviceLv.setVisibility(View.VISIBLE);
                    queryempty.setVisibility(View.GONE);
                    break;
                case LISTVIEW_GONE:
                    deviceLv.setVisibility(View.GONE);
                    queryempty.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void getTeamList(PullToRefreshBase.Mode mode) {

        String sql = "";
        String[] args = null;
        sql = "IPT_NO =?";
        args = new String[]{ipt_NO};
        List<IcIsdByIptNoBean> allBean = new ArrayList<>();
        if (TextUtils.isEmpty(ipt_NO)) {
            allBean = tTaskItemsDao.queryAllDevice();
        } else {
            allBean = tTaskItemsDao.querySomeDevice(sql, args);
        }
        icIsdByIptNoBeans.clear();
        IcIsdByIptNoBean bean = new IcIsdByIptNoBean();
        bean.setELC_NAM("全部");
        icIsdByIptNoBeans.add(0, bean);
        // The placeholder stays at index 0 and the DAO rows follow from index 1.
        icIsdByIptNoBeans.addAll(allBean);
        mAdapter.notifyDataSetChanged();
        // The list is shown and the pull refresh ended 100 ms later through handler, not straight
        // away.
        handler.sendEmptyMessageDelayed(LISTVIEW_VISIBLE, 100);

    }

    private class TeamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return icIsdByIptNoBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return icIsdByIptNoBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the item id.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating against the parent without attaching it keeps the row layout's
                // parameters.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.device_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final IcIsdByIptNoBean bean = icIsdByIptNoBeans.get(position);
            holder.deviceNameTxt.setText(bean.getELC_NAM());

            // The listener is set again on each bind so a recycled row returns the bean now at its
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("elc_NO", bean.getELC_NO());
                    data.putExtra("elc_NAM", bean.getELC_NAM());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            return convertView;
        }

        class ViewHolder {

            TextView deviceNameTxt;

            public ViewHolder(View convertView) {

                deviceNameTxt = (TextView) convertView.findViewById(R.id.deviceNameTxt);
            }
        }
    }
}
