<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>SQL 更新</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice"><c:out value="${publicINFO}"/></div></c:if>
<p class="tip"><c:out value="${tipInfo}"/></p>
<form method="post" action="${pageContext.request.contextPath}/GeneralHandleSvt">
<textarea name="sql" rows="4" cols="80"></textarea><br>
<button name="reqType" value="system.AdminAH.exeQuery">查询</button> <button name="reqType" value="system.AdminAH.exeUpdate">更新</button>
</form>
</body></html>
