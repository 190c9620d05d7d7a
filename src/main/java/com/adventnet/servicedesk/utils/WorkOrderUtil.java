/*
 * Handles requests (WorkOrder rows): adding one and queuing its new-request notification, building
 * one from a scheduled request after template, category and requester checks, closing aged
 * resolved or denied requests in a single UPDATE, deciding whether the signed-in user may open a
 * request, and reading resolution details and id-to-name lookup maps. createReqFromSReq ends in
 * addWorkOrder, which ends in notifyNewRequest, so requests made either way reach the same
 * notification hand-off. Aging thresholds come from GlobalConfigUtil, and the helpdesk scope from
 * MDHThreadLocal.
 */
package com.adventnet.servicedesk.utils;

import java.util.Map;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.authentication.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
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
import com.adventnet.servicedesk.workorder.form.RequestResolutionForm;
import com.calvodex.mdh.MDHThreadLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.servicedesk.task.RequestNotificationTask;
import com.adventnet.taskengine.TaskEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkOrderUtil
{
    private static Logger logger = Logger.getLogger(WorkOrderUtil.class.getName());
    private static WorkOrderUtil instance;

    public static synchronized WorkOrderUtil getInstance() {
        if (instance == null) {
            instance = new WorkOrderUtil();
        }
        return instance;
    }

    /** Stores a new request (a WorkOrder row made with new Row) and gives its id. */
    public Long addWorkOrder(Row workOrder) throws Exception {
        // A caller-supplied CREATEDTIME is kept; only a missing one is filled with the current
        // time.
        if (workOrder.get("CREATEDTIME") == null) {
            workOrder.set("CREATEDTIME", System.currentTimeMillis());
        }
        DataObject d = new DataObject();
        d.addRow(workOrder);
        DataAccess.add(d);
        // Notification comes after the row is stored, and its failures are only logged, so the id
        // below is still returned.
        notifyNewRequest(workOrder);
        // The id is read back from the same row after the add.
        return (Long) workOrder.get("WORKORDERID");
    }

    public DataObject getTaskDetails(Long taskId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskTable"));
        query.addSelectColumn(Column.getColumn("TaskTable", "*"));
        query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        // Joins TaskTable.USERID to AaaUser.USER_ID to add the task owner's id and first name to
        // the task's columns.
        query.addJoin(new Join("TaskTable", "AaaUser", new String[] {"USERID"}, new String[] {"USER_ID"}, 1));
        query.setCriteria(new Criteria(Column.getColumn("TaskTable", "TASKID"), taskId, QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    private void notifyNewRequest(Row workOrder) {
        try {
            // The task gets the helpdesk, a one-element list with the new id, the notification
            // name NewRequest_Notify and the operation ADD.
            HashMap<String, Object> notification = new HashMap<>();
            ArrayList<Long> ids = new ArrayList<>();
            ids.add((Long) workOrder.get("WORKORDERID"));
            notification.put("NOTIFY-FROM", "workorder");
            notification.put("HELPDESKID", workOrder.getLong("HELPDESKID"));
            notification.put("WOIDFINAL", ids);
            notification.put("NOTIFYFINAL", "NewRequest_Notify");
            notification.put("OPERATIONDETAILFINAL", "ADD");
            TaskEngine.getInstance().runNow(RequestNotificationTask.class.getName(), notification);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot hand over the notification of request " + workOrder.get("WORKORDERID"), e);
        }
    }

    /**
     * Closes aged requests of the loaded helpdesk (none loaded: 1): "CloseResolvedRequests" those resolved
     * more than AgingDays days ago, "CloseDeniedRequests" those denied more than CLOSE_DELAY_DAYS days ago.
     */
    public void checkAgedRequests(String kind) throws Exception {
        // Any other kind throws before any config or database access.
        boolean resolved = "CloseResolvedRequests".equals(kind);
        if (!resolved && !"CloseDeniedRequests".equals(kind)) {
            throw new IllegalArgumentException("Unknown aging kind " + kind);
        }
        String days = resolved ? GlobalConfigUtil.getInstance().getGlobalConfigValue("AgingDays", "RequestAgingConfiguration")
                : GlobalConfigUtil.getInstance().getGlobalConfigValue("CLOSE_DELAY_DAYS", "CLOSE_REQUEST_ON_DENIAL");
        // An unset threshold makes the call do nothing.
        if (days == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Days may be fractional: "1.5" gives 1.5 × 86,400,000 = 129,600,000 ms, so items older
        // than 36 hours qualify; a non-numeric value throws NumberFormatException.
        long before = now - (long) (Double.parseDouble(days.trim()) * 86_400_000L);
        Long helpdeskId = MDHThreadLocal.getHelpdesk();
        // MIN turns the subquery into one value even when several statuses are named Closed.
        String closed = "(SELECT MIN(STATUSID) FROM StatusDefinition WHERE STATUSNAME = ?)";
        // Parameters are bound in text order: "Closed" for the SET subquery, now for
        // COMPLETEDTIME, then the helpdesk, with 1 when none is loaded.
        List<Object> params = new ArrayList<>(List.of("Closed", now, helpdeskId == null ? 1L : helpdeskId));
        String sql = "UPDATE WorkOrder SET STATUSID = " + closed + ", COMPLETEDTIME = ? WHERE HELPDESKID = ? AND ";
        if (resolved) {
            // This branch appends "Resolved" and the cut-off, in the order of the two remaining
            // placeholders.
            sql += "STATUSID IN (SELECT STATUSID FROM StatusDefinition WHERE STATUSNAME = ?) AND RESOLVEDTIME < ?";
            params.addAll(List.of("Resolved", before));
        } else {
            // The closed subquery appears again, so "Closed" is bound a second time before
            // "Denied" and the cut-off; COALESCE makes a null STATUSID count as not closed.
            sql += "COALESCE(STATUSID, 0) <> " + closed + " AND APPROVALSTATUS = ? AND APPROVALSTATUSTIME < ?";
            params.addAll(List.of("Closed", "Denied", before));
        }
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.bind(ps, params);
            // executeUpdate runs while the log arguments are built, so the update happens whether
            // or not INFO is logged, and the logged count is the number of rows closed.
            logger.log(Level.INFO,
                    "{0}: closed {1} request(s) of helpdesk {2}", new Object[] {kind, ps.executeUpdate(), String.valueOf(helpdeskId)});
        }
    }

    /**
     * The signed-in user may open the request (live or archived) of the loaded helpdesk: a technician
     * any of them, any other user the ones they requested.
     */
    public boolean checkUserAccessPersmission(Long woId) throws Exception {
        ServiceDeskUtil sd = ServiceDeskUtil.getInstance();
        Long userId = AuthUtil.hasUserContext() ? sd.getUserId() : null;
        // An anonymous user or a null id is refused without any query.
        if (woId == null || userId == null) {
            return false;
        }
        // The live table is checked first, then the archive; the first table holding the id in
        // this helpdesk decides.
        for (String table : new String[]{"WorkOrder", "Arc_WorkOrder"}) {
            Criteria c = new Criteria(Column.getColumn(table, "WORKORDERID"), woId, QueryConstants.EQUAL)
                    .and(Column.getColumn(table, "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL);
            Row wo = DataAccess.get(table, c).getRow(table);
            if (wo != null) {
                // A technician of the loaded helpdesk may open any such request; another user only
                // one whose REQUESTERID is their own id.
                return "Technician".equals(sd.getUserType()) || userId.equals(wo.get("REQUESTERID"));
            }
        }
        return false;
    }

    public Long[] getAsLongArray(String[] values) {
        if (values == null) {
            return null;
        }
        Long[] result = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value is trimmed before parsing, so " 12" gives 12; a blank or non-numeric
            // entry throws NumberFormatException, and a null array gives null.
            result[i] = Long.valueOf(values[i].trim());
        }
        return result;
    }

    /**
     * Puts the request's stored resolution in its RequestResolutionForm and in the attributes title,
     * resolution, resolvedBy and resolvedTime. Throws when the request does not exist.
     */
    public void setReqResolutionForm(Long requestId, HttpServletRequest request) throws Exception {
        // Only the live WorkOrder table is read here.
        Row wo = DataAccessUtil.get("WorkOrder", "WORKORDERID", requestId).getRow("WorkOrder");
        if (wo == null) {
            throw new IllegalArgumentException("No request " + requestId);
        }
        request.setAttribute("title", wo.get("TITLE"));
        Row res = getResolutionRow(requestId);
        // With no resolution row the text is "" and resolvedBy and resolvedTime stay unset.
        String text = res == null ? "" : (String) res.get("RESOLUTION");
        Object form = request.getAttribute("requestResolutionForm");
        // The form is filled only when one is already on the request under requestResolutionForm.
        if (form instanceof RequestResolutionForm) {
            ((RequestResolutionForm) form).setResolution(text);
        }
        request.setAttribute("resolution", text);
        if (res != null) {
            // The last updater of the resolution row is shown as the resolver, by their
            // FIRST_NAME.
            request.setAttribute("resolvedBy", DataAccessUtil.getValue("AaaUser", "USER_ID", res.get("LASTUPDATEDBY"), "FIRST_NAME"));
            Long time = (Long) res.get("LASTUPDATEDTIME");
            // Stored milliseconds become a Date for display; a null time sets the attribute to
            // null.
            request.setAttribute("resolvedTime", time == null ? null : new Date(time));
        }
    }

    public Boolean checkFCRStatus(Long woId) throws Exception {
        Row res = getResolutionRow(woId);
        // True only for a stored ISFCR of TRUE; no row or a null counts as false, so the Boolean
        // is never null.
        return res != null && Boolean.TRUE.equals(res.get("ISFCR"));
    }

    private Row getResolutionRow(Long woId) throws Exception {
        return DataAccessUtil.get("WorkOrderResolution", "WORKORDERID", woId).getRow("WorkOrderResolution");
    }

    public Object getRequestValue(String table, String column, Long id, String keyColumn) throws Exception {
        // The argument order differs from DataAccessUtil.getValue: the key column comes last here
        // and second there.
        return DataAccessUtil.getValue(table, keyColumn, id, column);
    }

    public Map priorityDefinition() throws Exception {
        return SDUtil.getIdNameMap("SELECT PRIORITYID, PRIORITYNAME FROM PriorityDefinition WHERE ISDELETED IS NOT TRUE");
    }

    public Map categoryDefinition() throws Exception {
        return SDUtil.getIdNameMap("SELECT CATEGORYID, CATEGORYNAME FROM CategoryDefinition WHERE ISDELETED IS NOT TRUE");
    }

    public Map popupSubCategoryDefinition() throws Exception {
        // Names read "Category - Subcategory" through SQL "||" concatenation; a subcategory is
        // left out when it or its category is deleted.
        return SDUtil.getIdNameMap("SELECT s.SUBCATEGORYID, c.CATEGORYNAME || ' - ' || s.SUBCATEGORYNAME FROM SubCategoryDefinition s"
                + " INNER JOIN CategoryDefinition c ON c.CATEGORYID = s.CATEGORYID WHERE s.ISDELETED IS NOT TRUE AND c.ISDELETED IS NOT TRUE");
    }

    public Map popupItemDefinition() throws Exception {
        // Items follow the same rule, as "Subcategory - Item".
        return SDUtil.getIdNameMap("SELECT i.ITEMID, s.SUBCATEGORYNAME || ' - ' || i.ITEMNAME FROM ItemDefinition i"
                + " INNER JOIN SubCategoryDefinition s ON s.SUBCATEGORYID = i.SUBCATEGORYID WHERE i.ISDELETED IS NOT TRUE AND s.ISDELETED IS NOT TRUE");
    }

    public Map levelDefinition() throws Exception {
        return SDUtil.getIdNameMap("SELECT LEVELID, LEVELNAME FROM LevelDefinition WHERE ISDELETED IS NOT TRUE");
    }

    public Map statusDefinition() throws Exception {
        return SDUtil.getIdNameMap("SELECT STATUSID, STATUSNAME FROM StatusDefinition");
    }

    public Map modeDefinition() throws Exception {
        return SDUtil.getIdNameMap("SELECT MODEID, MODENAME FROM ModeDefinition");
    }

    /**
     * Creates a request of the loaded helpdesk from the scheduled request (read when sReqDO is null) and
     * gives its id. ServiceDeskException codes: 10001 Service Catalog not licensed, 10002 service category
     * inactive, 10003 template inactive, 10004 template disabled, 10005 requester not a valid user.
     */
    public Long createReqFromSReq(Long sReqID, DataObject sReqDO) throws Exception {
        // A null sReqDO is loaded here, limited to the loaded helpdesk; a passed-in DataObject is
        // used as given.
        if (sReqDO == null) {
            sReqDO = DataAccess.get("MaintenanceDetails", new Criteria(Column.getColumn("MaintenanceDetails", "MAINTENANCEID"), sReqID, QueryConstants.EQUAL)
                    .and(Column.getColumn("MaintenanceDetails", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL));
        }
        Row sReq = sReqDO.getRow("MaintenanceDetails");
        // A missing scheduled request throws IllegalArgumentException, not a ServiceDeskException
        // code.
        if (sReq == null) {
            throw new IllegalArgumentException("No scheduled request " + sReqID + " in helpdesk " + MDHThreadLocal.getHelpdesk());
        }
        Long templateId = sReq.getLong("TEMPLATEID");
        if (templateId != null) {
            Row template = DataAccessUtil.get("RequestTemplate", "TEMPLATEID", templateId).getRow("RequestTemplate");
            // A template that no longer exists is reported with 10003, the same code as an
            // inactive one.
            if (template == null) {
                throw new ServiceDeskException(10003, "Template " + templateId + " no longer exists");
            }
            // The licence check runs before the active and disabled checks, so an inactive catalog
            // template without the module gives 10001.
            if (Boolean.TRUE.equals(template.getBoolean("ISCATALOGTEMPLATE")) && !ServiceDeskUtil.getInstance().isModuleEnabled("ServiceCatalog")) {
                throw new ServiceDeskException(10001, "The Service Catalog module is not enabled");
            }
            if (!Boolean.TRUE.equals(template.getBoolean("ISACTIVE"))) {
                throw new ServiceDeskException(10003, "Template " + templateId + " is inactive");
            }
            if (Boolean.TRUE.equals(template.getBoolean("ISDISABLED"))) {
                throw new ServiceDeskException(10004, "Template " + templateId + " is disabled");
            }
        }
        Long categoryId = sReq.getLong("SERVICECATEGORYID");
        // A category whose ISACTIVE is false, null or unreadable counts as inactive.
        if (categoryId != null && !Boolean.TRUE.equals(DataAccessUtil.getValue("ServiceCategory", "SERVICECATEGORYID", categoryId, "ISACTIVE"))) {
            throw new ServiceDeskException(10002, "Service category " + categoryId + " is inactive");
        }
        Long requesterId = sReq.getLong("REQUESTERID");
        // The requester must have an SDUser row; a null requester fails with 10005 before any
        // lookup.
        if (requesterId == null || !DataAccessUtil.get("SDUser", "USERID", requesterId).containsTable("SDUser")) {
            throw new ServiceDeskException(10005, "Requester " + requesterId + " is not a valid user");
        }
        Row workOrder = new Row("WorkOrder");
        // The helpdesk comes from the scheduled request row, not from MDHThreadLocal, so a
        // passed-in sReqDO decides it.
        workOrder.set("HELPDESKID", sReq.getLong("HELPDESKID"));
        workOrder.set("TITLE", sReq.get("TITLE"));
        workOrder.set("DESCRIPTION", sReq.get("DESCRIPTION"));
        workOrder.set("REQUESTERID", requesterId);
        workOrder.set("STATUSID", 1L);
        return addWorkOrder(workOrder);
    }

    public String getMaintenanceErrorLogMessage(Long sReqID, int errorCode, String msg) throws Exception {
        Object name = DataAccessUtil.getValue("MaintenanceDetails", "MAINTENANCEID", sReqID, "NAME");
        // A null msg prints as "request not created", and a null name as 'null'; id 7 with code
        // 10004 and message "x" gives "...(id 7), error 10004: x".
        return "Scheduled request '" + name + "' (id " + sReqID + "), error " + errorCode + ": " + (msg != null ? msg : "request not created");
    }
}
