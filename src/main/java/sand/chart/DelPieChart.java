/*
 * Builds a JFreeChart pie chart with one slice per row: the x column names the slice, and the
 * first y axis's column gives its size. Every other y axis is ignored.
 */
package sand.chart;

import java.util.Collection;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * 饼图：xAxes 列是扇区名，第一个 y 轴的英文名列是扇区的值（isVertical 对饼图无意义）
 */
public class DelPieChart {
	private JFreeChart jfreechart;

	public DelPieChart(boolean isDispValue, boolean isVertical, String title, String xAxes, String[] yAxes, Collection data) {
		DefaultPieDataset ds = new DefaultPieDataset();
		// Only the part before the bar is used, since a pie has no series name.
		String en = yAxes[0].split("\\|")[0];
		for (Object o : data) {
			Map row = (Map) o;
			// Rows with the same x value share one key, so the later value replaces the earlier
			// slice.
			ds.setValue(String.valueOf(row.get(xAxes)), DelBarChart.value(row.get(en)));
		}
		// Labels read "name: value" when isDispValue is set, otherwise only the name.
		jfreechart = ChartFactory.createPieChart(title, ds, true, false, false);
		((PiePlot) jfreechart.getPlot()).setLabelGenerator(new StandardPieSectionLabelGenerator(isDispValue ? "{0}: {1}" : "{0}"));
	}

	public JFreeChart getJFreeChart() {
		return jfreechart;
	}
}
