<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<%!
    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
%>
<html><head><title>Resolution</title></head><body>
<h1><%= esc(request.getAttribute("tabName")) %>: resolution of request <%= esc(request.getAttribute("workOrderID")) %></h1>
<%
    for (String name : new String[]{"title", "resolution", "resolvedBy", "resolvedTime", "fcrstatus", "from", "woID", "workOrderID"}) {
%><p><%= name %>: <%= esc(request.getAttribute(name)) %></p>
<%  } %>
</body></html>
