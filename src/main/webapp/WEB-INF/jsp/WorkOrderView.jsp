<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<%!
    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
%>
<html><head><title>Request</title></head><body>
<h1>Request <%= esc(request.getParameter("woID")) %></h1>
<%
    List<String> messages = new ArrayList<>();
    if (session.getAttribute("failureMessages") instanceof List) {
        messages.addAll((List<String>) session.getAttribute("failureMessages"));
        session.removeAttribute("failureMessages");
    }
    for (String m : messages) {
%><p class="failure"><%= esc(m) %></p>
<%  }
    for (String name : new String[]{"woMode", "woID", "fromModule", "editResolution"}) {
        if (request.getParameter(name) != null) {
%><p><%= name %>: <%= esc(request.getParameter(name)) %></p>
<%      }
    }
%><p>showResolution: <%= esc(request.getAttribute("showResolution")) %></p>
</body></html>
