<%@ page pageEncoding="UTF-8" %>
<%@ include file="team_reg.jsp" %>
