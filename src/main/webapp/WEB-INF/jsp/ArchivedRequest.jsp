<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<%!
    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
%>
<html><head><title>Archived request</title></head><body>
<h1><%= "print".equals(request.getParameter("view")) ? "Print view" : "Detail view" %> of archived request <%= esc(request.getParameter("woID")) %></h1>
<%
    for (String name : new String[]{"tabName", "searchModule", "isCatalogTemplate", "templateCostInfo", "SERVICE_RESOURCES", "ASS_PO_ENABLED",
            "USER_ALLOWED_TO_ASSOCIATE_PO", "canRequesterViewPO", "hasAssociatedPOs", "purchaseStatus", "ASSOCIATED_PR_COUNT"}) {
        if (request.getAttribute(name) != null) {
%><p><%= name %>: <%= esc(request.getAttribute(name)) %></p>
<%      }
    }
%><ul>
<% for (Object po : (List) request.getAttribute("ASSOCIATED_POS")) { String[] p = (String[]) po; %><li>PO <%= esc(p[0]) %>: <%= esc(p[1]) %></li>
<% } %>
</ul>
</body></html>
