/*
 * Appends rows to MaintenanceStateHistory for the helpdesk loaded on the current thread.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;

/** Scheduled requests (maintenance): their state history. */
public class MaintenanceUtil
{
    private static final MaintenanceUtil INSTANCE = new MaintenanceUtil();

    public static MaintenanceUtil getInstance() {
        return INSTANCE;
    }

    /** Records a change of the maintenance's state (message keys); a null operator is the system user. */
    public void handleMaintenanceStateHistory(Long operatorId, Long maintenanceId, String comment, String fromStateKey, String toStateKey) throws Exception {
        Row row = new Row("MaintenanceStateHistory");
        // Taken from MDHThreadLocal, so the caller must load the helpdesk before calling.
        row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
        row.set("MAINTENANCEID", maintenanceId);
        row.set("FROMSTATE", fromStateKey);
        row.set("TOSTATE", toStateKey);
        row.set("COMMENTS", comment);
        // A null operator is recorded as the system user.
        row.set("OPERATORID", operatorId != null ? operatorId : ServiceDeskUtil.getInstance().getSystemUser());
        // The time of recording, in epoch milliseconds, rather than a time supplied by the caller.
        row.set("OPERATIONTIME", System.currentTimeMillis());
        DataObject d = new DataObject();
        d.addRow(row);
        DataAccess.add(d);
    }
}
