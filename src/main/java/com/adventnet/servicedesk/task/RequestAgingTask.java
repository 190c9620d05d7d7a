/*
 * Scheduled job that closes aged requests for every helpdesk in the multi-helpdesk settings. For
 * each helpdesk it loads that helpdesk into the thread-local context and reads two global config
 * values. For each value that is present, it starts aged-request processing, once for resolved and
 * once for denied requests. Each helpdesk's errors are logged on their own, and the thread-local
 * is cleared after each one. The outer catch only covers failures outside the loop body, such as
 * fetching the helpdesk map.
 */
package com.adventnet.servicedesk.task;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestAgingTask implements Task
{
                private static Logger logger= Logger.getLogger(RequestAgingTask.class.getName());

   public void executeTask(TaskContext context)
   {
	    logger.log(Level.INFO, "Thread name is : {0}", Thread.currentThread().getName());
            try
            {
                logger.log(Level.INFO, "executing task RequestAging");
                Map helpdeskDetails = MDHSettings.getInstance().getHelpdeskDetails();
                // Each helpdesk gets its own thread-local context, and its errors are logged so
                // the remaining helpdesks still run.
                for (Object keyObj : helpdeskDetails.keySet()) {
                    try {
                        // Loaded first so that the config reads and aging checks below run with
                        // this helpdesk in the thread-local context.
                        MDHThreadLocal.loadHelpdeskDetails((Long) keyObj);
                        // Only whether each value is null matters here. The values themselves are
                        // not passed on.
                        String closeResolvedRequests=GlobalConfigUtil.getInstance().getGlobalConfigValue("AgingDays", "RequestAgingConfiguration");
                        String closeDeniedRequests=GlobalConfigUtil.getInstance().getGlobalConfigValue("CLOSE_DELAY_DAYS", "CLOSE_REQUEST_ON_DENIAL");
                        if(closeResolvedRequests !=null) {
                           WorkOrderUtil.getInstance().checkAgedRequests("CloseResolvedRequests");
                        }
                        if(closeDeniedRequests !=null) {
                           WorkOrderUtil.getInstance().checkAgedRequests("CloseDeniedRequests");
                        }
                    } catch(Exception ex) {
                        logger.log(Level.SEVERE, "Exception executing task RequestAgingTask for helpdesk " + keyObj, ex);
                    }
                    finally {   
                        // Cleared after every helpdesk, even on failure, so the next iteration
                        // does not run with this helpdesk's context.
                        MDHThreadLocal.remove();
                    }
                }
                
            }
	    catch (Exception e)
	    {
                logger.log(Level.SEVERE, "Exception executing task RequestAgingTask", e);
	    }
   }

    
   /**
    * Nothing to cancel; each run finishes its loop.
    */
   public void stopTask()
   {
   }
}
