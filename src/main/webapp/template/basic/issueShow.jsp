<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>公告列表</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice"><c:out value="${publicINFO}"/></div></c:if>
<c:set var="h" value="${empty param.h ? 'system.AdminAH' : param.h}"/>
<table border="1"><tr><th>标题</th><th>内容</th><th>发布人</th><th>时间</th><th></th></tr>
<c:forEach items="${objList}" var="n"><tr><td><c:out value="${n.TITLE}"/></td><td><c:out value="${n.CONTENT}"/></td>
<td><c:out value="${n.AUTHOR}"/></td><td>${n.TME}</td>
<td><a href="${pageContext.request.contextPath}/GeneralHandleSvt?reqType=${h}.delNotice&id=${n.ID}">删除</a></td></tr></c:forEach>
</table>
<p>共 ${pageVariable.rowcount} 条</p>
</body></html>
