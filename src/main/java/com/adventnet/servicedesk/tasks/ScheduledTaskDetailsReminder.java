/*
 * Sends a task-reminder notification for one scheduled instance. It reads INSTANCE_ID from the
 * task input's Task_Input table and queries TaskDetailsReminder for that instance to get the task
 * id and helpdesk. It then loads that helpdesk into the thread-local context and builds the task
 * bean as the system user. Last, it sends only the TaskReminder_Notify notification type.
 * Exceptions are printed, and the thread-local is cleared in every case.
 */
package com.adventnet.servicedesk.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.bean.TaskBean;
import com.calvodex.sdpod.v3api.utils.TaskUtil;
import com.calvodex.sdpod.v3api.utils.project.NotificationUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduledTaskDetailsReminder implements Task
{
	private static Logger logger= Logger.getLogger(ScheduledTaskDetailsReminder.class.getName());
	/**
	* Method which is responsible for executing the task.
	* @param context Task context.
	*/
	public void executeTask(TaskContext context)
	{
		logger.log(Level.FINE, "Thread name is : {0}", Thread.currentThread().getName());
		try
		{
			DataObject taskDO = context.getTaskInputDO();
			Long instanceID = null;
			Long taskID = null;
			// With no Task_Input table there is nothing to remind about. The finally block still
			// clears the thread-local.
			if(!taskDO.containsTable("Task_Input")){
				return;
			}
			instanceID = (Long)(taskDO.getFirstValue("Task_Input", "INSTANCE_ID"));
			SelectQueryImpl taskTableQuery= new SelectQueryImpl(Table.getTable("TaskDetailsReminder"));
            taskTableQuery.addSelectColumn(Column.getColumn("TaskDetailsReminder","*"));
            Criteria cr1 = new Criteria(Column.getColumn("TaskDetailsReminder","INSTANCE_ID"), instanceID,QueryConstants.EQUAL);
            taskTableQuery.setCriteria(cr1);
            DataObject daob=DataAccessUtil.getInstance().get(taskTableQuery);
            // A single reminder row is read from the result, and it supplies both the task id and
            // the helpdesk.
            Row taskRow=daob.getRow("TaskDetailsReminder");
            taskID = (Long)taskRow.get("TASKID");
            Long helpdeskId = (Long)taskRow.get("HELPDESKID");
            // Must come before the bean is built so the task lookup and notification run in this
            // reminder's helpdesk.
            MDHThreadLocal.loadHelpdeskDetails(helpdeskId);
			// Built as the system user because no request user exists in a scheduled run.
			TaskBean bean = TaskUtil.getInstance().getTaskBean("task", taskID, null, ServiceDeskUtil.getInstance().getSystemUser(), true);
			// Restricts sending to the reminder notification type.
			ArrayList notTypes = new ArrayList();
			notTypes.add("TaskReminder_Notify");
			NotificationUtil.getInstance().sendNotification(bean, null,notTypes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		finally{
			// Runs on every exit path, including the early return and the exception path.
			MDHThreadLocal.remove();
		}
	}
	/**
	* Method which is responsible for task cancellation.
	*/
	public void stopTask()
	{
		return;
	}
}
