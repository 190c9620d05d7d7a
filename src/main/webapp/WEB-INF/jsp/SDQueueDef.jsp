<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map,java.util.Arrays,com.adventnet.servicedesk.setup.form.QueueDefForm" %>
<%!
    static String h(Object o) {
        if (o == null) {
            return "";
        }
        return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
    static String checked(boolean on) {
        return on ? " checked" : "";
    }
%>
<%
    QueueDefForm f = (QueueDefForm) request.getAttribute("queueDefForm");
    Map<String, String> technicians = (Map<String, String>) request.getAttribute("technicians");
    Map<String, String> orgRoles = (Map<String, String>) request.getAttribute("orgRoles");
    java.util.List<String> queueTechs = f.getQueueTechnicians() == null ? java.util.List.of() : Arrays.asList(f.getQueueTechnicians());
%>
<html><head><title>Queue</title></head><body>
<h1>Queue</h1>
<% if (request.getAttribute("message") != null) { %><p id="message"><%= h(request.getAttribute("message")) %></p><% } %>
<% if (request.getAttribute("failureMessages") instanceof java.util.List) {
       for (Object m : (java.util.List<?>) request.getAttribute("failureMessages")) { %><p class="failure"><%= h(m) %></p>
<%     }
   } %>
<form method="post" action="SDQueueDef.do">
<p>Queue id: <input type="text" name="queueId" value="<%= h(f.getQueueId()) %>"></p>
<p>Name: <input type="text" name="queueName" value="<%= h(f.getQueueName()) %>"></p>
<p>Description: <input type="text" name="description" value="<%= h(f.getDescription()) %>"></p>
<p>Site id: <input type="text" name="queueSITEID" value="<%= h(f.getQueueSITEID()) %>"></p>
<p>Technicians:<br>
<% for (Map.Entry<String, String> t : technicians.entrySet()) { %>
<label><input type="checkbox" name="queueTechnicians" value="<%= h(t.getKey()) %>"<%= checked(queueTechs.contains(t.getKey())) %>> <%= h(t.getValue()) %> (technicians_<%= h(t.getKey()) %>)</label><br>
<% } %></p>
<p>Organisation roles: <% for (Map.Entry<String, String> r : orgRoles.entrySet()) { %><%= h(r.getValue()) %> (grouproles_<%= h(r.getKey()) %>) <% } %></p>
<p><label><input type="checkbox" name="notifyUnpickedReq"<%= checked(f.getNotifyUnpickedReq() != null) %>> Notify when a request stays unpicked</label>
 after <input type="text" name="escalateAfterDays" value="<%= h(f.getEscalateAfterDays()) %>"> days
 <input type="text" name="escalateAfterHours" value="<%= h(f.getEscalateAfterHours()) %>"> hours
 <input type="text" name="escalateAfterMinutes" value="<%= h(f.getEscalateAfterMinutes()) %>"> minutes<br>
 to <input type="text" name="notifyUnpickedReqToTechID" value="<%= h(f.getNotifyUnpickedReqToTechID()) %>">
 <span id="notifyUnpickedReqTechList"><%= h(f.getNotifyUnpickedReqTechList()) %></span></p>
<p><label><input type="checkbox" name="notifyReqAdd"<%= checked(f.getNotifyReqAdd() != null) %>> Notify when a request is added to the queue</label>
 to <input type="text" name="notifyAddReqToTechID" value="<%= h(f.getNotifyAddReqToTechID()) %>">
 <span id="notifyAddReqTechList"><%= h(f.getNotifyAddReqTechList()) %></span></p>
<p><label><input type="checkbox" name="notifyReqEdit"<%= checked(f.getNotifyReqEdit() != null) %>> Notify when a request in the queue is edited</label>
 to <input type="text" name="notifyEditReqToTechID" value="<%= h(f.getNotifyEditReqToTechID()) %>">
 <span id="notifyEditReqTechList"><%= h(f.getNotifyEditReqTechList()) %></span></p>
<p>Group mails: <input type="text" name="groupEMail" value="<%= h(f.getGroupEMail()) %>">
 ids: <span id="groupEMailId"><%= h(f.getGroupEMailId()) %></span></p>
<p><input type="submit" value="Save"></p>
</form>
</body></html>
