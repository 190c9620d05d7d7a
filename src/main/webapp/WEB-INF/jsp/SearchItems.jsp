<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<html><head><title>Search items</title></head><body>
<h1>Values of <%= String.valueOf(request.getParameter("criteria")).replace("&", "&amp;").replace("<", "&lt;") %></h1>
<% Map items = (Map) request.getAttribute("itemArrayList");
   if (items == null) { %><p>No items.</p><% } else { %>
<ul>
<% for (Object o : items.entrySet()) { Map.Entry e = (Map.Entry) o; %><li><%= e.getKey() %>: <%= String.valueOf(e.getValue()).replace("&", "&amp;").replace("<", "&lt;") %></li>
<% } %>
</ul>
<% } %>
</body></html>
