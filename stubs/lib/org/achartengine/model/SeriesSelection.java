/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: SeriesSelection, what
 * GraphicalView.getCurrentSeriesAndPoint() returns: the index of the series of the point nearest to
 * the last touch, and that point's y value.
 */
package org.achartengine.model;

public class SeriesSelection {

    private final int seriesIndex;
    private final double value;

    public SeriesSelection(int seriesIndex, double value) {
        this.seriesIndex = seriesIndex;
        this.value = value;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public double getValue() {
        return value;
    }
}
