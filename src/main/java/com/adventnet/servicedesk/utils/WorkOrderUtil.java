package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.task.RequestNotificationTask;
import com.adventnet.taskengine.TaskEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Requests: creating them and reading their values.
 */
public class WorkOrderUtil
{
    private static WorkOrderUtil instance;

    public static synchronized WorkOrderUtil getInstance() {
        if (instance == null) {
            instance = new WorkOrderUtil();
        }
        return instance;
    }

    /** Stores a new request (a WorkOrder row made with new Row) and gives its id. Every request is created here. */
    public Long addWorkOrder(Row workOrder) throws Exception {
        if (workOrder.get("CREATEDTIME") == null) {
            workOrder.set("CREATEDTIME", System.currentTimeMillis());
        }
        DataObject d = new DataObject();
        d.addRow(workOrder);
        DataAccess.add(d);
        notifyNewRequest(workOrder);
        return (Long) workOrder.get("WORKORDERID");
    }

    /** The task's TaskTable row, with its owner's AaaUser row when the task has one. */
    public DataObject getTaskDetails(Long taskId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskTable"));
        query.addSelectColumn(Column.getColumn("TaskTable", "*"));
        query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        query.addJoin(new Join("TaskTable", "AaaUser", new String[] {"USERID"}, new String[] {"USER_ID"}, 1));
        query.setCriteria(new Criteria(Column.getColumn("TaskTable", "TASKID"), taskId, 0));
        return DataAccess.get(query);
    }

    /** Hands the new request's notification (NewRequest_Notify, to its requester) to the task engine, to be sent at once. */
    private void notifyNewRequest(Row workOrder) {
        try {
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
            Logger.getLogger(WorkOrderUtil.class.getName()).log(Level.SEVERE, "Cannot hand over the notification of request " + workOrder.get("WORKORDERID"), e);
        }
    }

    /**
     * Closes aged requests of the helpdesk loaded in MDHThreadLocal (none loaded: 1). "CloseResolvedRequests":
     * Resolved requests whose RESOLVEDTIME is more than GlobalConfig AgingDays (RequestAgingConfiguration)
     * days ago; "CloseDeniedRequests": requests not closed whose APPROVALSTATUS is 'Denied' since more than
     * CLOSE_DELAY_DAYS (CLOSE_REQUEST_ON_DENIAL) days. Without that configuration row nothing is closed.
     */
    public void checkAgedRequests(String kind) throws Exception {
        boolean resolved = "CloseResolvedRequests".equals(kind);
        if (!resolved && !"CloseDeniedRequests".equals(kind)) {
            throw new IllegalArgumentException("Unknown aging kind " + kind);
        }
        String days = resolved ? GlobalConfigUtil.getInstance().getGlobalConfigValue("AgingDays", "RequestAgingConfiguration")
                : GlobalConfigUtil.getInstance().getGlobalConfigValue("CLOSE_DELAY_DAYS", "CLOSE_REQUEST_ON_DENIAL");
        if (days == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long before = now - (long) (Double.parseDouble(days.trim()) * 86_400_000L);
        Long helpdeskId = com.calvodex.mdh.MDHThreadLocal.getHelpdesk();
        String closed = "(SELECT MIN(STATUSID) FROM StatusDefinition WHERE STATUSNAME = ?)";
        java.util.List<Object> params = new java.util.ArrayList<>(java.util.List.of("Closed", now, helpdeskId == null ? 1L : helpdeskId));
        String sql = "UPDATE WorkOrder SET STATUSID = " + closed + ", COMPLETEDTIME = ? WHERE HELPDESKID = ? AND ";
        if (resolved) {
            sql += "STATUSID IN (SELECT STATUSID FROM StatusDefinition WHERE STATUSNAME = ?) AND RESOLVEDTIME < ?";
            params.addAll(java.util.List.of("Resolved", before));
        } else {
            sql += "COALESCE(STATUSID, 0) <> " + closed + " AND APPROVALSTATUS = ? AND APPROVALSTATUSTIME < ?";
            params.addAll(java.util.List.of("Closed", "Denied", before));
        }
        try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
             java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
            com.adventnet.db.api.RelationalAPI.bind(ps, params);
            java.util.logging.Logger.getLogger(WorkOrderUtil.class.getName()).log(java.util.logging.Level.INFO,
                    "{0}: closed {1} request(s) of helpdesk {2}", new Object[] {kind, ps.executeUpdate(), String.valueOf(helpdeskId)});
        }
    }
}
