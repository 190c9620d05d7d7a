/*
 * A reminder run loads the module's waiting approvals, builds the pending-approvers map, mails the
 * map's "Contact" list, raises the reminder counts, and writes history from the map's "Entities".
 * Each per-module method only passes its module name or its argument on to the shared method. The
 * thread's "reminder_module" value is read again on every call. It picks the status queried, the
 * mail template and the history text, so it must stay the same throughout one run. addHistory
 * needs the non-null map, so a run with no addressed approvers has to stop before that call.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.util.NotificationUtil;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reminders of the loaded helpdesk's approvals of each module (ApprovalDetails.MODULE): STATUS
 * 'Clarification' when the thread's "reminder_module" is "Clarification", else 'Pending'. A
 * pending-approvers map holds "Contact" (addresses) and "Entities" (entity id to its approvers'
 * addresses); it is null when no approver has an address.
 */
public class ApprovalReminderUtil
{
    /**
     * Used only to log the failure in sendReminderMail.
     */
    private static Logger logger = Logger.getLogger(ApprovalReminderUtil.class.getName());
    private static ApprovalReminderUtil instance;

    public static synchronized ApprovalReminderUtil getInstance() {
        if (instance == null) {
            instance = new ApprovalReminderUtil();
        }
        return instance;
    }

    /**
     * Anything other than exactly "Clarification", including an unset value, counts as an ordinary
     * approval reminder.
     */
    private static boolean isClarification() {
        return "Clarification".equals(MDHThreadLocal.getAdditionalInfo("reminder_module"));
    }

