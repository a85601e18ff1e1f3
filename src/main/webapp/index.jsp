<%-- Login page: logs a WFSession in, keeps it in the HTTP session, and lists the user's work items. --%>
<%@ page import="com.belnonex.iflow.model.workflow.*" contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="jsp/esc.jspf" %>
<html><body>
<%
request.setCharacterEncoding("UTF-8");
String user = request.getParameter("user"), pwd = request.getParameter("password");
WFSession wfs = (WFSession)session.getAttribute("ModelsessionID");
try
{
	if (user != null)
	{
		wfs = null;
		session.removeAttribute("ModelsessionID");
		WFSession s = WFObjectFactory.getWFSession(null);
		s.setNamingContext(application.getInitParameter("NamingContext"));
		s.logIn(user, pwd);
		session.setAttribute("ModelsessionID", s);
		session.setAttribute("password", pwd);
		wfs = s;
	}
	if (wfs != null)
	{
		out.println("<h3>Work items of " + esc(wfs.getUserName()) + "</h3>");
		WFObjectList l = WFObjectFactory.getWFObjectList(wfs);
		l.openBatchedList(1);
		Object[] w = l.getNextBatch(200);
		l.closeList();
		for (int i = 0; i < w.length; i++)
			out.println("<a href=\"jsp/WorkItem.jsp?taskId=" + ((WorkItem)w[i]).getId() + "\">" + esc(((WorkItem)w[i]).getName()) + "</a><br>");
	}
}
catch (Exception e)
{
	out.println("<p>" + esc(e.getMessage()) + "</p>");
}
%>
<form method="post" action="index.jsp">User <input name="user"> Password <input type="password" name="password">
<input type="submit" value="Log in"></form>
</body></html>
