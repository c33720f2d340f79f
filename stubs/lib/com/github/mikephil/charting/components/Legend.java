/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the legend of
 * a chart, written from its one use in this tree, which switches it off. HorizontalBarChart draws no
 * legend, so it only keeps the setting.
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
