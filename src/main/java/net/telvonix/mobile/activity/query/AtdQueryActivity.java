/*
 * Builds and submits the filter form for a query screen that leads to AtdQueryResultActivity.
 * onCreate binds the views, fills defaults (all lines, regions and processes, the last seven
 * days), asks a SOA service for the limit states that fill the state dropdown, and loads cached
 * regions from the local database. Picker activities return their choices through
 * onActivityResult. A QR scan or an RFID card read is matched against those cached regions by
 * parseResult. The query button checks the date order, then startIntent passes every selected
 * filter to the result screen as intent extras.
 */
package net.telvonix.mobile.activity.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telvonix.device.data.decode.RFIDDataDecode;
import net.telvonix.device.lib.RFIDDevice;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.AtdAndExceptionQueryRequest;
import net.telvonix.mobile.SOA.entity.response.IcIptByRelNoBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.activity.query.item.LineSelectActivity;
import net.telvonix.mobile.activity.query.item.RegionSelectActivity;
import net.telvonix.mobile.activity.query.item.SklSelectActivity;
import net.telvonix.mobile.dao.TTaskRegionsDao;
import net.telvonix.mobile.util.DateFormatTools;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.RadixConverter;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;
import net.telvonix.mobile.widget.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.atd_query)
public class AtdQueryActivity extends BaseActivity implements AbstractSpinerAdapter.IOnItemSelectListener{

	@ViewInject(R.id.query_button)
	private Button query_button;
	
	//巡检路线
	@ViewInject(R.id.LineEt)
	private EditText lineEt;
	
	//区域
	@ViewInject(R.id.RegionEt)
	private EditText regionEt;

	//状态
	@ViewInject(R.id.query_state)
	private EditText query_state;

	//描述
	@ViewInject(R.id.query_desc)
	private EditText query_desc;

	@ViewInject(R.id.start_date)
	private ImageView start_date;
	
	@ViewInject(R.id.end_date)
	private ImageView end_date;

	@ViewInject(R.id.start_edit)
	private EditText start_edit;
	
	@ViewInject(R.id.end_edit)
	private EditText end_edit;
	
	@ViewInject(R.id.value_type)
	private TextView type_text;

	//工序
	@ViewInject(R.id.sklEt)
	private EditText sklEditText;

	//路线编号  IRT_NO
	private String irt_NO;
	//路线简称
	private String irt_SHT;
	//区域编号
	private String ipt_NO;
	//区域简称
	private String ipt_SHT;

	//巡检点编号
	private String elc_NO;
	//巡检点简称
	private String elc_NAM;

	//状态
	private String flg = "-1";
	//描述
	private String desc;
	//开始时间
	private String startTime;
	//结束时间
	private String endTime;
	// 工序号
	private String skl_NO = "-1";
	/**
	 * Defaults used until a process is picked: "-1" is the process number sent as SKL_NO, and the
	 * text is what the process field shows.
	 */
	private String skl_Nam = "全部";

	//扫码按钮
	@ViewInject(R.id.scanBtnR)
	private Button scanButton;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to tell
     * which screen returned.
     */
    private static final int RESULT_HANDLE_LineSEL = 1;
    private static final int RESULT_HANDLE_RegionSEL = 2;
    private static final int RESULT_HANDLE_DeviceSEL = 3;
    private static final int RESULT_HANDLE_SklSEL = 4;
    private static final int SCAN_QRCODE = 0;

    /**
     * Region rows from the local database; parseResult searches them by description.
     */
    private List<IcIptByRelNoBean> blurBeans;
    RFIDDevice mRfidDevice;

    /**
     * One date wheel view is inflated in onCreate and shared by the start and end date pickers.
     */
    private View mDateView = null;

