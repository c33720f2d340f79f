/*
 * Displays sampled vibration data as two AChartEngine charts in one FrameLayout: a line chart of
 * the samples over time and a bar chart of their FFT spectrum. initChart must run before
 * buildChart, because it stores the sensitivity, rate and type settings and creates the time
 * series that buildChart fills. buildChart scales the samples, copies them into two arrays and
 * runs the FFT on one of them. It then finds the extremes and the spectral peak, and uses them to
 * choose which spectrum bins to plot and how many time samples (CAPITAL) to show first. Panning
 * the time chart calls update, which appends the next CAPITAL samples until the array is used up,
 * while limit lines kept by addLimitLine bound the time chart's Y axis.
 */
package net.telvonix.mobile.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.util.FFT;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

/**
 * 实时曲线图，包括频谱
 */
public class LineChart_N extends FrameLayout {

	/**
	 * 采样点数的单位
	 */
	private static final int NUM_UNIT = 100;

	/**
	 * Axis, label and pan settings for the two charts; each renderer's series renderers must stay
	 * in the same order as its dataset's series, since AChartEngine draws series i with renderer
	 * i.
	 */
	private XYMultipleSeriesRenderer timearea_chart_renderer = new XYMultipleSeriesRenderer();
	private XYMultipleSeriesRenderer freqarea_chart_renderer = new XYMultipleSeriesRenderer();

	private GraphicalView timearea_chart_graphicalview;// 时域
	private XYSeriesRenderer timearea_chart_seriesrenderer;
	/**
	 * Holds the time series plus every limit-line series added by addLimitLine.
	 */
	private XYMultipleSeriesDataset timearea_chart_dataset = new XYMultipleSeriesDataset();

	private GraphicalView freqarea_chart_graphicalview;// 频域
	private XYSeriesRenderer freqarea_chart_seriesrenderer;
	private XYMultipleSeriesDataset freqarea_chart_dataset = new XYMultipleSeriesDataset();
	/**
	 * timearea_series is created only in initChart, so buildChart needs initChart to have run
	 * first; freqarea_series is created once in initFreqChart and cleared on each build.
	 */
	private XYSeries timearea_series, freqarea_series;

	private LinearLayout timearea_chart;
	private LinearLayout freqarea_chart;// 画时域和频域曲线的容器

	/**
	 * 传感器类型，加速度：速度：位移=1：2：3
	 */
	private int iMode;

	/**
	 * 采样率下标
	 */
	private int rate;

	/**
	 * 采样率
	 */
	private int iRate = 2048;// 采样率
	/**
	 * 频率下标
	 */
	private int iFreq;

	/**
	 * 频率
	 */
	private float fFreq = 5120f;
	/**
	 * 灵敏度
	 */
	private float sens = 200;

	/**
	 * Set in initChart as 5000 / sens, e.g. 25 for the default sensitivity of 200; both charts' Y
	 * pan limits are ±1.25 × VAL, here ±31.25.
	 */
	private float VAL;

	/**
	 * Extremes found by getYAxisMM: spectrum values over the first half of the bins, and the
	 * scaled time samples.
	 */
	private double faMaxV;// 频域最大值
	private double faMinV;// 频域最小值
	private double taMaxV;// 时域最大值
	private double taMinV;// 时域最小值
	/**
	 * Both arrays start as the same scaled samples; freqarea_datas is then handed to the FFT and
	 * read back as the spectrum.
	 */
	private double[] timearea_datas;// 时域的数据
	private double[] freqarea_datas;// 频域的数据

	/**
	 * Bin of the largest spectrum value, rounded up to even; it stays 0 when bin 0 is the largest,
	 * and buildChart resets it to 0 after using it.
	 */
	private int yMaxIndex = 0;
	/**
	 * 时域坐标默认尺度
	 */
	private double timeDefMax = 25;
	private double timeDefMin = -25;
	/**
	 * Frequency in Hz of bin yMaxIndex; assigned only when a plotting loop in buildChart reaches
	 * that bin.
	 */
	private double peakFrequency = 0;
	/**
	 * Index of the next time sample to append; buildChart sets both to CAPITAL and update moves
	 * them forward by CAPITAL per pan.
	 */
	private int firstIndex = 0, lastIndex = 0;

	private double acc;

