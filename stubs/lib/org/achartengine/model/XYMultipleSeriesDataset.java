/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves: XYMultipleSeriesDataset,
 * written from its uses in this tree: the ordered list of series a chart draws. Series i is drawn
 * with the renderer's series renderer i.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public void removeSeries(XYSeries s) {
        series.remove(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
