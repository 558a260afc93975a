<%-- Test page of the tag library: acts as its own handler (pushLocation, a paged search of item rows),
	then forwards to itemsView.jsp, where the tags read the handler during the forward. --%>
<%@ page contentType="text/html;charset=UTF-8" import="javax.servlet.http.*,sand.actionhandler.system.ActionHandler,sand.depot.tool.system.SystemKit,tool.dao.QueryFactory" %>
<%!
public static class TagPageAH extends ActionHandler {
	public TagPageAH(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}

	public void list() throws Exception {
		pushLocation("系统配置", _request.getContextPath() + "/test/tags/items.jsp");
		pushLocation("参数项", "#");
		listObj("item");
		String itemid = getParameter("itemid").equals("") ? "tagsample-2" : getParameter("itemid");
		setAttribute("obj", new QueryFactory("item").getByID(itemid));
		setAttribute("kinds", SystemKit.getCachePickList("tagsample"));
		_nextUrl = "/test/tags/itemsView.jsp";
	}
}
%>
<% new TagPageAH(request, response).run("list"); if (true) return; %>
