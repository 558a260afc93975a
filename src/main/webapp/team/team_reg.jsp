<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<html><head><title>团队资料</title></head><body>
<h3>团队资料</h3>
<form action="${ctx}/GeneralHandleSvt" method="post" enctype="multipart/form-data">
<input type="hidden" name="reqType" value="basic.TeamAH.saveTeam"><html:token/>
<input type="hidden" name="teamid" value="${obj.id}"><input type="hidden" name="team$id" value="${obj.id}">
<input type="hidden" name="team$photoid" value="${obj.photoid.id}">
<input type="hidden" name="team$oldpurpose" value="${fn:escapeXml(obj.purpose)}">
<input type="hidden" name="team$oldsignature" value="${fn:escapeXml(obj.signature)}">
团队名 <input name="team$teamname" value="${fn:escapeXml(obj.teamname)}"><br>
宗旨 <input name="team$purpose" value="${fn:escapeXml(obj.purpose)}"><br>
描述 <input name="team$signature" value="${fn:escapeXml(obj.signature)}"><br>
照片（1M 以内）<input type="file" name="photo"><br>
关注的任务类别：<br>
<c:forEach items="${classes}" var="p">${p.name}：
<c:forEach items="${p.children}" var="t"><label><html:checkbox name="concern$taskclassid" value="${t.id}"
 checkValue="${t.checked}"/>${t.name}</label></c:forEach><br>
</c:forEach>
<input type="submit" value="保存">
</form></body></html>
