<%-- Shows the request's "message" (markup, names escaped by the sender) and the "nextPage"/"nextLink" back link;
     an empty nextPage links to the work list. --%>
<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="esc.jspf" %>
<%
String next = (String)request.getAttribute("nextPage");
if (next == null || next.length() == 0)
	next = request.getContextPath() + "/index.jsp";
%>
<html><body>
<h3>Error</h3>
<p><%= request.getAttribute("message") %></p>
<a href="<%= esc(next) %>"><%= esc(request.getAttribute("nextLink")) %></a>
</body></html>
