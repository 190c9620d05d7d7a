<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<jsp:include page="/jsp/AuthError.jsp"/>
<%
    List<String> messages = new ArrayList<>();
    if (session.getAttribute("failureMessages") instanceof List) {
        messages.addAll((List<String>) session.getAttribute("failureMessages"));
        session.removeAttribute("failureMessages");
    }
    for (String m : messages) {
%><p class="failure"><%= m.replace("&", "&amp;").replace("<", "&lt;") %></p>
<%  } %>
