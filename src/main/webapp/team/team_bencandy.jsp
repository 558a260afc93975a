<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<html><head><title>${fn:escapeXml(obj.teamname)}</title></head><body>
<html:location/>
<h3>${fn:escapeXml(obj.teamname)}</h3>
<c:if test="${not empty essaymsg}"><p>${essaymsg}</p></c:if>
<img src="${h}showTeamPic&photoid=${obj.photoid.id}" alt="团队照片">
<c:if test="${fn:startsWith(obj.photoid.url, 'erp.upload')}">
<img src="${ctx}/${fn:replace(obj.photoid.url, obj.photoid.suffix, '_2.jpg')}" alt="缩略图"></c:if>
<p>团长：${fn:escapeXml(obj.leader.username)}，人数：${obj.teamusersum}</p>
<p>宗旨：${fn:escapeXml(obj.purpose)}</p>
<p>描述：${fn:escapeXml(obj.signature)}</p>
<p>关注：<c:forEach items="${classes}" var="p"><c:forEach items="${p.children}" var="t">
<c:if test="${not empty t.checked}"><html:out value="${t.id}" type="${p.id}"/> </c:if></c:forEach></c:forEach></p>
<h4>成员</h4>
<ul><c:forEach items="${memberList}" var="m"><li>${fn:escapeXml(m.userid.username)}</li></c:forEach></ul>
<p><a href="${h}joinTeam&re_team_user$teamid=${obj.id}">申请加入</a> |
<a href="${h}searchInvite&teamid=${obj.id}">邀请成员</a> |
<a href="${h}editOne&teamid=${obj.id}">修改</a> |
<a href="${h}listTeamApplys&teamid=${obj.id}">审核申请</a></p>
</body></html>
