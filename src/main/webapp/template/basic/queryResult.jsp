<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>SQL 查询</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice"><c:out value="${publicINFO}"/></div></c:if>
<form method="post" action="${pageContext.request.contextPath}/GeneralHandleSvt">
<textarea name="sql" rows="4" cols="80"><c:out value="${param.sql}"/></textarea><br>
<button name="reqType" value="system.AdminAH.exeQuery">查询</button> <button name="reqType" value="system.AdminAH.exeUpdate">更新</button>
</form>
<c:if test="${not empty pageVariable}"><p>共 ${pageVariable.rowcount} 条</p></c:if>
<c:if test="${not empty objList}"><table border="1">
<tr><c:forEach items="${objList[0]}" var="e"><th>${e.key}</th></c:forEach></tr>
<c:forEach items="${objList}" var="o"><tr><c:forEach items="${objList[0]}" var="e"><td><c:out value="${o[e.key]}"/></td></c:forEach></tr></c:forEach>
</table></c:if>
</body></html>
