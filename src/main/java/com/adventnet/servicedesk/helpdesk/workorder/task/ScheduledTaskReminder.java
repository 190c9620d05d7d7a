/*
 * Sends an e-mail reminder for a task when its reminder schedule fires. executeTask uses getTaskId
 * to resolve the task id from the schedule or instance id in Task_Input. It then switches the
 * MDHThreadLocal helpdesk to the task's own helpdesk, found by getHelpdeskID, and loads the task
 * details. Unless the task is closed or has no REMINDBEFORE value, it fills the
 * EventReminder_Notify template and mails the task owner. The helpdesk id current on entry is
 * restored in a finally block, and any exception is rethrown as TaskExecutionException.
 */
package com.adventnet.servicedesk.helpdesk.workorder.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.util.NotificationUtil;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.utils.ReminderAPIUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Task to send reminders for Tasks
 */
public class ScheduledTaskReminder implements Task {

    private static Logger logger = Logger.getLogger(ScheduledTaskReminder.class.getName());

    public void executeTask(TaskContext context) throws TaskExecutionException {
        logger.log(Level.INFO, "Thread name is : {0}", Thread.currentThread().getName());
        Long helpdeskID = null;
        // Saved so the finally block can restore the caller's helpdesk after it is switched to the
        // task's own.
        Long currentHelpdeskID=MDHThreadLocal.getHelpdesk();
        try {
            DataObject taskDO = context.getTaskInputDO();
            Long taskID = null;
            Long scheduleID = null;
            Long instanceID = null;

            if (taskDO.containsTable("Task_Input")) {

                scheduleID = (Long) taskDO.getFirstValue("Task_Input", "SCHEDULE_ID");
                instanceID = (Long) taskDO.getFirstValue("Task_Input", "INSTANCE_ID");
            } else {
                // Without Task_Input there is no id to resolve, so the run does nothing. The
                // finally block still resets the helpdesk to the saved value.
                return;
            }
            taskID = getTaskId(scheduleID, instanceID);
            helpdeskID = getHelpdeskID(taskID);
            // Set before getTaskDetails and the notification lookups, so those run under the
            // task's helpdesk.
            MDHThreadLocal.setHelpdeskId(helpdeskID);
            logger.log(Level.INFO, "^^^^^^^^^^^^^^^taskId : {0}", taskID);
            DataObject daob = WorkOrderUtil.getInstance().getTaskDetails(taskID);
            Row taskRow = daob.getRow("TaskTable");
            String taskStatus = ReminderAPIUtil.getInstance().getStatusName(taskRow.getLong("STATUSID"));
            Long remindBefore = taskRow.getLong("REMINDBEFORE");
            // A closed task, or one with no REMINDBEFORE value, gets no reminder. The status name
            // is compared ignoring case.
            if ("Closed".equalsIgnoreCase(taskStatus) || remindBefore == null) {
                return;
            }
            String ownerId = taskRow.get("USERID").toString();
            NotificationUtil nUtil = NotificationUtil.getInstance();
            // Notification types to process. It holds only EventReminder_Notify, and a type is
            // skipped when it is disabled or when the owner has no e-mail address.
            ArrayList notTypes = new ArrayList();
            notTypes.add("EventReminder_Notify");
            String mailId = null;

            for (int count = 0; count < notTypes.size(); count++) {
                String notType = (String) notTypes.get(count);
                boolean enabled = nUtil.isNotificationEnabled(notType);
                logger.log(Level.INFO, "@@@@@@@@@@@@is enabled.= {0}", enabled);
                if (!enabled) {
                    continue;
                }
                DataObject notDO = nUtil.getNotificationDetails(notType);
                Row notRow = notDO.getRow("NotificationContent");
                // The owner's address is looked up for each enabled type, using the USERID read
                // above.
                mailId = NotificationFactory.getInstance().getNotifyToAddress(new Long(ownerId), "E-Mail");
                logger.log(Level.FINE, "Notify email id : {0}", mailId);

                if (mailId == null) {
                    continue;
                }

                String subject = (String) notRow.get("SUBJECT");
                String content = (String) notRow.get("CONTENT");
                logger.log(Level.FINE, "**********subject********** {0}", subject);
                logger.log(Level.FINE, "**********content********** {0}", content);
                // Placeholders in the subject and content are filled from the task details object,
                // using the event-reminder replace list.
                subject = nUtil.getReplacedString(subject, daob, NotificationUtil.getReplaceListForEventReminder(), true);
                logger.log(Level.FINE, "$$$$$Title$$$$$$ {0}", subject);

                content = nUtil.getReplacedString(content, daob, NotificationUtil.getReplaceListForEventReminder(), true);

                logger.log(Level.FINE, "$$$$$content$$$$$$ {0}", content);

                // A trashed task still goes through the lookups above, but no mail is sent.
                if (!taskRow.getBoolean("ISTRASHED")) {
                    NotificationFactory.getInstance().sendMailNotification(mailId, subject, content, null);
                }

            }
        } catch (Exception e) {
            // Rethrown so the task engine sees the failure. The finally block still restores the
            // helpdesk id.
            throw new TaskExecutionException(e);
        } finally {
            MDHThreadLocal.setHelpdeskId(currentHelpdeskID);
        }

    }

