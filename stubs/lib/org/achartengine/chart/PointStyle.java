/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: PointStyle, the marker drawn
 * at each point of a line series, with the constants this tree uses. POINT draws no marker beyond the
 * line itself; CIRCLE draws a circle of the renderer's point size.
 */
package org.achartengine.chart;

public enum PointStyle {
    POINT, CIRCLE
}
