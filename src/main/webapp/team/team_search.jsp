<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<html><head><title>搜索团队</title></head><body>
<form action="${ctx}/GeneralHandleSvt"><input type="hidden" name="reqType" value="basic.TeamAH.search">
团队名 <input name="team$teamname" value="${fn:escapeXml(qryParam.teamname)}"> <input type="submit" value="搜索"></form>
<form name="form1" method="post" action="${ctx}/GeneralHandleSvt"><input type="hidden" name="reqType" value="basic.TeamAH.search"><html:setQryParam/>
<table border="1"><tr><th>团队</th><th>团长</th><th>人数</th><th></th></tr>
<c:forEach items="${objList}" var="t">
<tr><td><a href="${h}showOne&teamid=${t.id}">${fn:escapeXml(t.teamname)}</a></td>
<td>${fn:escapeXml(t.leader.username)}</td><td>${t.teamusersum}</td>
<td><c:choose><c:when test="${not empty t.joined and t.joined >= 0}">已加入</c:when>
<c:otherwise><a href="${h}joinTeam&re_team_user$teamid=${t.id}">申请加入</a></c:otherwise></c:choose></td></tr>
</c:forEach>
</table>
<html:page value="objList" action="${ctx}/GeneralHandleSvt"/></form></body></html>
