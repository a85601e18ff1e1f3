<%-- A work item and its process's attachments, each a link to the DocumentServlet (Forms is carried on). --%>
<%@ page import="com.belnonex.iflow.model.workflow.*" contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="esc.jspf" %>
<%
request.setCharacterEncoding("UTF-8");
WFSession wfs = (WFSession)session.getAttribute("ModelsessionID");
if (wfs == null)
{
	response.sendRedirect("../index.jsp");
	return;
}
String taskId = request.getParameter("taskId"), forms = request.getParameter("Forms");
String q = "taskId=" + enc(taskId) + (forms == null ? "" : "&Forms=" + enc(forms));
WorkItem wi;
AttachmentRef[] a;
try
{
	wi = WFObjectFactory.getWorkItem(Long.parseLong(taskId), wfs);
	a = wi.getProcessInstance().getAttachments();
}
catch (Exception e)
{
	request.setAttribute("message", "The work item '" + esc(taskId) + "' could not be read <br>" + esc(e.getMessage()));
	request.setAttribute("nextPage", "../index.jsp");
	request.setAttribute("nextLink", "Back to WorkList");
	request.getRequestDispatcher("Error.jsp").forward(request, response);
	return;
}
%>
<html><body>
<h3><%= esc(wi.getName()) %></h3>
Assignee <%= esc(wi.getAssignee()) %>, state <%= wi.getState() %><br>
<h4>Attachments</h4>
<% for (int i = 0; i < a.length; i++) { String d = "../servlet/DocumentServlet?" + q + "&documentName=" + enc(a[i].getName()) + "&AttachOption="; %>
<%= esc(a[i].getName()) %>: <a href="<%= esc(d + "View") %>">download</a> <a href="<%= esc(d + "CheckIn") %>">check in</a><br>
<% } %>
<p><a href="../index.jsp">Work list</a></p>
</body></html>
