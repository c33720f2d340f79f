/*
 * Shows one defect record. Every field comes from Intent extras written by AtdQueryResultActivity,
 * and no request is made. An attachment panel shows the attachment count when it is positive.
 * Tapping the panel opens AttachmentActivity for this record's LIM_NO.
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
 * 缺陷记录详情
 */
@ContentView(R.layout.limit_detail)
public class AtdResultDetailActivity extends BaseActivity {
	@ViewInject(R.id.title_left_btn)
	private Button backButton;

	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	
	@ViewInject(R.id.attach_count)
	private TextView attachCount;

	@ViewInject(R.id.attach_layout)
	private FrameLayout attachLayout;
	
	@ViewInject(R.id.limit_no)
	private TextView noTextView;
	@ViewInject(R.id.limit_desc)
	private TextView descTextView;
	@ViewInject(R.id.limit_origin)
	private TextView originTextView;
	@ViewInject(R.id.limit_depart)
	private TextView limitDept;
	@ViewInject(R.id.found_time)
	private TextView timeTextView;
	@ViewInject(R.id.found_person)
	private TextView perTextView;
	@ViewInject(R.id.limit_check_dep)
	private TextView checkDepTextView;
	@ViewInject(R.id.limit_check_group)
	private TextView checkGrpTextView;
	@ViewInject(R.id.limit_check_job)
	private TextView checkJobTextView;
	@ViewInject(R.id.limit_check_beg)
	private TextView checkBegTextView;
	@ViewInject(R.id.limit_check_end)
	private TextView checkEndTextView;
	@ViewInject(R.id.limit_dev)
	private TextView devTextView;
	@ViewInject(R.id.limit_group)
	private TextView groupTextView;
	@ViewInject(R.id.limit_logic)
	private TextView logicTextView;
	@ViewInject(R.id.limit_phy)
	private TextView phyTextView;
	@ViewInject(R.id.limit_state)
	private TextView stateTextView;
	
	
	/**
	 * Set in initData and read by onFjClick, so the attachment click depends on onCreate having
	 * run first.
	 */
	private String LimNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
	}

	private void initData(){
		scrollview.setVerticalScrollBarEnabled(false);
		Intent intent=getIntent();
		LimNo=intent.getStringExtra("LIM_NO");
		String FJCount=intent.getStringExtra("FJCOUNT");
		System.out.println("附件数量"+FJCount);
		// The panel is only ever shown here, when FJCOUNT parses to more than zero, e.g. "3". A
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(FJCount)
				&& (Integer.valueOf(FJCount)) > 0) {
			attachLayout.setVisibility(View.VISIBLE);
			attachCount.setText(FJCount);
		}
		String UNIT_NAM=intent.getStringExtra("UNIT_NAM");
		String ELC_NAM=intent.getStringExtra("ELC_NAM");
		String FUM_DTM=intent.getStringExtra("FUM_DTM");
		String FUN_PER=intent.getStringExtra("FUN_PER");
		String LIM_SHT=intent.getStringExtra("LIM_SHT");
		String CRW_NAM=intent.getStringExtra("CRW_NAM");
		String PLA_NAM=intent.getStringExtra("PLA_NAM");
		String SKL_NAM=intent.getStringExtra("SKL_NAM");
		String LIM_ID=intent.getStringExtra("LIM_ID");
		String DUT_CRW=intent.getStringExtra("DUT_CRW");
		String EQP_NAM=intent.getStringExtra("EQP_NAM");
		String DUTPLA_NAM=intent.getStringExtra("DUTPLA_NAM");
		String DUT_PER=intent.getStringExtra("DUT_PER");
		String CLEND_DTM=intent.getStringExtra("CLEND_DTM");
		String LOG_DTM=intent.getStringExtra("LOG_DTM");
		String LIM_STA=intent.getStringExtra("LIM_STA");
		// Each view takes the extra of one key. A key the sender did not put yields null, which
		// TextView shows as empty text.
		noTextView.setText(LIM_ID);
		descTextView.setText(LIM_SHT);
		originTextView.setText(CRW_NAM);
		limitDept.setText(PLA_NAM);
		timeTextView.setText(FUM_DTM);
		perTextView.setText(FUN_PER);
		devTextView.setText(UNIT_NAM);
		groupTextView.setText(SKL_NAM);
		logicTextView.setText(ELC_NAM);
		phyTextView.setText(EQP_NAM);
		checkDepTextView.setText(DUTPLA_NAM);
		checkGrpTextView.setText(DUT_CRW);
		checkJobTextView.setText(DUT_PER);
		checkBegTextView.setText(CLEND_DTM);
		checkEndTextView.setText(LOG_DTM);
		stateTextView.setText(LIM_STA);
	}

	@OnClick(R.id.title_left_btn)
	private void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.attach_layout)
	private void onFjClick(View v) {
		Intent intent=new Intent(this,AttachmentActivity.class);
		// TYP "00" is passed together with the record number, and AttachmentActivity reads both.
		intent.putExtra("TYP","00");
		intent.putExtra("LIM_NO",LimNo);
		startActivity(intent);
	}
}
