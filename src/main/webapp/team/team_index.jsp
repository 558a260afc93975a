<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<html><head><title>我的团队</title></head><body>
<h3>我的团队</h3>
<table border="1"><tr><th>团队</th><th>状态</th></tr>
<c:forEach items="${users}" var="u">
<tr><td><a href="${h}showOne&teamid=${u.teamid.id}">${fn:escapeXml(u.teamid.teamname)}</a></td>
<td><c:choose><c:when test="${u.state == 1}">成员</c:when><c:when test="${u.state == 0}">申请中</c:when>
<c:when test="${u.state == 2}">邀请中</c:when><c:otherwise>被拒绝</c:otherwise></c:choose></td></tr>
</c:forEach>
</table></body></html>
