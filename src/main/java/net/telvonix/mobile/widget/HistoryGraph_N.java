/*
 * Plots timestamped values as an AChartEngine line chart inside the his_chart layout, and shows a
 * popup with the value of a tapped point. The constructor configures the renderer and registers
 * one TimeSeries. initChart replaces the titles, and buildGraph loads data; both need that
 * constructor to have run outside edit mode. buildGraph plots only the first CAPITAL points, and
 * each horizontal pan calls update, which appends the next batch from the stored arrays until all
 * points are plotted. The dataset, the series and the index fields are the state these calls
 * share.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.telvonix.mobile.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class HistoryGraph_N extends FrameLayout {
	private FrameLayout layoutGraph;
	private FrameLayout layoutCursor;
	/**
	 * The one series in the dataset; it is cleared and refilled on each rebuild rather than
	 * replaced.
	 */
	TimeSeries series;
	private XYMultipleSeriesRenderer hisarea_chart_renderer = new XYMultipleSeriesRenderer();
	private XYMultipleSeriesDataset hisarea_chart_dataset = new XYMultipleSeriesDataset();
	private GraphicalView hisarea_chart_graphicalview;
	private Context context;
	private int YHintColor = Color.rgb(45, 225, 75);
	private int YValueColor = Color.WHITE;
	private XYSeriesRenderer YValueSeriesRenderer;

	/**
	 * firstIndex is the next data index update will add; lastIndex marks the end of what has been
	 * added, capped at the data length.
	 */
	private int firstIndex = 0;
	private int lastIndex = 0;
	/**
	 * Kept from buildGraph so that update can add later points along with their date labels;
	 * mDates[i] labels mDatas[i].
	 */
	private double[] mDatas;
	private Date[] mDates;
	/**
	 * Starting y range; getYAxisMM overwrites both values from the data.
	 */
	private double yMax = 120;
	private double yMin = -20;

	public HistoryGraph_N(Context context) {
		this(context, null);
		this.context = context;
	}

	public HistoryGraph_N(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HistoryGraph_N(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!isInEditMode()) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.his_chart, this, true);
			layoutGraph = (FrameLayout) findViewById(R.id.hisarea_chart);
			layoutCursor = (FrameLayout) findViewById(R.id.tendency_cursor);

			// Default titles; initChart can replace them, along with the series title.
			hisarea_chart_renderer.setXTitle("时间");
			hisarea_chart_renderer.setYTitle("温度");
			hisarea_chart_renderer.setAxisTitleTextSize(20);
			hisarea_chart_renderer.setChartTitle("历史温度");

			hisarea_chart_renderer.setChartTitleTextSize(30);
			hisarea_chart_renderer.setLabelsTextSize(22);
			hisarea_chart_renderer.setLegendTextSize(22);
			hisarea_chart_renderer.setPointSize(12f);

			// Initial y range before any data arrives; buildGraph widens it to the data range plus
			// 20 on each side.
			hisarea_chart_renderer.setYAxisMin(yMin);hisarea_chart_renderer.setYAxisMax(yMax); 
			hisarea_chart_renderer.setYLabels(7);
			hisarea_chart_renderer.setYLabelsAlign(Paint.Align.RIGHT);
			hisarea_chart_renderer.setYLabelsPadding(5f);
			hisarea_chart_renderer.setYLabelsVerticalPadding(-5f);
			hisarea_chart_renderer.setYLabelsAngle(-45);

			// Suppresses the generated numeric x labels, so the per-index date text labels are the
			// ones shown.
			hisarea_chart_renderer.setXLabels(0);
			hisarea_chart_renderer.setXLabelsPadding(5f);

			hisarea_chart_renderer.setXAxisMin(0);
			hisarea_chart_renderer.setXLabelsAlign(Paint.Align.CENTER);

			// A touch within this buffer of a point counts as selecting it;
			// getCurrentSeriesAndPoint below relies on this.
			hisarea_chart_renderer.setSelectableBuffer(20);
			hisarea_chart_renderer.setMargins(new int[]{10, 60, 60, 40});
			// Panning is horizontal only, so the y range set in buildGraph stays fixed.
			hisarea_chart_renderer.setPanEnabled(true, false);
			
			hisarea_chart_renderer.setShowGrid(true);
			hisarea_chart_renderer.setShowCustomTextGrid(true);
			hisarea_chart_renderer.setApplyBackgroundColor(true);
			hisarea_chart_renderer.setBackgroundColor(Color.BLACK);
			
			YValueSeriesRenderer = new XYSeriesRenderer();
			YValueSeriesRenderer.setColor(YValueColor);
			YValueSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
			YValueSeriesRenderer.setFillPoints(true);
			YValueSeriesRenderer.setLineWidth(0f);
			YValueSeriesRenderer.setShowLegendItem(true);

			series = new TimeSeries("历史记录值");
			hisarea_chart_dataset.addSeries(series);
			hisarea_chart_renderer.addSeriesRenderer(YValueSeriesRenderer);

			hisarea_chart_graphicalview = ChartFactory.getLineChartView(
					context, hisarea_chart_dataset, hisarea_chart_renderer);

			// Each pan appends the next batch via update, so the full series is plotted only after
			// enough pans.
			hisarea_chart_graphicalview.addPanListener(new PanListener() {
				@Override
				public void panApplied() {
					update();
				}
			});
			layoutGraph.addView(hisarea_chart_graphicalview);
			// A touch down clears any earlier popup. A touch up places a PopupView at the touch
			// point with the selected y value, if a point was hit. Returning false lets the chart
			// still handle the event, so panning keeps working.
			hisarea_chart_graphicalview.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutCursor.removeAllViews();
						break;
					case MotionEvent.ACTION_UP:
						SeriesSelection seriesSelection = hisarea_chart_graphicalview
								.getCurrentSeriesAndPoint();
						if (seriesSelection != null) {
							PopupView pv = new PopupView(
									layoutGraph.getContext());
							pv.setStartX(event.getX());
							pv.setStartY(event.getY());
							pv.setValue(String.valueOf(seriesSelection
									.getValue()));
							layoutCursor.addView(pv);
						}
						break;
					}
					return false;
				}
			});
		}
		
	}
	
	/**
	 * Depends on series created in the constructor; null titles from an unset ChartBuilder are
	 * passed through unchanged.
	 */
	public void initChart(ChartBuilder chartBuilder) {
		hisarea_chart_renderer.setXTitle(chartBuilder.getxTitle());
		hisarea_chart_renderer.setYTitle(chartBuilder.getyTitle());
		hisarea_chart_renderer.setChartTitle(chartBuilder.getChartTitle());
		series.setTitle(chartBuilder.getSeriesTitle());
	}

	/**
	 * dates must be at least as long as tmpts, since each index i reads dates[i]. Null or empty
	 * tmpts leaves the chart untouched.
	 */
	public void buildGraph(Date[] dates, double[] tmpts) {
		if (tmpts == null||tmpts.length <= 0)
			return;
		mDates = dates;
		mDatas = tmpts;
		// Sets yMin and yMax from mDatas before the axis range below uses them.
		getYAxisMM();
		// The series is detached while it is cleared and refilled, then re-added at the end.
		hisarea_chart_dataset.removeSeries(series);
		series.clear();
		int seriesLength = tmpts.length;
		// x may pan from -1 up to the data length, for example -1 to 25 for 25 points.
		hisarea_chart_renderer.setPanLimits(new double[] { -1, seriesLength, 0,
				0 });
		// Example: data from -3 to 40 gives an axis from -23 to 60. All-positive data still gets
		// -20, because getYAxisMM's minimum never rises above 0.
		hisarea_chart_renderer.setYAxisMin(yMin - 20);
		hisarea_chart_renderer.setYAxisMax(yMax + 20);
		SimpleDateFormat sdf = new SimpleDateFormat("M/d HH:mm");
		for (int i = 0; i < seriesLength; i++) {
			// Only the first CAPITAL points enter the series now, but x and y text labels are
			// added for every point.
			if (i < CAPITAL)
				series.add(i, tmpts[i]);
			Log.d("Graph", "data value: " + tmpts[i]);
			hisarea_chart_renderer.addXTextLabel(i, sdf.format(dates[i]));
			hisarea_chart_renderer.addYTextLabel(tmpts[i], tmpts[i] + "");
		}
		// firstIndex becomes 10, where update's next batch starts. lastIndex becomes 10, or the
		// length if that is shorter, so with 5 points update adds nothing.
		firstIndex = CAPITAL;
		lastIndex = Math.min(seriesLength, CAPITAL);
		hisarea_chart_dataset.addSeries(series);
		hisarea_chart_graphicalview.invalidate();
	}

	/**
	 * Clears the plotted points and x text labels. The y text labels, stored arrays and index
	 * fields are left as they are.
	 */
	public void clearGraph() {
		hisarea_chart_dataset.removeSeries(series);
		hisarea_chart_renderer.clearXTextLabels();
		series.clear();
		hisarea_chart_dataset.addSeries(series);
		hisarea_chart_graphicalview.invalidate();
	}

	/**
	 * Batch size: the number of points buildGraph plots first and the number each update adds.
	 */
	private static int CAPITAL = 10;

	/**
	 * Trace with 25 points: buildGraph plots 0–9. The first pan adds 10–19, and the second adds
	 * 20–24 with lastIndex capped at 25. After that lastIndex equals the length and further pans
	 * change nothing.
	 */
	private void update() {
		if (mDatas == null || mDatas.length <= 0)
			return;
		int seriesLength = mDatas.length;
		if (lastIndex < seriesLength) {
			hisarea_chart_dataset.removeSeries(series);
			lastIndex = firstIndex + CAPITAL;
			if (lastIndex >= seriesLength) {
				lastIndex = seriesLength;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("M/d HH:mm");
			for (int i = firstIndex; i < lastIndex; i++) {
				series.add(i, mDatas[i]);
				hisarea_chart_renderer.addXTextLabel(i, sdf.format(mDates[i]));
			}
			firstIndex = lastIndex;
			hisarea_chart_dataset.addSeries(series);
			hisarea_chart_graphicalview.invalidate();
		}
	}

	/**
	 * Both bounds start at 0, so the result always spans zero: data from 5 to 30 gives min 0 and
	 * max 30.
	 */
	private void getYAxisMM() {
		if (mDatas == null || mDatas.length <= 0)
			return;
		int len = mDatas.length;
		double min = 0, max = 0;
		for (int i = 0; i < len; i++) {
			if (min > mDatas[i]) {
				min = mDatas[i];
			}
			if (max < mDatas[i]) {
				max = mDatas[i];
			}
		}
		yMax = max;
		yMin = min;
	}
}
