<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>消费</title></head><body>
<p>${sessionScope.user.username} 已登录</p>
</body></html>
