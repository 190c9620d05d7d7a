<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<html><head><title>Email settings</title></head><body>
<h1>Email settings</h1>
<%
    List<String> messages = new ArrayList<>();
    Object kept = session.getAttribute("failureMessages");
    if (kept instanceof List) {
        messages.addAll((List<String>) kept);
        session.removeAttribute("failureMessages");
    }
    if (request.getAttribute("failureMessages") instanceof List) {
        messages.addAll((List<String>) request.getAttribute("failureMessages"));
    }
    for (String m : messages) {
%><p class="failure"><%= m %></p>
<%  }
    for (String name : Collections.list(request.getAttributeNames())) {
        if (name.startsWith("javax.") || name.startsWith("org.apache.") || name.equals("failureMessages")) {
            continue;
        }
%><p class="alert"><%= name %>: <%= request.getAttribute(name) %></p>
<%  } %>
</body></html>
