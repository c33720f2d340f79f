/*
 * Shows per-day data usage for one calendar month as a horizontal bar chart, with a month total
 * and, for the current month, a single-day figure. onCreate injects the views, sets the title,
 * then initChart styles the chart and calls setData for today's date. The fore_group and
 * next_group buttons shift the shared mCalendar by one month and call setData again. setData reads
 * DailyTraffic records from TrafficDao, divides each value by 1024*1024 to get megabytes, refills
 * xVals and yVals, and rebuilds the chart data. next_group is hidden while the current month is
 * shown.
 */
package net.telvonix.mobile;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;

import net.telvonix.mobile.broadcast.ShutDownReceiver;
import net.telvonix.mobile.chat.bean.DailyTraffic;
import net.telvonix.mobile.dao.TrafficDao;
import net.telvonix.mobile.widget.TitleView;

/**
 * 流量监控设置
 */
@ContentView(R.layout.activity_setting_traffic)
public class SettingTrafficActivity extends Activity {

    @ViewInject(R.id.titleview)
    private TitleView titleview;

    @ViewInject(R.id.barChart)
    private HorizontalBarChart mChart;

    @ViewInject(R.id.monthTextView)
    private TextView monthTextView;

    @ViewInject(R.id.totalTextView)
    private TextView totalTextView;

    @ViewInject(R.id.dailyTextView)
    private TextView dailyTextView;

    @ViewInject(R.id.dateTextView)
    private TextView dateTextView;

    @ViewInject(R.id.fore_group)
    private TextView fore_group;
    @ViewInject(R.id.next_group)
    private TextView next_group;
    /**
     * Month being displayed; created in initChart and shifted only by changeDate.
     */
    private Calendar mCalendar;

    private Typeface mTf;
    /**
     * Bar labels of the form "month/day", one per record; cleared and refilled by every setData
     * call.
     */
    private ArrayList<String> xVals = new ArrayList<String>();
    /**
     * Megabyte values whose x index i matches position i in xVals.
     */
    private ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

    /**
     * Axis label formatter that truncates toward zero, e.g. 3.7 becomes "3M".
     */
    private ValueFormatter yvalueFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float v) {
            int i = (int) v;
            return String.valueOf(i) + "M";
        }
    };

    /**
     * Bar value formatter with two decimals, e.g. 3.456 becomes "3.46M"; String.format uses the
     * default locale, so the decimal separator can differ.
     */
    private ValueFormatter valueFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float v) {
            return String.format("%.2f", v) + "M";
        }
    };

    private void initView() {
        titleview.setTitle("流量监控");
        titleview.setBackButtonClickListener(new TitleView.OnBackButtonClickListener() {
            @Override
            public void onClick(View backbutton) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView and initChart, which use the injected fields.
        ViewUtils.inject(this);
        ShutDownReceiver.setRecord(this, 0, false);
        initView();
        initChart();
    }

    private void initChart() {
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("当前没有可展示的数据");
        mChart.setDrawBarShadow(true);
        mChart.setDrawGridBackground(false);
        //不允许双击屏幕缩放
        mChart.setDoubleTapToZoomEnabled(false);
        // Value labels are drawn only while the visible entry count stays below this limit; one
        // month of daily records stays under it.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);

        // Loaded once here and applied to both visible axes.
        mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        // Values are read off the right axis only, because the left axis and the legend are
        // disabled below.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setSpaceTop(15f);
        rightAxis.setTypeface(mTf);
        rightAxis.setDrawGridLines(false);
        rightAxis.setValueFormatter(yvalueFormatter);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Starts at the current date; later months are reached by adding to this same instance.
        mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        setData(year, month, day);
    }

    @OnClick({R.id.fore_group, R.id.next_group})
    public void changeDate(View v) {
        switch (v.getId()) {
            case R.id.fore_group:
                mCalendar.add(Calendar.MONTH, -1);
                break;
            case R.id.next_group:
                mCalendar.add(Calendar.MONTH, +1);
                break;
        }
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        setData(year, month, day);

    }

    /**
     * Rebuilds every figure and the chart for the given month; month is zero-based as in Calendar.
     */
    private void setData(int year, int month, int day) {
        System.out.println("date is "+year+"-"+(month+1)+"-"+day);

        boolean isThisMonth;
        Calendar calendar = Calendar.getInstance();
        // Compared with a fresh Calendar for now, not with mCalendar, so the test tracks the real
        // current month.
        if ((year == calendar.get(Calendar.YEAR)) && (month == calendar.get(Calendar.MONTH))) {
            isThisMonth = true;
        } else {
            isThisMonth = false;
        }
        TrafficDao util = new TrafficDao(this);
        ArrayList<DailyTraffic> tmpList;
        // The current month is queried up to today's day; other months are queried up to their
        // last day, taken from mCalendar, which callers set to the same month.
        if (isThisMonth) {
            tmpList = util.getAll(year, month, calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            tmpList = util.getAll(year, month, mCalendar.getActualMaximum(Calendar.DATE));
        }

        dateTextView.setText(year + "年" + (month + 1) + "月");
        // A null result is treated as an empty month.
        if (tmpList == null) {
            tmpList = new ArrayList<DailyTraffic>();
        }
        System.out.println("tmpList.size()=" + tmpList.size());
        // 1048576 bytes per megabyte, e.g. a daily value of 5242880 becomes 5.0.
        float mb = 1024 * 1024;
        int len = tmpList.size();
        float total = 0f;
        xVals.clear();
        yVals.clear();
        for (int i = 0; i < len; i++) {
            DailyTraffic item = tmpList.get(i);
            float tmp = (float) ((item.getDaily() * 1.0) / mb);
            // Adds one to the zero-based month, so month 2, day 7 is labelled "3/7".
            xVals.add((month + 1) + "/" + item.getDay());
            yVals.add(new BarEntry(tmp, i));
            total += tmp;
        }
        if (isThisMonth) {
            monthTextView.setText("本月总流量");
            next_group.setVisibility(View.INVISIBLE);
            if (tmpList.size() > 0) {
                // Shows the first record TrafficDao returns; the text is left unchanged for past
                // months or an empty list.
                dailyTextView.setText(String.format("%.2f", tmpList.get(0).getDaily() * 1.0 / mb));
            }
        } else {
            monthTextView.setText((month + 1) + "月总流量");
            next_group.setVisibility(View.VISIBLE);
        }
        // Sum of the per-day megabyte values, shown with two decimals.
        totalTextView.setText(String.format("%.2f", total));

        // With no records the chart is hidden and a toast is shown, but the chart's previous data
        // is not replaced.
        if (tmpList.size() == 0) {
            mChart.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
        } else {
            mChart.setVisibility(View.VISIBLE);
            BarDataSet set1;
            set1 = new BarDataSet(yVals, "DataSet");

            set1.setBarSpacePercent(35f);
            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);
            data.setValueTextSize(10f);

            mChart.setData(data);
            // Set after setData so the formatter applies to the data object the chart now holds.
            mChart.getData().setValueFormatter(valueFormatter);
            mChart.invalidate();
            // Replays a 2000 ms vertical animation on each month change.
            mChart.animateY(2000);
        }
    }
}
