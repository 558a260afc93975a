/*
 * getDateDispersion gives the first day of the month and the first day of the next month, rolling
 * into the next year after December, while getDateString gives the year followed by a two-digit
 * month.
 */
package sand.depot.business.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class DateFormatTest {

	@Test
	public void monthBoundsAndKeys() {
		assertEquals(Arrays.asList("2026-12-1", "2027-1-1"), DateFormat.getDateDispersion("2026-12"));
		assertEquals(Arrays.asList("2026-3-1", "2026-4-1"), DateFormat.getDateDispersion("2026-3"));
		assertEquals("202603", DateFormat.getDateString("2026-3"));
		assertEquals("202611", DateFormat.getDateString("2026-11"));
	}
}
