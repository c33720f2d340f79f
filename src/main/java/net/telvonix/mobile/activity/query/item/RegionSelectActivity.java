/*
 * Lets the user pick an area entry and sends its IPT_NO and IPT_SHT back to the caller as the
 * activity result. An optional irt_NO extra narrows both the full list and the name filter to rows
 * with that IRT_NO. On start the SOA area list for the user's organisation is written to
 * TTaskRegionsDao in the background, and the list is rebuilt from that table when the response is
 * handled and again after the inserts. getTeamList and the name watcher both refill
 * icIptByRelNoBeans, while the adapter refresh and list visibility are left to messages handled by
 * handler.
 */
package net.telvonix.mobile.activity.query.item;

import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.IcIptByRelNoBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.SOAHandlerUtils;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.TTaskRegionsDao;
import net.telvonix.mobile.util.LogWriteUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区选择
 *
 */
@ContentView(R.layout.activity_sel_region)
public class RegionSelectActivity extends BaseActivity {
    /**
     * Kept so getTeamList can rerun the same filter after data is reloaded, keeping the typed
     * text's matches on screen instead of the full list.
     */
    private TextWatcher filterWatcher;
    @ViewInject(R.id.regionLv)
    private PullToRefreshListView regionLv;
    @ViewInject(R.id.regionNameEt)
    private EditText regionNameEt;
    @ViewInject(R.id.queryempty)
    private TextView queryempty;
    private TeamAdapter mAdapter;

    private List<String> newRegionList = new ArrayList<>();
    /**
     * Backing list for TeamAdapter; cleared and refilled in place by the watcher and getTeamList,
     * so the same instance must stay in use.
     */
    private List<IcIptByRelNoBean> icIptByRelNoBeans = new ArrayList<>();
    private List<String> regionList;
    private String ipt_NO;
    private String ipt_SHT;
    /**
     * Line number passed by the caller; TextUtils.isEmpty treats null and "" alike as no line
     * restriction.
     */
    private String irt_NO;

    private int startPage = 0;
    private int pageSize = 10;

    private TTaskRegionsDao tTaskRegionsDao;// 区域信息数据库
    /**
     * Message codes read from msg.what in handler to choose which views are visible.
     */
    private static final int LISTVIEW_VISIBLE = 0;
    private static final int LISTVIEW_GONE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        String name = getIntent().getStringExtra("title");
        irt_NO = getIntent().getStringExtra("irt_NO");
        tTaskRegionsDao = new TTaskRegionsDao(this);

