<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><head><title>提示</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice">${publicINFO}</div></c:if>
<p class="tip">${tipInfo}${param.tipInfo}</p>
</body></html>
