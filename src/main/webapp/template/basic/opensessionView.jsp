<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>数据库连接</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice"><c:out value="${publicINFO}"/></div></c:if>
<p>借出未还 ${Opensession}，最多同时借出 ${maxopen}，池中活动 ${activenum}，空闲 ${idlenum}，每次回收检查 ${evictionnum}</p>
<c:forEach items="${cons}" var="c"><pre><c:out value="${c}"/></pre></c:forEach>
</body></html>
