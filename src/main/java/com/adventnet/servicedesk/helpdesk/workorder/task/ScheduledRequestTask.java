/*
 * Runs as a scheduled task-engine job for a scheduled request: executeTask turns the scheduled
 * request into a live request, and OnCompletion marks the maintenance record whose id equals that
 * scheduled request id as completed. Both callbacks read INSTANCE_ID from the Task_Input table of
 * the task's input and map it through getScheduledRequestRow to an SReqTask_Input row. They take
 * WORKORDERID and HELPDESKID from that row. Each callback loads that helpdesk into MDHThreadLocal
 * before its work and removes it in a finally block, so the thread does not keep the context for
 * later jobs. Failures are logged, and for request creation also written to the helpdesk error
 * log, rather than thrown back to the engine.
 */
package com.adventnet.servicedesk.helpdesk.workorder.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.MaintenanceBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handlerimpl.MaintenanceHandler;
import com.calvodex.sdpod.v3api.interfaces.CompletionHandler;
import com.calvodex.sdpod.v3api.message.MessageType;
import com.calvodex.sdpod.v3api.utils.MaintenanceConstants;
import com.calvodex.sdpod.v3api.utils.MaintenanceUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
*
* Task to convert scheduled request to request..
*
*/
public class ScheduledRequestTask implements Task, CompletionHandler
{
    
    /**
     * Per-instance logger shared by the constructor and both callbacks.
     */
    private Logger logger = Logger.getLogger(ScheduledRequestTask.class.getName());
    
    /**
     * Only logs the creation and the name of the creating thread, which helps tell which engine
     * thread built the task.
     */
    public ScheduledRequestTask()
    {
        logger.log(Level.INFO, "ScheduledRequestTask instantiated. ");
        logger.log(Level.INFO, "Thread name is : {0}", Thread.currentThread().getName());
    }
    