	/**
	 * Number of time samples shown after buildChart and added per pan, capped at the data length.
	 */
	private int CAPITAL;
	/**
	 * Kept equal to log2(iRate) by setRate, e.g. 11 for 2048.
	 */
	private int fft_n_log;

	/** 轨道列表 */
	private List<ChartLimit> limits = new ArrayList<ChartLimit>();

	public LineChart_N(Context context) {
		this(context, null);
	}

	public LineChart_N(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart_N(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In a layout editor preview nothing is inflated, so the containers and chart views stay
		// null.
		if (!isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.line_chart, this, true);

			this.timearea_chart = (LinearLayout) this.findViewById(R.id.timearea_chart);
			this.freqarea_chart = (LinearLayout) this.findViewById(R.id.freqarea_chart);

			this.initTimeChart(context);
			this.initFreqChart(context);
		}
	}

	/**
	 * 设置振动灵敏度
	 */
	private void setSens(float sens) {
		this.sens = sens;
	}

	/**
	 * 设置振动频率
	 */
	private void setFreq(int freq) {
		// Indexes 2, 3, 4 and 5 pick 12800, 5120, 2560 and 320; any other index gives 5120, while
		// iFreq still stores the index given. fFreq is the divisor that turns a sample index into
		// seconds on the time axis.
		iFreq = freq;
		switch (freq) {
		case 2:
			fFreq = 12800f;
			break;
		case 3:
			fFreq = 5120f;
			break;
		case 4:
			fFreq = 2560f;
			break;
		case 5:
			fFreq = 320f;
			break;
		default:
			fFreq = 5120f;
			break;
		}

	}

	/**
	 * 设置振动采样率
	 */
	private void setRate(int rate) {
		// Indexes 1, 2 and 3 give 1024, 2048 and 4096 with fft_n_log 10, 11 and 12, so 2^fft_n_log
		// equals iRate; any other index falls back to 2048 and 11.
		this.rate = rate;
		switch (rate) {
		case 1:
			iRate = 1024;
			fft_n_log = 10;
			break;
		case 2:
			iRate = 2048;
			fft_n_log = 11;
			break;
		case 3:
			iRate = 4096;
			fft_n_log = 12;
			break;
		default:
			iRate = 2048;
			fft_n_log = 11;
			break;
		}
	}

	/**
	 * 设置振动类型(加速度，速度，位移)
	 */
	private void setMode(int mode) {
		// Only the Y titles and the time chart's title change; the spectrum chart keeps its own
		// title.
		iMode = mode;
		setXYTitle();
	}

	private void setXYTitle() {
		// Types 1, 2 and 3 choose acceleration, velocity and displacement labels; 0 or any other
		// value shows acceleration.
		switch (iMode) {
		case 1:
			timearea_chart_renderer.setYTitle("加速度(m/s²)");
			freqarea_chart_renderer.setYTitle("加速度(m/s²)");
			timearea_chart_renderer.setChartTitle("加速度曲线");
			break;
		case 2:
			timearea_chart_renderer.setYTitle("速度(mm/s)");
			freqarea_chart_renderer.setYTitle("速度(mm/s)");
			timearea_chart_renderer.setChartTitle("速度曲线");
			break;
		case 3:
			timearea_chart_renderer.setYTitle("位移(μm)");
			freqarea_chart_renderer.setYTitle("位移(μm)");
			timearea_chart_renderer.setChartTitle("位移曲线");
			break;
		default:
			timearea_chart_renderer.setYTitle("加速度(m/s²)");
			freqarea_chart_renderer.setYTitle("加速度(m/s²)");
			timearea_chart_renderer.setChartTitle("加速度曲线");
			break;
		}
	}

