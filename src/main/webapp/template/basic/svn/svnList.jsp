<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>svn 日志</title></head><body>
<form action="<c:url value="/GeneralHandleSvt"/>">
<input type="hidden" name="reqType" value="basic.SvnAH.list"/>
问题号 <input name="issueid" value="<c:out value="${issueid}"/>"/> 提交人 <input name="committer" value="<c:out value="${committer}"/>"/>
<input type="submit" value="查询"/>
</form>
<table border="1">
<tr><th>版本</th><th>提交人</th><th>时间</th><th>说明</th></tr>
<c:forEach var="o" items="${objList}">
<tr><td>${o.revision}</td><td><c:out value="${o.author}"/></td><td>${o.date}</td><td><c:out value="${o.message}"/></td></tr>
</c:forEach>
</table>
<p>第 ${pageVariable.npage + 1} / ${pageVariable.totalpage} 页，共 ${pageVariable.rowcount} 条</p>
</body></html>
