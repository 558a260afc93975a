<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>缓存状态</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice"><c:out value="${publicINFO}"/></div></c:if>
<p class="tip">${tipInfo}</p>
<h3>对象缓存</h3><c:forEach items="${status1}" var="e"><p><c:out value="${e.key} = ${e.value}"/></p></c:forEach><pre><c:out value="${status11}"/></pre>
<h3>查询缓存</h3><c:forEach items="${status2}" var="e"><p><c:out value="${e.key} = ${e.value}"/></p></c:forEach><pre><c:out value="${status22}"/></pre>
<h3>各表 命中:未命中 (对象, 查询)</h3><pre><c:out value="${status5}"/></pre>
<p>picklist 缓存 ${status3}，picmap 缓存 ${status4}</p>
<c:set var="h" value="${empty param.h ? 'system.AdminAH' : param.h}"/>
<a href="${pageContext.request.contextPath}/GeneralHandleSvt?reqType=${h}.clearCache">清除 picklist 缓存</a>
<a href="${pageContext.request.contextPath}/GeneralHandleSvt?reqType=${h}.clearBizCache">清除 BizObject 缓存</a>
</body></html>
