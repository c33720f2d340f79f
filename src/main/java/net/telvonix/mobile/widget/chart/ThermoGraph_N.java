/*
 * Shows a live temperature line chart inside a FrameLayout using AChartEngine, holding at most 16
 * readings on x positions 0 to 15 over a black grid. The constructor inflates the layout,
 * configures the shared renderer and attaches touch handling. initGraph must run next to create
 * the temperature series, because buildGraph and refreshGraph both use it. Each buildGraph call
 * adds one reading, shifts the older points according to a direction mode and widens the Y axis
 * when the reading falls outside it. addLimitLine draws dashed horizontal threshold lines and sets
 * the Y range around them, and a tap on the last series shows its value in a PopupView over the
 * chart.
 */
package net.telvonix.mobile.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.widget.PopupView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 实时温度曲线
 */
public class ThermoGraph_N extends FrameLayout {
    /**
     * Number of point slots: the series keeps at most this many readings, with x running from 0 to
     * CAPITAL - 1, and the scratch arrays below are sized by it.
     */
    private static int CAPITAL = 16;
    private Context context;

    private XYMultipleSeriesRenderer tmptarea_chart_renderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset tmptarea_chart_dataset = new XYMultipleSeriesDataset();
    private FrameLayout layoutGraph;
    private FrameLayout layoutCursor;
    /**
     * addLimitLine ignores any limit equal to this value, which callers can read through getABS.
     */
    private double ABS = -273.15;
    /**
     * Default Y bounds. initGraph resets them and addLimitLine recomputes them, but buildGraph
     * widens only the renderer's axis and leaves these fields unchanged.
     */
    private double yMax = 120;
    private double yMin = -20;
    /**
     * Only mode 1 of buildGraph increments this and only initGraph resets it, so it keeps counting
     * across refreshGraph and series restarts.
     */
    private int mCount = 0;  // mCount:曲线动态显示个数
    private GraphicalView tmptarea_chart_graphicalview;
    /**
     * Scratch buffers that hold the old points' x (cast to int) and y while buildGraph clears and
     * rebuilds the series.
     */
    private int[] tmptarea_vx = new int[CAPITAL];
    private double[] tmptarea_vy = new double[CAPITAL];
    private XYSeries TmptSeries = null;
    private int YValueColor = Color.WHITE;
    private XYSeriesRenderer YValueSeriesRenderer;
    /**
     * Every limit accepted by addLimitLine, scanned by getMaxMinLimit to set the Y bounds.
     */
    private List<ChartLimit> limits = new ArrayList<>();

    public ThermoGraph_N(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor nothing is inflated or configured, so the chart fields stay null
        // there.
        if (!this.isInEditMode()) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.thermo_chart, this, true);
            layoutGraph = (FrameLayout) findViewById(R.id.tmptarea_chart);
            layoutCursor = (FrameLayout) findViewById(R.id.tendency_cursor);
            tmptarea_chart_renderer.setYTitle("温度值(℃)");
            tmptarea_chart_renderer.setAxisTitleTextSize(20);
            tmptarea_chart_renderer.setChartTitle("温度曲线");
            tmptarea_chart_renderer.setChartTitleTextSize(30);
            tmptarea_chart_renderer.setLabelsTextSize(22);
            tmptarea_chart_renderer.setPointSize(12);
            tmptarea_chart_renderer.setShowLegend(true);
            tmptarea_chart_renderer.setLegendTextSize(22);
            tmptarea_chart_renderer.setFitLegend(true);
            tmptarea_chart_renderer.setYLabels(7);
            tmptarea_chart_renderer.setYLabelsAlign(Paint.Align.RIGHT);

            tmptarea_chart_renderer.setYLabelsPadding(5);
            tmptarea_chart_renderer.setYLabelsVerticalPadding(-5);
            tmptarea_chart_renderer.setYLabelsAngle(-45);
            tmptarea_chart_renderer.setXLabels(0);
            tmptarea_chart_renderer.setXAxisMin(0);
            // An axis maximum of 17 leaves space to the right of the last slot at x = 15.
            tmptarea_chart_renderer.setXAxisMax(CAPITAL + 1);
            tmptarea_chart_renderer.setSelectableBuffer(20);
            tmptarea_chart_renderer.setPanEnabled(false, false);

