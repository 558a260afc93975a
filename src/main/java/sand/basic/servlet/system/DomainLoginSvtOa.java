/*
 * Signs a domain user into the frame/index.html front end. doPost checks the credentials against
 * one domain controller over SMB/NTLM, loads the employee whose fieldname matches the user id, and
 * stores user, employee, module and curuser in the session before forwarding. The controller
 * address comes from the domain.ip1 system property with a built-in default. Unlike
 * DomainLoginSvt, it writes no password back; instead it puts a deDes-decoded copy of the password
 * field into the session object.
 */
package sand.basic.servlet.system;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbSession;

import org.apache.log4j.Logger;

import sand.depot.business.system.Employee;

import tool.crypto.Crypto;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class DomainLoginSvtOa extends HttpServlet {
    private Logger logger;
    private static final String DomainIP = "172.16.1.1";

    public void init() throws ServletException {
        // The logger is registered under DomainLoginSvt's class, so its output shares that
        // category.
        logger = Logger.getLogger(DomainLoginSvt.class);

    }

    /**
     * GET is delegated to POST.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String url = null;
        String msg = null;
        System.out.println("in domainloginsvt");
        String userId = request.getParameter("userId");
        String password = request.getParameter("userPasswd");
        // 域控制器地址取系统属性 domain.ip1，缺省为原来的地址
        String DomainIP = System.getProperty("domain.ip1", DomainLoginSvtOa.DomainIP);
        try {
            UniAddress dc = UniAddress.getByName(DomainIP);
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(DomainIP, userId, password);
            SmbSession.logon(dc, auth);

        } catch (Exception e) {
            // Bad credentials and an unreachable controller are not told apart; both return to the
            // login page with the exception text as the message.
            e.printStackTrace();
            url = "domainlogin.jsp";
            msg = e.toString();
            request.setAttribute("errMsg", msg);
            request.getRequestDispatcher(url).forward(request, response);
            return;

        }
        try {

            // Runs only after a successful logon.
            BizObject user = getRemoteUser(userId);
            // No matching employee row: index.jsp gets the domain name as domainuser for account
            // binding.
            if (user == null) {
                request.setAttribute("errMsg", " 您还未绑定 ERP 帐号，\n请输入 ERP 用户名及密码   ");
                request.setAttribute("domainuser", userId);
                request.getRequestDispatcher("index.jsp").forward(request, response);
                return;
            }
            JDO jdo = new JDO(user);
            Employee employee = new Employee(user, jdo);
            employee.refreshById(user.getID());
            employee.releaseConnection();
            request.getSession().setAttribute("user", user);
            request.getSession().setAttribute("employee", employee);
            request.getSession().setAttribute("module", employee.get_module());
            Crypto crypto = new Crypto();
            // curuser is the same object as user, not a copy, so the password change below also
            // shows under the user attribute.
            BizObject curuser = user;
            // The password field is passed through deDes before the object goes into the session;
            // nothing is written back to the database here.
            curuser.set("password", crypto.deDes(curuser.getString("password")));
            request.getSession().setAttribute("curuser", curuser);
            System.out.println("set session sis"+employee.getEmployee().getId());
            request.getRequestDispatcher("frame/index.html").forward(request, response);

        } catch (SQLException e) {
            // A database error is only printed and nothing is forwarded.
            e.printStackTrace();
        }
    }

    public void domainLogin(HttpServletRequest request, HttpServletResponse response)
            throws SQLException, ServletException, IOException {
    }

    /**
     * Runs a query-by-example for the employee whose fieldname equals the given id; doPost treats
     * null as no bound account.
     */
    public BizObject getRemoteUser(String userid) throws SQLException {

        String username = userid;
            System.out.println("request domain username " + username);
            QueryFactory userQuery = new QueryFactory("employee");
            BizObject user = new BizObject("employee");
            user.set("fieldname", username);
            user = userQuery.getOne(user);

        return user;
    }


    public boolean login2(HttpServletRequest request, HttpServletResponse response) {

        return true;
    }


    public void login(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, SQLException {
    }
    

    /**
     * Standalone logon check against the default controller with a fixed account.
     */
    public static void main(String[] args) {
        try {
            UniAddress dc = UniAddress.getByName(DomainIP);
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(DomainIP, "sampleuser", "PASSWORD");
            SmbSession.logon(dc, auth);
         } catch (Exception e) {
            e.printStackTrace();
         } 
    }

}
