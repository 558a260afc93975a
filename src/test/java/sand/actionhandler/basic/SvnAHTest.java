/*
 * Tests SvnAH anonymously against the local repository named in the class comment. Each call goes
 * through TestEnv and keeps the request, from which the checks read objList, content and tipInfo.
 * revisions joins the revision numbers of a list with spaces in list order, so one string
 * assertion checks both the members and their order.
 */
package sand.actionhandler.basic;

import static org.junit.Assert.*;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import sand.TestEnv;
import tool.dao.BizObject;

/** 浏览 .ci/services 建的本地仓库：r1 alice "#101"，r2 bob "#102"，r3 alice "#101 #103" */
public class SvnAHTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	static MockHttpServletRequest req;

	static MockHttpServletResponse call(String method, String... params) throws Exception {
		MockHttpServletResponse res = TestEnv.call(null, "basic.SvnAH." + method, params);
		req = TestEnv.lastRequest;
		return res;
	}

	static String revisions(Object list) {
		String s = "";
		for (BizObject b : (List<BizObject>) list)
			s += b.getString("revision") + " ";
		return s.trim();
	}

	@Test
	public void listPathAtTheRootAndInAFolder() throws Exception {
		assertEquals("/template/basic/svn/svnPathList.jsp", call("listPath", "path", "/").getForwardedUrl());
		List<BizObject> root = (List<BizObject>) req.getAttribute("objList");
		assertEquals(1, root.size());
		// The root holds a single entry, trunk, with kind 0 as folders have; readme.txt below it
		// gets kind 1.
		assertEquals("0", root.get(0).getString("kind"));
		assertEquals("//trunk", root.get(0).getString("path"));

		call("listPath", "path", "//trunk");
		String rows = "";
		for (BizObject b : (List<BizObject>) req.getAttribute("objList"))
			rows += b.getString("kind") + ":" + b.getString("path") + ":" + b.getString("name") + ":" + b.getString("revision") + " ";
		assertEquals("1://trunk:readme.txt:3 0://trunk/src:src:2 ", rows);

		call("listPath", "path", "");
		// An empty path leaves objList unset.
		assertNull(req.getAttribute("objList"));
	}

	@Test
	public void logSearchedByIssueIdAndByCommitterPaged() throws Exception {
		assertEquals("/template/basic/svn/svnList.jsp", call("list", "issueid", "#101").getForwardedUrl());
		// Lists come newest first, and #101 appears in r3 and r1.
		assertEquals("3 1", revisions(req.getAttribute("objList")));
		call("list", "committer", "bob");
		assertEquals("2", revisions(req.getAttribute("objList")));
		call("list", "issueid", "#101", "committer", "bob");
		// Both filters must hold, and bob never cited #101, so nothing matches.
		assertEquals("", revisions(req.getAttribute("objList")));
		call("list", "pagesize", "2", "page", "1");
		// Page 1 with size 2 holds r1, the third-newest revision, so pages are counted from 0.
		assertEquals("1", revisions(req.getAttribute("objList")));
	}

	@Test
	public void historyAndContentOfOneFile() throws Exception {
		assertEquals("/template/basic/svn/logList.jsp", call("viewlog", "path", "//trunk/readme.txt").getForwardedUrl());
		assertEquals("3 1", revisions(req.getAttribute("objList")));
		assertEquals("/template/basic/svn/svnView.jsp", call("view", "path", "//trunk/readme.txt").getForwardedUrl());
		// The content is HTML-escaped and has to be unescaped before comparing it with the file
		// text.
		assertEquals("depot\n说明：ERP 后台\n", StringEscapeUtils.unescapeHtml((String) req.getAttribute("content")));
		assertEquals("/template/basic/msg.jsp", call("view", "path", "//trunk/none.txt").getForwardedUrl());
	}

	@Test
	public void compareTakesExactlyTwoRevisions() throws Exception {
		// The revisions are given as 2 then 1, yet the diff runs from r1 to r2, and its quotes are
		// HTML-escaped.
		MockHttpServletResponse res = call("compare", "path", "//trunk/src/Hello.java", "revision", "2", "revision", "1");
		assertEquals("/template/basic/svn/diffView.jsp", res.getForwardedUrl());
		String diff = (String) req.getAttribute("content");
		assertTrue(diff, diff.contains("-class Hello {}\n+class Hello {\n+\tString greet = &quot;hi&quot;;"));
		assertTrue(diff, diff.contains("(revision 1)") && diff.contains("(revision 2)"));

		// A request with three revisions is refused with a message page.
		res = call("compare", "path", "//trunk/src/Hello.java", "revision", "1", "revision", "2", "revision", "3");
		assertEquals("/template/basic/msg.jsp", res.getForwardedUrl());
		assertEquals("只能选择两条进行比较", req.getAttribute("tipInfo"));
	}

	static String js(MockHttpServletResponse res) throws Exception {
		// The output writes slashes as \/, and this undoes that before comparing.
		return res.getContentAsString().replace("\\/", "/");
	}

	@Test
	public void searchPathAnswersAJavaScriptArray() throws Exception {
		assertEquals("[{ pid: '3', path: '//trunk', value: '//trunk' }]", js(call("searchPath", "id", "/")));
		assertEquals("[{ pid: '3', path: '//trunk/readme.txt', value: '//trunk/readme.txt' },"
				+ "{ pid: '2', path: '//trunk/src', value: '//trunk/src' }]", js(call("searchPath", "id", "//trunk")));
		// With no id, the answer is an empty array.
		assertEquals("[]", call("searchPath").getContentAsString());
	}
}
