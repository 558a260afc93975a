/*
 * Exercises the bill-number generators against real tables. Covered are numbers derived from the
 * serials already stored in a table column, prefixed year-month, year and date forms, and running
 * counters kept in the billno table. Also covered are flow numbers with and without a check digit,
 * and BOM numbers built from a material coding. Every row written carries an h17 or H17 marker, so
 * cleanUp can delete it before the class and after each test, and tests do not depend on their
 * order.
 */
package sand.depot.tool.system;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import sand.TestEnv;
import sand.actionhandler.system.ActionHandler;
import sand.depot.job.BaseJob;
import tool.dao.JDO;
import tool.dao.QueryFactory;

/** Each form of number, from the rows already there, across a day change and past serial 10. */
public class BillNoGeneratorTest {
	/**
	 * Today as yyMMdd, its yyMM prefix, and yesterday as yyMMdd, computed once so every expected
	 * number uses the same day.
	 */
	static String D, YM, YESTERDAY;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start(); // sets the program's time zone
		D = new SimpleDateFormat("yyMMdd").format(new Date());
		YM = D.substring(0, 4);
		// 86400000 ms is 24 hours, so stepping back that far from now and formatting gives the
		// previous day's yyMMdd.
		YESTERDAY = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		// Clears rows left by an earlier run that stopped before its @After cleanup.
		cleanUp();
	}

	@After
	public void cleanUp0() throws Exception {
		cleanUp();
	}

	/**
	 * Each delete matches only the h17 id or H17 type/batch marker, so other rows in the shared
	 * tables are left in place.
	 */
	static void cleanUp() throws Exception {
		QueryFactory.executeUpdateSQL("delete from inbill where id like 'h17-%'");
		QueryFactory.executeUpdateSQL("delete from billno where billtype like 'H17%' or batchno like 'H17%'");
		QueryFactory.executeUpdateSQL("delete from depot.bom where id like 'h17-%'");
		QueryFactory.executeUpdateSQL("delete from material where id like 'h17-%'");
	}

	/**
	 * Counter for inbill ids; it is static and never reset, so ids stay distinct across the tests
	 * of the class.
	 */
	static int n;

	/**
	 * Inserts an inbill row with the given bill number, stamped now; the generators derive the
	 * next serial from rows like these.
	 */
	static void bill(String no) throws Exception {
		QueryFactory.executeUpdateSQL("insert into inbill (id, billno, createdate) values ('h17-" + (n++) + "', '" + no + "', now())");
	}

	@Test
	public void serialFromTheTablesOwnRows() throws Exception {
		// yymmdd + 3 digits at positions 7..9: another day's rows do not count
		bill(YESTERDAY + "057");
		// Only yesterday's row exists, so today's serial starts at 001.
		assertEquals(D + "001", BillNoGenerator.getYearMonthDateNoString("inbill", "billno", 7, 9, "YYMMDD"));
		bill(D + "009");
		// Serial 009 gives 010, and then 010 gives 011: the serial is read as a number, raised by
		// one and padded back to three digits.
		assertEquals(D + "010", BillNoGenerator.getYearMonthDateNoString("inbill", "billno", 7, 9, "YYMMDD"));
		bill(D + "010");
		assertEquals(D + "011", BillNoGenerator.getYearMonthDateNoString("inbill", "billno", 7, 9, "YYMMDD"));
		// A row with a leading XP does not raise the result; the manual form still returns 011.
		bill("XP" + D + "900");
		assertEquals(D + "011", BillNoGenerator.getManuYearMonthDateNoString("inbill", "billno", 7, 9, "YYMMDD"));
		bill("H17B" + D + "09");
		// The H17B prefix takes four characters, the date sits at 5..10 and the two-digit serial
		// at 11..12, so 09 becomes 10.
		assertEquals(D + "10", BillNoGenerator.getManuYearMonthDateNoString2("H17B", "inbill", "billno", 11, 12, "YYMMDD"));
		// A YYYY format is refused with a ControllableException.
		try {
			BillNoGenerator.getYearMonthDateNoString("inbill", "billno", 7, 9, "YYYY");
			fail();
		} catch (ControllableException e) {
		}
		// With 999 taken, the next serial needs four digits and cannot fit in positions 7..9, so
		// the call must throw.
		bill(D + "999");
		try {
			BillNoGenerator.getYearMonthDateNoString("inbill", "billno", 7, 9, "YYMMDD");
			fail("past 999");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("serialNo size overflow"));
		}
	}

	@Test
	public void prefixedForms() throws Exception {
		// Year-month form: prefix, then yyMM, then a two-digit serial that starts at 01 when the
		// month has no row.
		assertEquals("H17G" + YM + "01", BillNoGenerator.getYearMonthBillNo("H17G", "inbill", "billno"));
		bill("H17G" + YM + "09");
		assertEquals("H17G" + YM + "10", BillNoGenerator.getYearMonthBillNo("H17G", "inbill", "billno"));

		// This row's year-month part is 0001, so it belongs to another month and must not advance
		// this month's serial.
		bill("H17H" + "0001" + "05");
		assertEquals("H17H" + YM + "01", BillNoGenerator.getYearMonthTwoBillNo("H17H", "inbill", "billno"));
		bill("H17H" + YM + "09");
		assertEquals("H17H" + YM + "10", BillNoGenerator.getYearMonthTwoBillNo("H17H", "inbill", "billno"));

		bill("H17I" + YM + "0009");
		// The five-digit tail does not fit the four-digit form and is not counted; only 0009 is,
		// giving 0010.
		bill("H17I" + YM + "00091");
		assertEquals("H17I" + YM + "0010", BillNoGenerator.getYearMonthFourBillNo("H17I", "inbill", "billno"));

		// Year form: a two-digit year and a seven-digit serial; the last argument is passed as
		// null.
		bill("H17J" + D.substring(0, 2) + "0000009");
		assertEquals("H17J" + D.substring(0, 2) + "0000010", BillNoGenerator.getYearFourBillNoByMySQL("H17J", "inbill", "billno", null));

		// Date form with a schema-qualified table name; yesterday's 0031 is ignored, so today
		// starts at 0001.
		bill("H17K" + YESTERDAY + "0031");
		assertEquals("H17K" + D + "0001", BillNoGenerator.getDateBillNo("H17K", "basic.inbill", "billno"));
		bill("H17K" + D + "0009");
		assertEquals("H17K" + D + "0010", BillNoGenerator.getDateBillNo("H17K", "basic.inbill", "billno"));
	}

	@Test
	public void runningSerialsInTableBillNo() throws Exception {
		JDO jdo = ActionHandler.currentSession();
		// Seeds yesterday's counter at 0057; the new day gets its own counter, which starts at
		// 0001.
		jdo.executeUpdateSQL("insert into billno (id, billtype, datestring, serialno) values ('h17-y', 'H17C', '"
				+ YESTERDAY + "', '0057')");
		assertEquals("H17C" + D + "0001", BillNoGenerator.getBillNo("H17C"));
		assertEquals("H17C" + D + "0002", BillNoGenerator.getBillNo("H17C"));
		// Setting today's counter to 0010 makes the next number 0010, so the stored value is the
		// next serial to hand out, not the last one used.
		jdo.executeUpdateSQL("update billno set serialno = '0010' where billtype = 'H17C' and datestring = '" + D + "'");
		assertEquals("H17C" + D + "0010", BillNoGenerator.getBillNo("H17C"));
		assertEquals("H17C" + D + "0011", BillNoGenerator.getBillNo("H17C"));

		// D.substring(2) drops the two year digits, so this batch form is prefix, MMdd and a
		// four-digit serial.
		assertEquals("H17F" + D.substring(2) + "0001", BillNoGenerator.getTuikuBatch("H17F"));
		assertEquals("H17F" + D.substring(2) + "0002", BillNoGenerator.getTuikuBatch("H17F"));
		// Order numbers carry a fixed lowercase prefix before the type and a four-digit serial
		// with no date.
		assertEquals("qgdH17E0001", BillNoGenerator.getOrderNo("H17E"));
		assertEquals("qgdH17E0002", BillNoGenerator.getOrderNo("H17E"));

		// Flow numbers are the prefix plus a serial padded to the given width, here 3.
		assertEquals("H17D001", BillNoGenerator.getFlowNo("H17D", 3));
		assertEquals("H17D002", BillNoGenerator.getFlowNo("H17D", 3));
		// check digit of 003: weights 2,1,2 from the right: 3*2 = 6, 10 - 6
		assertEquals("H17D0034", BillNoGenerator.getFlowNo("H17D", 3, true));
	}

	@Test
	public void flowNoInsideAndOutsideATask() throws Exception {
		JDO task = new JDO("task"); // as BaseJob.execute makes it
		// Puts the task session on this thread; finally unbinds and closes it, so the last call
		// runs without a task session.
		BaseJob.session.set(task);
		try {
			assertEquals("H17T001", BillNoGenerator.getFlowNo("H17T", 3));
			assertEquals("H17T002", BillNoGenerator.getFlowNo("H17T", 3));
		} finally {
			BaseJob.session.remove();
			task.close();
		}
		// The serial continues at 003 after the task session is gone, so both paths share one
		// stored counter.
		assertEquals("H17T003", BillNoGenerator.getFlowNo("H17T", 3));
	}

	@Test
	public void bomNoIsTheMaterialCodingAndNextSerial() throws Exception {
		// With no BOM for the material yet, the first number is its coding plus _000.
		QueryFactory.executeUpdateSQL("insert into material (id, coding, name) values ('h17-m', 'M-H17', 'h17')");
		assertEquals("M-H17_000", BillNoGenerator.getBomNo("h17-m"));
		// Serial 012 is on a disabled BOM (enabled '0'), so only the enabled 009 counts and the
		// next is 010.
		QueryFactory.executeUpdateSQL("insert into depot.bom (id, materialid, bomno, enabled) values "
				+ "('h17-1', 'h17-m', 'M-H17_009', '1'), ('h17-2', 'h17-m', 'M-H17_012', '0')");
		assertEquals("M-H17_010", BillNoGenerator.getBomNo("h17-m"));
	}
}
