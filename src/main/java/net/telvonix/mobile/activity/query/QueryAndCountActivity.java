/*
 * Fragment that works as a menu: onCreateView inflates the query_count layout and injects it, and
 * each of three click handlers opens one activity, AtdQueryActivity, ExceptionQueryActivity or
 * DefectManagerResultActivity.
 */
package net.telvonix.mobile.activity.query;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseFragment;

public class QueryAndCountActivity extends BaseFragment {

    @ViewInject(R.id.atd_query)
    private LinearLayout atd_query;
    @ViewInject(R.id.exception_query)
    private LinearLayout exception_query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.query_count, null);
        // Injecting against the inflated view binds both the fields and the @OnClick handlers;
        // defect_manager has no field, but its handler is still bound by its id.
        ViewUtils.inject(this, view);
        return view;
    }

    @OnClick(R.id.atd_query)
    public void atdQuery(View view) {
        startActivity(new Intent(getActivity(), AtdQueryActivity.class));
    }

    @OnClick(R.id.exception_query)
    public void exceptionQuery(View view) {//异常查询
        startActivity(new Intent(getActivity(), ExceptionQueryActivity.class));
    }

    @OnClick(R.id.defect_manager)
    public void defectManager(View view) { //缺陷处理
        startActivity(new Intent(getActivity(), DefectManagerResultActivity.class));
    }
}
