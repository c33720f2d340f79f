/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: XYMultipleSeriesRenderer,
 * written from its uses in this tree: the settings of one chart and its series renderers. It keeps
 * every setting it is given; the chart draws with those it has a getter for here. An axis bound that
 * was never set is NaN, and the chart then takes it from the data. Sizes are in pixels.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private String xTitle = "";
    private String yTitle = "";
    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private boolean showLegend = true;
    private boolean fitLegend;
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int[] margins = new int[]{20, 30, 10, 20};
    private float pointSize = 3;

    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;

    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private float xLabelsAngle;
    private float yLabelsAngle;
    private float xLabelsPadding;
    private float yLabelsPadding;
    private float yLabelsVerticalPadding;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();

    private boolean showGrid;
    private boolean showCustomTextGrid;

    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private double[] panLimits;
    private boolean zoomEnabled = true;
    private boolean externalZoomEnabled;
    private double[] zoomLimits;
    private int selectableBuffer = 15;

    private float barWidth = 10;
    private float barSpacing;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void removeSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.remove(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float chartTitleTextSize) {
        this.chartTitleTextSize = chartTitleTextSize;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float axisTitleTextSize) {
        this.axisTitleTextSize = axisTitleTextSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setFitLegend(boolean fitLegend) {
        this.fitLegend = fitLegend;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** 上、左、下、右 */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double xAxisMin) {
        this.xAxisMin = xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double xAxisMax) {
        this.xAxisMax = xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    /** X 轴数值刻度个数，0 为不画 */
    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setXLabelsAlign(Paint.Align xLabelsAlign) {
        this.xLabelsAlign = xLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public void setXLabelsAngle(float xLabelsAngle) {
        this.xLabelsAngle = xLabelsAngle;
    }

    public void setYLabelsAngle(float yLabelsAngle) {
        this.yLabelsAngle = yLabelsAngle;
    }

    public void setXLabelsPadding(float xLabelsPadding) {
        this.xLabelsPadding = xLabelsPadding;
    }

    public void setYLabelsPadding(float yLabelsPadding) {
        this.yLabelsPadding = yLabelsPadding;
    }

    public void setYLabelsVerticalPadding(float yLabelsVerticalPadding) {
        this.yLabelsVerticalPadding = yLabelsVerticalPadding;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public Map<Double, String> getYTextLabels() {
        return yTextLabels;
    }

    /** 数值刻度处画网格线 */
    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /** 文字刻度处画网格线 */
    public boolean isShowCustomTextGrid() {
        return showCustomTextGrid;
    }

    public void setShowCustomTextGrid(boolean showCustomTextGrid) {
        this.showCustomTextGrid = showCustomTextGrid;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    /** {xMin, xMax, yMin, yMax}，拖动时 X 范围不超出 xMin..xMax；null 为不限 */
    public double[] getPanLimits() {
        return panLimits;
    }

    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setExternalZoomEnabled(boolean externalZoomEnabled) {
        this.externalZoomEnabled = externalZoomEnabled;
    }

    public void setZoomLimits(double[] zoomLimits) {
        this.zoomLimits = zoomLimits;
    }

    public void setSelectableBuffer(int selectableBuffer) {
        this.selectableBuffer = selectableBuffer;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setBarSpacing(float barSpacing) {
        this.barSpacing = barSpacing;
    }
}
