<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>depot</title></head><body>
<p>欢迎，<c:out value="${sessionScope.user.username}"/>（<c:out value="${sessionScope.user.fieldname}"/>）</p>
<ul><c:forEach var="m" items="${sessionScope.module}"><li><c:out value="${m.modulename}"/></li></c:forEach></ul>
<p><a href="menu.jsp">菜单</a></p>
</body></html>
