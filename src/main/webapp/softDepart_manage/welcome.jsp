<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html><head><title>开发部首页</title></head><body>
<c:if test="${not empty publicINFO}"><div class="notice"><c:out value="${publicINFO}"/></div></c:if>
<h3>新建任务单 (${newMis_size[0]})</h3>
<table border="1"><tr><th>任务单</th><th>项目编号</th><th>申请开始</th><th>已等工日</th></tr>
<c:forEach items="${newMis}" var="m"><tr><td><c:out value="${m.TITLE}"/></td><td><c:out value="${m.NUM_PRO}"/></td><td>${fn:substring(m.DATE_ASK_BEGIN, 0, 10)}</td><td>${m.needtime}</td></tr></c:forEach></table>
<h3>等待审核的任务单 (${waiting_size[0]})</h3>
<table border="1"><tr><th>任务单</th><th>项目编号</th><th>申请开始</th><th>已等工日</th><th>委派</th></tr>
<c:forEach items="${waiting}" var="m"><tr><td><c:out value="${m.TITLE}"/></td><td><c:out value="${m.NUM_PRO}"/></td><td>${fn:substring(m.DATE_ASK_BEGIN, 0, 10)}</td><td>${m.needtime}</td><td>${m.tag}</td></tr></c:forEach></table>
<h3>等待入库的项目代码 (${pcode_size[0]})</h3>
<table border="1"><tr><th>项目编号</th><th>项目</th><th>任务单</th></tr>
<c:forEach items="${pcode}" var="p"><tr><td><c:out value="${p.NUM_PRO}"/></td><td><c:out value="${p.NAME_PRO}"/></td><td>${p.misId}</td></tr></c:forEach></table>
<h3>我的开发中项目 (共 ${report_size[0]} 个项目)</h3>
<table border="1"><tr><th>项目编号</th><th>项目</th><th>已用工日</th></tr>
<c:forEach items="${report}" var="p"><tr><td><c:out value="${p.NUM_PRO}"/></td><td><c:out value="${p.NAME_PRO}"/></td><td>${p.total_day}</td></tr></c:forEach></table>
<h3>工作进度 (${workRate_size[0]})</h3>
<table border="1"><tr><th>项目编号</th><th>项目</th><th>负责人</th><th>开始</th><th>已用工日</th><th>汇报工日</th><th>完成/剩余 (满分20)</th></tr>
<c:forEach items="${workRate}" var="p"><tr><td><c:out value="${p.NUM_PRO}"/></td><td><c:out value="${p.NAME_PRO}"/></td><td><c:out value="${p.PROGER}"/></td>
<td>${fn:substring(p.begin_day, 0, 10)}</td><td>${p.total_day}</td><td>${p.doDay}</td><td>${p.finPec} / ${p.lefPec}</td></tr></c:forEach></table>
</body></html>
