/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: the bar chart that
 * ChartFactory.getBarChartView draws: each point as a bar of the renderer's bar width from 0 (or the
 * nearest edge of the Y range) up or down to its value, in the series colour.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarChart extends XYChart {

    /** 柱状图类型 */
    public enum Type {
        DEFAULT
    }

    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.type = type;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer) {
        float halfWidth = renderer.getBarWidth() / 2;
        float base = baseScreenY();
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < series.getItemCount(); k++) {
            float x = toScreenX(series.getX(k));
            float y = toScreenY(series.getY(k));
            canvas.drawRect(x - halfWidth, Math.min(y, base), x + halfWidth, Math.max(y, base), paint);
            if (seriesRenderer.isDisplayChartValues()) {
                canvas.drawText(String.valueOf(series.getY(k)), x, Math.min(y, base) - 2, paint);
            }
        }
    }
}
