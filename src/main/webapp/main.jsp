<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title><html:global>sysname</html:global></title></head><body>
<p>欢迎，<c:out value="${sessionScope.curuser.username}"/>（<c:out value="${sessionScope.curuser.fieldname}"/>）</p>
<ul><c:forEach var="m" items="${sessionScope.module}"><li><c:out value="${m.modulename}"/></li></c:forEach></ul>
<p><a href="menu.jsp">菜单</a></p>
</body></html>
