/*
 * Drives PoiAH through GeneralHandleSvt. test exports employees as an xls attachment, which is
 * read back with POI. test2 takes a multipart upload of a workbook and lists its records as
 * BizObjects whose fields are named by the header row.
 */
package sand.actionhandler.basic;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import tool.dao.BizObject;

public class PoiAHTest {
	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void exportEmployees() throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		// No session is set, so the export runs as an anonymous request.
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/GeneralHandleSvt");
		req.setParameter("reqType", "basic.PoiAH.test");
		TestEnv.servlet.service(req, res);
		assertTrue(res.getHeader("Content-Disposition").contains("exp1.xls"));
		HSSFSheet s = new HSSFWorkbook(new ByteArrayInputStream(res.getContentAsByteArray())).getSheetAt(0);
		HSSFRow head = s.getRow(0);
		assertEquals("用户姓名", head.getCell(1).getStringCellValue());
		assertEquals("登录名", head.getCell(2).getStringCellValue());
		boolean admin = false;
		// Row 0 is the header, so the search for admin's login name in column 2 starts at row 1.
		for (int i = 1; i <= s.getLastRowNum(); i++)
			admin |= "admin".equals(s.getRow(i).getCell(2).getStringCellValue());
		assertTrue(admin);
	}

	/** the header row names the columns and is not itself a record */
	@Test
	public void importSheet() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet();
		String[][] cells = { { "no", "topic", "planenddate" }, { "A1", "first" }, { "A2", "second" } };
		for (int i = 0; i < cells.length; i++) {
			HSSFRow r = s.createRow(i);
			for (int j = 0; j < cells[i].length; j++)
				r.createCell(j).setCellValue(cells[i][j]);
		}
		// Only the first record gets a third cell, and it is a number, so the import must turn
		// numbers into text.
		s.getRow(1).createCell(2).setCellValue(42);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		List<BizObject> l = upload(out.toByteArray());
		assertEquals(2, l.size());
		assertEquals("A1", l.get(0).getString("no"));
		assertEquals("42", l.get(0).getString("planenddate"));
		assertEquals("second", l.get(1).getString("topic"));
		// Bytes that are not a workbook give an empty list rather than an error page.
		assertEquals(0, upload("not a sheet".getBytes()).size());
	}

	static List<BizObject> upload(byte[] file) throws Exception {
		String b = "----pt";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"reqType\"\r\n\r\nbasic.PoiAH.test2\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"pt-upload.xls\"\r\n"
				+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
		body.write(file);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/GeneralHandleSvt");
		// The boundary here must match the one written in the body, or the parts cannot be split.
		req.setContentType("multipart/form-data; charset=UTF-8; boundary=" + b);
		req.setContent(body.toByteArray());
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The upload is expected to land as pt-upload.xls in the working directory. Deleting it
		// before and after the call keeps a leftover file from affecting any run.
		new File("pt-upload.xls").delete();
		TestEnv.servlet.service(req, res);
		new File("pt-upload.xls").delete();
		assertEquals("/template/basic/testImport.jsp", res.getForwardedUrl());
		return (List<BizObject>) req.getAttribute("objList");
	}
}
