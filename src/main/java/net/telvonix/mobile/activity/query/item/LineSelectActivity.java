/*
 * Lets the user pick a line and sends its IRT_NO and IRT_SHT back to the calling screen as the
 * activity result. On start it asks the SOA service for the routes of the logged-in user's
 * organisation and stores them through BaseLineInfoDao; the visible list is always rebuilt from
 * that local table, never straight from the response. getTeamList refills routeBeans, the one list
 * TeamAdapter reads, once when the response is handled and again after the background insert.
 * Typing in the name box refilters the same list with a LIKE query, and the handler ends the
 * pull-to-refresh spinner shortly after each rebuild.
 */
package net.telvonix.mobile.activity.query.item;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import net.telvonix.mobile.SOA.entity.response.RouteBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.SOAHandlerUtils;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.BaseLineInfoDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线路选择
 *
 */
@ContentView(R.layout.activity_sel_line)
public class LineSelectActivity extends BaseActivity {
    @ViewInject(R.id.lineLv)
    private PullToRefreshListView lineLv;
    @ViewInject(R.id.lineNameEt)
    private EditText lineNameEt;
    @ViewInject(R.id.queryempty)
    private TextView queryempty;
    private TeamAdapter mAdapter;
    /**
     * Backing list for TeamAdapter; the text watcher and getTeamList clear and refill this same
     * instance in place and then call notifyDataSetChanged, so it must not be replaced by a new
     * list.
     */
    private List<RouteBean> routeBeans = new ArrayList<>();
    private List<String> routeList;
    private int irt_NO;
    private String irt_SHT;

    private int startPage = 0;
    private int pageSize = 10;

