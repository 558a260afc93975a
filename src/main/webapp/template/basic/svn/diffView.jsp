<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title>svn 比较</title></head><body>
<html:location/>
<h3><c:out value="${param.path}"/></h3>
<pre>${content}</pre>
</body></html>
