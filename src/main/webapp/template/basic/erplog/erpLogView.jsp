<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>操作日志</title></head><body>
<table border="1">
<tr><th>时间</th><td>${obj.usertime}</td></tr><tr><th>用户</th><td>${obj.userid.username}</td></tr>
<tr><th>类</th><td>${obj.useclass}</td></tr><tr><th>方法</th><td>${obj.usemethod}</td></tr>
<tr><th>参数</th><td>${obj.params}</td></tr><tr><th>耗时(ms)</th><td>${obj.usetime}</td></tr>
<tr><th>IP</th><td>${obj.ip}</td></tr><tr><th>结果</th><td>${obj.result}</td></tr>
</table>
<h3>登录记录</h3>
<table border="1">
<tr><th>时间</th><th>用户</th><th>IP</th><th>地址</th></tr>
<c:forEach var="o" items="${objList}">
<tr><td>${o.createdate}</td><td>${o.username}</td><td>${o.login_ip}</td><td>${o.login_address}</td></tr>
</c:forEach>
</table>
</body></html>
