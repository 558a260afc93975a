<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>导入结果</title></head><body>
<p>共 ${objList.size()} 条</p>
<table border="1">
<c:forEach items="${objList}" var="o"><tr><c:forEach items="${o}" var="e"><td>${e.key}: <c:out value="${e.value}"/></td></c:forEach></tr></c:forEach>
</table>
</body></html>
