<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<html><head><title>邀请成员</title></head><body>
<h3>邀请加入 <a href="${h}showOne&teamid=${obj.id}">${fn:escapeXml(obj.teamname)}</a></h3>
<form action="${ctx}/GeneralHandleSvt"><input type="hidden" name="reqType" value="basic.TeamAH.searchInvite">
<input type="hidden" name="teamid" value="${obj.id}">
姓名 <input name="employee$username" value="${fn:escapeXml(qryParam.username)}">
用户 <html:select name="employee$userid" value="qryParam.userid" type="employee.username" defaultText="全部"/> <input type="submit" value="搜索"></form>
<table border="1"><tr><th>用户</th><th>姓名</th><th></th></tr>
<c:forEach items="${objList}" var="e">
<tr><td>${fn:escapeXml(e.userid)}</td><td>${fn:escapeXml(e.username)}</td>
<td><c:choose><c:when test="${e.joined >= 0}">成员</c:when>
<c:otherwise><a href="${h}invite&teamid=${obj.id}&re_team_user$userid=${e.userid}">邀请</a></c:otherwise></c:choose></td></tr>
</c:forEach>
</table></body></html>
