<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title>前置状态</title></head><body>
<table border="1">
<tr><th>状态</th><td>${obj.status}</td></tr>
<tr><th>端口</th><td>${obj.port}</td></tr>
<tr><th>TPDU</th><td>${obj.haveTpdu}</td></tr>
<tr><th>转发</th><td>${obj.enableTransfer}</td></tr>
<tr><th>转发目标</th><td><c:out value="${obj.target}"/></td></tr>
<tr><th>收到</th><td>${obj.received}</td></tr>
<tr><th>发出</th><td>${obj.sent}</td></tr>
</table>
<form action="<c:url value="/GeneralHandleSvt"/>">
<input type="hidden" name="reqType" value="basic.FrontAH.start"/>
端口 <input name="port" value="${obj.port}"/> 转发目标 <input name="target" value="<c:out value="${obj.target}"/>"/>
TPDU <html:radio name="haveTpdu" type="yesno" value="0"/> 转发 <html:radio name="enableTransfer" type="yesno" value="0"/>
<input type="submit" value="启动"/>
</form>
</body></html>
