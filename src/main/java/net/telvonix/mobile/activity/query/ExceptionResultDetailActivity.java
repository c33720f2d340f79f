/*
 * Shows one exception record: initData, called from onCreate after view injection, copies the
 * string extras sent by the result list into the labelled text views. ABN_NO is kept in a field
 * because the attachment panel, shown when FJCOUNT is a positive number, opens AttachmentActivity
 * with it as LIM_NO and with TYP "01". The back button finishes the screen.
 */
package net.telvonix.mobile.activity.query;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.activity.attachment.AttachmentActivity;

/**
 * 异常详情页面
 */ @ContentView(R.layout.exception_detail)
public class ExceptionResultDetailActivity extends BaseActivity {


    @ViewInject(R.id.title_left_btn)
    private Button backButton; //返回按钮

    // 基本信息
    @ViewInject(R.id.excep_no)
    private TextView noTextView; //异常编号
    @ViewInject(R.id.excep_state)
    private TextView stateTextView; //异常状态
    @ViewInject(R.id.excep_desc)
    private TextView descTextView; //异常描述
    @ViewInject(R.id.excep_origin)
    private TextView originTextView; //异常来源
    @ViewInject(R.id.found_time)
    private TextView timeTextView; //发现时间
    @ViewInject(R.id.found_person)
    private TextView perTextView; //发现人
    @ViewInject(R.id.excep_dev)
    private TextView devTextView; //机组
    @ViewInject(R.id.excep_group)
    private TextView groupTextView; //专业
    @ViewInject(R.id.excep_logic)
    private TextView logicTextView; //逻辑位置
    @ViewInject(R.id.excep_phy)
    private TextView phyTextView; //物理位置

    // 检查计划
    @ViewInject(R.id.excep_check_group)
    private TextView checkGrpTextView; //检查组别
    @ViewInject(R.id.excep_check_job)
    private TextView checkJobTextView; //检查人员
    @ViewInject(R.id.excep_check_type)
    private TextView checkTypTextView; //检查类别
    @ViewInject(R.id.excep_check_dep)
    private TextView checkDepTextView; //检查部门
    @ViewInject(R.id.excep_check_beg)
    private TextView checkBegTextView; //检查开始时间
    @ViewInject(R.id.excep_check_end)
    private TextView checkEndTextView; //检查结束时间

    @ViewInject(R.id.attach_layout)
    private FrameLayout attachLayout;
    @ViewInject(R.id.attach_count)
    private TextView attachCount;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;

    /**
     * Set in initData and read only by onFjClick.
     */
    private
    String ABN_NO;//传给附件的条码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initData, which writes to the injected views.
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        scrollview.setVerticalScrollBarEnabled(false);
        Intent intent = getIntent();
        // String.valueOf turns a missing extra into the text "null", so this field is never null.
        ABN_NO = String.valueOf(intent.getStringExtra("ABN_NO"));
        String FJCOUNT = intent.getStringExtra("FJCOUNT");
        System.out.println("附件数量" + FJCOUNT);
        // "3" shows the panel with 3, while null, empty or "0" leaves the panel as the layout sets
        // it; a non-numeric value makes Integer.valueOf throw.
        if (!TextUtils.isEmpty(FJCOUNT) && Integer.valueOf(FJCOUNT) > 0) {
            attachLayout.setVisibility(View.VISIBLE);
            attachCount.setText(FJCOUNT);
        }
        // Each remaining extra is shown as it arrives; a missing one is null, which leaves that
        // view empty.
        String ABN_ID = intent.getStringExtra("ABN_ID");
        String ABN_SHT = intent.getStringExtra("ABN_SHT");
        String UNIT_NAM = intent.getStringExtra("UNIT_NAM");
        String SKL_NAM = intent.getStringExtra("SKL_NAM");
        String FUN_PER = intent.getStringExtra("FUN_PER");
        String FUM_DTM = intent.getStringExtra("FUM_DTM");
        String ELC_NAM = intent.getStringExtra("ELC_NAM");
        String EQP_NAM = intent.getStringExtra("EQP_NAM");
        String PLA_NAM = intent.getStringExtra("PLA_NAM");
        String CRW_NAM = intent.getStringExtra("CRW_NAM");
        String DUT_PER = intent.getStringExtra("DUT_PER");
        String HLD_SHT = intent.getStringExtra("HLD_SHT");
        String PLA_DTM = intent.getStringExtra("PLA_DTM");
        String FIN_DTM = intent.getStringExtra("FIN_DTM");
        String ABN_STANAME = intent.getStringExtra("ABN_STANAME");
        String ABN_ABN_TYPNAME = intent.getStringExtra("ABN_TYPNAME");
        //基本信息
        stateTextView.setText(ABN_STANAME); //异常状态
        noTextView.setText(ABN_ID); //异常编号
        descTextView.setText(ABN_SHT); //异常描述
        originTextView.setText(ABN_ABN_TYPNAME); //异常来源
        timeTextView.setText(FUM_DTM); //发现时间
        perTextView.setText(FUN_PER); //发现人
        devTextView.setText(UNIT_NAM); //机组
        groupTextView.setText(SKL_NAM); //专业
        logicTextView.setText(ELC_NAM); //逻辑位置
        phyTextView.setText(EQP_NAM); //物理位置

        //检查计划
        checkDepTextView.setText(PLA_NAM); //人员部门
        checkGrpTextView.setText(CRW_NAM); //人员班组
        checkJobTextView.setText(DUT_PER); //人员岗位
        checkTypTextView.setText(HLD_SHT); //作业类别
        checkBegTextView.setText(PLA_DTM); //开始时间
        checkEndTextView.setText(FIN_DTM); //结束时间
    }

    @OnClick(R.id.title_left_btn)
    private void onBackClick(View v) {
        finish();
    }

    /**
     * The panel is made visible only in initData, when the count is positive; the handler passes
     * TYP "01" and the stored ABN_NO as LIM_NO.
     */
    @OnClick(R.id.attach_layout)
    private void onFjClick(View v) {
        Intent intent = new Intent(ExceptionResultDetailActivity.this, AttachmentActivity.class);
        intent.putExtra("TYP", "01");
        intent.putExtra("LIM_NO", ABN_NO);
        startActivity(intent);
    }
}
