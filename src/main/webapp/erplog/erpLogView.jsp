<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>操作日志</title></head><body>
<table border="1">
<c:forEach var="k" items="${obj.keySet()}"><tr><th>${k}</th><td>${obj.get(k)}</td></tr></c:forEach>
</table>
</body></html>
