/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: the line chart that
 * ChartFactory.getLineChartView draws: each series as a line through its points in order, with the
 * renderer's colour, width, dashes, point marker and value texts.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer) {
        int count = series.getItemCount();
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        if (seriesRenderer.getStroke() != null) {
            paint.setPathEffect(new DashPathEffect(seriesRenderer.getStroke().getIntervals(), 0));
        }
        Path path = new Path();
        for (int k = 0; k < count; k++) {
            float x = toScreenX(series.getX(k));
            float y = toScreenY(series.getY(k));
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);

        float pointSize = renderer.getPointSize();
        paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < count; k++) {
            float x = toScreenX(series.getX(k));
            float y = toScreenY(series.getY(k));
            if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                canvas.drawCircle(x, y, pointSize, paint);
            }
            if (seriesRenderer.isDisplayChartValues()) {
                paint.setStyle(Paint.Style.FILL);
                // Values are printed with String.valueOf in the labels text size, so 3.0 shows as
                // "3.0". The library uses the series renderer's chart values text size and prints
                // whole values without ".0".
                canvas.drawText(String.valueOf(series.getY(k)), x, y - pointSize - 2, paint);
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
