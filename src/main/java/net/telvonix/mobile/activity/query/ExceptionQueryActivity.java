/*
 * Builds a search form for abnormal records: line, region, process, state, free-text description
 * and a date range. Query passes these to ExceptionQueryResultActivity as extras. Line, region and
 * process are picked in separate screens and come back through onActivityResult. The state choices
 * are loaded from a remote service into a drop-down popup. A region can also be set by scanning a
 * QR code or reading an RFID card; the value is matched against regions loaded from the local
 * database in onCreate. "-1" in an ID field means no filter. Picking a line clears the region and
 * device, and picking a region clears the device.
 */
package net.telvonix.mobile.activity.query;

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
import net.telvonix.mobile.util.RadixConverter;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;
import net.telvonix.mobile.widget.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.atd_query)
public class ExceptionQueryActivity extends BaseActivity implements AbstractSpinerAdapter.IOnItemSelectListener {
    @ViewInject(R.id.value_type)
    private TextView type_text;

    @ViewInject(R.id.LineEt)
    private EditText lineEt;

    @ViewInject(R.id.start_edit)
    private EditText start_edit;

    @ViewInject(R.id.end_edit)
    private EditText end_edit;

    @ViewInject(R.id.sklEt)
    private EditText sklEditText;

    @ViewInject(R.id.query_button)
    private Button query_button;

    @ViewInject(R.id.RegionEt)
    private EditText regionEt;

    @ViewInject(R.id.state_type)
    private TextView state_type;

    @ViewInject(R.id.query_state)
    private EditText query_state;

    @ViewInject(R.id.query_desc)
    private EditText query_desc;

    @ViewInject(R.id.start_date)
    private ImageView start_date;

    @ViewInject(R.id.end_date)
    private ImageView end_date;

    private String irt_SHT;
    /**
     * The ID fields start at "-1" (no filter) and are sent exactly as they stand. After a line
     * pick, ipt_NO and elc_NO become "" rather than "-1".
     */
    private String irt_NO = "-1";
    private String ipt_NO = "-1";
    private String elc_NO = "-1";
    private String flg = "-1";
    private String skl_NO = "-1";
    private String ipt_SHT;
    private String skl_Nam = "全部";

    private String elc_NAM;
    private String startTime;
    private String endTime;
    private String desc;

    /**
     * Parallel lists: index i of states is the name shown in the popup, and index i of flgs is the
     * ID sent as "flg". onItemClick relies on both lists having the same order.
     */
    private List<String> states = new ArrayList<>();
    private List<String> flgs = new ArrayList<>();

    /**
     * Request code 0, kept apart from the picker codes 1 to 4 so that onActivityResult can tell
     * the results apart.
     */
    private static final int SCAN_QRCODE = 0;
    private static final int RESULT_HANDLE_LineSEL = 0x01;//路线选择
    private static final int RESULT_HANDLE_RegionSEL = 0x02;//区域选择
    private static final int RESULT_HANDLE_DeviceSEL = 0x03;//设备选择
    private static final int RESULT_HANDLE_SklSEL = 4;

    private View mDateView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses the injected fields.
        ViewUtils.inject(this);
        initView();
        initAbnormalState();
        // One wheel view is inflated here and reused by both date pickers.
        mDateView = LayoutInflater.from(this).inflate(R.layout.layout_wheel_three, null);