	/**
	 * 画频域图曲线
	 * 
	 * @param context
	 */
	private void initFreqChart(Context context) {

		// Fixed settings for the spectrum bar chart; its Y range, pan limits and X labels are
		// replaced on each buildChart.
		freqarea_chart_renderer.setXTitle("频率(Hz)"); // 设置X轴标题
		freqarea_chart_renderer.setYTitle("加速度(m/s²)"); // 设置Y轴标题

		freqarea_chart_renderer.setAxisTitleTextSize(16);// 设置轴标题文本大小;
		freqarea_chart_renderer.setChartTitle("频域曲线");// 设置图标题
		freqarea_chart_renderer.setChartTitleTextSize(30);// 设置图标题文字大小
		freqarea_chart_renderer.setLabelsTextSize(20);// 设置刻度显示文字大小
		freqarea_chart_renderer.setLegendTextSize(20);// 图例文字大小
		freqarea_chart_renderer.setPointSize((float) 1);// 设置点的大小

		freqarea_chart_renderer.setYLabels(7);
		freqarea_chart_renderer.setYAxisMin(0);
		freqarea_chart_renderer.setYAxisMax(25);
		freqarea_chart_renderer.setYLabelsAlign(Paint.Align.RIGHT);
		freqarea_chart_renderer.setYLabelsPadding(5);
		freqarea_chart_renderer.setYLabelsVerticalPadding(-5);
		freqarea_chart_renderer.setYLabelsAngle(-45);// 轴刻度文字旋转角度

		freqarea_chart_renderer.setXLabels(5);// X轴刻度个数
		freqarea_chart_renderer.setXLabelsAlign(Paint.Align.CENTER);

		freqarea_chart_renderer.setZoomEnabled(false); // 设置放大缩小按钮是否显示
		freqarea_chart_renderer.setExternalZoomEnabled(false);
		freqarea_chart_renderer.setBarWidth(2);
		freqarea_chart_renderer.setFitLegend(true);
		freqarea_chart_renderer.setMargins(new int[] { 10, 60, 60, 40 });
		freqarea_chart_renderer.setPanEnabled(false, false);// 禁止拖动
		freqarea_chart_renderer.setShowGrid(true);
		freqarea_chart_renderer.setShowCustomTextGrid(true);
		freqarea_chart_renderer.setApplyBackgroundColor(true);
		freqarea_chart_renderer.setBackgroundColor(Color.BLACK);

		freqarea_chart_seriesrenderer = new XYSeriesRenderer();
		freqarea_chart_seriesrenderer.setColor(Color.WHITE);
		freqarea_chart_seriesrenderer.setPointStyle(PointStyle.POINT);
		freqarea_chart_seriesrenderer.setFillPoints(true);
		freqarea_chart_seriesrenderer.setLineWidth((float) 0.5);
		freqarea_chart_seriesrenderer.setDisplayChartValues(false);

		freqarea_series = new XYSeries("频域曲线");

		// Added once here and only cleared and refilled later, so this series stays paired with
		// the chart's single series renderer.
		freqarea_chart_dataset.addSeries(freqarea_series);// 添加
		freqarea_chart_renderer.addSeriesRenderer(freqarea_chart_seriesrenderer);// 添加
		freqarea_chart_graphicalview = ChartFactory.getBarChartView(context, freqarea_chart_dataset, freqarea_chart_renderer, BarChart.Type.DEFAULT);
		freqarea_chart.addView(freqarea_chart_graphicalview);
	}

