package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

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
        return (Long) workOrder.get("WORKORDERID");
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

    /** The column's value in the row of the table whose key column equals id; null when there is no such row. */
    public Object getRequestValue(String table, String column, Long id, String keyColumn) throws Exception {
        return DataAccess.get(table, new Criteria(Column.getColumn(table, keyColumn), id, 0)).getFirstValue(table, column);
    }
}
