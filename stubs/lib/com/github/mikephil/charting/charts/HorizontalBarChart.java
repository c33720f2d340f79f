/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
 * HorizontalBarChart, written from its one use in this tree (SettingTrafficActivity). It draws plainly:
 * one row per row label, top down, each bar from the left edge in proportion to its value (the enabled
 * value axis keeps spaceTop percent room above the largest), an optional grey shadow over the whole
 * row, the bar's value text through BarData's formatter, the enabled value axes as a line with their
 * 0 and top values, and the description. Without data it shows the no-data text. animateY grows the
 * bars over the given time.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/**
 * Draws a horizontal bar chart as a plain View. onDraw reads the BarData given to setData and
 * sizes the plot area from the widest row label and value text. It then paints one row per label,
 * with each bar scaled against the largest value plus spaceTop, followed by the enabled value axes
 * and the description. animateY grows the bars by driving phaseY from 0 to 1.
 */
public class HorizontalBarChart extends View {

    private static final int BAR_COLOR = Color.rgb(64, 150, 230);
    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    private static final int TEXT_COLOR = Color.DKGRAY;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private BarData data;
    private String description = "";
    private String noDataTextDescription;
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;
    private boolean doubleTapToZoomEnabled = true;
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    /** 动画进度 0..1 */
    private float phaseY = 1f;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /**
     * The flag is stored but never read, because this view handles no touch. In MPAndroidChart, a
     * double tap zooms the chart.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    /** 柱子数不少于此值时不画数值 */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    /**
     * Stored but never read. MPAndroidChart lets a pinch gesture zoom both axes together when this
     * is on, but this view does not zoom at all.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** 柱子在 durationMillis 毫秒内从 0 长到其值 */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        float pad = 8 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(textSize);

        int entryCount = 0;
        float max = 0;
        if (data != null) {
            for (BarDataSet set : data.getDataSets()) {
                for (BarEntry entry : set.getEntries()) {
                    max = Math.max(max, entry.getVal());
                    entryCount++;
                }
            }
        }
        if (entryCount == 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        YAxis valueAxis = axisRight.isEnabled() ? axisRight : axisLeft;
        float axisMax = max * (1 + valueAxis.getSpaceTop() / 100f);
        if (axisMax <= 0) {
            axisMax = 1;
        }

        // 行标签宽度与数值文字宽度决定绘图区
        List<String> xVals = data.getXVals();
        paint.setTypeface(xAxis.getTypeface());
        float labelWidth = 0;
        for (String label : xVals) {
            labelWidth = Math.max(labelWidth, paint.measureText(label));
        }
        paint.setTypeface(null);
        paint.setTextSize(data.getValueTextSize() * density);
        float valueWidth = paint.measureText(format(data.getValueFormatter(), axisMax));
        float left = pad + labelWidth + pad;
        float right = getWidth() - pad - valueWidth;
        float top = pad + (axisLeft.isEnabled() ? textSize * 1.5f : 0);
        float bottom = getHeight() - pad - (axisRight.isEnabled() ? textSize * 1.5f : 0)
                - (description.length() > 0 ? textSize * 1.5f : 0);
        if (drawGridBackground) {
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        float rowHeight = (bottom - top) / Math.max(1, xVals.size());
        for (BarDataSet set : data.getDataSets()) {
            float space = rowHeight * set.getBarSpacePercent() / 100f;
            for (BarEntry entry : set.getEntries()) {
                float barTop = top + entry.getXIndex() * rowHeight + space / 2;
                float barBottom = barTop + rowHeight - space;
                float barRight = left + (right - left) * entry.getVal() / axisMax * phaseY;
                if (drawBarShadow) {
                    paint.setColor(SHADOW_COLOR);
                    canvas.drawRect(left, barTop, right, barBottom, paint);
                }
                paint.setColor(BAR_COLOR);
                canvas.drawRect(left, barTop, barRight, barBottom, paint);
                if (entryCount < maxVisibleValueCount) {
                    String value = format(data.getValueFormatter(), entry.getVal());
                    float y = (barTop + barBottom) / 2 + paint.getTextSize() / 3;
                    if (drawValueAboveBar) {
                        paint.setColor(TEXT_COLOR);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(value, barRight + 2 * density, y, paint);
                    } else {
                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(value, barRight - 2 * density, y, paint);
                    }
                }
            }
        }

        // 行标签
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(textSize);
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left - pad, top + (i + 0.5f) * rowHeight + textSize / 3, paint);
        }

        // 数值轴：左轴在上，右轴在下
        if (axisLeft.isEnabled()) {
            drawAxis(canvas, paint, axisLeft, left, right, top, top - textSize * 0.5f, axisMax);
        }
        if (axisRight.isEnabled()) {
            drawAxis(canvas, paint, axisRight, left, right, bottom, bottom + textSize * 1.2f, axisMax);
        }

        if (description.length() > 0) {
            paint.setTypeface(null);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, paint);
        }
    }

    /**
     * Draws only the axis line and two labels, 0 and axisMax. MPAndroidChart draws a series of
     * evenly spaced axis labels and can draw grid lines as well.
     */
    private void drawAxis(Canvas canvas, Paint paint, YAxis axis, float left, float right, float lineY,
                          float textY, float axisMax) {
        paint.setColor(TEXT_COLOR);
        canvas.drawLine(left, lineY, right, lineY, paint);
        paint.setTypeface(axis.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(format(axis.getValueFormatter(), 0), left, textY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(format(axis.getValueFormatter(), axisMax), right, textY, paint);
    }

    private static String format(ValueFormatter formatter, float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
    }
}
