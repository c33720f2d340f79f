/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: the drawing shared by the
 * line and bar charts that ChartFactory builds. It draws plainly: background, title, the plot frame
 * inside the margins, numeric and text labels with their grid lines, axis titles, the legend, and
 * each series (series i with series renderer i) through drawSeries. It also maps a touch to the
 * nearest point and moves the X range when the chart is dragged.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public abstract class XYChart {

    /**
     * Axis, label and grid colours are fixed here. The library takes them from the renderer's
     * axes, labels and grid colour settings.
     */
    private static final int AXIS_COLOR = Color.LTGRAY;
    private static final int GRID_COLOR = Color.DKGRAY;

    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;

    /** 最近一次绘制的坐标区域与范围，用于触摸取点和拖动 */
    private final RectF plot = new RectF();
    private double minX, maxX, minY, maxY;
    private boolean drawn;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** 画一条曲线 */
    protected abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer);

    public void draw(Canvas canvas, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int[] margins = renderer.getMargins();
        float titleHeight = isEmpty(renderer.getChartTitle()) ? 0 : renderer.getChartTitleTextSize() * 1.5f;
        float legendHeight = renderer.isShowLegend() ? renderer.getLegendTextSize() * 1.5f : 0;
        plot.set(margins[1], margins[0] + titleHeight, width - margins[3], height - margins[2] - legendHeight);
        computeRange();
        drawn = true;

        // 标题
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        if (titleHeight > 0) {
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(renderer.getChartTitle(), width / 2f, margins[0] + renderer.getChartTitleTextSize(), paint);
        }
        drawLabels(canvas, paint);

        // 坐标轴
        paint.setColor(AXIS_COLOR);
        paint.setStrokeWidth(1);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        // 轴标题
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        if (!isEmpty(renderer.getXTitle())) {
            canvas.drawText(renderer.getXTitle(), plot.centerX(),
                    plot.bottom + renderer.getLabelsTextSize() + renderer.getAxisTitleTextSize() * 1.5f, paint);
        }
        if (!isEmpty(renderer.getYTitle())) {
            float x = renderer.getAxisTitleTextSize();
            canvas.save();
            canvas.rotate(-90, x, plot.centerY());
            canvas.drawText(renderer.getYTitle(), x, plot.centerY(), paint);
            canvas.restore();
        }

        // 曲线
        canvas.save();
        canvas.clipRect(plot);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            drawSeries(canvas, paint, dataset.getSeriesAt(i), seriesRendererAt(i));
        }
        canvas.restore();

        if (renderer.isShowLegend()) {
            drawLegend(canvas, paint, height - legendHeight / 3);
        }
    }

    private void drawLabels(Canvas canvas, Paint paint) {
        paint.setTextSize(renderer.getLabelsTextSize());
        float textSize = renderer.getLabelsTextSize();
        int xLabels = renderer.getXLabels();
        for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
            // Labels fall at exact equal steps from the range start. For example, a range of 0 to
            // 10 with 3 labels gives 0, 3.33, 6.67 and 10. The library picks rounded, evenly
            // spaced tick values instead.
            double x = minX + i * (maxX - minX) / xLabels;
            drawXLabel(canvas, paint, x, format(x), renderer.isShowGrid());
        }
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            if (label.getKey() >= minX && label.getKey() <= maxX) {
                drawXLabel(canvas, paint, label.getKey(), label.getValue(), renderer.isShowCustomTextGrid());
            }
        }
        int yLabels = renderer.getYLabels();
        for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
            double y = minY + i * (maxY - minY) / yLabels;
            drawYLabel(canvas, paint, y, format(y), renderer.isShowGrid());
        }
        for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
            if (label.getKey() >= minY && label.getKey() <= maxY) {
                drawYLabel(canvas, paint, label.getKey(), label.getValue(), renderer.isShowCustomTextGrid());
            }
        }
    }

    private void drawXLabel(Canvas canvas, Paint paint, double x, String text, boolean grid) {
        float sx = toScreenX(x);
        if (grid) {
            paint.setColor(GRID_COLOR);
            canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
        }
        paint.setColor(AXIS_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, sx, plot.bottom + renderer.getLabelsTextSize() * 1.2f, paint);
    }

    private void drawYLabel(Canvas canvas, Paint paint, double y, String text, boolean grid) {
        float sy = toScreenY(y);
        if (grid) {
            paint.setColor(GRID_COLOR);
            canvas.drawLine(plot.left, sy, plot.right, sy, paint);
        }
        paint.setColor(AXIS_COLOR);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, plot.left - 4, sy + renderer.getLabelsTextSize() / 3, paint);
    }

    private void drawLegend(Canvas canvas, Paint paint, float baseline) {
        float size = renderer.getLegendTextSize();
        float x = plot.left;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeriesRenderer seriesRenderer = seriesRendererAt(i);
            String title = dataset.getSeriesAt(i).getTitle();
            if (!seriesRenderer.isShowLegendItem() || isEmpty(title)) {
                continue;
            }
            paint.setColor(seriesRenderer.getColor());
            canvas.drawRect(x, baseline - size * 0.7f, x + size * 0.7f, baseline, paint);
            x += size;
            canvas.drawText(title, x, baseline, paint);
            x += paint.measureText(title) + size;
        }
    }

    private XYSeriesRenderer seriesRendererAt(int index) {
        // 曲线多于渲染器时用默认样式
        if (index < renderer.getSeriesRendererCount()) {
            return renderer.getSeriesRendererAt(index);
        }
        return new XYSeriesRenderer();
    }

    /** 未设置的坐标范围取数据的最小、最大值 */
    private void computeRange() {
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
        double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                dataMinX = Math.min(dataMinX, series.getX(k));
                dataMaxX = Math.max(dataMaxX, series.getX(k));
                dataMinY = Math.min(dataMinY, series.getY(k));
                dataMaxY = Math.max(dataMaxY, series.getY(k));
            }
        }
        if (dataMinX > dataMaxX) {
            dataMinX = dataMinY = 0;
            dataMaxX = dataMaxY = 1;
        }
        minX = Double.isNaN(renderer.getXAxisMin()) ? dataMinX : renderer.getXAxisMin();
        maxX = Double.isNaN(renderer.getXAxisMax()) ? dataMaxX : renderer.getXAxisMax();
        minY = Double.isNaN(renderer.getYAxisMin()) ? dataMinY : renderer.getYAxisMin();
        maxY = Double.isNaN(renderer.getYAxisMax()) ? dataMaxY : renderer.getYAxisMax();
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
    }

    protected float toScreenX(double x) {
        return (float) (plot.left + (x - minX) * plot.width() / (maxX - minX));
    }

    protected float toScreenY(double y) {
        return (float) (plot.bottom - (y - minY) * plot.height() / (maxY - minY));
    }

    /** 柱子的底：0，超出 Y 范围时取范围的边 */
    protected float baseScreenY() {
        return toScreenY(Math.max(minY, Math.min(0, maxY)));
    }

    /** 离屏幕坐标 (x, y) 最近的点；未绘制过或没有点时为 null */
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
        if (!drawn) {
            return null;
        }
        SeriesSelection nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                double dx = toScreenX(series.getX(k)) - x;
                double dy = toScreenY(series.getY(k)) - y;
                double distance = dx * dx + dy * dy;
                // A point at any distance counts, so a touch far from every point still selects
                // the nearest one. The library returns null unless the touch falls within the
                // renderer's selectable buffer around a point.
                if (distance < best) {
                    best = distance;
                    nearest = new SeriesSelection(i, series.getY(k));
                }
            }
        }
        return nearest;
    }

    /**
     * 横向拖动 dx 像素：X 范围随之移动，不超出拖动范围。返回范围是否移动。
     */
    public boolean pan(float dx) {
        if (!drawn || !renderer.isPanXEnabled() || dx == 0) {
            return false;
        }
        double range = maxX - minX;
        double newMin = minX - dx * range / plot.width();
        double[] limits = renderer.getPanLimits();
        if (limits != null) {
            newMin = Math.max(limits[0], Math.min(newMin, limits[1] - range));
        }
        if (newMin == minX) {
            return false;
        }
        minX = newMin;
        maxX = newMin + range;
        renderer.setXAxisMin(minX);
        renderer.setXAxisMax(maxX);
        return true;
    }

    private static String format(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        // Non-whole values get two decimals in the default locale, so 2.5 shows as "2.50". Without
        // a label format, the library prints Double's own text, "2.5".
        return String.format("%.2f", value);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
