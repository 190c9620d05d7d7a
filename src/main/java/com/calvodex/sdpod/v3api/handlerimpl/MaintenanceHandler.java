package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.MaintenanceBean;
import com.calvodex.sdpod.v3api.message.MessageType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The API handler of entity "maintenance" (scheduled requests of the loaded helpdesk).
 */
public class MaintenanceHandler
{
    private static final Logger LOGGER = Logger.getLogger(MaintenanceHandler.class.getName());

    /**
     * Carries out the request's operation. An UPDATE writes the bean's state to the maintenance's
     * MaintenanceDetails.STATE. The result, FAILED when nothing was updated, goes into apiRequest.er.
     */
    public void handleAPICall(APIRequest apiRequest) {
        try {
            if (apiRequest.operation != EntityOperation.UPDATE || apiRequest.convenienceOperationName != null) {
                apiRequest.er.setResult(MessageType.FAILED, "Operation not supported on maintenance");
                return;
            }
            MaintenanceBean bean = (MaintenanceBean) apiRequest.inputData.getBean();
            Long id = apiRequest.inputData.getId();
            if (bean.getMaintenanceState() == null) {
                apiRequest.er.setResult(MessageType.FAILED, "No state given for maintenance " + id);
                return;
            }
            UpdateQueryImpl update = new UpdateQueryImpl("MaintenanceDetails");
            update.setUpdateColumn("STATE", bean.getMaintenanceState());
            update.setCriteria(new Criteria(Column.getColumn("MaintenanceDetails", "MAINTENANCEID"), id, 0)
                    .and(new Criteria(Column.getColumn("MaintenanceDetails", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), 0)));
            if (DataAccess.update(update) == 0) {
                apiRequest.er.setResult(MessageType.FAILED, "No maintenance " + id + " in this helpdesk");
                return;
            }
            apiRequest.er.setResult(MessageType.SUCCESS, "Maintenance " + id + " updated");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot update the maintenance", e);
            apiRequest.er.setResult(MessageType.FAILED, e.getMessage());
        }
    }
}