    public void stopTask() {
    }

    /**
     * Resolves the task id by SCHEDULE_ID in ReminderToScheduleMapping first. Only if no row is
     * found does it try INSTANCE_ID in TaskScheduleReminder. Query exceptions propagate to
     * executeTask.
     */
    private Long getTaskId(Long scheduleId, Long instanceId) throws Exception {
        SelectQueryImpl taskTableQuery = new SelectQueryImpl(Table.getTable("ReminderToScheduleMapping"));
        taskTableQuery.addSelectColumn(Column.getColumn("ReminderToScheduleMapping", "TASKID"));
        taskTableQuery.addSelectColumn(Column.getColumn("ReminderToScheduleMapping", "SCHEDULE_ID"));
        Criteria cr1 = new Criteria(Column.getColumn("ReminderToScheduleMapping", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
        taskTableQuery.setCriteria(cr1);
        DataObject daob = DataAccessUtil.getInstance().get(taskTableQuery);

        Row taskRow = daob.getRow("ReminderToScheduleMapping");
        if (taskRow == null) {
            taskTableQuery = new SelectQueryImpl(Table.getTable("TaskScheduleReminder"));
            taskTableQuery.addSelectColumn(Column.getColumn("TaskScheduleReminder", "TASKID"));
            taskTableQuery.addSelectColumn(Column.getColumn("TaskScheduleReminder", "INSTANCE_ID"));
            cr1 = new Criteria(Column.getColumn("TaskScheduleReminder", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL);
            taskTableQuery.setCriteria(cr1);
            daob = DataAccessUtil.getInstance().get(taskTableQuery);
            taskRow = daob.getRow("TaskScheduleReminder");
        }
        return (Long) taskRow.get("TASKID");
    }
    /**
     * Reads HELPDESKID from the TaskTable row with the given TASKID. executeTask uses it to set
     * the thread's helpdesk before the other lookups.
     */
    private Long getHelpdeskID(Long taskId) throws Exception {

        SelectQueryImpl taskTableQuery = new SelectQueryImpl(Table.getTable("TaskTable"));
        taskTableQuery.addSelectColumn(Column.getColumn("TaskTable", "TASKID"));
        taskTableQuery.addSelectColumn(Column.getColumn("TaskTable", "HELPDESKID"));
        Criteria cr1 = new Criteria(Column.getColumn("TaskTable", "TASKID"), taskId, QueryConstants.EQUAL);
        taskTableQuery.setCriteria(cr1);
        DataObject daob = DataAccessUtil.getInstance().get(taskTableQuery);
        Row taskRow = daob.getRow("TaskTable");
        return (Long) taskRow.get("HELPDESKID");
    }
}
