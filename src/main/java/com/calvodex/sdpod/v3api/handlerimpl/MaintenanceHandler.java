/*
 * Updates the state of one scheduled request of the helpdesk loaded on the current thread, from
 * the bean and id in an internal APIRequest, and reports SUCCESS or FAILED in the request's
 * result.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.MaintenanceBean;
import com.calvodex.sdpod.v3api.message.MessageType;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The API handler of entity "maintenance" (scheduled requests of the loaded helpdesk). */
public class MaintenanceHandler
{
    private static Logger logger = Logger.getLogger(MaintenanceHandler.class.getName());

    /** The UPDATE of the bean's state into MaintenanceDetails.STATE; FAILED when nothing was updated. */
    public void handleAPICall(APIRequest apiRequest) {
        try {
            // The bean must be a MaintenanceBean; a wrong type is caught below and reported as
            // FAILED.
            MaintenanceBean bean = (MaintenanceBean) apiRequest.inputData.getBean();
            UpdateQueryImpl update = new UpdateQueryImpl("MaintenanceDetails");
            update.setUpdateColumn("STATE", bean.getMaintenanceState());
            // The extra helpdesk criterion means an id belonging to another helpdesk updates
            // nothing, so MDHThreadLocal must be loaded before this call.
            update.setCriteria(new Criteria(Column.getColumn("MaintenanceDetails", "MAINTENANCEID"), apiRequest.inputData.getId(), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MaintenanceDetails", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL)));
            // Zero updated rows, meaning an unknown id or one from another helpdesk, is reported
            // as FAILED rather than as an error.
            apiRequest.er.setResult(DataAccess.update(update) == 0 ? MessageType.FAILED : MessageType.SUCCESS);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot update the maintenance", e);
            apiRequest.er.setResult(MessageType.FAILED);
        }
    }
}
