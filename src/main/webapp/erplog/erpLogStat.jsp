<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>操作统计</title></head><body>
<table border="1">
<tr><th>类</th><th>方法</th><th>次数</th><th>平均耗时(ms)</th></tr>
<c:forEach var="o" items="${objList}">
<tr><td>${o['class']}</td><td>${o.method}</td><td>${o.totalnum}</td><td>${o.avgtime}</td></tr>
</c:forEach>
</table>
</body></html>