    /** The module's waiting ApprovalDetails rows, with their approvers' SDUser rows. */
    public DataObject pendingApprovalDo(String module) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ApprovalDetails"));
        query.addSelectColumn(Column.getColumn("ApprovalDetails", "*"));
        query.addSelectColumn(Column.getColumn("SDUser", "USERID"));
        query.addSelectColumn(Column.getColumn("SDUser", "EMAILID"));
        // Joins APPROVERID to SDUser.USERID so the approver's address is loaded into the same
        // DataObject, where contactOf finds it without another query.
        query.addJoin(new Join("ApprovalDetails", "SDUser", new String[] {"APPROVERID"}, new String[] {"USERID"}, 1));
        query.setCriteria(new Criteria(Column.getColumn("ApprovalDetails", "MODULE"), module, QueryConstants.EQUAL)
                .and(Column.getColumn("ApprovalDetails", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL)
                .and(Column.getColumn("ApprovalDetails", "STATUS"), isClarification() ? "Clarification" : "Pending", QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    public DataObject pendingReqApprovalDo() throws Exception {
        return pendingApprovalDo("Request");
    }

    public DataObject pendingPOApprovalDo() throws Exception {
        return pendingApprovalDo("PurchaseOrder");
    }

    public DataObject pendingPRApprovalDo() throws Exception {
        return pendingApprovalDo("PurchaseRequest");
    }

    public DataObject pendingChangeApprovalDo() throws Exception {
        return pendingApprovalDo("Change");
    }

    public DataObject pendingReleaseApprovalDo() throws Exception {
        return pendingApprovalDo("Release");
    }

    private static String contactOf(DataObject approvals, Row approval) {
        // Searches the loaded SDUser rows, not the database. A missing or blank address gives
        // null, and an address with surrounding spaces is trimmed.
        Object mail = approvals.getValue("SDUser", "EMAILID", new Criteria(Column.getColumn("SDUser", "USERID"), approval.get("APPROVERID"), QueryConstants.EQUAL));
        return mail == null || mail.toString().isBlank() ? null : mail.toString().trim();
    }

    public HashMap getPendingApprovers(DataObject approvals) {
        ArrayList<String> contacts = new ArrayList<>();
        LinkedHashMap<Long, ArrayList<String>> entities = new LinkedHashMap<>();
        Iterator it = approvals.getRows("ApprovalDetails");
        while (it.hasNext()) {
            Row approval = (Row) it.next();
            String contact = contactOf(approvals, approval);
            if (contact == null) {
                continue;
            }
            // Contact is kept free of duplicates by a linear contains check, in first-seen order,
            // while each entity's list keeps every address. Entity 10 with approvers A and B and
            // entity 11 with A give Contact [A, B] and Entities {10: [A, B], 11: [A]}.
            if (!contacts.contains(contact)) {
                contacts.add(contact);
            }
            entities.computeIfAbsent(approval.getLong("ENTITYID"), k -> new ArrayList<>()).add(contact);
        }
        // Returning null instead of an empty map is what tells callers that there is nobody to
        // remind.
        if (contacts.isEmpty()) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("Contact", contacts);
        map.put("Entities", entities);
        return map;
    }

    public HashMap getRequestPendingApprovers(DataObject approvals) {
        return getPendingApprovers(approvals);
    }

    public HashMap getPOPendingApprovers(DataObject approvals) {
        return getPendingApprovers(approvals);
    }

    public HashMap getPRPendingApprovers(DataObject approvals) {
        return getPendingApprovers(approvals);
    }

    public HashMap getChangePendingApprover(DataObject approvals) {
        return getPendingApprovers(approvals);
    }

    public HashMap getReleasePendingApprover(DataObject approvals) {
        return getPendingApprovers(approvals);
    }

    /** Mails each contact the reminder; true only when every mail went out. */
    public boolean sendReminderMail(ArrayList contacts) {
        try {
            // The template is chosen by the same thread value as the status query. A missing or
            // disabled template returns false without sending anything.
            Row template = NotificationUtil.getInstance()
                    .getNotificationDetails(isClarification() ? "ApprovalClarification_Notify" : "ApprovalReminder_Notify").getRow("NotificationContent");
            if (template == null || !template.getBoolean("ISENABLED")) {
                return false;
            }
            String helpdesk = MDHSettings.getInstance().getHelpdeskName(MDHThreadLocal.getHelpdesk());
            // "$Helpdesk" is replaced literally in both subject and content. String.valueOf turns
            // a null helpdesk name into the text "null".
            String subject = template.getString("SUBJECT").replace("$Helpdesk", String.valueOf(helpdesk));
            String content = template.getString("CONTENT").replace("$Helpdesk", String.valueOf(helpdesk));
            // Each contact is cast to String. An exception part way through is caught and returns
            // false, even though the earlier mails have already gone out.
            for (Object contact : contacts) {
                NotificationFactory.getInstance().sendMailNotification((String) contact, subject, content, null);
            }
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot send the approval reminders", e);
            return false;
        }
    }

    /** Counts one more reminder, now, on each approval whose approver has an address. */
    public void updateReminderCount(DataObject approvals) throws Exception {
        // One timestamp is shared by all rows updated in this call.
        long now = System.currentTimeMillis();
        Iterator it = approvals.getRows("ApprovalDetails");
        while (it.hasNext()) {
            Row approval = (Row) it.next();
            // Uses the same address check as getPendingApprovers, so only approvals whose approver
            // was given to the mailer get their count raised.
            if (contactOf(approvals, approval) != null) {
                approval.set("REMINDERCOUNT", approval.getInt("REMINDERCOUNT") + 1);
                approval.set("LASTREMINDEDTIME", now);
                approvals.updateRow(approval);
            }
        }
        // Stores all the in-memory row changes with one update call.
        DataAccess.update(approvals);
    }

    public void updateReqReminderCount(DataObject approvals) throws Exception {
        updateReminderCount(approvals);
    }

    public void updatePOReminderCount(DataObject approvals) throws Exception {
        updateReminderCount(approvals);
    }

    public void updatePRReminderCount(DataObject approvals) throws Exception {
        updateReminderCount(approvals);
    }

    public void updateChangeReminderCount(DataObject approvals) throws Exception {
        updateReminderCount(approvals);
    }

    public void updateReleaseReminderCount(DataObject approvals) throws Exception {
        updateReminderCount(approvals);
    }

    /** One ApprovalHistory row per entity of the pending-approvers map, naming who was reminded. */
    public void addHistory(String module, HashMap pendingApprovers) throws Exception {
        // The operation text also starts the description, for example "Approval Reminder sent to
        // A, B".
        String operation = isClarification() ? "Clarification Reminder" : "Approval Reminder";
        DataObject history = new DataObject();
        // pendingApprovers must be the non-null map from getPendingApprovers; a null map fails on
        // this get.
        for (Object o : ((Map<?, ?>) pendingApprovers.get("Entities")).entrySet()) {
            Map.Entry<?, ?> entity = (Map.Entry<?, ?>) o;
            Row row = new Row("ApprovalHistory");
            row.set("MODULE", module);
            row.set("ENTITYID", entity.getKey());
            row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
            row.set("OPERATION", operation);
            row.set("DESCRIPTION", operation + " sent to " + String.join(", ", (ArrayList<String>) entity.getValue()));
            // The time is read once per row, so rows written in the same call can differ slightly.
            row.set("CREATEDTIME", System.currentTimeMillis());
            history.addRow(row);
        }
        // All history rows are added with one call.
        DataAccess.add(history);
    }

    public void addHistoryForRequest(HashMap pendingApprovers) throws Exception {
        addHistory("Request", pendingApprovers);
    }

    public void addHistoryForChange(HashMap pendingApprovers) throws Exception {
        addHistory("Change", pendingApprovers);
    }

    public void addHistoryForRelease(HashMap pendingApprovers) throws Exception {
        addHistory("Release", pendingApprovers);
    }
}
