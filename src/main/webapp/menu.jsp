<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>depot</title></head><body>
<p>欢迎，${sessionScope.user.username}${sessionScope.curuser.username}</p>
<ul>
<li><a href="GeneralHandleSvt?reqType=basic.ErpLogAH.list">操作日志</a></li>
<li><a href="GeneralHandleSvt?reqType=basic.TeamAH.search">团队</a></li>
</ul>
</body></html>
