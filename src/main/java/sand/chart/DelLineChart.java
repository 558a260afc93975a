/*
 * Builds a JFreeChart line chart from the same row maps and y-axis specs as DelBarChart, one line
 * per y axis. It reuses DelBarChart's dataset and label helpers, so bar and line charts read data
 * identically.
 */
package sand.chart;

import java.util.Collection;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;

/**
 * 折线图：数据同 DelBarChart，每个 y 轴一条线
 */
public class DelLineChart {
	private JFreeChart jfreechart;

	public DelLineChart(boolean isDispValue, boolean isVertical, String title, String xAxes, String[] yAxes, Collection data) {
		jfreechart = ChartFactory.createLineChart(title, xAxes, null, DelBarChart.dataset(xAxes, yAxes, data),
				isVertical ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL, true, false, false);
		DelBarChart.showValue(jfreechart, isDispValue);
	}

	public JFreeChart getJFreeChart() {
		return jfreechart;
	}
}
