<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>公告</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice"><c:out value="${publicINFO}"/></div></c:if>
<c:if test="${not empty content}"><p>已发布公告：<c:out value="${content}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/GeneralHandleSvt">
<input type="hidden" name="reqType" value="${empty param.h ? 'system.AdminAH' : param.h}.issue">
公告 <input name="content" size="60" value="<c:out value="${publicINFO}"/>"> <input type="submit" value="发布">
</form>
</body></html>
