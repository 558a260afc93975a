/*
 * Renders bar, line and pie charts from three months of data and checks both the image produced
 * and the datasets built from it. rows gives income as strings and cost as Double values, so the
 * chart code is fed both kinds of number.
 */
package sand.chart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class DelChartTest {
	static List<Map> rows() {
		List<Map> l = new ArrayList<Map>();
		// Each triple is a month label, an income and a cost.
		String[][] d = { { "一月", "10", "4" }, { "二月", "25", "7.5" }, { "三月", "15", "12" } };
		for (String[] r : d) {
			Map m = new HashMap();
			m.put("month", r[0]);
			m.put("income", r[1]);
			m.put("cost", Double.valueOf(r[2]));
			l.add(m);
		}
		return l;
	}

	/** each type goes to the response as a JPEG and to filePath */
	@Test
	public void writesEachTypeAsJpeg() throws Exception {
		for (String type : new String[] { "bar", "line", "pie" }) {
			MockHttpServletResponse res = new MockHttpServletResponse();
			File f = new File("target/chart-" + type + ".jpg");
			// The file is deleted first, so reading it back proves that this run wrote it.
			f.delete();
			DelChart c = new DelChart(res, rows(), "month", new String[] { "income", "cost" }, new String[] { "收入", "支出" },
					"月报", true, true, type, 400, 300, f.getPath());
			assertEquals("image/jpeg", res.getContentType());
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(res.getContentAsByteArray()));
			assertNotNull(type, img);
			// The width is read from the response bytes and the height from the file, so both
			// outputs are checked against the 400 by 300 size.
			assertEquals(400, img.getWidth());
			assertEquals(300, ImageIO.read(f).getHeight());
		}
	}

	/** the series carry the Chinese names, the values come from the English columns */
	@Test
	public void seriesAndValues() {
		// Each y entry is a column name and a series name joined by "|".
		String[] y = { "income|收入", "cost|支出" };
		org.jfree.data.category.CategoryDataset ds = new DelBarChart(false, true, "t", "month", y, rows()).getJFreeChart()
				.getCategoryPlot().getDataset();
		// 25 is the income of the second row, filed under the series name and the month label.
		assertEquals(25.0, ds.getValue("收入", "二月").doubleValue(), 0);
		assertEquals(12.0, ds.getValue("支出", "三月").doubleValue(), 0);
		org.jfree.data.general.PieDataset pie = ((org.jfree.chart.plot.PiePlot) new DelPieChart(true, true, "t", "month", y,
				rows()).getJFreeChart().getPlot()).getDataset();
		// The pie takes its value from the first y column, keyed by month: 10 is the income of the
		// first row.
		assertEquals(10.0, pie.getValue("一月").doubleValue(), 0);
	}

	@Test(expected = Exception.class)
	public void noXAxisRejected() throws Exception {
		// An empty x-axis column is rejected with an exception.
		new DelChart(new MockHttpServletResponse(), rows(), "", new String[] { "income" }, null, "t", true, true, "bar", 0, 0);
	}
}