    /**
     * Evaluated once when the activity object is constructed, from the online user's session; "01"
     * selects camera QR scanning, any other value selects the RFID reader.
     */
    private boolean isQrScan = "01".equals(Session.getOnlineUser().getRfIdOrQRCode());


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which writes to the injected fields.
		ViewUtils.inject(this);
		initView();
        // Must come after initView, because it refreshes mSpinerPopWindow, which initView creates.
        initLimitState();
		// irt_NO is still unset here, so this loads every region row; this is the only call in the
		// file.
		getRegionFromDB();
        mDateView = LayoutInflater.from(this).inflate(R.layout.layout_wheel_three, null);
	}

	private void initView() {	
		initTitleView(getResources().getString(R.string.atd_query));
		irt_SHT = "全部";
		ipt_SHT = "全部";
		elc_NAM = "全部";
		lineEt.setText(irt_SHT);
		regionEt.setText(ipt_SHT);
		sklEditText.setText(skl_Nam);
		type_text.setText(R.string.limit_desc);

		String endDay = DateFormatTools.format.format(new Date());
		end_edit.setText(endDay);
		// 7 × 24 × 3600 × 1000 = 604800000 ms, so the start field defaults to seven days before
		// the end field's current time.
		long days7 = 604800000L;
		Date original = new Date(new Date().getTime() - days7);
		start_edit.setText(DateFormatTools.format.format(original));
		// Created with no data; initLimitState supplies the state names.
		mSpinerPopWindow = new SpinerPopWindow(this, R.layout.spiner_window_layout, R.layout.spinner_item, null);
		mSpinerPopWindow.setItemListener(this);
	}

	//获取限制状态
	private List<String> states = new ArrayList<String>();
	/**
	 * Parallel lists: index i of states (PRTL_NAM) and of flgs (PRTL_ID) come from the same JSON
	 * object, and onItemClick reads both at the same position.
	 */
	private List<String> flgs = new ArrayList<String>();
    private void initLimitState() {
        String action = "SOADJ10034.getLimAbnSta";
        SOAClient client = new SOAClient(action);
        AtdAndExceptionQueryRequest req = new AtdAndExceptionQueryRequest();
        req.setStaName("LIM");
        client.addRequestEntity(req);
        client.execute(new SOAHandler() {

			@Override
            public void renderView() {
                try {
                    // If parsing fails partway, the pairs added before the failure remain and the
                    // rest are skipped.
                    JSONArray jsonArray = new JSONArray(getContent());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        flgs.add(jsonObject.getString("PRTL_ID"));
                        states.add(jsonObject.getString("PRTL_NAM"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Passes the same states list object that the handler appends to.
        mSpinerPopWindow.refreshData(states, 0);
    }

	private TTaskRegionsDao tTaskRegionsDao;
	
	//区域
	private void getRegionFromDB() {
		tTaskRegionsDao = new TTaskRegionsDao(AtdQueryActivity.this);
		// With no line chosen all regions are loaded; otherwise only rows whose IRT_NO equals the
		// chosen line.
		if (TextUtils.isEmpty(irt_NO)) {
			blurBeans = tTaskRegionsDao.queryAllData();
		} else {
			String selects = "IRT_NO =?";
			String[] args = new String[1];
			args[0] = irt_NO;
			blurBeans = tTaskRegionsDao.querySomeData(selects, args);
		}
	}

	//选择路线
    @OnClick(R.id.LineEt)
    private void onSelLine(View view) {
        Intent intent = new Intent();
        intent.putExtra("title", "路线选择");
        intent.putExtra("queryTyp","01");
        intent.setClass(AtdQueryActivity.this,LineSelectActivity.class);
        startActivityForResult(intent, RESULT_HANDLE_LineSEL);
    }
	
    //选择区域
    @OnClick(R.id.RegionEt)
    private void onSelRegion(View view) {
        // A region picker needs a line to filter by, so the user is told to pick a line first.
        if (TextUtils.isEmpty(irt_NO)) {
            new AlertDialog(this).builder()
                    .setTitle("提示")
                    .setMsg("请首先选择路线")
                    .setPositiveButton("确定", null).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("title", "区域选择");
            // The region picker receives the chosen line number so it can offer that line's
            // regions.
            intent.putExtra("irt_NO",irt_NO);
            intent.putExtra("flgTyp", "01");
            intent.setClass(AtdQueryActivity.this,RegionSelectActivity.class);
            startActivityForResult(intent, RESULT_HANDLE_RegionSEL);

        }
    }

    //选择工序
    @OnClick(R.id.sklEt)
    private void SklSelectClick(View v) {
        Intent intent = new Intent(AtdQueryActivity.this, SklSelectActivity.class);
        intent.putExtra("title","工序选择");
        startActivityForResult(intent, RESULT_HANDLE_SklSEL);
    }

    @OnClick(R.id.scanBtnR)
    private void onScanBtnClick(View view) {
        if (isQrScan) {
            Intent openCameraIntent = new Intent(AtdQueryActivity.this,CaptureActivity.class);
            startActivityForResult(openCameraIntent, SCAN_QRCODE);
        } else {
            onCardRead();
        }
    }

    // 状态选框
	private SpinerPopWindow mSpinerPopWindow;

	@OnClick(R.id.query_state)
	private void onStateClick(View v) {
		// Makes the dropdown as wide as the state field it hangs under.
		mSpinerPopWindow.setWidth(query_state.getWidth());
		mSpinerPopWindow.showAsDropDown(query_state);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled or failed picker leaves every selection as it
        // was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    //扫二维码返回
                    case SCAN_QRCODE: {
                        String result = data.getExtras().getString("result");
                        LogWriteUtil.saveLogInfo("scan result " + result);
                        parseResult(result);
                    }
                        break;
                    //选择路线返回
                    case RESULT_HANDLE_LineSEL:
                        irt_NO = data.getStringExtra("irt_NO");
                        irt_SHT = data.getStringExtra("irt_SHT");
                        // Region and device belong to the old line, so a picked line clears them.
                        ipt_NO = null;
                        elc_NO = null;
                        ipt_SHT = null;
                        elc_NAM = null;
                        regionEt.setText(null);
                        // An empty line number means "all", so the field shows the same default
                        // label as initView.
                        if (TextUtils.isEmpty(irt_NO)) {
                            lineEt.setText("全部");
                        } else {
                            lineEt.setText(irt_SHT);
                        }
                        break;
                    //选择区域返回
                    case RESULT_HANDLE_RegionSEL:
                        ipt_NO = data.getStringExtra("ipt_NO");
                        ipt_SHT = data.getStringExtra("ipt_SHT");
                        regionEt.setText(ipt_SHT);
                        // A newly picked region also drops any device chosen for the previous
                        // region.
                        elc_NO = null;
                        elc_NAM = null;
                        break;
                    //选择设备返回
                    case RESULT_HANDLE_DeviceSEL:
                        elc_NO = data.getStringExtra("elc_NO");
                        elc_NAM = data.getStringExtra("elc_NAM");
                        break;
                    case RESULT_HANDLE_SklSEL:
                    {
                        skl_NO = data.getStringExtra("skl_NO");
                        skl_Nam =data.getStringExtra("skl_Nam");
                        sklEditText.setText(skl_Nam);

                        break;
                    }
                }
                break;
        }
    }

    private void parseResult(String result) {
        // matches() requires the whole string to be exactly 32 decimal digits, so a 32-character
        // hex card id passes only when none of its characters are a–f.
        String regionPattern = "[0-9]{32}";
        Pattern pattern = Pattern.compile(regionPattern);
        Matcher matcher = pattern.matcher(result);
        if (matcher.matches()) {
            // With no cached regions, a valid code is ignored silently, with no toast.
            if (blurBeans != null && blurBeans.size() > 0) {
                int size = blurBeans.size();
                int index = -1;
                for (int i=0; i<size ; i++) {
                    IcIptByRelNoBean iciPtBean = blurBeans.get(i);
                    LogWriteUtil.saveLogInfo("query region is " + iciPtBean.toString());
                    // The first region whose description equals the whole scanned string wins;
                    // only the region number and text change, and the line selection is kept.
                    if (!TextUtils.isEmpty(iciPtBean.getIPT_DSC()) && iciPtBean.getIPT_DSC().equals(result)) {
                        ipt_NO = iciPtBean.getIPT_NO();
                        regionEt.setText(iciPtBean.getIPT_SHT());
                        index = i;
                        break;
                    }
                }
                if (index < 0 || index == size) {
                    FunctionUtil.showToast(this, "没有匹配到区域");
                }
            }
        }
        else {
            FunctionUtil.showToast(this, "请扫描正确的二维码");
        }
    }

	@OnClick(R.id.query_button)
	public void query(View v) {
		startTime = start_edit.getText().toString();
		endTime = end_edit.getText().toString();

		// An empty date field skips the check; see verifyDate.
		if (verifyDate()) {
			startIntent();
		} else {
			FunctionUtil.showToast(this, "开始时间不能大于结束时间");
		}
	}

	private void startIntent() {
		// The trimmed description is sent under the IRT_SHT key; line, region and device numbers
		// stay null when nothing was picked.
		desc = query_desc.getText().toString().trim();
        Intent intent = new Intent(AtdQueryActivity.this,AtdQueryResultActivity.class);
        intent.putExtra("IRT_NO", irt_NO);
        intent.putExtra("IPT_NO", ipt_NO);
        intent.putExtra("ELC_NO", elc_NO);
        intent.putExtra("IRT_SHT", desc);
        intent.putExtra("BEGIN_DTM", startTime);
        intent.putExtra("END_DTM", endTime);
        // flg is "-1" until a state is chosen in the dropdown.
        intent.putExtra("flg", flg);
        intent.putExtra("SKL_NO", skl_NO);
        startActivity(intent);
	}

    @OnClick({ R.id.start_date, R.id.start_edit })
    public void setStartDate(View v) {
        // Points the shared wheel at the field it should fill before showing the dialog.
        initWheelDefaultDate(mDateView, start_edit);
        showWheelDialog(mDateView);
    }

    @OnClick({ R.id.end_date, R.id.end_edit })
    public void setEndDate(View v) {
        initWheelDefaultDate(mDateView, end_edit);
        showWheelDialog(mDateView);
    }

    private boolean verifyDate() {
        // If either date is empty the query is allowed.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
            return true;
        // Compares the text lexicographically, which matches date order only when both strings use
        // the same fixed-width, year-first layout.
        return startTime.compareTo(endTime) <= 0;
    }

    @Override
    public void doTask() {
        super.doTask();
        // Goes straight to startIntent, so this path does not check the date order.
        startIntent();
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos indexes both parallel lists, so the shown name and the submitted flag stay in step.
        query_state.setText(states.get(pos));
        flg = flgs.get(pos);
    }

    //加载rifd读写
    private void onCardRead() {
        try {
            // Created lazily on the first card read and reused until onStop closes it.
            if (mRfidDevice == null) {
                mRfidDevice = new RFIDDevice(this);
            }
            mRfidDevice.show(new RFIDDevice.OnRenderViewListener() {
                @Override
                public void renderView(String data) {
                    RFIDDataDecode decode = new RFIDDataDecode();
                    RFIDDataDecode.RFIDData result = decode.Decode(data);
                    if (result != null) {
                        // Turns the decoded values into a two-digit lowercase hex string, then
                        // matches it against regions like a QR result.
                        String cardid = RadixConverter.arrayInt2String(result.data16,"%02x");
                        parseResult(cardid);
                    }
                }
            });
            // The read command is sent only after the USB device opens; otherwise a toast asks the
            // user to retry.
            if (mRfidDevice.openDevice()) {
                mRfidDevice.sendCmd();
            } else {
                ShowToast.showToastShort(mActivity, "打开USB设备失败,请重试!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mRfidDevice != null) {
                // The reference is cleared only when closing succeeds, so the next read builds a
                // new device; after a failed close the old instance is kept.
                if (mRfidDevice.closeDevice()) {
                    mRfidDevice = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