    private BaseLineInfoDao baseLineInfoDao;//线路信息数据库

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The "title" extra becomes the header text.
        String name = getIntent().getStringExtra("title");
        baseLineInfoDao = new BaseLineInfoDao(this);
        initTitleView(name);
        initView();
        // Runs after initView because its callback ends in getTeamList, which needs mAdapter and
        // lineNameEt to be set.
        getRouteList();
    }

    protected void initView() {
        mAdapter = new TeamAdapter();
        lineLv.setAdapter(mAdapter);

        lineNameEt.addTextChangedListener(new TextWatcher() {
            private String temp;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the trimmed field text, so whitespace-only input counts as empty and
                // brings back the full list; "  5 " becomes "5" and is matched as "%5%".
                temp = lineNameEt.getText().toString().trim();
                if (temp.length() > 0) {
                    List<RouteBean> blurBean = null;
                    routeBeans.clear();
                    blurBean = baseLineInfoDao.querySomeData("IRT_SHT LIKE ?", new String[]{"%" + temp + "%"});
                    // A null result is the no-match case: the list is hidden and the queryempty
                    // text shown instead.
                    if (blurBean != null) {
                        routeBeans.addAll(blurBean);
                        mAdapter.notifyDataSetChanged();
                        lineLv.setVisibility(View.VISIBLE);
                        queryempty.setVisibility(View.GONE);
                    } else {
                        lineLv.setVisibility(View.GONE);
                        queryempty.setVisibility(View.VISIBLE);
                    }
                } else {
                    List<RouteBean> blurBean;
                    routeBeans.clear();
                    // Placeholder row put first; picking it returns "-1" as irt_NO to the caller.
                    RouteBean s = new RouteBean();
                    s.setIRT_NO("-1");
                    s.setIRT_SHT("全部");
                    routeBeans.add(0, s);
                    blurBean = baseLineInfoDao.queryAllData();
                    if (blurBean != null) {
                        routeBeans.addAll(blurBean);
                    }
                    mAdapter.notifyDataSetChanged();
                    lineLv.setVisibility(View.VISIBLE);
                    queryempty.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Rebuilds the adapter data as "全部" followed by every stored line, or as the stored lines
     * matching the typed filter when one is entered. The mode argument is never
     * read. The list is cleared before adding, so two calls in a row still give one copy of each
     * row.
     */
    private void getTeamList(PullToRefreshBase.Mode mode) {
        List<RouteBean> allBean = null;
        String temp = lineNameEt.getText().toString().trim();
        if (temp.length() > 0) {
            allBean = baseLineInfoDao.querySomeData("IRT_SHT LIKE ?", new String[]{"%" + temp + "%"});
        } else {
            allBean = baseLineInfoDao.queryAllData();
        }

        RouteBean s = new RouteBean();
        s.setIRT_NO("-1");
        s.setIRT_SHT("全部");
        routeBeans.clear();
        if (temp.length() == 0) {
            routeBeans.add(0, s);
        }
        if (allBean != null && allBean.size() > 0) {
            routeBeans.addAll(allBean);
        }
        mAdapter.notifyDataSetChanged();
        // Example: typed "A" with a null query result hides the list; with an empty filter the
        // "全部" row is always present, so the list stays visible.
        boolean hidden = temp.length() > 0 && allBean == null;
        lineLv.setVisibility(hidden ? View.GONE : View.VISIBLE);
        queryempty.setVisibility(hidden ? View.VISIBLE : View.GONE);
        // After 100 ms the handler calls onRefreshComplete, ending the pull-to-refresh indicator
        // after the data is set.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Created during field initialisation on the main thread, so messages run there; msg.what is
     * not read, any message ends the refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            lineLv.onRefreshComplete();
        }
    };

    private void getRouteList() {
        // The joined service name is "SOADJ10025.getRouteListByOrgNo"; orgNo comes from the
        // session user and flg from the "queryTyp" extra.
        SOAClient client = new SOAClient("SOADJ10025" + "." + "getRouteListByOrgNo");
        client.pushParam("orgNo", Session.getOnlineUser().getOrgNo());
        client.pushParam("flg", getIntent().getStringExtra("queryTyp"));
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                try {
                    JSONObject jsonResp = parseContent();
                    // A response without "rows" gives a null array, an empty routeList and no
                    // database write.
                    JSONArray array = jsonResp.optJSONArray("rows");
                    ArrayList<RouteBean> routeList = new ArrayList<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            RouteBean routeBean = SOAHandlerUtils.JSONMapping2Entity(obj, RouteBean.class);
                            routeList.add(routeBean);

                        }
                    }
                    // Only a non-empty result replaces the stored lines, so an empty response
                    // keeps what the table already holds.
                    if (routeList.size() > 0) {
                        insertToDb(routeList);
                    }
                } catch (Exception e) {
                    // The finally block still runs after this return, so a parse failure still
                    // rebuilds the list from the stored lines.
                    return;
                } finally {
                    getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    private void insertToDb(final List<RouteBean> routeBeans) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the calling thread before doInBackground, so the table is
                // emptied before any response row is inserted and the stored lines end up exactly
                // the response rows.
                baseLineInfoDao.deleteAllData();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for (RouteBean bean : routeBeans) {
                    baseLineInfoDao.insertOrupdate(bean);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Second rebuild, run on the main thread once every insert has finished, so the
                // list shows the new rows.
                getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }.execute();
    }

    private class TeamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return routeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return routeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, avoiding a findViewById on each
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.line_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RouteBean bean = routeBeans.get(position);
            holder.lineNameTxt.setText(bean.getIRT_SHT());

            // The listener is set again on every bind so a recycled row returns the bean at its
            // current position, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("irt_NO", bean.getIRT_NO());
                    data.putExtra("irt_SHT", bean.getIRT_SHT());
                    // The caller reads the choice from the "irt_NO" and "irt_SHT" extras; finish
                    // closes this screen right after.
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView lineNameTxt;

            public ViewHolder(View convertView) {
                lineNameTxt = (TextView) convertView.findViewById(R.id.lineNameTxt);
            }
        }
    }

}
