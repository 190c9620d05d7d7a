/*
 * Builds and sends one request notification. It checks that the type's template is enabled, then
 * loads the request with its requester's user id and first name, scoped to one helpdesk. It picks
 * the recipient and mails the filled subject and content. The text passes through three
 * replacement steps in fill: request fields first, then $key entries from inputData, then
 * $OperationDetail. Each step that finds nothing (a disabled or missing template, a request
 * outside the helpdesk, a recipient without an address) logs and returns without throwing.
 */
package com.calvodex.sdpod.v3api.utils.workorder;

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
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.bean.NotificationBean;
import com.calvodex.sdpod.v3api.bean.WorkOrder;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Request notifications: a NotificationContent template filled from the request, mailed to its recipient. */
public class WorkOrderAPIUtil
{
    private static Logger logger = Logger.getLogger(WorkOrderAPIUtil.class.getName());
    private static final WorkOrderAPIUtil INSTANCE = new WorkOrderAPIUtil();

    public static WorkOrderAPIUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Mails the notification of the type for the request to notifyUserId (null: the requester). The bean's
     * subject and content replace the template's, woBean values the stored ones; inputData fills $key.
     */
    public void notifyOnRequestSynchronousUsingAPI(Long woId, Long notifyUserId, String notifyType, NotificationBean bean,
            Map<String, Object> inputData, Long actingUserId, Long helpdeskId, WorkOrder woBean, String operationDetail) throws Exception {
        NotificationUtil nUtil = NotificationUtil.getInstance();
        // A missing NotificationContent row is handled like a disabled template on the next line.
        Row template = nUtil.getNotificationDetails(notifyType).getRow("NotificationContent");
        if (template == null || !template.getBoolean("ISENABLED")) {
            logger.log(Level.INFO, "Notification {0} is not enabled", notifyType);
            return;
        }
        // An explicit helpdeskId wins over the helpdesk loaded on the thread. The criteria below
        // use it, so a request of another helpdesk is not found and the call returns at the check
        // after the query.
        Long helpdesk = helpdeskId != null ? helpdeskId : MDHThreadLocal.getHelpdesk();
        SelectQuery query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        // The requester's user row is joined so its USER_ID and FIRST_NAME sit in the same
        // DataObject the placeholder replacement reads.
        query.addJoin(new Join("WorkOrder", "AaaUser", new String[] {"REQUESTERID"}, new String[] {"USER_ID"}, 1));
        query.setCriteria(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), woId, QueryConstants.EQUAL)
                .and(Column.getColumn("WorkOrder", "HELPDESKID"), helpdesk, QueryConstants.EQUAL));
        DataObject details = DataAccess.get(query);
        Row request = details.getRow("WorkOrder");
        if (request == null) {
            logger.log(Level.WARNING, "Request {0} is not in helpdesk {1}", new Object[] {woId, helpdesk});
            return;
        }
        if (woBean != null) {
            // The caller's values overwrite the fetched row in memory only, so placeholders see
            // them. Nothing here writes the row back to the database.
            woBean.getValues().forEach(request::set);
        }
        // Without notifyUserId the mail goes to the request's REQUESTERID.
        Long recipient = notifyUserId != null ? notifyUserId : request.getLong("REQUESTERID");
        String to = NotificationFactory.getInstance().getNotifyToAddress(recipient, "E-Mail");
        if (to == null) {
            logger.log(Level.INFO, "User {0} has no address; {1} of request {2} not sent", new Object[] {recipient, notifyType, woId});
            return;
        }
        // When a bean is given, both subject and content come from it. The two texts are never
        // mixed with the template's.
        String subject = fill(bean != null ? bean.getSubject() : template.getString("SUBJECT"), details, inputData, operationDetail);
        String content = fill(bean != null ? bean.getContent() : template.getString("CONTENT"), details, inputData, operationDetail);
        NotificationFactory.getInstance().sendMailNotification(to, subject, content, null);
        logger.log(Level.INFO, "{0} of request {1} sent to {2} (acting user {3})", new Object[] {notifyType, woId, to, actingUserId});
    }

    /**
     * Replacement order matters: request placeholders first, then inputData, then the operation
     * detail. For example, inputData {"Approver": "Ann"} turns "$Approver" into "Ann".
     * String.replace is literal, not a regex, and a null value is written as "null" by
     * String.valueOf.
     */
    private static String fill(String text, DataObject details, Map<String, Object> inputData, String operationDetail) {
        text = NotificationUtil.getInstance().getReplacedString(text, details, NotificationUtil.getReplaceListForRequest(), true);
        if (inputData != null) {
            for (Map.Entry<String, Object> e : inputData.entrySet()) {
                text = text.replace("$" + e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // A null operationDetail removes the placeholder instead of leaving "$OperationDetail" in
        // the mail.
        return text.replace("$OperationDetail", operationDetail == null ? "" : operationDetail);
    }

    /** The SUBJECT and CONTENT of the conversation's NotificationContent row. */
    public NotificationBean getNotifyBeanBasedOnDO(DataObject convData) {
        // Returns null when the data has no NotificationContent row. Passing that null bean on
        // makes notifyOnRequestSynchronousUsingAPI use the template texts.
        Row row = convData.getRow("NotificationContent");
        return row == null ? null : new NotificationBean(row.getString("SUBJECT"), row.getString("CONTENT"));
    }
}
