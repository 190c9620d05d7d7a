<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.adventnet.servicedesk.utils.ResourcesUtil" %>
<%-- Refusal page; ErrorMsg names a message key of the bundle. --%>
<%
    ResourceBundle bundle = ResourcesUtil.getInstance().getResourceBundle(request);
    String key = request.getParameter("ErrorMsg");
    String text = bundle.getString(key != null && bundle.containsKey(key) ? key : "sdp.autherror.notauthorized");
%>
<html><head><title>Not authorised</title></head><body>
<h1><%= text.replace("&", "&amp;").replace("<", "&lt;") %></h1>
</body></html>
