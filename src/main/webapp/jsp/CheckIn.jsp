<%-- Checks an uploaded file in for a work item's attachment, at the DMS path the DocumentServlet reads it from. --%>
<%@ page import="com.belnonex.iflow.model.workflow.*,com.belnonex.iflow.jsp.servlet.DocumentServlet" contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="esc.jspf" %>
<%
request.setCharacterEncoding("UTF-8");
WFSession wfs = (WFSession)session.getAttribute("ModelsessionID");
if (wfs == null)
{
	response.sendRedirect("../index.jsp");
	return;
}
String taskId = request.getParameter("taskId"), name = request.getParameter("documentName"), forms = request.getParameter("Forms");
String msg = "";
if ("POST".equals(request.getMethod()))
{
	try
	{
		DocumentServlet ds = new DocumentServlet();
		String file = ds.getAttachmentFileName(WFObjectFactory.getWorkItem(Long.parseLong(taskId), wfs), name);
		if (file.length() == 0)
			throw new Exception("no such attachment");
		WFObjectFactory.getDMS(wfs, wfs.getUserName(), (String)session.getAttribute("password"))
			.putDocument(ds.getAttachmentFolder(wfs) + file, request.getPart("file").getInputStream().readAllBytes());
		msg = "The attachment '" + esc(name) + "' was checked in.";
	}
	catch (Exception e)
	{
		msg = "The attachment '" + esc(name) + "' could not be checked in: " + esc(e.getMessage());
	}
}
%>
<html><body>
<h3>Check in <%= esc(name) %></h3>
<p><%= msg %></p>
<form method="post" enctype="multipart/form-data" action="CheckIn.jsp">
<input type="hidden" name="taskId" value="<%= esc(taskId) %>"><input type="hidden" name="documentName" value="<%= esc(name) %>">
<% if (forms != null) { %><input type="hidden" name="Forms" value="<%= esc(forms) %>"><% } %>
<input type="file" name="file"> <input type="submit" value="Check in"></form>
<a href="<%= esc("WorkItem.jsp?taskId=" + enc(taskId) + (forms == null ? "" : "&Forms=" + enc(forms))) %>">Back to the work item</a>
</body></html>
