/*
 * Turns a collection of row maps into a JFreeChart bar chart. dataset builds one series per y
 * axis, and showValue switches value labels on or off. DelLineChart and DelPieChart reuse these
 * static helpers, so all three read rows the same way.
 */
package sand.chart;

import java.util.Collection;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * 柱状图：data 每行是一个 Map，xAxes 列是类别，每个 y 轴 "英文名|中文名" 的英文名列是数值，中文名是系列名
 */
public class DelBarChart {
	private JFreeChart jfreechart;

	public DelBarChart(boolean isDispValue, boolean isVertical, String title, String xAxes, String[] yAxes, Collection data) {
		// The range axis has no label; the legend is on, tooltips and URLs are off.
		jfreechart = ChartFactory.createBarChart(title, xAxes, null, dataset(xAxes, yAxes, data),
				isVertical ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL, true, false, false);
		showValue(jfreechart, isDispValue);
	}

	static DefaultCategoryDataset dataset(String xAxes, String[] yAxes, Collection data) {
		DefaultCategoryDataset ds = new DefaultCategoryDataset();
		for (Object o : data) {
			Map row = (Map) o;
			for (String y : yAxes) {
				// e.g. "amount|Amount" reads column amount and names the series Amount; without a
				// bar, both parts are the whole string.
				String[] encn = y.split("\\|");
				// A repeated x value in the same series replaces the earlier value, and a null x
				// becomes the category "null".
				ds.addValue(value(row.get(encn[0])), encn[encn.length - 1], String.valueOf(row.get(xAxes)));
			}
		}
		return ds;
	}

	static Number value(Object v) {
		// Null passes through as a gap and a Number is used as is. Anything else is parsed as a
		// Double, so a non-numeric string throws NumberFormatException.
		return v == null || v instanceof Number ? (Number) v : Double.valueOf(v.toString());
	}

	/** 是否在图上显示数值 */
	static void showValue(JFreeChart chart, boolean isDispValue) {
		CategoryItemRenderer r = chart.getCategoryPlot().getRenderer();
		// The label generator is always installed; isDispValue only decides whether the labels
		// show.
		r.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		r.setBaseItemLabelsVisible(isDispValue);
	}

	public JFreeChart getJFreeChart() {
		return jfreechart;
	}
}
