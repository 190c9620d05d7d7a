<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.adventnet.servicedesk.utils.RequestDependencyUtil" %>
<%
    String woId = request.getParameter("AssociatedEntityId");
    Map<Long, List<Long>> groups = RequestDependencyUtil.getInstance().getDependencyGroups(Long.valueOf(woId));
%>
<html><head><title>Dependencies</title></head><body>
<h1>Dependencies of request <%= Long.valueOf(woId) %></h1>
<% if ("true".equals(request.getAttribute("IsArchive"))) { %><p>IsArchive: true</p><% } %>
<% if (groups.isEmpty()) { %><p>No dependencies.</p><% } %>
<ul>
<% for (Map.Entry<Long, List<Long>> g : groups.entrySet()) { %><li>Group <%= g.getKey() %>: <%= g.getValue() %></li>
<% } %>
</ul>
</body></html>