            tmptarea_chart_renderer.setMargins(new int[]{10, 60, 60, 40});// 上左下右
            tmptarea_chart_renderer.setShowGrid(true);
            tmptarea_chart_renderer.setApplyBackgroundColor(true);
            tmptarea_chart_renderer.setBackgroundColor(Color.BLACK);

            YValueSeriesRenderer = new XYSeriesRenderer();
            YValueSeriesRenderer.setColor(YValueColor);
            YValueSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
            YValueSeriesRenderer.setFillPoints(true);
            YValueSeriesRenderer.setLineWidth(2f);
            YValueSeriesRenderer.setDisplayChartValues(false);
            YValueSeriesRenderer.setShowLegendItem(false);
            tmptarea_chart_graphicalview = ChartFactory.getLineChartView(context, tmptarea_chart_dataset, tmptarea_chart_renderer);
            layoutGraph.addView(tmptarea_chart_graphicalview);
            tmptarea_chart_graphicalview.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false at the end leaves the event to the chart view's own touch
                    // handling as well.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Clears the popup from the previous tap, so only the latest tap's
                            // popup stays on screen.
                            layoutCursor.removeAllViews();
                            break;
                        case MotionEvent.ACTION_UP:
                            SeriesSelection seriesSelection = tmptarea_chart_graphicalview.getCurrentSeriesAndPoint();
                            // Only the last series in the dataset gets a popup. buildGraph re-adds
                            // the temperature series at the end, but right after addLimitLine the
                            // newest limit line is last.
                            if (seriesSelection != null && seriesSelection.getSeriesIndex() == tmptarea_chart_dataset.getSeriesCount() - 1) {
                                PopupView pv = new PopupView(layoutGraph.getContext());
                                pv.setStartX(event.getX());
                                pv.setStartY(event.getY());
                                pv.setValue(String.valueOf(seriesSelection.getValue()));
                                layoutCursor.addView(pv);
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public ThermoGraph_N(Context context) {
        this(context, null);
        this.context = context;
    }

    public ThermoGraph_N(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public double getABS() {
        return ABS;
    }

    /**
     * Resets the Y bounds and mCount, then creates a fresh series paired with
     * YValueSeriesRenderer. This must run before buildGraph or refreshGraph, because TmptSeries
     * starts as null.
     */
    public void initGraph() {
        mCount = 0;
        yMin = -20;
        yMax = 120;
        tmptarea_chart_renderer.setYAxisMin(yMin);
        tmptarea_chart_renderer.setYAxisMax(yMax);
        TmptSeries = new XYSeries("温度值(℃)");
        tmptarea_chart_renderer.setZoomLimits(new double[]{0, CAPITAL - 1, yMin, yMax});

        tmptarea_chart_dataset.addSeries(TmptSeries);
        tmptarea_chart_renderer.addSeriesRenderer(YValueSeriesRenderer);
        tmptarea_chart_graphicalview.invalidate();
    }


    /**
     * Drops all points but leaves mCount, the axis ranges and any text labels as they are.
     */
    public void refreshGraph() {
        TmptSeries.clear();
        tmptarea_chart_graphicalview.invalidate();
    }

    public void buildGraph(double tmpt, int ori) {
        double addX = 0;
        double addY = tmpt;
        double yAxisMin = tmptarea_chart_renderer.getYAxisMin();
        double yAxisMax = tmptarea_chart_renderer.getYAxisMax();
        // The axis grows by one step of 20 per call. With a max of 120, a reading of 135 sets 140,
        // but a reading of 150 also sets only 140 and stays above the axis until a later call.
        if (yAxisMin > tmpt) {
            yAxisMin -= 20;
            tmptarea_chart_renderer.setYAxisMin(yAxisMin);
        }
        if (yAxisMax < tmpt) {
            yAxisMax += 20;
            tmptarea_chart_renderer.setYAxisMax(yAxisMax);
        }

        // The series is detached while it is rebuilt and re-added at the end, which keeps it last
        // for the touch listener.
        tmptarea_chart_dataset.removeSeries(TmptSeries);
        int length = TmptSeries.getItemCount();
        // A full series restarts. With no old points copied, only the new reading remains after
        // the clear, so a call on 16 points leaves 1.
        if (length >= CAPITAL) {
            length = 0;
        }

        switch (ori) {
            // 左到右
            case 0:
                // Mode 0 puts the newest reading at x = 0 and moves the older ones right, so
                // points at 0, 1, 2 become 1, 2, 3. Because of the restart at 16 points, x never
                // passes 15.
                addX = 0;
                for (int i = 0; i < length; i++) {
                    tmptarea_vx[i] = (int) TmptSeries.getX(i);
                    tmptarea_vy[i] = TmptSeries.getY(i);
                    tmptarea_vx[i] = 1 + tmptarea_vx[i];// 向右移动，向右移动一个单位
                    tmptarea_vy[i] = TmptSeries.getY(i);
                }

                TmptSeries.clear();
                TmptSeries.add(addX, addY);
                for (int k = 0; k < length; k++) {
                    TmptSeries.add(tmptarea_vx[k], tmptarea_vy[k]);
                }
                break;
            // 右到左
            case 1:
                mCount++;
                // Right after initGraph, mCount equals the number of calls and length is one less,
                // so mCount > length and the new point lands at x = 15. The mCount branch applies
                // only when the series holds more points than there have been calls since
                // initGraph.
                if (mCount > length) {
                    addX = CAPITAL - 1;
                } else {
                    addX = mCount;
                }
                // 向左移动
                for (int i = 0; i < length; i++) {
                    if (i + 1 <= CAPITAL - 1) {
                        tmptarea_vx[i + 1] = (int) TmptSeries.getX(i);
                        tmptarea_vx[i + 1] = tmptarea_vx[i + 1] - 1;// 向左移动，向左移动一个单位
                        tmptarea_vy[i + 1] = TmptSeries.getY(i);
                    }
                }

                TmptSeries.clear();
                TmptSeries.add(addX, addY);
                tmptarea_vx[0] = (int) TmptSeries.getX(0);
                tmptarea_vy[0] = TmptSeries.getY(0);
                // Labels the newest reading's x position, which is 15 in the usual case.
                tmptarea_chart_renderer.addXTextLabel(tmptarea_vx[0], "当前值");
                for (int k = 0; k < length; k++) {
                    if ((k + 1) <= (CAPITAL - 1)) {
                        TmptSeries.add(tmptarea_vx[k + 1], tmptarea_vy[k + 1]);
                        // Every fifth old point (k = 4, 9, 14) is labelled mCount - k - 1, the
                        // call count at which it was added. With mCount 10, the point at k = 4 is
                        // labelled 5.
                        if ((k + 1) % 5 == 0) {
                            tmptarea_chart_renderer.addXTextLabel(tmptarea_vx[k + 1], mCount - k - 1 + "");
                        }
                    }
                }
                break;
            case 2:
                // The new point is placed at the right edge (x = 15) and the old points move
                // one unit left.
                addX = CAPITAL - 1;
                // Trace: the first call puts a reading at 15. By the 16th call the old points run
                // from 14 down to 0 with the new one at 15, and the 17th call restarts, so x never
                // drops below 0.
                for (int i = 0; i < length; i++) {
                    tmptarea_vx[i] = (int) TmptSeries.getX(i);
                    tmptarea_vy[i] = TmptSeries.getY(i);
                    tmptarea_vx[i] = tmptarea_vx[i] - 1;// 向左移动，向左移动一个单位
                    tmptarea_vy[i] = TmptSeries.getY(i);
                }
                TmptSeries.clear();
                TmptSeries.add(addX, addY);
                for (int k = 0; k < length; k++) {
                    TmptSeries.add(tmptarea_vx[k], tmptarea_vy[k]);
                }
                break;
            case 3:
                // Mode 3 gives the new reading the next free slot, x = length, while the old
                // points keep their x. The series fills 0, 1, 2 and onward until the restart at 16
                // points, with the new point stored first.
                addX = length;
                if (addX >= CAPITAL) {
                    addX = 0;
                    TmptSeries.clear();
                    TmptSeries.add(addX, addY);
                } else {

                    for (int i = 0; i < length; i++) {
                        tmptarea_vx[i] = (int) TmptSeries.getX(i);
                        tmptarea_vy[i] = TmptSeries.getY(i);
                    }
                    TmptSeries.clear();
                    TmptSeries.add(addX, addY);
                    for (int k = 0; k < length; k++) {
                        TmptSeries.add(tmptarea_vx[k], tmptarea_vy[k]);
                    }
                }
                break;
            // Any other mode leaves the points unchanged, but the series still moves to the end of
            // the dataset.
            default:
                break;
        }
        tmptarea_chart_renderer.setPanEnabled(false, false);
        // The pan limits take the Y bounds as widened above in this call.
        tmptarea_chart_renderer.setPanLimits(new double[]{0, CAPITAL - 1, yAxisMin, yAxisMax});

        tmptarea_chart_dataset.addSeries(TmptSeries);
        tmptarea_chart_graphicalview.invalidate();
    }

    /**
     * Adds a dashed horizontal line for a threshold, labels its value on the Y axis and recomputes
     * yMax or yMin from all limits of the same type. A later buildGraph call moves the temperature
     * series back to the end of the dataset.
     */
    public void addLimitLine(ChartLimit chartLimit) {
        if (chartLimit.limit != ABS) {
            limits.add(chartLimit);
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(chartLimit.color);
            seriesRenderer.setPointStyle(chartLimit.pointStyle);
            seriesRenderer.setStroke(BasicStroke.DASHED);
            seriesRenderer.setFillPoints(false);
            seriesRenderer.setLineWidth(chartLimit.lineWidth);
            seriesRenderer.setDisplayChartValues(chartLimit.enableValue);
            seriesRenderer.setShowLegendItem(chartLimit.enableLegend);
            XYSeries series = new XYSeries(chartLimit.title);
            // Fills every slot from 0 to 15 with the same y, which draws a flat line across the
            // chart.
            for (int i = 0; i < CAPITAL; i++) {
                series.add(i, chartLimit.limit);
            }
            tmptarea_chart_dataset.addSeries(series);
            tmptarea_chart_renderer.addSeriesRenderer(seriesRenderer);
            System.err.println("chart limit is " + String.valueOf(chartLimit.limit));
            tmptarea_chart_renderer.addYTextLabel(chartLimit.limit, String.valueOf(chartLimit.limit));
            // MAX limits of 80 and 100 give yMax = 100 + 20 = 120. This replaces any wider bound
            // buildGraph may have applied, because that method changes only the renderer.
            double[] maxmin = getMaxMinLimit();
            if (chartLimit.type == ChartLimit.LimitBuilder.TYPE.MAX) {
                yMax = maxmin[0] + 20;
                tmptarea_chart_renderer.setYAxisMax(yMax);
            } else if (chartLimit.type == ChartLimit.LimitBuilder.TYPE.MIN) {
                yMin = maxmin[1] - 20;
                tmptarea_chart_renderer.setYAxisMin(yMin);
            }
            tmptarea_chart_renderer.setZoomLimits(new double[]{0, CAPITAL - 1, yMin, yMax});
            tmptarea_chart_graphicalview.invalidate();
        }
    }

    /**
     * Returns {largest MAX limit, smallest MIN limit}. Both start at 0, so max is never below 0
     * and min never above 0. A single MIN limit of 5 leaves min at 0, and addLimitLine then sets
     * yMin to -20.
     */
    private double[] getMaxMinLimit() {
        double max = 0, min = 0;
        for (ChartLimit limit : limits) {
            if (limit.type == ChartLimit.LimitBuilder.TYPE.MAX) {
                max = Math.max(max, limit.limit);
            } else if (limit.type == ChartLimit.LimitBuilder.TYPE.MIN) {
                min = Math.min(min, limit.limit);
            }
        }
        return new double[]{max, min};
    }
}
