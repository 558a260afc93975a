/*
 * Authenticates a user against a Windows domain controller over SMB/NTLM, and on success signs the
 * matching employee record into the HTTP session. doPost reads userId and userPasswd and tries the
 * controller named by domain.ip2. It falls back to domain.ip1 only when the first fails with a
 * non-authentication SMB error. After a domain logon it looks the user up through getRemoteUser; a
 * missing record sends the request to index.jsp so an ERP account can be bound. Otherwise the
 * stored password is overwritten with the DES form of the domain password, and the session gets
 * user, employee, module and curuser before forwarding to main.jsp.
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
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

import org.apache.log4j.Logger;

import sand.depot.business.system.Employee;

import tool.crypto.Crypto;
import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class DomainLoginSvt extends HttpServlet {
    private Logger logger;
    /**
     * Defaults used when the domain.ip2 and domain.ip1 system properties are unset; main reads
     * them directly and ignores the properties.
     */
    private static final String DomainIP2 = "172.16.1.4";
    private static final String DomainIP1 = "172.16.1.1";

    public void init() throws ServletException {
        logger = Logger.getLogger(DomainLoginSvt.class);

    }

    /**
     * GET is handled exactly as POST, so credentials may also arrive in the query string.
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
        // 域控制器地址取系统属性 domain.ip2、domain.ip1，缺省为原来的地址
        String DomainIP2 = System.getProperty("domain.ip2", DomainLoginSvt.DomainIP2);
        String DomainIP1 = System.getProperty("domain.ip1", DomainLoginSvt.DomainIP1);
        try {
           // SmbSession.logon throws SmbAuthException for rejected credentials and other
           // SmbException types for transport failures; the catch order below needs the subclass
           // caught first.
           UniAddress dc = UniAddress.getByName(DomainIP2);
           NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(DomainIP2, userId, password);
           SmbSession.logon(dc, auth);
        } catch (SmbAuthException e) {
             // Wrong credentials on the first controller end the request at once; the second
             // controller is not tried.
             url = "domainlogin.jsp";
             msg = e.toString();
             request.setAttribute("errMsg", "密码或用户名错误");
             request.getRequestDispatcher(url).forward(request, response);
             return;
        } catch (SmbException e) {
           // first domain controller unreachable, try the second one
           try {
              UniAddress dc = UniAddress.getByName(DomainIP1);
              NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(DomainIP1, userId, password);
              SmbSession.logon(dc, auth);
           } catch (SmbAuthException e2) {
                // Rejected credentials on the fallback controller give the same login-page message
                // as on the first.
                url = "domainlogin.jsp";
                msg = e.toString();
                request.setAttribute("errMsg", "密码或用户名错误");
                request.getRequestDispatcher(url).forward(request, response);
                return;
           } catch (SmbException e3) {
             // Both controllers unreachable: the page reports the server as unavailable instead of
             // blaming the credentials, and the trace printed is the first controller's failure.
             e.printStackTrace();
             url = "domainlogin.jsp";
             msg = e.toString();
             request.setAttribute("errMsg", "域认证服务器暂时无法访问,请联系网络管理员");
             request.getRequestDispatcher(url).forward(request, response);
             return;
           }
        }
        // Reached only after a logon succeeded on either controller, since every failure branch
        // above returns.
        try {
        	BizObject user = getRemoteUser(userId);
        	// No employee row whose fieldname equals the domain user name: index.jsp receives the
        	// domain name as domainuser so the login page can link it to an ERP account.
        	if (user == null) {
                request.setAttribute("errMsg", " 您还未绑定 ERP 帐号，\n请输入 ERP 用户名及密码   " );
                request.setAttribute("domainuser", userId);
                request.getRequestDispatcher("index.jsp").forward(request, response);
                return;
        	}
            Crypto crypto = new Crypto();
            JDO jdo = new JDO(user);
            // The ERP password field is replaced with the DES-encrypted domain password and
            // persisted at each domain login.
            user.set("fieldpasswd", crypto.des(password));
            jdo.update(user);
            Employee employee = new Employee(user, jdo);
            // The Employee is loaded by the row's ID and its connection released before it is
            // placed in the session.
            employee.refreshById(user.getID());
            employee.releaseConnection();
            request.getSession().setAttribute("user", user);
            request.getSession().setAttribute("employee", employee);
            request.getSession().setAttribute("module", employee.get_module());
            BizObject curuser = user;
            request.getSession().setAttribute("curuser", curuser);
            System.out.println("set session "+employee.getEmployee().getId());
            request.getRequestDispatcher("main.jsp").forward(request, response);

        } catch (SQLException e) {
            // A database failure is only printed; no forward follows.
            e.printStackTrace();
        }
    }

    public void domainLogin(HttpServletRequest request, HttpServletResponse response)
            throws SQLException, ServletException, IOException {
    }

    /**
     * Runs a query-by-example for the employee whose fieldname equals the given id; doPost treats
     * a null result as an unbound account.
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
     * Standalone check that the default first controller accepts a fixed account.
     */
    public static void main(String[] args) {
        try {
            UniAddress dc = UniAddress.getByName(DomainIP1);
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(DomainIP1, "sampleuser", "PASSWORD");
            SmbSession.logon(dc, auth);
         } catch (Exception e) {
            e.printStackTrace();
         } 

    }
}
