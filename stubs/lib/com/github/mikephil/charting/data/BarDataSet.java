/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: BarDataSet, a
 * labelled list of bars; barSpacePercent is the part of each row left empty beside the bar.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }

    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = percent;
    }
}
