/*
 * Runs the basic services through the Spring root context, built from the web app's
 * applicationContext.xml and cached in ctx. setUp starts that context and clears old test rows. It
 * then seeds three employees and two functions, all marked f13, and puts a handler for user f13-u1
 * on the current thread. The tests cover injection of every bean, bill roles and grants, duplicate
 * handling, accounting subjects, grade rates, users, template fields and holidays. cleanUp deletes
 * every f13 row, link tables before the rows they point to.
 */
package tool.basic.service.impl;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.ServletContextEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

import sand.TestEnv;
import sand.actionhandler.system.ActionHandler;
import sand.depot.business.system.Employee;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.ErrorException;
import tool.basic.service.*;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

/** J19 bill-level authorisation and J20 master data, through the beans of the root context. */
public class BasicServicesTest {
	/**
	 * Shared by all callers of spring() and built only on the first call; the method is
	 * synchronized so two callers cannot both build it.
	 */
	static ApplicationContext ctx;

	/** The root context as Tomcat builds it: ContextLoaderListener reading WEB-INF/applicationContext.xml. */
	public static synchronized ApplicationContext spring() throws Exception {
		// Called before the null check, so the environment is started whether or not the context
		// already exists.
		TestEnv.start();
		if (ctx == null) {
			// Resources resolve against src/main/webapp on the file system, so
			// WEB-INF/applicationContext.xml is read from the source tree.
			MockServletContext sc = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			new ContextLoaderListener().contextInitialized(new ServletContextEvent(sc));
			ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);
		}
		return ctx;
	}

	/** A handler on this thread with the user logged in, as during a request. */
	public static void actAs(String userId) throws Exception {
		// Loads the employee row by id and stores the object as the session's employee attribute.
		Employee e = new Employee(null, null);
		e.refreshById(userId);
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.getSession().setAttribute("employee", e);
		// The handler object is not kept; only its construction with this request matters.
		new ActionHandler(req, new MockHttpServletResponse()) {
		};
	}

	static void sql(String s) throws Exception {
		QueryFactory.executeUpdateSQL(s);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		spring();
		// Removes leftovers first, so the inserts below do not hit duplicate keys.
		cleanUp();
		// All three share f13-dept; their scrap values are null, '1' and '0', and u1 and u2 share
		// grade f13-g1.
		sql("insert into basic.employee (userid, username, deptid, scrap, grade_rate_id) values"
				+ " ('f13-u1','F13 one','f13-dept',null,'f13-g1'), ('f13-u2','F13 two','f13-dept','1','f13-g1'),"
				+ " ('f13-u3','F13 gone','f13-dept','0','f13-g2')");
		sql("insert into basic.`function` (functionid, functionname) values ('f13-approve','F13 approve'), ('f13-view','F13 view')");
		// The services run as f13-u1 from here on.
		actAs("f13-u1");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Link tables are cleared before the roles, functions and employees they refer to.
		sql("delete from basic.re_bill_role where bill_type like 'f13%'");
		sql("delete from basic.re_bill_function where bill_type like 'f13%'");
		sql("delete from basic.re_b_role_function where function_id like 'f13%'");
		sql("delete from basic.re_b_role_user where user_id like 'f13%'");
		sql("delete from basic.b_role where name like 'f13%'");
		sql("delete from basic.`function` where functionid like 'f13%'");
		sql("delete from basic.acct_subject where code like 'f13%'");
		sql("delete from basic.re_grade_rate where grade like 'f13%'");
		sql("delete from basic.moban_detail where mobanid='f13-m'");
		sql("delete from basic.moban where id='f13-m'");
		sql("delete from basic.holiday where remark='f13'");
		sql("delete from basic.employee where userid like 'f13%'");
	}

	@Test
	public void everyBeanHasItsResourceFieldsInjected() throws Exception {
		for (String name : ctx.getBeanDefinitionNames()) {
			Object bean = ctx.getBean(name);
			// Only fields declared on the bean's own class are checked, not those of superclasses.
			for (Field f : bean.getClass().getDeclaredFields()) {
				if (f.isAnnotationPresent(Resource.class)) {
					f.setAccessible(true);
					assertNotNull(name + "." + f.getName(), f.get(bean));
				}
			}
		}
		// All fourteen service beans must be defined in the context.
		assertTrue(Arrays.asList(ctx.getBeanDefinitionNames()).containsAll(Arrays.asList("roleService", "roleUserService",
				"bRoleService", "bRoleFunService", "billFunService", "acctSubjectService", "gradeRateService", "userService",
				"mobanService", "holidayService", "flowService", "conditionService", "jobService", "impowerService")));
	}

	@Test
	public void billRolesGrantsAndWhoMayAct() throws Exception {
		RoleService roles = ctx.getBean("roleService", RoleService.class);
		RoleUserService roleUsers = ctx.getBean("roleUserService", RoleUserService.class);
		BRoleFunService roleFuns = ctx.getBean("bRoleFunService", BRoleFunService.class);
		BRoleService billRoles = ctx.getBean("bRoleService", BRoleService.class);
		BillFunService billFuns = ctx.getBean("billFunService", BillFunService.class);

		// An empty id creates a new role and returns its id.
		String role = roles.addOrUpdateRole("", "f13 auditor", "1", "1");
		roleUsers.addOrUpdateRoleUser("", role, "f13-u1");
		roleUsers.addOrUpdateRoleUser("", role, "f13-u2");
		roleFuns.addBRoleFun(role, new String[] { "f13-approve" });
		// Binds the auditor role to bill f13-bill1 of type f13type with duty checks.
		billRoles.addOrUpdateBillRole("", "f13-bill1", "f13type", role, "checks");
		String template = roles.addOrUpdateRole("", "f13 template", "1", "1");
		roleFuns.addBRoleFun(template, new String[] { "f13-view" });
		// With no bill id, the template becomes a general role of the bill type rather than a role
		// of one bill.
		billRoles.addOrUpdateBillRole("", "", "f13type", template);
		billFuns.addBillFun("f13-bill1", "f13-approve", "f13type");
		// Commits the writes made through the thread's handler session before they are queried.
		ActionHandler.currentSession().commit();

		assertEquals(2, roleUsers.getUsersByRoles(new String[] { role }).size());
		assertEquals(2, roleUsers.getRoleUsersByRoleId(role).size());
		assertTrue(roleFuns.validateExsitBRoleFun("f13-approve", new String[] { role }));
		assertArrayEquals(new String[] { role }, billRoles.queryRoleIdsByBillId("f13-bill1"));
		assertEquals("f13 auditor", billRoles.queryRolesByBillId("f13-bill1").get(0).getString("name"));
		assertArrayEquals(new String[] { "f13-bill1" }, billFuns.queryBillIdsByFunId("f13-approve", "f13type"));
		// Only approve is granted on the bill, so view finds no bills.
		assertEquals(0, billFuns.queryBillIdsByFunId("f13-view", "f13type").length);

		// the general roles of the bill type are copied, with their grants, as new bill roles
		List<BizObject> copies = roles.addGeneralRoleByBillType("f13type");
		// The template is the only general role of f13type, so one copy is made: it has a new id,
		// isvalid 0, and the template's single grant.
		assertEquals(1, copies.size());
		String copy = copies.get(0).getId();
		assertNotEquals(template, copy);
		assertEquals("0", roles.getById(copy).getString("isvalid"));
		assertEquals(1, roleFuns.queryBRolefunsByRole(copy).size());

		roles.deleteRole(copy);
		billRoles.deleteBillRolsByBillId("f13-bill1");
		// Deleting a role that is still a general role of a bill type is refused with a
		// ControllableException.
		try {
			roles.deleteRole(new String[] { role, template });
			fail("the template is still bound to the bill type");
		} catch (ControllableException e) {
		}
		// Unbinds the template from the bill type, after which both roles can be deleted together.
		for (BizObject r : billRoles.queryAllGeneralReRoles())
			if (r.getString("b_role_id").equals(template))
				billRoles.deleteBillRoleById(r.getId());
		roles.deleteRole(new String[] { role, template });
		assertNull(roles.getById(role));
		// Deleting a role also removes its user links and grants; the copy's grant went when the
		// copy was deleted.
		assertEquals(0, roleUsers.getRoleUsersListByRoleId(role).size());
		assertEquals(0, roleFuns.queryBRoleFunsByRoles(new String[] { role, copy }).size());
	}

	@Test
	public void duplicatesAreRefusedAndFiltersApply() throws Exception {
		RoleService roles = ctx.getBean("roleService", RoleService.class);
		RoleUserService roleUsers = ctx.getBean("roleUserService", RoleUserService.class);
		BRoleService billRoles = ctx.getBean("bRoleService", BRoleService.class);
		BillFunService billFuns = ctx.getBean("billFunService", BillFunService.class);
		// The third argument is the role type and the fourth the valid flag; the type query
		// returns only the valid role, while lookup by ids returns both.
		String valid = roles.addOrUpdateRole("", "f13 valid", "f13t", "1");
		String invalid = roles.addOrUpdateRole("", "f13 invalid", "f13t", "0");
		assertEquals(1, roles.queryRolesByType("f13t").size());
		assertEquals(2, roles.queryRolesByRoleIds(new String[] { valid, invalid }).size());

		String first = roleUsers.addOrUpdateRoleUser("", valid, "f13-u1");
		// Adding the same role user again by ids returns the existing link's id instead of making
		// a second row.
		assertEquals(first, roleUsers.addOrUpdateRoleUser("", valid, "f13-u1"));
		BizObject again = new BizObject("re_b_role_user");
		again.set("b_role_id", valid);
		again.set("user_id", "f13-u1");
		// Passing the same pair as a new object is refused with an ErrorException.
		try {
			roleUsers.addOrUpdateRoleUser(again);
			fail("duplicate role user");
		} catch (ErrorException e) {
		}
		assertEquals(1, roleUsers.getRoleUsersListByRoleId(valid).size());
		// Of the two roles given, only the one f13-u1 belongs to is returned.
		assertArrayEquals(new String[] { valid }, roleUsers.queryRolesByRoleIdsWithUserId(new String[] { valid, invalid }, "f13-u1"));

		// A repeated general binding is not duplicated, and a repeated bill binding updates the
		// duty, so the later value b is kept.
		billRoles.addOrUpdateBillRole("", "", "f13dup", valid);
		billRoles.addOrUpdateBillRole("", "", "f13dup", valid);
		billRoles.addOrUpdateBillRole("", "f13-bill2", "f13dup", valid, "a");
		billRoles.addOrUpdateBillRole("", "f13-bill2", "f13dup", valid, "b");
		assertEquals(1, billRoles.queryGeneralRolesByBillType("f13dup").size());
		assertEquals("b", billRoles.queryReRolesByBillId("f13-bill2").get(0).getString("duty"));
		// A second identical grant on a bill leaves a single row.
		billFuns.addBillFun("f13-bill2", "f13-view", "f13dup");
		billFuns.addBillFun("f13-bill2", "f13-view", "f13dup");
		assertEquals(1, QueryFactory.executeQuerySQL("select id from basic.re_bill_function where bill_id='f13-bill2'").size());
		billFuns.deleteBillFun("f13-bill2", "f13-view");
		assertFalse(billFuns.validateExsit("f13-bill2", "f13-view"));
	}

	@Test
	public void masterDataAddedListedAndInvalidated() throws Exception {
		AcctSubjectService subjects = ctx.getBean("acctSubjectService", AcctSubjectService.class);
		BizObject s = new BizObject("acct_subject");
		s.set("code", "f13-s1");
		s.set("type", "f13");
		// addOrUpdate returns the new subject's id.
		String id = subjects.addOrUpdate(s);
		assertEquals("f13-s1", subjects.getById(id).getString("code"));
		assertEquals(1, subjects.queryByType("f13").size());
		// Deleting marks the subject invalid with isvalid 0 rather than removing the row, and
		// queryByType then leaves it out.
		subjects.delete(id);
		assertEquals("0", subjects.getById(id).getString("isvalid"));
		assertEquals(0, subjects.queryByType("f13").size());
		// An unknown id raises an ErrorException.
		try {
			subjects.delete("f13-no-such-subject");
			fail("unknown subject");
		} catch (ErrorException e) {
		}
		// No subject row without a code may exist after these calls.
		assertEquals(0, QueryFactory.executeQuerySQL("select id from basic.acct_subject where code is null").size());

		GradeRateService rates = ctx.getBean("gradeRateService", GradeRateService.class);
		BizObject g = new BizObject("re_grade_rate");
		g.set("grade", "f13 senior");
		g.set("rate", "1.5");
		String gid = rates.addOrUpdateGradeRate(g);
		// The rate stored as the text 1.5 comes back as a double.
		assertEquals(1.5, rates.getGradeRateById(gid), 0.0001);
		assertTrue(contains(rates.queryGradeRateByStatus("1"), gid));
		// Deleting a grade rate moves it from status 1 to status 0 instead of removing the row.
		rates.deleteGradeRate(gid);
		assertFalse(contains(rates.queryGradeRateByStatus("1"), gid));
		assertTrue(contains(rates.queryGradeRateByStatus("0"), gid));

		UserService users = ctx.getBean("userService", UserService.class);
		// u3, with scrap '0', is left out of the department count; u2, with scrap '1', is counted.
		assertEquals(2, users.countUsersByDeptId("f13-dept"));
		assertEquals(2, users.queryUserIdsByGradeRateIds(new String[] { "f13-g1" }).length);
		// Lookup by ids still returns u3 whatever its scrap value.
		assertEquals(2, users.queryUsersByIds(new String[] { "f13-u1", "f13-u3" }).size());
	}

	@Test
	public void templateFieldsCarryTheirDataType() throws Exception {
		// A template on acct_subject with two fields.
		sql("insert into basic.moban (id, name, type, tablename) values ('f13-m','f13','1','acct_subject')");
		sql("insert into basic.moban_detail (id, mobanid, field, name) values ('f13-md1','f13-m','code','Code'),"
				+ " ('f13-md2','f13-m','createdate','Created')");
		MobanService moban = ctx.getBean("mobanService", MobanService.class);
		// The argument is a parenthesised list of quoted table names, in SQL form.
		List<BizObject> fields = moban.queryFieldsByTableName("('acct_subject')");
		assertEquals(2, fields.size());
		for (BizObject f : fields)
			assertEquals(f.getString("field").equals("code") ? "0" : "1", f.getString("datatype"));
		// The rate column of re_grade_rate reports data type 2.
		assertEquals("2", moban.getDataType("re_grade_rate", "rate"));
		// user_id of re_b_role_user is reported as a foreign key to employee.
		assertEquals("employee", moban.addFkTableInfo("user_id", "re_b_role_user").getString("fktable"));
	}

	@Test
	public void holidayCheckOnWorkDayHolidayAndUnknownDay() throws Exception {
		// The first row marks its day as a working day with is_holiday 0, and the second marks its
		// day as a holiday.
		sql("insert into basic.holiday (id, dates, is_holiday, remark) values ('f13-h1','2031-01-06','0','f13'),"
				+ " ('f13-h2','2031-01-01','1','f13')");
		HolidayService holidays = ctx.getBean("holidayService", HolidayService.class);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertFalse(holidays.isHoliday(f.parse("2031-01-06 09:30")));
		assertTrue(holidays.isHoliday(f.parse("2031-01-01 09:30")));
		// A day that has no row is also reported as a holiday.
		assertTrue(holidays.isHoliday(f.parse("2031-01-02 09:30")));
		// The end bound without leading zeros still matches. Both seeded days come back in date
		// order, so the holiday row h2 is first.
		List<BizObject> days = holidays.getDates("2031-01-01", "2031-1-6");
		assertEquals(2, days.size());
		assertEquals("f13-h2", days.get(0).getId());
	}

	static boolean contains(List<BizObject> list, String id) {
		for (BizObject b : list)
			if (b.getId().equals(id))
				return true;
		return false;
	}
}
