/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: ValueFormatter,
 * written from its uses in this tree: turns a bar value or an axis value into its text.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
