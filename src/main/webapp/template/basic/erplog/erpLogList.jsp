<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title>操作日志</title></head><body>
<form method="post" action="${pageContext.request.contextPath}/GeneralHandleSvt">
<input type="hidden" name="reqType" value="basic.ErpLogAH.list">
用户 <html:quickselect name="erplog$userid" value="qryParam.userid" type="employee.username" defaultText="全部"/> 方法 <input name="erplog$usemethod" value="${qryParam.usemethod}">
<input type="submit" value="查询">
</form>
<form name="form1" method="post" action="${pageContext.request.contextPath}/GeneralHandleSvt">
<input type="hidden" name="reqType" value="basic.ErpLogAH.list"><input type="hidden" id="orderBy" name="orderBy" value="${orderBy}">
<html:setQryParam/>
<table border="1">
<tr><th>时间</th><th>用户</th><th>类</th><th>方法</th><th>耗时(ms)</th><th>IP</th><th>结果</th></tr>
<c:forEach var="o" items="${objList}">
<tr><td><a href="?reqType=basic.ErpLogAH.viewErpLog&objId=${o.id}">${o.usertime}</a></td><td>${o.userid.username}</td><td>${o.useclass}</td>
<td>${o.usemethod}</td><td>${o.usetime}</td><td>${o.ip}</td><td>${o.result}</td></tr>
</c:forEach>
</table>
<html:page value="objList" action="${pageContext.request.contextPath}/GeneralHandleSvt"/>
</form>
</body></html>
