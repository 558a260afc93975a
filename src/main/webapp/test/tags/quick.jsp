<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="html" uri="/WEB-INF/html.tld" %>
<%-- Test page of the quick select: an input over the select that finds an option as one types. --%>
<html><body><form name="form1">
<html:quickselect name="item$dicid" value="${param.dicid}" type="tagsample" required="true"/>
</form></body></html>
