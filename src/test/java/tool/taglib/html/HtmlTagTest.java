/*
 * Renders each tag of this package on Spring mock request, response and page-context objects the
 * way the JSP engine would, and checks the HTML produced. start() stores a dictionary with three
 * ordered items through JDO, and stop() deletes them again. page() gives every rendering a fresh
 * request and response, so after calling it mid-test, request and session attributes must be set
 * again. render runs doStartTag and doEndTag and then flushes the page writer, so the response
 * body holds the tag's output.
 */
package tool.taglib.html;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import sand.TestEnv;
import sand.actionhandler.basic.LoginAH;
import sand.depot.business.system.Employee;
import tool.basic.Utility;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.PageVariable;

/** Each tag rendered on a page context as the JSP engine drives it. */
public class HtmlTagTest {
	/**
	 * The dictionary id also prefixes the item ids (h12dic-1 to -3), and cleanUp deletes by it.
	 */
	static final String DIC = "h12dic";
	MockHttpServletRequest req;
	MockHttpServletResponse res;

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
		JDO jdo = new JDO("dictionary");
		try {
			// Deleting first keeps rows left by a run that stopped before stop() from colliding
			// with these inserts.
			cleanUp(jdo);
			jdo.executeUpdateSQL("insert into dictionary (id, name) values ('" + DIC + "', 'h12')");
			// The items are ordered 1 to 3 by odb, and their ikey values differ from their ids.
			jdo.executeUpdateSQL("insert into item (id, dicid, ikey, name, odb) values ('" + DIC + "-1', '" + DIC
					+ "', 'h12one', '一', 1), ('" + DIC + "-2', '" + DIC + "', 'h12key', '二', 2), ('" + DIC + "-3', '"
					+ DIC + "', 'h12three', '三', 3)");
		} finally {
			jdo.close();
		}
	}

	@AfterClass
	public static void stop() {
		JDO jdo = new JDO("dictionary");
		try {
			cleanUp(jdo);
		} finally {
			jdo.close();
		}
	}

	/**
	 * The checked exception is rethrown unchecked, so a failed delete aborts setup or teardown.
	 */
	static void cleanUp(JDO jdo) {
		try {
			jdo.executeUpdateSQL("delete from item where dicid = '" + DIC + "'");
			jdo.executeUpdateSQL("delete from dictionary where id = '" + DIC + "'");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void page() {
		req = new MockHttpServletRequest();
		res = new MockHttpServletResponse();
		// Without UTF-8 the Chinese labels would not decode correctly in getContentAsString.
		res.setCharacterEncoding("UTF-8");
	}

	/**
	 * The page writer buffers its output, so the flush must come after doEndTag or the response
	 * may still be empty.
	 */
	String render(TagSupport tag) throws Exception {
		MockPageContext pc = new MockPageContext(TestEnv.context, req, res);
		tag.setPageContext(pc);
		tag.doStartTag();
		tag.doEndTag();
		pc.getOut().flush();
		return res.getContentAsString();
	}

	/**
	 * The tags' value "obj.kind" resolves to this request attribute's kind field.
	 */
	BizObject stored(String value) {
		BizObject obj = new BizObject();
		obj.put("kind", value);
		req.setAttribute("obj", obj);
		return obj;
	}

	@Test
	public void selectChoosesTheStoredDictionaryValue() throws Exception {
		stored(DIC + "-2");
		SelectTag select = new SelectTag();
		// The tag is named obj$kind. It is not required, so the list is expected to start with an
		// empty "..." option.
		select.setName("obj$kind");
		select.setValue("obj.kind");
		select.setType(DIC);
		select.setCacheable("false");
		String html = render(select);
		assertTrue(html, html.contains("<option value=''>...</option>"));
		assertTrue(html, html.contains("<option selected value='" + DIC + "-2'>二</option>"));

		page();
		select = new SelectTag();
		select.setName("kind");
		// Here the value is the key itself, looked up in the employee table by username.
		select.setValue("admin"); // a table whose key is not named id
		select.setType("employee.username");
		select.setRequired("true");
		html = render(select);
		// Required drops the empty option, and exactly one option may be selected.
		assertFalse(html, html.contains("<option value=''>"));
		assertTrue(html, html.contains("<option selected value='admin'>管理员</option>"));
		assertEquals(html, 1, html.split("selected").length - 1);
	}

	@Test
	public void quickSelectScriptNamesItsOwnInputs() throws Exception {
		QuickSelectTag select = new QuickSelectTag();
		select.setName("obj$kind");
		select.setType(DIC);
		select.setCacheable("false");
		String html = render(select);
		// The select is named by the part after $, and nothing refers to INBILL.
		assertTrue(html, html.startsWith("<select name='kind'"));
		assertFalse(html, html.contains("INBILL"));
		// The script finds its own hidden input by "OBJ" plus the select's name, and builds its
		// combox from the same short name.
		assertTrue(html, html.contains("getElementsByName(\"OBJ\"+this.name)[0]\nwith(this.select)"));
		assertTrue(html, html.contains("\nfunction init(){\nvar a=new combox(\"a\",\"kind\")"));
	}

	@Test
	public void radioChecksTheStoredValue() throws Exception {
		stored(DIC + "-2");
		RadioTag radio = new RadioTag();
		radio.setName("kind");
		radio.setValue("obj.kind");
		radio.setType(DIC);
		radio.setCacheable("false");
		String html = render(radio);
		assertTrue(html, html.contains("<input type='radio' checked name='kind' value='" + DIC + "-2' "));
		// The stored item is checked and no other.
		assertEquals(1, html.split("checked").length - 1);

		// nothing stored: mustCheck picks the last, else the default value
		page();
		radio = new RadioTag();
		radio.setName("kind");
		radio.setType(DIC);
		radio.setCacheable("false");
		// With nothing stored, mustCheck is expected to check h12dic-3, the last item by order.
		radio.setMustCheck("true");
		html = render(radio);
		assertTrue(html, html.contains("checked name='kind' value='" + DIC + "-3'"));
		// The same tag is rendered again after page(). With mustCheck cleared, defaultValue
		// decides what is checked.
		radio.setMustCheck("");
		radio.setDefaultValue(DIC + "-1");
		page();
		html = render(radio);
		assertTrue(html, html.contains("checked name='kind' value='" + DIC + "-1'"));
		assertEquals(1, html.split("checked").length - 1);

		// a list of the handler's rows
		page();
		stored("r2");
		BizObject r1 = new BizObject(), r2 = new BizObject();
		r1.put("id", "r1");
		r2.put("id", "r2");
		req.setAttribute("rows", Arrays.asList(r1, r2));
		radio = new RadioTag();
		radio.setName("kind");
		radio.setValue("obj.kind");
		// Type list takes its choices from the "rows" request attribute and uses each row's id as
		// the value.
		radio.setType("list");
		radio.setListValue("rows");
		html = render(radio);
		assertTrue(html, html.contains("<input type='radio' checked name='kind' value='r2'/>"));
	}

	@Test
	public void checkboxIsCheckedWhenItsValueIsStored() throws Exception {
		CheckBoxTag box = new CheckBoxTag();
		box.setName("kind");
		box.setValue("a<b");
		box.setCheckValue("a<b");
		// The value is HTML-escaped, and checked is printed because checkValue equals value.
		assertEquals("<input type=\"checkbox\" name=\"kind\" value=\"a&lt;b\" checked  " + "  >"
				+ "</input>", render(box));
		box.setCheckValue("other");
		page();
		assertFalse(render(box).contains("checked"));
	}

	@Test
	public void outShowsTheDictionaryName() throws Exception {
		stored(DIC + "-2");
		OutTag out = new OutTag();
		out.setValue("obj.kind");
		out.setType(DIC);
		out.setCacheable("false");
		assertEquals("二", render(out));

		page();
		out = new OutTag();
		out.setValue(DIC + "-3");
		out.setType("item.ikey");
		// type item.ikey shows the item's ikey. maxSize 3 cuts it to 3 characters plus "...", and
		// the full text goes into the title.
		out.setMaxSize("3");
		assertEquals("<span title='h12three'>h12...</span>", render(out));

		page();
		out = new OutTag();
		out.setValue("");
		// An empty value falls back to defaultText, which is written out without escaping.
		out.setDefaultText("<i>无</i>");
		assertEquals("<i>无</i>", render(out));

		page();
		out = new OutTag();
		out.setValue("x");
		// A functionid with no employee in the session is expected to print the login prompt
		// instead of the value.
		out.setFunctionid("h12fun");
		assertEquals("请登录", render(out));
	}

	@Test
	public void pageLinksFollowThePosition() throws Exception {
		PageTag tag = new PageTag();
		tag.setValue("p");
		tag.setAction("depot/GeneralHandleSvt");
		// Without a pageVariable attribute, the tag prints a hint instead of links.
		assertTrue(render(tag).startsWith("请在分页方法中"));

		PageVariable pv = new PageVariable(10);
		pv.rowcount = 35;
		pv.totalpage = 4;
		// npage is zero-based, so 0 is the first of 4 pages.
		pv.npage = 0;
		req.setAttribute("pageVariable", pv);
		// page() replaces the request, so the attribute is set again on the new one.
		page();
		req.setAttribute("pageVariable", pv);
		String html = render(tag);
		assertFalse(html, html.contains("首页"));
		assertTrue(html, html.contains("<a title='第1页'  class='select' >1</a>"));
		// On the first page there is no first-page link, and the last-page link calls pages(3).
		assertTrue(html, html.contains("javascript:pages(3)' title='尾页'"));
		assertTrue(html, html.contains("共 35 条记录 / 4 页"));
		// The action is given a leading slash.
		assertTrue(html, html.contains("document.form1.action='/depot/GeneralHandleSvt'"));

		pv.npage = 3;
		page();
		req.setAttribute("pageVariable", pv);
		html = render(tag);
		// On the last page (npage 3), only the previous link to pages(2) remains.
		assertTrue(html, html.contains("javascript:pages(2)' title='上一页'"));
		assertFalse(html, html.contains("尾页"));
		assertFalse(html, html.contains("下一页"));
	}

	@Test
	public void locationListsTheHandlersStack() throws Exception {
		// pushLocation keeps the entries on this request, and LocationTag prints the configured
		// home link followed by each entry in push order.
		LoginAH ah = new LoginAH(req, res);
		ah.pushLocation("团队", "/depot/basic.TeamAH.search");
		ah.pushLocation("查看", "#");
		String html = render(new LocationTag());
		assertEquals("<span class='location'>您的位置：<a target='main' href='" + Utility.config("homepage_url") + "'>首页</a>"
				+ " > <a  target='main' href='/depot/basic.TeamAH.search'>团队</a>"
				+ " > <a  target='main' href='#'>查看</a></span>", html);
	}

	@Test
	public void tokenIsKeptOnTheSessionsEmployee() throws Exception {
		// Without an employee in the session the tag writes nothing.
		assertEquals("", render(new TokenTag()));

		Employee emp = new Employee(null, null);
		emp.refreshById("admin");
		req.getSession().setAttribute("employee", emp);
		page();
		req.getSession().setAttribute("employee", emp);
		String html = render(new TokenTag());
		// Rendering creates a token and keeps it on the session's employee, where later requests
		// can compare it.
		assertNotNull(emp.getToken_key());
		assertEquals("<input type=\"hidden\" name=\"token\" value=\"" + emp.getToken_key() + "\" />", html);
		String first = emp.getToken_key();

		TokenTag get = new TokenTag();
		get.setType("get");
		page();
		req.getSession().setAttribute("employee", emp);
		html = render(get);
		assertEquals(emp.getToken_key(), html);
		// The "get" type prints the bare token, and each rendering issues a new one.
		assertNotEquals(first, html);
	}

	@Test
	public void setQryParamKeepsTheSearch() throws Exception {
		BizObject q = new BizObject("item");
		q.set("dicid", DIC);
		// This array of four values is expected to give two hidden inputs named item$name.
		q.set("name", new String[] { "a", "", "a", "b" });
		req.setAttribute("qryParam", q);
		req.setAttribute("startDate", "2026-01-01");
		String html = render(new SetQryParamTag());
		// A plain request attribute is carried over as its own hidden input, next to the table's
		// fields.
		assertTrue(html, html.contains("<input type=hidden name=\"startDate\" value=\"2026-01-01\" />"));
		assertTrue(html, html.contains("<input type=hidden name=\"item$dicid\" value=\"" + DIC + "\" />"));
		assertEquals(html, 2, html.split("name=\"item\\$name\"").length - 1);
	}

	@Test
	public void globalShowsConfigAndDictionaryText() throws Exception {
		// The body is trimmed before it is used as a config key.
		assertEquals("/depot/index.jsp", global("\n  homepage_url \n"));
		// A body of the form dictionary.item gives that item's name.
		assertEquals("三", global(DIC + "." + DIC + "-3"));
	}

	/**
	 * A body tag gets its text through setBodyContent, and only doEndTag is driven before the
	 * flush.
	 */
	String global(String body) throws Exception {
		page();
		BodyTagSupport tag = new GlobalTag();
		MockPageContext pc = new MockPageContext(TestEnv.context, req, res);
		tag.setPageContext(pc);
		tag.setBodyContent(new MockBodyContent(body, res));
		tag.doEndTag();
		pc.getOut().flush();
		return res.getContentAsString();
	}
}
