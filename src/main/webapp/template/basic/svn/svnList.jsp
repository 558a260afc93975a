<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title>svn 日志</title></head><body>
<html:location/>
<form action="<c:url value="/GeneralHandleSvt"/>">
<input type="hidden" name="reqType" value="basic.SvnAH.list"/>
问题号 <input name="issueid" value="<c:out value="${issueid}"/>"/> 提交人 <input name="committer" value="<c:out value="${committer}"/>"/>
<input type="submit" value="查询"/>
</form>
<form name="form1" method="post" action="<c:url value="/GeneralHandleSvt"/>">
<input type="hidden" name="reqType" value="basic.SvnAH.list"/><input type="hidden" name="issueid" value="<c:out value="${issueid}"/>"/><input type="hidden" name="committer" value="<c:out value="${committer}"/>"/>
<table border="1">
<tr><th>版本</th><th>提交人</th><th>时间</th><th>说明</th></tr>
<c:forEach var="o" items="${objList}">
<tr><td>${o.revision}</td><td><c:out value="${o.author}"/></td><td>${o.date}</td><td><c:out value="${o.message}"/></td></tr>
</c:forEach>
</table>
<html:page value="objList" action="${pageContext.request.contextPath}/GeneralHandleSvt"/>
</form>
</body></html>
