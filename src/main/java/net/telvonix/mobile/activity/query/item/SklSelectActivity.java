/*
 * Lets the user pick an entry from a searchable list of names and hands the chosen number and name
 * back to the calling screen. onCreate wires the views and asks the SOA service for the current
 * org's rows. When rows arrive, they replace the stored ones through BaseUnitInfoDao on a
 * background task, and the list is reloaded from the database. routeBeans is the single list the
 * adapter reads; both the text filter and the reload rebuild it in place before notifying the
 * adapter.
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
import net.telvonix.mobile.SOA.entity.response.CmunitBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.SOAHandlerUtils;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.dao.BaseUnitInfoDao;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_sel_line)
public class SklSelectActivity extends BaseActivity {

    /**
     * Kept so getTeamList can rerun the same filtering without a real text change.
     */
    private TextWatcher filterWatcher;
    @ViewInject(R.id.lineNameEt)
    private EditText lineNameEt;
    @ViewInject(R.id.lineLv)
    private PullToRefreshListView lineLv;
    @ViewInject(R.id.queryempty)
    private TextView queryempty;
    private TeamAdapter mAdapter;
    /**
     * Backing list for TeamAdapter; it is cleared and refilled rather than replaced, so the
     * adapter always reads this same instance.
     */
    private List<CmunitBean> routeBeans = new ArrayList<>();
    private BaseUnitInfoDao baseUnitInfoDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        String name = getIntent().getStringExtra("title");
        baseUnitInfoDao = new BaseUnitInfoDao(this);
        initTitleView(name);
        initView();
        // Nothing is listed until this request answers, because the list is only filled from the
        // database by getTeamList.
        getRouteList();
    }

    protected void initView() {

        lineNameEt.setHint(R.string.skl_select);
        mAdapter = new TeamAdapter();
        lineLv.setAdapter(mAdapter);
        lineNameEt.addTextChangedListener(filterWatcher = new TextWatcher() {
            private String temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text decides the branch, so a field holding only spaces counts as
                // empty and shows the full list.
                temp = lineNameEt.getText().toString().trim();
                if (temp.length() > 0) {
                    routeBeans.clear();
                    // A partial match on SKL_NAM: typing "A" binds the pattern "%A%", which
                    // matches any name containing A.
                    List<CmunitBean> blurBean = baseUnitInfoDao.querySomeData("SKL_NAM LIKE ?", new String[]{"%" + temp
                            + "%"});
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
                    routeBeans.clear();
                    // With no filter, a "全部" row goes first, followed by every stored row; only
                    // its name is set.
                    CmunitBean s1 = new CmunitBean();
                    s1.setSklNam("全部");
                    routeBeans.add(0, s1);
                    List<CmunitBean> blurBean = baseUnitInfoDao.queryAllData();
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


    private void getTeamList(PullToRefreshBase.Mode mode) {
        // A typed filter stays: the list shows its matches again.
        if (lineNameEt.getText().toString().trim().length() > 0) {
            filterWatcher.afterTextChanged(lineNameEt.getText());
            // The refresh indicator is still closed on this path, after the same 100 ms delay.
            handler.sendEmptyMessageDelayed(0, 100);
            return;
        }
        List<CmunitBean> allBean = baseUnitInfoDao.queryAllData();
        CmunitBean s = new CmunitBean();
        s.setSklNam("全部");
        routeBeans.clear();
        routeBeans.add(0, s);
        // A null or empty result still leaves the "全部" row, so the list is never blank after this
        // reload.
        if (allBean != null&&allBean.size()>0) {
            routeBeans.addAll(allBean);
        }
        mAdapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Only ends the pull-to-refresh animation; the message content is ignored, so any posted
     * message closes it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lineLv.onRefreshComplete();
        }
    };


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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.line_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CmunitBean bean = routeBeans.get(position);
            holder.lineNameTxt.setText(bean.getSklNam());
            // The listener is set again on each bind because a recycled row must report the bean
            // at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // These two extras are the result the caller reads; for the "全部" row this
                    // class never sets a number.
                    data.putExtra("skl_NO", bean.getSklNo());
                    data.putExtra("skl_Nam", bean.getSklNam());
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

    private void getRouteList() {
        // Asks the service for the rows belonging to the signed-in user's org number.
        SOAClient client = new SOAClient("SOADJ10025.getSKL");
        client.pushParam("orgNo", Session.getOnlineUser().getOrgNo());

        client.execute(new SOAHandler() {

            @Override
            public void renderView() {
                try {
                    System.out.println("content is: " + getContent());
                    // A response without a "rows" array leaves routeList empty, so the stored rows
                    // are kept and only reloaded.
                    JSONArray array = parseContent().optJSONArray("rows");
                    ArrayList<CmunitBean> routeList = new ArrayList<CmunitBean>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            CmunitBean bean = SOAHandlerUtils.JSONMapping2Entity(obj, CmunitBean.class);
                            routeList.add(bean);
                        }
                    }
                    //把查到的数据存入数据库
                    System.out.println("查到专业数" + routeList.size());
                    // Only a non-empty answer replaces the stored rows; the finally block reloads
                    // the list either way, including when parsing throws.
                    if (routeList.size() > 0) {
                        insertToDb(routeList);
                    }

                } catch (Exception e) {
                } finally {
                    //导入后刷新页面
                    getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }


    /**
     * The parameter shadows the field: it is the downloaded list, not what the adapter shows.
     * onPreExecute clears the table before the background loop inserts each bean, and
     * onPostExecute reloads the view once inserting has finished, so the list then shows the new
     * rows.
     */
    private void insertToDb(final List<CmunitBean> routeBeans) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                baseUnitInfoDao.deleteAllData();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (CmunitBean bean : routeBeans) {
                    baseUnitInfoDao.insertOrupdate(bean);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                //导入后刷新页面
                getTeamList(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }.execute();
    }
}
