/*
 * Fragment that lists tasks loaded from local storage by the relNo strings passed in its arguments
 * under "unfinRelNos". onCreateView inflates the layout and injects the ListView;
 * onActivityCreated then loads the data and attaches the click listener. An AsyncTask fills the
 * shared rows list in the background with one DAO lookup per relNo, then builds an adapter over
 * that same list on the UI thread. Tapping a row opens AtdResultDetailActivity with that task's
 * fields as extras.
 */
package net.telvonix.mobile;

import android.content.Intent;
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

public class UnfinishFragment extends Fragment{


    @ViewInject(R.id.listview)
    private ListView listview;
    private ArrayList<String> unfinRelNos;
    private MyAdapter adapter;
    /**
     * The loader fills this list, the adapter receives the same object rather than a copy, and
     * clicks index into it by position, so each row position matches a list entry.
     */
    private List<TaskByUserIdBean> rows = new ArrayList<>();
    private TTaskInfoDao tTaskInfoDao;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.today_view, container, false);
        // The @ViewInject field listview stays null until this call binds it, so injection must
        // come after inflation and before any use of listview.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    private void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows directly, which matches the adapter because initListView
                // hands the adapter this same list.
                TaskByUserIdBean taskByUserIdBean = rows.get(position);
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
            // A new adapter is built on every load, and setList keeps the reference rather than a
            // copy.
            adapter = new MyAdapter();
            adapter.setList(list);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
    }

    private void initData() {
        tTaskInfoDao = new TTaskInfoDao(getActivity());
        // The fragment must be created with an arguments Bundle that holds an "unfinRelNos" string
        // list, because both are used here without a null check.
        unfinRelNos =  this.getArguments().getStringArrayList("unfinRelNos");
        getDataFromDB();
    }

    private void getDataFromDB() {
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // Clearing first stops a repeated load from appending duplicates to rows.
                if(rows.size() > 0){
                    rows.clear();
                }
                for (String relNo: unfinRelNos){
                  // Lookups run in argument order, so ["A","B"] gives rows A at position 0 and B
                  // at 1. Each result is added without a check.
                  TaskByUserIdBean taskByUserIdBean = tTaskInfoDao.queryOneData(relNo);
                    rows.add(taskByUserIdBean);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This step runs on the UI thread, which allows it to set the adapter on the
                // ListView.
                initListView(rows);
            }
        }.execute();
    }

    class MyAdapter extends BaseAdapter {
        List<TaskByUserIdBean> list;
        private TaskByUserIdBean taskByUserIdBean;

        public void setList(List<TaskByUserIdBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter reports zero rows before setList is
            // called.
            return list==null?0:list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the three findViewById
            // lookups run only when a new row is inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.exception_result_item, null);
                holder = new ViewHolder();
                holder.rel_sht = (TextView) convertView.findViewById(R.id.exception_desc);
                holder.unit_nam = (TextView) convertView.findViewById(R.id.exception_type);
                holder.rel_dtm = (TextView) convertView.findViewById(R.id.find_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            taskByUserIdBean = list.get(position);
            holder.rel_sht.setText(taskByUserIdBean.getREL_SHT());
            holder.unit_nam.setText(taskByUserIdBean.getUNIT_NAM());
            holder.rel_dtm.setText(taskByUserIdBean.getTSK_DTM());
            return convertView;
        }
    }


    static class  ViewHolder{
        private TextView rel_sht;
        private TextView unit_nam;
        private TextView rel_dtm;
    }
}
