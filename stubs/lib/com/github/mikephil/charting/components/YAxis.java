/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a value axis
 * of a chart, written from its uses in this tree. When enabled, HorizontalBarChart draws its line and
 * its 0 and top values (through its formatter, in its typeface); spaceTop is the room in percent
 * above the largest value.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

    private boolean enabled = true;
    private float spaceTop = 10f;
    private Typeface typeface;
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /** null 时直接显示数值 */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
