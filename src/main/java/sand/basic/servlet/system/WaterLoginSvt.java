/*
 * Logs duty staff into one shared browser session, keeping the logged-in users and their Employee
 * objects, newest first, in lists under the users and employees attributes. A valid user already
 * in the list just goes to menu.htm. A new one is added only while fewer than five are present,
 * and the newest also becomes the session's user and employee. Every path ends in the finally
 * block, which forwards to the chosen URL and closes the JDO built on the probe object.
 */
package sand.basic.servlet.system;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sand.depot.business.system.Employee;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class WaterLoginSvt extends HttpServlet {

    private Logger logger;

    public void init() throws ServletException {

        logger = Logger.getLogger(WaterLoginSvt.class);
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException {
        login(request, response);

    }

    private void login(HttpServletRequest p_Request,
                       HttpServletResponse p_Response)
            throws ServletException, IOException {

        String userId = p_Request.getParameter("userId");
        String password = p_Request.getParameter("userPasswd");
        BizObject cuser = new BizObject("employee");
        QueryFactory cqf = new QueryFactory("employee");
        cuser.set("UserId", userId);
        cuser.set("Password", password);
        // Default target if nothing below changes it.
        String url = "index.jsp";
        Employee employee = null;

        // This JDO is handed to the Employee created below and closed in finally.
        JDO jdo = new JDO(cuser);
        // The lists are created on the first login in the session and are written back to the
        // session only when a user is added.
        List users = (List) p_Request.getSession().getAttribute("users");
        List employees = (List) p_Request.getSession().getAttribute("employees");
        if (users == null)
            users = new ArrayList();
        if (employees == null)
            employees = new ArrayList();

        try {
            if (Employee.isValidUser(cuser) == "1") {
                // 密码正确

                cuser = cqf.getByID(userId);
                // An already-listed user skips the add and goes to the menu; the check uses the
                // list's equals-based contains on the reloaded row.
                if (users.contains(cuser))
                    url = "menu.htm";

                // at most five users may be logged in on one session
                else if (users.size() < 5) {
                    // Insertion at index 0 in both lists keeps the newest login first and users
                    // and employees at matching positions.
                    users.add(0, cuser);
                    employee = new Employee(cuser, jdo);
                    logger.info("employee " + employee);
                    employee.refreshById(cuser.getID());

                    employees.add(0, employee);

                    p_Request.getSession().setAttribute("users", users);
                    p_Request.getSession().setAttribute("employees", employees);
                    p_Request.getSession().setAttribute("user", cuser);
                    p_Request.getSession().setAttribute("employee", employee);
                    // Login time and user name are logged at debug level, with the time as
                    // year-month-day hours:minutes.
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    sdf.applyPattern("yyyy-MM-dd HH:mm");
                    logger.debug(new StringBuffer()
                            .append(sdf.format(new Date()))
                            .append(" ")
                            .append(cuser.getString("username"))
                            .append(" loginned")
                            .toString());
                    Calendar _cd = Calendar.getInstance();
                    int _year = _cd.get(Calendar.YEAR);
                    int _day = _cd.get(Calendar.DAY_OF_MONTH);
                    int _doy = _cd.get(Calendar.DAY_OF_YEAR);
                    int _month = _cd.get(Calendar.MONDAY) + 1;
                    int _hour = _cd.get(Calendar.HOUR_OF_DAY);
                    int _minute = _cd.get(Calendar.MINUTE);
                    String _userid = cuser.getString("userid");

                    url = "menu.htm";

                } else
                    url = "index.jsp?errMsg="
                            + URLEncoder.encode("前面的值班人员还未下班", "UTF-8"); // a forward URL takes no raw Chinese

            } else
                // 密码错误
                url = "index.jsp?errMsg=" + URLEncoder.encode("用户名或密码错误", "UTF-8");

        } catch (SQLException sqle) {
            // The return still runs finally, which forwards to this error URL; this message is
            // encoded as GB2312, while the other branches use UTF-8.
            logger.error(JDO.getStackTrace(sqle));
            jdo.close();
            sqle.printStackTrace();
            url = "index.jsp?errMsg="
                    + URLEncoder.encode("用户名或密码错误", "GB2312");
            logger.error("cuser is " + userId);
            return;
        } catch (Exception e) {
            logger.error(JDO.getStackTrace(e));
            jdo.close();
            e.printStackTrace();
            // The raw exception text is appended without encoding.
            url = "index.jsp?errMsg=" + e.toString();
            return;

        } finally {
            logger.info("url " + url);
            logger.info("p_Request " + p_Request);
            // The JDO is closed after the forward; on the exception paths it was also closed in
            // the catch.
            p_Request.getRequestDispatcher(url).forward(p_Request, p_Response);
            jdo.close();
            jdo = null;
        }


    }


}
