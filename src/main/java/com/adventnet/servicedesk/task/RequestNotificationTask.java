/*
 * Sends request notifications described by a parameter map passed as the task's user object. It
 * sets the helpdesk thread-local from HELPDESKID and resolves the acting user, falling back to the
 * system user. If NOTIFY-FROM is "queueutil", it sends one notification for a single work order.
 * Otherwise it sends one notification per id in a list, using the same recipient user, notify
 * type, bean, input map and operation detail for each. Any exception is logged and ends the run.
 */
package com.adventnet.servicedesk.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.bean.NotificationBean;
import com.calvodex.sdpod.v3api.bean.WorkOrder;
import com.calvodex.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestNotificationTask implements Task {
    private Logger logger= Logger.getLogger(RequestNotificationTask.class.getName());

    /**
     * Logs the thread that constructs the task, which is not necessarily the thread that later
     * runs executeTask.
     */
    public RequestNotificationTask() {
        logger.log(Level.INFO, "Thread name is : {0}", Thread.currentThread().getName());
    }
    
    @Override
    public void executeTask(TaskContext context) {
        HashMap userObject = (HashMap) context.getUserObject();
        try {
            logger.log(Level.INFO, "Inside notifyOnRequest before Threadlocal helpdeskid is : {0}",MDHThreadLocal.getHelpdesk());                        
            String notify_from   = (String)userObject.get("NOTIFY-FROM");
            Long helpdeskID = (Long)userObject.get("HELPDESKID");
            // Without HELPDESKID the thread-local is left as it was; the two log lines show the
            // helpdesk before and after this step.
            if(helpdeskID != null){
                MDHThreadLocal.setHelpdeskId(helpdeskID);
            }
            Long userId=null;
            // The acting user falls back to the system user when the current-user lookup throws.
            try{
            	userId=ServiceDeskUtil.getInstance().getUserId();
            }catch(Exception e){
            	userId=ServiceDeskUtil.getInstance().getSystemUser();
            }
            logger.log(Level.INFO, "Inside notifyOnRequest after  Threadlocal helpdeskid is : {0} ",MDHThreadLocal.getHelpdesk());           
            // Queue path: WOIDFINAL is a single Long here. The recipient user, bean, input map and
            // work order bean are all passed as null.
            if(notify_from != null && "queueutil".equals(notify_from)){
                    Long woIdFinal = (Long)userObject.get("WOIDFINAL");
                    String notify = (String)userObject.get("NOTIFYFINAL");
                    String operationDetail = (String)userObject.get("OPERATIONDETAILFINAL");
                    logger.log(Level.INFO, " Invoking notifyQueueTechniciansSynchronous for the workorderid {0} ",woIdFinal);
                    WorkOrderAPIUtil.getInstance().notifyOnRequestSynchronousUsingAPI(woIdFinal, null, notify, null,null, userId,helpdeskID,null,operationDetail);
            }else{
                // Here the same WOIDFINAL key holds a list of Longs instead of a single Long.
                ArrayList woIdFinalAL = (ArrayList)userObject.get("WOIDFINAL");
                // USERIDFINAL is passed as the second argument. It is separate from userId, the
                // acting user resolved above, which is passed sixth.
                Long userID = (Long)userObject.get("USERIDFINAL");
                String notify = (String)userObject.get("NOTIFYFINAL");
                WorkOrder woBean = (WorkOrder)userObject.get("woBean");
                String operationDetail = (String)userObject.get("OPERATIONDETAILFINAL");
                NotificationBean notificationBean = (NotificationBean)userObject.get("notifyBean");
                DataObject doConv = (DataObject)userObject.get("CONV_DATA");
                // When conversation data is supplied, the bean built from it replaces any
                // notifyBean from the map.
                if(doConv != null){
                    notificationBean = WorkOrderAPIUtil.getInstance().getNotifyBeanBasedOnDO(doConv);        
                }
                Map<String, Object> inputData = (Map<String, Object>)userObject.get("Notification_Input");
                logger.log(Level.INFO, " Invoking notifyOnRequestSynchronous for the workorderid {0} ",woIdFinalAL);
                // The loop sits inside the outer try, so a failure on one id skips the remaining
                // ids. An empty list sends nothing.
                for (int i = 0; i < woIdFinalAL.size(); i++) {
                    Long woIdFinal = (Long) woIdFinalAL.get(i);
                    WorkOrderAPIUtil.getInstance().notifyOnRequestSynchronousUsingAPI(woIdFinal, userID, notify, notificationBean,inputData, userId,helpdeskID,woBean,operationDetail);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while invoking notifyOnRequestSynchronous @@@@ {0}", e);
        }

    }

    @Override
    public void stopTask() {
    }

}