	/**
	 * 画时域图曲线
	 * 
	 * @param context
	 */
	private void initTimeChart(Context context) {

		// Unlike the spectrum chart, this one allows zoom and horizontal panning; its series is
		// created later by initChart.
		timearea_chart_renderer.setXTitle("时间(s)"); // 设置X轴标题
		timearea_chart_renderer.setYTitle("加速度(m/s²)"); // 设置Y轴标题

		timearea_chart_renderer.setAxisTitleTextSize(16); // 设置轴标题文本大小
		timearea_chart_renderer.setChartTitle("加速度曲线"); // 设置图标题
		timearea_chart_renderer.setChartTitleTextSize(30); // 设置图标题文字大小
		timearea_chart_renderer.setLabelsTextSize(20); // 设置刻度显示文字大小
		timearea_chart_renderer.setLegendTextSize(20); // 图例文字大小
		timearea_chart_renderer.setPointSize(1); // 设置点的大小

		timearea_chart_renderer.setYLabels(7);
		timearea_chart_renderer.setYAxisMin(timeDefMin);
		timearea_chart_renderer.setYAxisMax(timeDefMax);
		timearea_chart_renderer.setYLabelsAlign(Paint.Align.RIGHT);
		timearea_chart_renderer.setYLabelsPadding(5);
		timearea_chart_renderer.setYLabelsVerticalPadding(-5);
		timearea_chart_renderer.setYLabelsAngle(-45);// 轴刻度文字旋转角度

		timearea_chart_renderer.setXLabels(5); // X轴刻度个数
		timearea_chart_renderer.setXLabelsAngle(45);// 轴刻度文字旋转角度
		timearea_chart_renderer.setXLabelsAlign(Paint.Align.CENTER);

		timearea_chart_renderer.setZoomEnabled(true); // 设置放大缩小按钮是否显示
		timearea_chart_renderer.setExternalZoomEnabled(true);
		timearea_chart_renderer.setFitLegend(true);
		timearea_chart_renderer.setMargins(new int[] { 10, 60, 60, 40 });
		timearea_chart_renderer.setPanEnabled(true, false);// 禁止在Y轴方向拖动
		timearea_chart_renderer.setShowGrid(true);
		timearea_chart_renderer.setShowCustomTextGrid(true);
		timearea_chart_renderer.setApplyBackgroundColor(true);
		timearea_chart_renderer.setBackgroundColor(Color.BLACK);

		timearea_chart_seriesrenderer = new XYSeriesRenderer();
		timearea_chart_seriesrenderer.setColor(Color.WHITE);
		timearea_chart_seriesrenderer.setPointStyle(PointStyle.POINT);
		timearea_chart_seriesrenderer.setLineWidth(2);
		timearea_chart_seriesrenderer.setDisplayChartValues(false);

		timearea_chart_graphicalview = ChartFactory.getLineChartView(context, timearea_chart_dataset, timearea_chart_renderer);
		timearea_chart.addView(timearea_chart_graphicalview);

		// Each horizontal pan appends the next block of samples through update, so the line grows
		// as the user scrolls.
		timearea_chart_graphicalview.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				update();
			}
		});
	}

	/**
	 * 设置好图表的基本属性，换了灵敏度、频率、采样率或者传感器类型时调用
	 */
	public void initChart(int freq, int srate, int mode) {
		// Uses the default sensitivity of 200, giving VAL = 25.
		initChart(200, freq, srate, mode);
	}

	/**
	 * 设置好图表的基本属性，换了灵敏度、频率、采样率或者传感器类型时调用
	 */
	public void initChart(float sens, int freq, int srate, int mode) {
		// Each setter runs only when the new value differs from the stored one; the stored start
		// values are sens 200 and iFreq, rate and iMode 0, so passing 0 as an index leaves that
		// setting at its default.
		if (this.sens != sens)
			setSens(sens);
		if (iFreq != freq)
			setFreq(freq);
		if (rate != srate)
			setRate(srate);
		if (iMode != mode)
			setMode(mode);

		// The time chart pans over iRate / fFreq seconds, e.g. 2048 / 5120 = 0.4 s, and the
		// spectrum chart over fFreq / 2, e.g. 2560 Hz.
		VAL = 5000f / sens;
		// 设置拖动条的时域范围
		timearea_chart_renderer.setPanLimits(new double[] { 0, 1.0 / fFreq * iRate, -VAL - (VAL / 4f), VAL + (VAL / 4f) });
		// 设置拖动条的频域范围
		freqarea_chart_renderer.setPanLimits(new double[] { 0, fFreq / 2f, -VAL - (VAL / 4f), VAL + (VAL / 4f) });

		// Bar spacing shrinks as fFreq grows, e.g. 5 / 5120 ≈ 0.00098.
		freqarea_chart_renderer.setBarSpacing(5f / fFreq);

		timearea_chart_graphicalview.invalidate();
		freqarea_chart_graphicalview.invalidate();

		// Replaces the time series with a new empty one; its renderer is removed and re-added with
		// it so both end up last in their lists, after any limit lines.
		timearea_chart_dataset.removeSeries(timearea_series);
		timearea_chart_renderer.removeSeriesRenderer(timearea_chart_seriesrenderer);
		timearea_series = new XYSeries("时域曲线");
		timearea_chart_dataset.addSeries(timearea_series);
		timearea_chart_renderer.addSeriesRenderer(timearea_chart_seriesrenderer);
		timearea_chart_graphicalview.invalidate();

	}

	/**
	 * 用采样数据画出时域曲线和经FFT变换后的频域曲线
	 */
	public void buildChart(double[] datas, int mode) {
		// Null data is ignored and nothing is redrawn; setMode runs on every call, unlike in
		// initChart, which compares first.
		if (datas != null) {
			setMode(mode);

			int len = datas.length;// 获取数据长度

			// ds is a new scaled array, so the caller's array is not changed.
			double[] ds = getDatas(datas, mode);// 将数据缩小100倍矫正为实际数据

			// Both series are detached while refilled and added back at the end, which leaves the
			// time series and its renderer last in their lists.
			timearea_chart_dataset.removeSeries(timearea_series);
			freqarea_chart_dataset.removeSeries(freqarea_series);
			timearea_series.clear();// 将上一次的数据清除掉
			freqarea_series.clear();

			timearea_datas = new double[len];// 存储时域的原始数据
			freqarea_datas = new double[len];// 存储频域的数据

			System.arraycopy(ds, 0, timearea_datas, 0, len);
			System.arraycopy(ds, 0, freqarea_datas, 0, len);

			FFT fft_NEW = new FFT(fft_n_log);// 生成傅立叶对象
			fft_NEW.calculate(freqarea_datas);// 进行FFT变换

			// Fills the extremes, acc and yMaxIndex that the branches below rely on.
			getYAxisMM(len);

			int fir, las;// 决定了哪些点会显示
			// A nonzero peak bin centres the spectrum view on it; otherwise the lower half is
			// plotted from bin 0.
			if (yMaxIndex > 0) {// 有过峰值

				// CAPITAL is four periods of the peak in samples, one period being iRate /
				// yMaxIndex samples. Example: iRate 2048 and yMaxIndex 64 give CAPITAL 128 and
				// bins 32 to 95, and with fFreq 5120 the peak is at 5120 × 64 / 2048 = 160 Hz.
				CAPITAL = (int) (4.0 * iRate / yMaxIndex);
				fir = yMaxIndex - CAPITAL / 4;
				las = yMaxIndex + CAPITAL / 4;
				if (fir < 0)
					fir = 0;
				// Clamping keeps the window in the first half of the spectrum; e.g. yMaxIndex 2
				// with 2048 samples gives CAPITAL 4096 and bins 0 to 1023.
				if (las > len / 2)
					las = len / 2;

				// Bin j sits at fFreq × j / iRate Hz, so the pan range is the window's frequency
				// span.
				freqarea_chart_renderer.setPanLimits(new double[] { fFreq * fir / iRate, fFreq * las / iRate, -VAL - (VAL / 4f), VAL + (VAL / 4f) });
				freqarea_chart_renderer.clearXTextLabels();
				freqarea_chart_renderer.setXLabels(0);
				// Only the first bin, the peak and the last bin get labels; setXLabels(0) above
				// turns off the automatic ones.
				for (int j = fir; j < las; j++) {
					freqarea_series.add(fFreq * j / iRate, freqarea_datas[j]);
					if (j == fir || j == yMaxIndex || j == las - 1)
						freqarea_chart_renderer.addXTextLabel(fFreq * j / iRate, String.format("%.2f", fFreq * j / iRate));

					if (j == yMaxIndex) {
						peakFrequency = fFreq * j / iRate;
					}
				}

				// The Y axis runs from the smallest searched bin value up to 1.25 × the peak, e.g.
				// a peak of 8 gives a top of 10.
				freqarea_chart_renderer.setYAxisMin(faMinV);
				freqarea_chart_renderer.setYAxisMax(faMaxV + (faMaxV / 4d));

				freqarea_chart_dataset.addSeries(freqarea_series);
				// Reset so the next getYAxisMM search starts again from bin 0.
				yMaxIndex = 0;
			} else {// 从0开始画

				// CAPITAL is iRate × 100 / fFreq samples, e.g. 2048 × 100 / 5120 = 40, about
				// 0.0078 s of data.
				CAPITAL = (int) (iRate * NUM_UNIT / fFreq);
				fir = 0;
				// Bins 0 to iRate / 2 − 2 are drawn; yMaxIndex is 0 here, so peakFrequency becomes
				// 0 and only bin 0 and the last bin get labels.
				las = iRate / 2 - 1;

				freqarea_chart_renderer.setPanLimits(new double[] { 0, fFreq / 2, -VAL - (VAL / 4f), VAL + (VAL / 4f) });
				freqarea_chart_renderer.clearXTextLabels();
				freqarea_chart_renderer.setXLabels(0);
				for (int j = fir; j < las; j++) {
					freqarea_series.add(fFreq * j / iRate, freqarea_datas[j]);
					if (j == fir || j == yMaxIndex || j == las - 1)
						freqarea_chart_renderer.addXTextLabel(fFreq * j / iRate, String.format("%.2f", fFreq * j / iRate));

					if (j == yMaxIndex) {
						peakFrequency = fFreq * j / iRate;
					}
				}

				freqarea_chart_renderer.setYAxisMin(0);
				freqarea_chart_renderer.setYAxisMax(5000 / sens);
				freqarea_chart_dataset.addSeries(freqarea_series);

			}

			// Low peak bins can ask for more than the data holds, e.g. 4096 samples from 2048.
			if (CAPITAL > len) {
				CAPITAL = len;
			}

			// Sample i is plotted at i / fFreq seconds; the remaining samples are added by update
			// as the chart is panned.
			for (int i = 0; i < CAPITAL; i++) {
				timearea_series.add(1 / fFreq * i, timearea_datas[i]);
			}
			firstIndex = CAPITAL;
			lastIndex = CAPITAL;

			timearea_chart_renderer.clearXTextLabels();

			double[] minmax = getMaxMinLimit();

			// The data range is widened by a quarter on each side but never drawn inside the limit
			// extremes; e.g. data −1 to 3 gives −2 to 4, and a MAX limit of 5 lifts the top to 5.
			timearea_chart_renderer.setYAxisMax(Math.max(minmax[0], taMaxV + ((taMaxV - taMinV) / 4)));
			timearea_chart_renderer.setYAxisMin(Math.min(minmax[1], taMinV - ((taMaxV - taMinV) / 4)));

			// Moving the renderer to the end matches the series re-added below, after any
			// limit-line series.
			timearea_chart_renderer.removeSeriesRenderer(timearea_chart_seriesrenderer);
			timearea_chart_renderer.addSeriesRenderer(timearea_chart_seriesrenderer);
			timearea_chart_dataset.addSeries(timearea_series);
			timearea_chart_renderer.setPanLimits(new double[] { 0, 1.0 / fFreq * iRate, -VAL - (VAL / 4), VAL + (VAL / 4) });
			timearea_chart_graphicalview.invalidate();
			freqarea_chart_graphicalview.invalidate();
		}
	}
	

	/**
	 * Type 3 values are copied unchanged and the others multiplied by 0.01, e.g. 1234 becomes
	 * 12.34; null or empty input gives null.
	 */
	private double[] getDatas(double[] datas, int mode) {
		if (datas == null || datas.length == 0)
			return null;
		int len = datas.length;
		double[] ds = new double[len];
		if (3 == mode) {// 位移数据保持原值
			for (int i = 0; i < len; i++) {
				ds[i] = datas[i];
			}
		} else {
			for (int i = 0; i < len; i++) {
				ds[i] = datas[i] * 0.01;
			}
		}
		return ds;
	}

	/**
	 *必须是在buildChart方法调用完成之后调用 
	 */
	public double getAcc() {
		// Half the peak-to-peak of the scaled time data from the last buildChart, e.g. 2 for
		// samples between −1 and 3.
		return acc;
	}

	/**
	 * Frequency of the peak bin from the last buildChart, or 0 when bin 0 held the largest value.
	 */
	public double getPeakFrequency() {
		return peakFrequency;
	}

	/**
	 * One pass finds the time extremes; on even k it also checks spectrum bin k / 2, so only bins
	 * 0 to (len − 1) / 2 are searched, e.g. 0 to 1023 for 2048 samples.
	 */
	private void getYAxisMM(int len) {
		taMinV = taMaxV = timearea_datas[0];// 最大时域值显示
		faMinV = faMaxV = freqarea_datas[0];// 最大频域值显示
		for (int k = 0; k < len; k++) {
			if (timearea_datas[k] > taMaxV) {// 时域找最大值
				taMaxV = timearea_datas[k];
			}

			if (timearea_datas[k] <= taMinV) {// 时域找最小值
				taMinV = timearea_datas[k];
			}

			if (k % 2 == 0) {
				// The strict comparison keeps the first of equal peaks, and yMaxIndex changes only
				// when some bin exceeds bin 0's value.
				if (faMaxV < freqarea_datas[k / 2]) {// 相当于 k < len /2
					faMaxV = freqarea_datas[k / 2];
					yMaxIndex = k / 2;
				}
				if (faMinV > freqarea_datas[k / 2]) {// 相当于 k < len /2
					faMinV = freqarea_datas[k / 2];
				}

			}
		}// for
		// An odd peak bin is moved up by one, e.g. 51 becomes 52.
		if (yMaxIndex % 2 != 0)
			yMaxIndex++;// 偶数化

		// Resets the time chart's pan range from the current fFreq, iRate and VAL, as initChart
		// does.
		timearea_chart_renderer.setPanLimits(new double[] { 0, 1.0 / fFreq * iRate, -VAL - (VAL / 4), VAL + (VAL / 4) });

		acc = (taMaxV - taMinV) / 2;
	}

	/**
	 * Runs on every pan of the time chart and appends the next CAPITAL samples.
	 */
	private void update() {
		if ((timearea_datas != null) && (timearea_datas.length > 0)) {
			int seriesLength = timearea_datas.length;

			// Once every sample has been added, further pans change nothing.
			if (lastIndex >= seriesLength) {
				return;
			}

			timearea_chart_dataset.removeSeries(timearea_series);
			// E.g. 2048 samples with CAPITAL 40: the first pan adds samples 40 to 79, the next 80
			// to 119, and the last block stops at 2047.
			lastIndex = firstIndex + CAPITAL;
			if (lastIndex >= seriesLength) {
				lastIndex = seriesLength;
			}

			for (int i = firstIndex; i < lastIndex; i++) {
				timearea_series.add(1 / fFreq * i, timearea_datas[i]);
			}

			firstIndex = lastIndex;
			// Series and renderer move to the end together so they stay paired after any limit
			// lines.
			timearea_chart_renderer.removeSeriesRenderer(timearea_chart_seriesrenderer);
			timearea_chart_renderer.addSeriesRenderer(timearea_chart_seriesrenderer);
			timearea_chart_dataset.addSeries(timearea_series);
			timearea_chart_graphicalview.invalidate();
		}
	}
	
	/**
	 * 添加轨道，使得能够继续添加同一个轨道和不同的轨道
	 * 
	 * @param chartLimit
	 */
	public void addLimitLine(ChartLimit chartLimit) {
		// Every call adds a new line, including repeats, and all entries count in getMaxMinLimit.
		limits.add(chartLimit);
		XYSeries series = new XYSeries(chartLimit.title);
		// The right end uses iRate and fFreq as they are now, so this belongs after initChart; a
		// later rate change does not move the line.
		series.add(0, chartLimit.limit);
		// The line runs from 0 s to the end of the time axis, iRate samples at fFreq.
		series.add(1.0 / fFreq * iRate, chartLimit.limit);
		
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(chartLimit.color);
		renderer.setPointStyle(chartLimit.pointStyle);
		renderer.setStroke(BasicStroke.DASHED);
		renderer.setFillPoints(false);
		renderer.setLineWidth(chartLimit.lineWidth);
		renderer.setDisplayChartValues(chartLimit.enableValue);
		renderer.setShowLegendItem(chartLimit.enableLegend);
		
		timearea_chart_dataset.addSeries(series);
		// Sets the Y top to the largest MAX limit or the bottom to the smallest MIN limit without
		// regard to the data; buildChart later widens the range to take in both.
		double[] maxmin = getMaxMinLimit();
		System.err.println("max min value is " + maxmin[0] + "--" + maxmin[1]);
		if (chartLimit.type == ChartLimit.LimitBuilder.TYPE.MAX) {
			timearea_chart_renderer.setYAxisMax(maxmin[0]);
		} else if (chartLimit.type == ChartLimit.LimitBuilder.TYPE.MIN) {
			timearea_chart_renderer.setYAxisMin(maxmin[1]);
		}
		
		// The series and renderer are both appended, so they share the same index.
		timearea_chart_renderer.addSeriesRenderer(renderer);
		timearea_chart_graphicalview.invalidate();
	}

	/**
	 * 获取最大最小轨道值
	 * @return
	 */
	private double[] getMaxMinLimit() {
		// Both start at 0, so max is never below 0 and min never above 0; with no limits the
		// result is {0, 0}, and a lone MAX limit of −3 still gives max 0.
		double max = 0, min = 0;
		Iterator<ChartLimit> iterator = limits.iterator();
		while (iterator.hasNext()) {
			ChartLimit chartLimit = iterator.next();
			if (chartLimit.type == ChartLimit.LimitBuilder.TYPE.MAX) {
				max = Math.max(max, chartLimit.limit);
			} else if (chartLimit.type == ChartLimit.LimitBuilder.TYPE.MIN) {
				min = Math.min(min, chartLimit.limit);
			}
		}
		return new double[] {max, min};
	}
}
