<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<html><head><title>审核申请</title></head><body>
<h3><a href="${h}showOne&teamid=${obj.id}">${fn:escapeXml(obj.teamname)}</a> 的加入申请</h3>
<table border="1"><tr><th>申请人</th><th>申请时间</th><th></th></tr>
<c:forEach items="${applyList}" var="a">
<tr><td>${fn:escapeXml(a.userid.username)}</td><td>${a.createdate}</td>
<td><a href="${h}acceptUser&teamid=${obj.id}&userid=${a.userid.userid}">接收</a>
<a href="${h}refuseUser&teamid=${obj.id}&userid=${a.userid.userid}">拒绝</a></td></tr>
</c:forEach>
</table></body></html>
