<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<jsp:useBean id="tree" class="tool.util.tree.TeamTree"/>
<jsp:setProperty name="tree" property="url" value="teamTree.jsp"/>
<jsp:setProperty name="tree" property="plusImgPath" value="plus.gif"/>
<jsp:setProperty name="tree" property="minusImgPath" value="minus.gif"/>
<jsp:setProperty name="tree" property="blankImgPath" value="blank.gif"/>
<html><head><title>组织</title><script src="tree.js"></script></head><body>
<c:if test="${not empty param.id}"><p>选中组织：<c:out value="${param.id}"/></p></c:if>
${tree.treeContent}
</body></html>
