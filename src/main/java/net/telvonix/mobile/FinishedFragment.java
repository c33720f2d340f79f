/*
 * Shows a list of finished tasks and opens a detail screen for the tapped one. onCreateView
 * inflates the layout and injects the list view. onActivityCreated then reads two string lists
 * from the fragment arguments: the numbers to show, and the numbers that finished with an
 * exception. A background task loads one record per number from the local DAO into rows. On the UI
 * thread, the task hands that same list to a new adapter, which draws rows whose number is among
 * the exceptions in red with a different status label.
 */
package net.telvonix.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.activity.query.AtdResultDetailActivity;
import net.telvonix.mobile.dao.TTaskInfoDao;

public class FinishedFragment extends Fragment {

    /**
     * Shared by the background load, the adapter and the click handler; the adapter holds this
     * same list, so a tap position indexes it directly.
     */
    private List<TaskByUserIdBean> rows = new ArrayList<>();

    /**
     * Set by ViewUtils.inject in onCreateView, so it is only usable after the view is created.
     */
    @ViewInject(R.id.listview)
    private ListView listview;

    private MyAdapter adapter;

    private TTaskInfoDao tTaskInfoDao;

    /**
     * Numbers to load, in display order, taken from the arguments bundle.
     */
    private ArrayList<String> finRelNos;

    /**
     * Numbers that finished with an exception; when null, every row is drawn as normal.
     */
    private ArrayList<String> excepRelNos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.today_view, container, false);
        ViewUtils.inject(this, inflate);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView so that the activity and arguments are available
        // and the list view is already injected.
        initData();
        initListener();

    }

    private void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows rows with no header, so position maps one to one onto rows.
                TaskByUserIdBean taskByUserIdBean = rows.get(position);
                // Each field of the tapped record travels as an extra under its own key name.
                Intent intent = new Intent(getActivity(), AtdResultDetailActivity.class);
                intent.putExtra("REL_NO", taskByUserIdBean.getREL_NO());
                intent.putExtra("REL_SHT", taskByUserIdBean.getREL_SHT());
                intent.putExtra("UNIT_NO", taskByUserIdBean.getUNIT_NO());
                intent.putExtra("UNIT_NAM", taskByUserIdBean.getUNIT_NAM());
                intent.putExtra("USR_NAM", taskByUserIdBean.getUSR_NAM());
                intent.putExtra("TSK_DTM", taskByUserIdBean.getTSK_DTM());
                intent.putExtra("REL_STA", taskByUserIdBean.getREL_STA());
                intent.putExtra("REL_DSC", taskByUserIdBean.getREL_DSC());
                startActivity(intent);
            }
        });
    }

    private void initListView(List<TaskByUserIdBean> list) {
        // A new adapter is made on each load and bound to the same rows list.
        adapter = new MyAdapter();
        adapter.setList(list);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        tTaskInfoDao = new TTaskInfoDao(getActivity());

        Bundle arguments = getArguments();
        // Both lists come from the caller's arguments under these keys.
        finRelNos = arguments.getStringArrayList("finRelNos");
        excepRelNos = arguments.getStringArrayList("excepRelNos");
        getDataFromDB();
    }

    private void getDataFromDB() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                // Cleared first, so a repeated load replaces the rows instead of appending
                // duplicates.
                if (rows.size() > 0) {
                    rows.clear();
                }
                // One query per number keeps the argument order; for example, ["12", "7"] yields
                // the record for 12 first, then the record for 7.
                for (String relNo : finRelNos) {
                    TaskByUserIdBean taskByUserIdBean = tTaskInfoDao.queryOneData(relNo);
                    rows.add(taskByUserIdBean);

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread, so the list view may be touched here.
                initListView(rows);
            }
        }.execute();

    }

    class MyAdapter extends BaseAdapter {
        List<TaskByUserIdBean> list;
        /**
         * Overwritten on every getView call; it holds the row drawn most recently.
         */
        private TaskByUserIdBean taskByUserIdBean;

        public void setList(List<TaskByUserIdBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A list that is not yet set counts as zero rows, so the view draws nothing.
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
            final ViewHolder holder;
            taskByUserIdBean = list.get(position);
            boolean isException;
            if (excepRelNos == null) {
                isException = false;
            } else {
                // REL_NO is turned into a String because excepRelNos holds strings; a REL_NO of 15
                // matches the entry "15".
                isException = excepRelNos.contains(String.valueOf(taskByUserIdBean.getREL_NO()));
            }
            // A recycled row view reuses the holder stored in its tag, which saves repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.exception_result_item, null);
                holder = new ViewHolder();
                holder.rel_sht = (TextView) convertView.findViewById(R.id.exception_desc);
                holder.rel_sta = (TextView) convertView.findViewById(R.id.exception_type);
                holder.rel_dtm = (TextView) convertView.findViewById(R.id.find_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.rel_sht.setText(taskByUserIdBean.getREL_SHT());
            // Both branches set every color and label, so a recycled view that last showed an
            // exception row does not stay red.
            if (isException) {
                holder.rel_sht.setTextColor(Color.RED);
                holder.rel_sta.setText("完成(有异常)");
                holder.rel_sta.setTextColor(Color.RED);
                holder.rel_dtm.setTextColor(Color.RED);
            } else {
                holder.rel_sht.setTextColor(getResources().getColor(android.R.color.black));
                holder.rel_sta.setText("完成");
                holder.rel_sta.setTextColor(getResources().getColor(R.color.tell_story_default));
                holder.rel_dtm.setTextColor(getResources().getColor(R.color.tell_story_default));
            }
            holder.rel_dtm.setText(taskByUserIdBean.getTSK_DTM());
            return convertView;
        }
    }

    /**
     * Caches the three text views of one row view.
     */
    static class ViewHolder {
        private TextView rel_sht;
        private TextView rel_sta;
        private TextView rel_dtm;
    }
}
