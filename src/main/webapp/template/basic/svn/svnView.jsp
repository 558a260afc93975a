<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>svn 内容</title></head><body>
<h3><c:out value="${param.path}"/></h3>
<pre>${content}</pre>
</body></html>