        // Runs while irt_NO is still "-1", so every region is loaded for scan matching.
        getRegionFromDB();
    }

    private void initView() {
        initTitleView(getResources().getString(R.string.exception_query));
        irt_SHT = "全部";
        ipt_SHT = "全部";
        elc_NAM = "全部";
        lineEt.setText(irt_SHT);
        regionEt.setText(ipt_SHT);
        sklEditText.setText(skl_Nam);
        state_type.setText(R.string.except_state);
        type_text.setText(R.string.exception_desc);
        String endDay = DateFormatTools.format.format(new Date());
        end_edit.setText(endDay);

        Date date = new Date();
        // The end date defaults to today and the start date to seven days earlier. 7*24*60*60*1000
        // is 604,800,000 ms, which still fits in an int.
        Date datef = new Date(date.getTime() - 7 * 24 * 60 * 60 * 1000);
        String startDay = DateFormatTools.format.format(datef);
        start_edit.setText(startDay);
        // The popup must exist before initAbnormalState, which calls refreshData on it.
        mSpinerPopWindow = new SpinerPopWindow(this, R.layout.spiner_window_layout, R.layout.spinner_item, null);
        mSpinerPopWindow.setItemListener(this);
    }

    private void initAbnormalState() {
        String code = "SOADJ10034.getLimAbnSta";
        SOAClient soaClient = new SOAClient(code);
        AtdAndExceptionQueryRequest request = new AtdAndExceptionQueryRequest();
        // Asks the service for the state set named "ABN".
        request.setStaName("ABN");
        soaClient.addRequestEntity(request);

        soaClient.execute(new SOAHandler() {
            @Override
            public void renderView() {
                // Each JSON element adds its PRTL_ID to flgs and its PRTL_NAM to states. A parse
                // error stops the loop and keeps the pairs already added.
                try {
                    JSONArray jArr = new JSONArray(getContent());
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject o = jArr.getJSONObject(i);
                        flgs.add(o.getString("PRTL_ID"));
                        states.add(o.getString("PRTL_NAM"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mSpinerPopWindow.refreshData(states, 0);
    }

    private List<IcIptByRelNoBean> blurBeans;

    /**
     * Loads the regions that QR or card scans are matched against. An empty irt_NO, or "-1" (all
     * lines), loads every region; otherwise only regions with that IRT_NO are loaded. This runs once, with irt_NO as
     * it is in onCreate.
     */
    private void getRegionFromDB() {
        TTaskRegionsDao regionsDao = new TTaskRegionsDao(this);
        // Both branches replace blurBeans, so matching uses only the result of the latest load.
        if (TextUtils.isEmpty(irt_NO) || "-1".equals(irt_NO)) {
            blurBeans = regionsDao.queryAllData();
        } else {
            String where = "IRT_NO =?";
            String[] args = new String[]{irt_NO};
            blurBeans = regionsDao.querySomeData(where, args);
        }
    }

    @OnClick(R.id.LineEt)
    private void onSelLine(View view) {
        //选择路线
        Intent intent = new Intent();
        intent.putExtra("title", "路线选择");
        intent.putExtra("queryTyp", "00");
        intent.setClass(ExceptionQueryActivity.this,
                LineSelectActivity.class);
        startActivityForResult(intent, RESULT_HANDLE_LineSEL);
    }

    @OnClick(R.id.RegionEt)
    private void onSelRegion(View view) {
        //选择区域
        if (irt_SHT == null) {
            new AlertDialog(ExceptionQueryActivity.this).builder().setTitle("提示")
                    .setMsg("请首先选择路线").setPositiveButton("确定", null)
                    .show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("title", "区域选择");
            // Passes the current line so the picker can offer regions under it. "-1" or "" means
            // no line filter is set.
            intent.putExtra("irt_NO", irt_NO);
            intent.putExtra("flgTyp", "00");
            intent.setClass(ExceptionQueryActivity.this,
                    RegionSelectActivity.class);
            startActivityForResult(intent, RESULT_HANDLE_RegionSEL);
        }
    }

    @OnClick(R.id.sklEt)
    private void SklSelectClick(View v) {
        Intent intent = new Intent(ExceptionQueryActivity.this, SklSelectActivity.class);
        intent.putExtra("title", "工序选择");
        startActivityForResult(intent, RESULT_HANDLE_SklSEL);
    }

    @OnClick(R.id.scanBtnR)
    private void onScanBtnClick(View view) {
        // The scan method follows the user's setting: "01" opens the camera scanner, and anything
        // else reads an RFID card.
        if (isQrScan) {
            Intent openCameraIntent = new Intent(ExceptionQueryActivity.this, CaptureActivity.class);
            startActivityForResult(openCameraIntent, SCAN_QRCODE);
        } else {
            onCardRead();
        }
    }

    @OnClick(R.id.query_state)
    private void onStateClick(View v) {
        mSpinerPopWindow.setWidth(query_state.getWidth());
        mSpinerPopWindow.showAsDropDown(query_state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so every earlier choice stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_HANDLE_LineSEL:
                    irt_NO = data.getStringExtra("irt_NO");
                    irt_SHT = data.getStringExtra("irt_SHT");
                    // Picking a new line clears the region and device choices. A region chosen
                    // under another line would no longer belong to it.
                    ipt_NO = "";
                    elc_NO = "";
                    ipt_SHT = null;
                    elc_NAM = null;
                    regionEt.setText(null);

                    // An empty line ID means all lines, so "全部" is shown instead of a name.
                    if (TextUtils.isEmpty(irt_NO)) {
                        lineEt.setText("全部");
                    } else {
                        lineEt.setText(irt_SHT);
                    }

                    break;
                case RESULT_HANDLE_RegionSEL:
                    ipt_NO = data.getStringExtra("ipt_NO");
                    ipt_SHT = data.getStringExtra("ipt_SHT");
                    regionEt.setText(ipt_SHT);
                    // A new region clears any device chosen under the old one.
                    elc_NO = "";
                    elc_NAM = null;
                    break;
                case RESULT_HANDLE_DeviceSEL:
                    elc_NO = data.getStringExtra("elc_NO");
                    elc_NAM = data.getStringExtra("elc_NAM");
                    break;
                case RESULT_HANDLE_SklSEL:
                    skl_NO = data.getStringExtra("skl_NO");
                    skl_Nam = data.getStringExtra("skl_Nam");
                    sklEditText.setText(skl_Nam);
                    break;

                case SCAN_QRCODE:
                    // The scanner returns its decoded text in the "result" extra.
                    String result = data.getExtras().getString("result");
                    parseResult(result);
                    break;
            }
        }
    }

    @OnClick(R.id.query_button)
    public void query(View v) {
        // The dates are read from the fields at query time, so text typed in by hand counts as
        // well as wheel picks.
        startTime = start_edit.getText().toString();
        endTime = end_edit.getText().toString();
        if (verifyCleanDate()) {
            startIntent();
        } else {
            FunctionUtil.showToast(ExceptionQueryActivity.this, "开始时间不能大于结束时间");
        }
    }

    private void startIntent() {
        // The free-text description is sent under the "IRT_SHT" key.
        desc = query_desc.getText().toString();
        Intent intent = new Intent(ExceptionQueryActivity.this,
                ExceptionQueryResultActivity.class);
        intent.putExtra("IRT_NO", irt_NO);
        intent.putExtra("IPT_NO", ipt_NO);
        intent.putExtra("ELC_NO", elc_NO);
        intent.putExtra("IRT_SHT", desc);
        intent.putExtra("BEGIN_DTM", startTime);
        intent.putExtra("END_DTM", endTime);
        intent.putExtra("flg", flg);
        intent.putExtra("SKL_NO", skl_NO);
        startActivity(intent);
    }

    @OnClick({R.id.start_date, R.id.start_edit})
    public void setStartDate(View v) {
        initWheelDefaultDate(mDateView, start_edit);
        showWheelDialog(mDateView);
    }

    @OnClick({R.id.end_date, R.id.end_edit})
    public void setEndDate(View v) {
        initWheelDefaultDate(mDateView, end_edit);
        showWheelDialog(mDateView);
    }

    private boolean verifyCleanDate() {
        // A missing start or end date is allowed. Otherwise the dates are compared as strings,
        // which puts them in date order only when both use the same zero-padded, year-first
        // format.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return true;
        }
        return startTime.compareTo(endTime) <= 0;

    }

    @Override
    protected void doTask() {
        // When BaseActivity calls doTask, the form is sent without the date check in query.
        // startTime and endTime hold what the last query call read, or null if query has not run.
        super.doTask();
        startIntent();
    }

    private void parseResult(String result) {
        // Accepts only a value made entirely of exactly 32 decimal digits. It is compared with
        // each region's IPT_DSC, and the first equal one sets ipt_NO and the region text. ipt_SHT
        // is left unchanged. If no regions are loaded, a valid code leaves the form unchanged with
        // no message.
        Pattern pattern = Pattern.compile("[0-9]{32}");
        Matcher matcher = pattern.matcher(result);
        if (matcher.matches()) {
            //匹配正确
            if (blurBeans != null && blurBeans.size() > 0) {
                int size = blurBeans.size();
                int index = -1;
                for (int i = 0; i < size; i++) {
                    IcIptByRelNoBean iPtBean = blurBeans.get(i);
                    if (!TextUtils.isEmpty(iPtBean.getIPT_DSC())
                            && iPtBean.getIPT_DSC().equals(result)) {
                        ipt_NO = iPtBean.getIPT_NO();
                        regionEt.setText(iPtBean.getIPT_SHT());
                        index = i;
                        break;

                    }
                }
                if (index < 0 || index == size) {
                    FunctionUtil.showToast(ExceptionQueryActivity.this,
                            "没有匹配到区域");
                    return;
                }
            }
        } else {
            FunctionUtil.showToast(ExceptionQueryActivity.this,
                    "请扫描正确的二维码");
        }
    }

    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Read once when the activity is created, which requires a logged-in user at that point. A
     * later change to the setting applies only to a new screen.
     */
    private boolean isQrScan = "01".equals(Session.getOnlineUser().getRfIdOrQRCode());

    @Override
    public void onItemClick(View view, int pos) {
        query_state.setText(states.get(pos));
        // Both lists are read with the same index; see the parallel-list rule above.
        flg = flgs.get(pos);
    }

    RFIDDevice mRfidDevice;

    /**
     * The device is created on first use and kept for later reads. The listener is registered
     * before the device is opened and the command sent. Each decoded card value in data16 is
     * written as two lowercase hex digits per element (10 becomes "0a"), and the result goes to
     * parseResult.
     */
    private void onCardRead() {
        try {
            if (mRfidDevice == null) {
                mRfidDevice = new RFIDDevice(this);
            }
            mRfidDevice.show(new RFIDDevice.OnRenderViewListener() {
                @Override
                public void renderView(String content) {
                    RFIDDataDecode decode = new RFIDDataDecode();
                    RFIDDataDecode.RFIDData data = decode.Decode(content);
                    if (data != null) {
                        String cardid = RadixConverter.arrayInt2String(
                                data.data16, "%02x");
                        parseResult(cardid);
                    }
                }
            });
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
            // The device is released only when closeDevice reports success. Otherwise the same
            // instance is reused by the next card read.
            if (mRfidDevice != null && mRfidDevice.closeDevice()) {
                mRfidDevice = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
