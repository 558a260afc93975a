<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>操作日志</title></head><body>
<table border="1">
<c:forEach var="e" items="${obj}"><tr><th>${e.key}</th><td>${e.value}</td></tr></c:forEach>
</table>
<h3>登录记录</h3>
<table border="1">
<tr><th>时间</th><th>用户</th><th>IP</th><th>地址</th></tr>
<c:forEach var="o" items="${objList}">
<tr><td>${o.createdate}</td><td>${o.username}</td><td>${o.login_ip}</td><td>${o.login_address}</td></tr>
</c:forEach>
</table>
</body></html>
