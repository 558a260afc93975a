/*
 * Checks the date helpers, the time and file helpers of Instrument, and Sort by their returned
 * values. The upload test points ActionHandler._context at a temporary folder to find the upload
 * root, and restores the previous context in a finally block so other tests still see it.
 */
package tool.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;
import tool.dao.BizObject;

public class UtilTest {

	@Test
	public void subTimeIsTheWholeInterval() {
		// 23:00 to 01:00 the next day counts 2 hours across midnight.
		assertEquals(2, DateTime.subTime("20261210230000", "20261211010000", "H"));
		// 23 hours are short of a whole day, so the result is 0; the exact 24 hours on the next
		// line count as 1.
		assertEquals(0, DateTime.subTime("20261130120000", "20261201110000", "d"));
		assertEquals(1, DateTime.subTime("20261130120000", "20261201120000", "d"));
		assertEquals(90, DateTime.subTime("20261210235900", "20261211012900", "m"));
		// One day over a year change is 0 months, because only whole months count.
		assertEquals(0, DateTime.subTime("20261231000000", "20270101000000", "M"));
		assertEquals(13, DateTime.subTime("20261115000000", "20271215000000", "M"));
		assertEquals(1, DateTime.subTime("20261115000000", "20271215000000", "y"));
		// Swapping the arguments gives a negative interval.
		assertEquals(-2, DateTime.subTime("20261211010000", "20261210230000", "H"));
		// A short time or an unknown unit gives -1, the same value as a real interval of minus
		// one.
		assertEquals(-1, DateTime.subTime("2026121023", "20261211010000", "H"));
		assertEquals(-1, DateTime.subTime("20261210230000", "20261211010000", "w"));
	}

	@Test
	public void timeStamps() {
		assertTrue(DateTime.getTime().matches("\\d{8} \\d\\d:\\d\\d:\\d\\d"));
		assertNull(DateTime.getTime(null));
		assertNull(DateTime.getTime("yyyyq"));
		// archive names carry the hour of the day
		Calendar before = Calendar.getInstance();
		// The minute can roll over between taking before and this call, so either minute is
		// accepted.
		String t = Instrument.getSystemTime();
		String expected = new SimpleDateFormat("yyyyMMddHHmm").format(before.getTime());
		assertTrue(t, t.equals(expected) || t.equals(new SimpleDateFormat("yyyyMMddHHmm").format(new Date())));
	}

	@Test
	public void sortData() {
		// Items are sorted as text in ascending order.
		assertEquals("100b01,101c01,200b01", Sort.sortData("200b01,101c01,100b01", ","));
		assertNull(Sort.sortData(null, ","));
	}

	@Test
	public void uploadFoldersAndArchives() throws Exception {
		File root = Files.createTempDirectory("h17").toFile();
		javax.servlet.ServletContext context = ActionHandler._context;
		ActionHandler._context = new MockServletContext("file:" + root.getPath());
		String path;
		try {
			path = Instrument.getUpPath("h17user");
		} finally {
			ActionHandler._context = context;
		}
		// The path is erp.upload/<current year>/<user> under the context root, and it is created
		// as a folder.
		assertEquals(new File(root, "erp.upload/" + Calendar.getInstance().get(Calendar.YEAR) + "/h17user").getCanonicalPath(),
				new File(path).getCanonicalPath());
		assertTrue(new File(path).isDirectory());

		BizObject apply = new BizObject();
		apply.put("title", "t1");
		apply.put("content", "c1");
		String name = Instrument.createLastArchives(apply, path);
		// The name is "last", the title, a 12-digit stamp and .html. The file holds the bold title
		// followed by the content.
		assertTrue(name, name.matches("lastt1\\d{12}\\.html"));
		assertEquals("<B><font size = '9'>t1</font></B><br/>c1", new String(Files.readAllBytes(new File(path + name).toPath())));
		// The suffix is lowercased and keeps its dot, the prefix is everything before the last
		// dot, and a name without a dot has an empty suffix.
		assertEquals(".html", Instrument.getFileSuffix("A.B.HTML"));
		assertEquals("A.B", Instrument.getFilePrefix("A.B.HTML"));
		assertEquals("", Instrument.getFileSuffix("README"));

		// an upload whose name is taken is removed and refused
		File upload = new File(root, name);
		Files.write(upload.toPath(), "x".getBytes());
		try {
			// The upload has the same name as the archive already in path, so it is expected to be
			// deleted and refused.
			Instrument.judgeFilesName(path, Arrays.asList(upload));
			fail();
		} catch (ControllableException e) {
			assertFalse(upload.exists());
		}
		Files.write(upload.toPath(), "x".getBytes());
		// The suffix goes before the extension, and the file ends up in path.
		Instrument.renameUpdateFiles(Arrays.asList(upload), path, "_2");
		assertTrue(new File(path + name.replace(".html", "_2.html")).exists());
	}
}
