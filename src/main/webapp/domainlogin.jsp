<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>depot 域登录</title></head><body>
<c:if test="${not empty errMsg}"><p class="err"><c:out value="${errMsg}"/></p></c:if>
<form method="post" action="DomainLoginSvt">
域用户名 <input name="userId"> 密码 <input type="password" name="userPasswd">
<input type="submit" value="登录">
</form>
</body></html>
