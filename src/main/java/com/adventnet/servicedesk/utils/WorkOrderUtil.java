package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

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

    /**
     * Creates a request of the loaded helpdesk from the scheduled request's stored fields and gives its id.
     * The scheduled request is read when sReqDO is null. Throws ServiceDeskException 10001 (its template
     * needs the Service Catalog module, which the licence does not enable), 10002 (service category
     * inactive), 10003 (template inactive), 10004 (template disabled) or 10005 (requester not a valid user).
     */
    public Long createReqFromSReq(Long sReqID, DataObject sReqDO) throws Exception {
        if (sReqDO == null) {
            sReqDO = DataAccess.get("MaintenanceDetails", new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("MaintenanceDetails", "MAINTENANCEID"), sReqID, 0)
                    .and(com.adventnet.ds.query.Column.getColumn("MaintenanceDetails", "HELPDESKID"), com.calvodex.mdh.MDHThreadLocal.getHelpdesk(), 0));
        }
        Row sReq = sReqDO.getRow("MaintenanceDetails");
        if (sReq == null) {
            throw new IllegalArgumentException("No scheduled request " + sReqID + " in helpdesk " + com.calvodex.mdh.MDHThreadLocal.getHelpdesk());
        }
        Long templateId = sReq.getLong("TEMPLATEID");
        if (templateId != null) {
            Row template = DataAccess.get("RequestTemplate", new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("RequestTemplate", "TEMPLATEID"), templateId, 0)).getRow("RequestTemplate");
            if (template == null) {
                throw new com.adventnet.servicedesk.ServiceDeskException(10003, "Template " + templateId + " no longer exists");
            }
            if (Boolean.TRUE.equals(template.getBoolean("ISCATALOGTEMPLATE")) && !ServiceDeskUtil.getInstance().isModuleEnabled("ServiceCatalog")) {
                throw new com.adventnet.servicedesk.ServiceDeskException(10001, "The Service Catalog module is not enabled");
            }
            if (!Boolean.TRUE.equals(template.getBoolean("ISACTIVE"))) {
                throw new com.adventnet.servicedesk.ServiceDeskException(10003, "Template " + templateId + " is inactive");
            }
            if (Boolean.TRUE.equals(template.getBoolean("ISDISABLED"))) {
                throw new com.adventnet.servicedesk.ServiceDeskException(10004, "Template " + templateId + " is disabled");
            }
        }
        Long categoryId = sReq.getLong("SERVICECATEGORYID");
        if (categoryId != null && !Boolean.TRUE.equals(DataAccess.get("ServiceCategory", new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("ServiceCategory", "SERVICECATEGORYID"), categoryId, 0))
                .getFirstValue("ServiceCategory", "ISACTIVE"))) {
            throw new com.adventnet.servicedesk.ServiceDeskException(10002, "Service category " + categoryId + " is inactive");
        }
        Long requesterId = sReq.getLong("REQUESTERID");
        if (requesterId == null || !DataAccess.get("SDUser", new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("SDUser", "USERID"), requesterId, 0)).containsTable("SDUser")) {
            throw new com.adventnet.servicedesk.ServiceDeskException(10005, "Requester " + requesterId + " is not a valid user");
        }
        Row workOrder = new Row("WorkOrder");
        workOrder.set("HELPDESKID", sReq.getLong("HELPDESKID"));
        workOrder.set("TITLE", sReq.get("TITLE"));
        workOrder.set("DESCRIPTION", sReq.get("DESCRIPTION"));
        workOrder.set("REQUESTERID", requesterId);
        workOrder.set("STATUSID", 1L);
        return addWorkOrder(workOrder);
    }

    /** The error log text of a scheduled request that could not create its request: its name, the code and the reason. */
    public String getMaintenanceErrorLogMessage(Long sReqID, int errorCode, String msg) throws Exception {
        Object name = DataAccess.get("MaintenanceDetails", new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("MaintenanceDetails", "MAINTENANCEID"), sReqID, 0))
                .getFirstValue("MaintenanceDetails", "NAME");
        return "Scheduled request '" + name + "' (id " + sReqID + "), error " + errorCode + ": " + (msg != null ? msg : "request not created");
    }
}
