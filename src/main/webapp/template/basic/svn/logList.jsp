<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title>svn 历史</title></head><body>
<html:location/>
<h3>历史 <c:out value="${param.path}"/></h3>
<form action="<c:url value="/GeneralHandleSvt"/>" method="post">
<input type="hidden" name="reqType" value="basic.SvnAH.compare"/>
<input type="hidden" name="path" value="<c:out value="${param.path}"/>"/>
<table border="1">
<tr><th></th><th>版本</th><th>提交人</th><th>时间</th><th>说明</th></tr>
<c:forEach var="o" items="${objList}">
<tr><td><html:checkbox name="revision" value="${o.revision}"/></td><td>${o.revision}</td><td><c:out value="${o.author}"/></td><td>${o.date}</td><td><c:out value="${o.message}"/></td></tr>
</c:forEach>
</table>
<input type="submit" value="比较"/>
</form>
</body></html>
