/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: PanListener, written from
 * its uses in this tree. GraphicalView calls it each time a drag moves the chart's X range.
 */
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
