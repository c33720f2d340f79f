/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: TimeSeries, written from its
 * one use in this tree (HistoryGraph_N), which adds its points by sample index, as an XYSeries.
 */
package org.achartengine.model;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }
}