        initTitleView(name);
        initView();
        getRegionList();
    }

    protected void initView() {
        mAdapter = new TeamAdapter();
        regionLv.setAdapter(mAdapter);

        // The assignment inside the call stores the same watcher instance that is registered on
        // the field.
        regionNameEt.addTextChangedListener(filterWatcher = new TextWatcher() {
            private String temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                temp = regionNameEt.getText().toString().trim();
                if (temp.length() > 0) {
                    List<IcIptByRelNoBean> blurBean = null;
                    icIptByRelNoBeans.clear();
                    String selects = "";
                    String[] args = null;
                    //条件查询站点信息
                    if (TextUtils.isEmpty(irt_NO)){
                        selects = "IPT_SHT LIKE ?";
                        args = new String[]{"%" + temp + "%"};
                    }else {
                        selects = "IRT_NO =? and IPT_SHT LIKE ?";
                        args = new String[]{irt_NO, "%" + temp + "%"};
                    }
                    blurBean = tTaskRegionsDao.querySomeData(selects, args);
                    if (blurBean != null) {
                        icIptByRelNoBeans.addAll(blurBean);
                        // The adapter is not notified here; the handler calls notifyDataSetChanged
                        // when it processes this message on the main thread.
                        handler.sendEmptyMessage(LISTVIEW_VISIBLE);
                    } else {
                        handler.sendEmptyMessage(LISTVIEW_GONE);
                    }
                } else {
                    List<IcIptByRelNoBean> blurBean;
                    icIptByRelNoBeans.clear();
                    // Placeholder row put first; picking it returns "" as ipt_NO.
                    IcIptByRelNoBean s = new IcIptByRelNoBean();
                    s.setIPT_NO("");
                    s.setIPT_SHT("全部");
                    icIptByRelNoBeans.add(0, s);
                    String selects = "IRT_NO =?";
                    // The args are built even when irt_NO is empty; that case takes queryAllData
                    // and they are not used.
                    String[] args = new String[]{irt_NO};
                    if (TextUtils.isEmpty(irt_NO)){
                        blurBean = tTaskRegionsDao.queryAllData();
                    }else{
                        blurBean = tTaskRegionsDao.querySomeData(selects,args);
                    }
                    if (blurBean != null) {
                        icIptByRelNoBeans.addAll(blurBean);
                    }
                    handler.sendEmptyMessage(LISTVIEW_VISIBLE);
                }
            }
        });
    }


    private void getTeamList(PullToRefreshBase.Mode mode) {
        // A typed filter stays: the list shows its matches again.
        if (regionNameEt.getText().toString().trim().length() > 0) {
            // Calls the watcher directly, which clears, requeries with the current text and posts
            // the visibility message; the return skips the full-list rebuild.
            filterWatcher.afterTextChanged(regionNameEt.getText());
            return;
        }
        String selects = "IRT_NO =?";
        String[] args = new String[]{irt_NO};
        List<IcIptByRelNoBean> allBean = new ArrayList<>();
        if (TextUtils.isEmpty(irt_NO)){
            allBean = tTaskRegionsDao.queryAllData();
        }else{
            allBean = tTaskRegionsDao.querySomeData(selects,args);
        }
        icIptByRelNoBeans.clear();
        // Unlike the watcher's placeholder, IPT_NO is not set here, so choosing this row returns
        // the bean's default value.
        IcIptByRelNoBean s = new IcIptByRelNoBean();
        s.setIPT_SHT("全部");
        icIptByRelNoBeans.add(0, s);
        if (allBean != null && allBean.size() > 0) {
            icIptByRelNoBeans.addAll(allBean);
        }
        mAdapter.notifyDataSetChanged();
        // The adapter is notified here and again when the handler gets this message 100 ms later,
        // along with ending the refresh.
        handler.sendEmptyMessageDelayed(LISTVIEW_VISIBLE, 100);
    }

    /**
     * Every message first refreshes the adapter and ends pull-to-refresh, then switches visibility
     * by message code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.notifyDataSetChanged();
            regionLv.onRefreshComplete();
            switch (msg.what) {
                case LISTVIEW_VISIBLE:
                    regionLv.setVisibility(View.VISIBLE);
                    queryempty.setVisibility(View.GONE);
                    break;
                case LISTVIEW_GONE:
                    regionLv.setVisibility(View.GONE);
                    queryempty.setVisibility(View.GONE);
                    break;
            }
        }
    };


    private void getRegionList() {
        // The joined service name is "SOADJ10025.getAreaInfoListByOrgNo"; flg comes from the
        // "flgTyp" extra, orgNo from the session user.
        SOAClient client = new SOAClient("SOADJ10025" + "." + "getAreaInfoListByOrgNo");
        client.pushParam("orgNo", Session.getOnlineUser().getOrgNo());
        client.pushParam("flg", getIntent().getStringExtra("flgTyp"));
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    JSONObject jsonResp = parseContent();
                    JSONArray array = jsonResp.optJSONArray("rows");

                    ArrayList<IcIptByRelNoBean> iciptList = new ArrayList<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            IcIptByRelNoBean bean = SOAHandlerUtils.JSONMapping2Entity(obj, IcIptByRelNoBean.class);
                            // Each mapped row is written to the log before it is added.
                            LogWriteUtil.saveLogInfo("insert data: " + bean.toString());
                            iciptList.add(bean);
                        }
                    }
                    if (iciptList.size() > 0) {
                        insertToDb(iciptList);
                    }
                } catch (Exception e) {
                    // The finally block still runs after this return, so the list is rebuilt from
                    // stored rows even when parsing fails.
                    return;
                } finally {
                    // First rebuild, showing what the table holds before the background writes
                    // finish.
                    getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }



    /**
     * Nothing here deletes the table first; each response row is passed to insertOrupdate, so rows
     * missing from the response are not removed by this method.
     */
    private void insertToDb(final List<IcIptByRelNoBean> iciptList) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (IcIptByRelNoBean bean : iciptList) {
                    tTaskRegionsDao.insertOrupdate(bean);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after every row is written, so the rebuilt list includes
                // the response rows.
                getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }.execute();
    }

    private class TeamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return icIptByRelNoBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return icIptByRelNoBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.region_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final IcIptByRelNoBean bean = icIptByRelNoBeans.get(position);
            holder.regionNameTxt.setText(bean.getIPT_SHT());

            // Set again on every bind so a recycled row returns the bean at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("ipt_NO", bean.getIPT_NO());
                    data.putExtra("ipt_SHT", bean.getIPT_SHT());
                    // The caller reads the choice from the "ipt_NO" and "ipt_SHT" extras before
                    // this screen finishes.
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView regionNameTxt;

            public ViewHolder(View convertView) {
                regionNameTxt = (TextView) convertView.findViewById(R.id.regionNameTxt);
            }
        }
    }


}
