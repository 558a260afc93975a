<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title>svn 目录</title></head><body>
<html:location/>
<h3>目录 <c:out value="${path}"/></h3>
<table border="1">
<tr><th>名称</th><th>版本</th><th>提交人</th><th></th></tr>
<c:forEach var="o" items="${objList}">
<tr><c:choose>
<c:when test="${o.kind == '0'}">
<td><a href="<c:url value="/GeneralHandleSvt"><c:param name="reqType" value="basic.SvnAH.listPath"/><c:param name="path" value="${o.path}"/></c:url>"><c:out value="${o.name}"/>/</a></td>
<td>${o.revision}</td><td><c:out value="${o.author}"/></td><td></td>
</c:when>
<c:otherwise>
<td><a href="<c:url value="/GeneralHandleSvt"><c:param name="reqType" value="basic.SvnAH.view"/><c:param name="path" value="${o.path}/${o.name}"/></c:url>"><c:out value="${o.name}"/></a></td>
<td>${o.revision}</td><td><c:out value="${o.author}"/></td>
<td><a href="<c:url value="/GeneralHandleSvt"><c:param name="reqType" value="basic.SvnAH.viewlog"/><c:param name="path" value="${o.path}/${o.name}"/></c:url>">历史</a></td>
</c:otherwise>
</c:choose></tr>
</c:forEach>
</table>
</body></html>
