<%@ page contentType="text/html;charset=UTF-8" %><jsp:include page="/template/basic/issueInfo.jsp"><jsp:param name="h" value="basic.AdministratorActionHandler"/></jsp:include>
