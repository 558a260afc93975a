<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<html><head><title><html:global>sysname</html:global></title></head>
<body>
<html:location/>
<form name="search" method="get" action="items.jsp">
	字典 <input name="item$dicid" value="<html:out value='qryParam.dicid'/>"/> 名称 <input name="item$name" value="<html:out value='qryParam.name'/>"/>
	<input type="hidden" name="pagesize" value="2"/> <input type="submit" value="查询"/>
</form>
<form name="form1" method="post" action="items.jsp">
	<html:setQryParam/><html:token/>
	<table border="1">
		<tr><th>编号</th><th>字典</th><th>键</th><th>名称</th></tr>
		<c:forEach items="${objList}" var="o">
		<tr><td><a href="items.jsp?itemid=${o.id}">${o.id}</a></td><td><html:out value="o.dicid" type="dictionary.name"/></td>
			<td>${o.ikey}</td><td><html:out value="o.name" maxSize="8" defaultText="-"/></td></tr>
		</c:forEach>
	</table>
	<html:page value="objList" action="${pageContext.request.contextPath}/test/tags/items.jsp"/>
</form>
<p>所选：<b><html:out value="obj.id" type="tagsample"/></b> (<html:global>tagsample.tagsample-1</html:global> 为第一项)</p>
<p>下拉：<html:select name="choice" value="obj.id" type="tagsample"/></p>
<p>单选：<html:radio name="kind" value="obj.id" type="tagsample"/></p>
<p>列表单选：<html:radio name="kind2" value="obj.id" type="list" listValue="kinds" showtype="name"/></p>
<p>多选：<c:forEach items="${kinds}" var="k"><label><html:checkbox name="kinds" value="${k.id}" checkValue="${obj.id}"/>${k.name}</label></c:forEach></p>
</body></html>