    /**
     * Called by the task engine for a scheduled run. Every exception is caught here, so a failed
     * run shows up only in the logs and the error log, never as an exception to the caller.
     */
    public void executeTask(TaskContext context) 
    {
        
        logger.log(Level.INFO, "ScheduledRequestTask ---> executeTask() called ... ");
        
        
        try{
                    
            DataObject taskDO = context.getTaskInputDO();
            logger.log(Level.FINE, " TaskDO :: {0}", taskDO);

            if(taskDO.containsTable("Task_Input")) {

                    // INSTANCE_ID links this run to its SReqTask_Input row; getScheduledRequestRow
                    // filters on it.
                    Long taskID = (Long) taskDO.getFirstValue("Task_Input", "INSTANCE_ID");

                    // This is null when no mapping row exists or the lookup throws. That case
                    // falls through to the "Scheduled Request ID is null" log below.
                    Row sReqRow = getScheduledRequestRow(taskID);
                    ResourcesUtil.getInstance().getUserTransaction();

                    logger.log(Level.INFO, "Task ID from ScheduledRequestTask :: {0}", taskID);

                    Long sReqID = null;

                    if(sReqRow != null)
                    {
                        sReqID = (Long) sReqRow.get("WORKORDERID");
                    }

                    // Make a call to WorkOrderUtil to create a Request...
                    if(sReqID != null)
                    {
                        try
                        {
                            // Sets the scheduled request's helpdesk as the thread's context before
                            // the request is created, so creation runs under that helpdesk.
                            MDHThreadLocal.loadHelpdeskDetails((Long)sReqRow.get("HELPDESKID"));
                           // The second argument is passed as null, and the returned id is only
                           // logged.
                           Long woID = WorkOrderUtil.getInstance().createReqFromSReq(sReqID, null);
                           logger.log(Level.INFO, " Created Request ID from ScheduledRequestTask :: {0}", woID);
                           
                        }
                        catch(ServiceDeskException exception){
                            // The codes 10001 to 10005 each pick a message that names the
                            // scheduled request id and the reason. Any other code leaves msg null
                            // unless the MSP/SCP branch below replaces it.
                            int errorCode = exception.getErrorCode();
                            logger.log(Level.SEVERE, exception.getMessage(), exception);
                            String msg =null;
                            if(errorCode == 10001){
                                msg = "Cann't create request from the defined scheduled request id "+sReqID.toString()+". The Service Catalog module is not enabled due to licensing.";
                            }
                            else if(errorCode == 10002)
                            {
                                msg = "Cann't create request from the defined scheduled request id "+sReqID.toString()+". Service Category used is marked as inactive";
                            }
                            
                            else if(errorCode == 10003)
                            {
                                msg = "Cann't create request from the defined scheduled request id "+sReqID.toString()+". Template used is marked as inactive";
                            }
                            else if(errorCode == 10004)
                            {
                                msg = "Cann't create request from the defined scheduled request id "+sReqID.toString()+". Template used is disabled";
                            }
                            else if(errorCode == 10005)
                            {
                                msg = "Cann't create request from the defined scheduled request id "+sReqID.toString()+". InValid user is selected in Requester field";
                            }
                            // In MSP or SCP mode, getMaintenanceErrorLogMessage rebuilds the
                            // message from the id, the code and the message built above.
                            if(ServiceDeskUtil.isMSPOrSCP()){
                              msg= WorkOrderUtil.getInstance().getMaintenanceErrorLogMessage(sReqID,errorCode,msg);
                            }
                            // Records the failure under the "Helpdesk" category, so it can be seen
                            // outside the server log.
                            HdServiceDeskUtil.getInstance().populateErrorLog("Helpdesk", msg, "");
                        }
                        catch(Exception ex)
                        {
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                            String msg ="Exception while creating a request from the defined scheduled request id "+sReqID.toString();                            
                            HdServiceDeskUtil.getInstance().populateErrorLog("Helpdesk", msg, "");
                            
                        } finally {
                            // Runs on success and on both catch paths, clearing the helpdesk
                            // loaded above.
                            MDHThreadLocal.remove();
                        }
                    }
                    else
                    {
                        logger.log(Level.SEVERE, " Scheduled Request ID is null. Could not create request on executing the task :: {0}", taskID);
                    }

            }
            

        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " Exception occured while trying to execute task", e);
        }
        
    }
    

    public void stopTask() {
        logger.log(Level.INFO, "ScheduledRequestTask ---> stopTask() called ... ");
    }
    
    /**
     * Looks up the SReqTask_Input row whose INSTANCE_ID equals the task id, through
     * MDHSettings.getAllHelpdeskData, and returns the first match. It returns null when nothing
     * matches or the query throws. The exception is logged and not rethrown, so both callers must
     * null-check the result.
     */
    private Row getScheduledRequestRow(Long taskID) {
        
        Row sReqRow = null;
        
        try
        {
            DataObject sReqTaskDO = MDHSettings.getInstance().getAllHelpdeskData("SReqTask_Input", new Criteria(Column.getColumn("SReqTask_Input", "INSTANCE_ID"), taskID, QueryConstants.EQUAL));
            
            if(sReqTaskDO.containsTable("SReqTask_Input")) {
                
                sReqRow = sReqTaskDO.getFirstRow("SReqTask_Input");
            }
        }
        catch (Exception e) 
        {
            logger.log(Level.SEVERE, " Exception occured while trying to get Scheduled Request ID, for the Task ID :: "+taskID, e);

        }
        
        return sReqRow;
        
    }

    /**
     * CompletionHandler callback. It finds the scheduled request the same way executeTask does,
     * sets the matching maintenance to the completed state and records a state-history entry.
     */
    @Override
    public void OnCompletion(TaskContext context) {
        logger.log(Level.INFO, "ScheduledRequestTask ---> OnCompletion() called ... ");
        
        try{
            DataObject taskDO = context.getTaskInputDO();
            logger.log(Level.FINE, " TaskDO :: {0}", taskDO);
            
            if(taskDO.containsTable("Task_Input")) {

                    Long taskID = (Long) taskDO.getFirstValue("Task_Input", "INSTANCE_ID");
                    
                    Row sReqRow = getScheduledRequestRow(taskID);
                    Long sReqID = null;
                    if(sReqRow != null)
                    {
                        sReqID = (Long) sReqRow.get("WORKORDERID");
                    }

                    // Move the maintenance to the completed state
                    if(sReqID != null)
                    {
                        try
                        {
                            // The scheduled request id also serves as the MAINTENANCEID key of
                            // MaintenanceDetails.
                            Criteria crit=new Criteria(Column.getColumn("MaintenanceDetails","MAINTENANCEID"),sReqID,QueryConstants.EQUAL);
                            DataObject swDO=ResourcesUtil.getInstance().get("MaintenanceDetails",crit);
                            Row sWOtableRow = swDO.getFirstRow("MaintenanceDetails"); 
                            // The prior STATE is captured before any update, because the history
                            // branch below depends on the value as it was before completion.
                            Integer maintenanceState =(Integer)sWOtableRow.get("STATE");
                            
                            MDHThreadLocal.loadHelpdeskDetails((Long)sReqRow.get("HELPDESKID"));
                            // Builds an UPDATE API request whose maintenance bean carries only the
                            // id and the completed state, then runs it through the maintenance
                            // entity's handler.
                            Entity mEntity = Entity.getByName("maintenance");
                            MaintenanceHandler handler = (MaintenanceHandler) mEntity.getHandlerInstance();
                            MaintenanceBean mBean = (MaintenanceBean) EntityBeanObject.getNewBeanObject(Entity.getByName("maintenance"));
                            mBean.setId(sReqID);
                            mBean.setMaintenanceState(MaintenanceConstants.MAINTENANCE_STATE_COMPLETED);
                            InputData data = InputData.getInputDataForCustomOperation(mBean, mEntity, sReqID);
                            APIRequest apiRequest = APIRequest.getInstance(data, null, true, EntityOperation.UPDATE);
                            apiRequest.convenienceOperationName = null;
                            handler.handleAPICall(apiRequest);
                            // If the API update reports FAILED, STATE is written straight to
                            // MaintenanceDetails, so the record still ends up completed.
                            if(apiRequest.er.getFinalStatus() == MessageType.FAILED){
                                //update the status in maintenanceDetails table
                                sWOtableRow.set("STATE", MaintenanceConstants.MAINTENANCE_STATE_COMPLETED);
                                swDO.updateRow(sWOtableRow);
                                ResourcesUtil.getInstance().update(swDO);
                            }
                            // If the prior STATE equals MAINTENANCE_STATE_ENABLE, history logs
                            // active to complete with an empty message. Any other prior state logs
                            // suspended to complete with an explanatory message.
                            if(maintenanceState.equals(MaintenanceConstants.MAINTENANCE_STATE_ENABLE)){
                            MaintenanceUtil.getInstance().handleMaintenanceStateHistory(null, sReqID, "", "sdp.contract.listViewI.active", "sdp.admin.statusDef.complete");
                            }
                            else{
                            MaintenanceUtil.getInstance().handleMaintenanceStateHistory(null, sReqID, "Maintenance moved to Completed state as it is suspended during final schedule execution.", "state.suspended", "sdp.admin.statusDef.complete");
                            }
                            logger.log(Level.INFO, " Completed Maintenance handling ends for :: {0}", sReqID);
                           
                        }
                        catch(Exception ex)
                        {
                            logger.log(Level.SEVERE, " Exception while completed maintenance handling for defined scheduled request id :: "+sReqID, ex);                           
                        }  finally {
                            // Clears the helpdesk context on every path, including when the
                            // maintenance lookup or update throws.
                            MDHThreadLocal.remove();
                        }
                    }
                    else
                    {
                        logger.log(Level.SEVERE, " Scheduled Request ID is null. Could not invoke completed maintenance handling for task :: {0}", taskID);
                    }

            }
            

        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " Exception occured while trying to do completed maintenance handling.", e);
        }
    }
    
}
