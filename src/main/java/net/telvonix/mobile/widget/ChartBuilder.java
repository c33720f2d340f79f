/*
 * Holds four chart label strings set through chained calls, each setter returning this same
 * instance. HistoryGraph_N.initChart reads them back through the getters to title its axes, chart
 * and series; a title never set stays null.
 */
package net.telvonix.mobile.widget;

public class ChartBuilder {

	private String xTitle;
	private String yTitle;
	private String chartTitle;
	private String seriesTitle;

	public ChartBuilder xTitle(String xTitle) {
		this.xTitle = xTitle;
		return this;
	}

	public ChartBuilder yTitle(String yTitle) {
		this.yTitle = yTitle;
		return this;
	}

	public ChartBuilder chartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
		return this;
	}

	public ChartBuilder seriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
		return this;
	}

	public String getxTitle() {
		return xTitle;
	}

	public String getyTitle() {
		return yTitle;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

}
