<%-- Stand-in for the single sign-on service's login page (see stubs/sand/rop/client/SSOServiceClient):
	enter a cookieid from the sso.users file and go back to gotoUrl with it. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>单点登录</title></head><body>
<p>请先登录：<c:out value="${param.gotoUrl}"/></p>
<form method="get" action="<c:out value="${param.gotoUrl}"/>">
令牌 <input name="cookieid"> <input type="submit" value="登录">
</form>
</body></html>
