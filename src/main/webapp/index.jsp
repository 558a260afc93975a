<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title><html:global>sysname</html:global> 登录</title></head><body>
<c:if test="${not empty errMsg or not empty param.errMsg}"><p class="err">${errMsg}${param.errMsg}</p></c:if>
<c:if test="${not empty domainuser}"><p>域用户：${domainuser}</p></c:if>
<form method="post" action="TmsLoginSvt">
用户名 <input name="userId"> 密码 <input type="password" name="userPasswd">
<input type="submit" value="登录">
</form>
</body></html>
