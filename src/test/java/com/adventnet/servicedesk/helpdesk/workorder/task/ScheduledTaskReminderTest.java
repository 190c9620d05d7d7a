/*
 * Calls ScheduledTaskReminder directly with a Task_Input row carrying a schedule id and an
 * instance id, then counts the mails GreenMail received in each user's domain. A task is normally
 * found through ReminderToScheduleMapping on the schedule id. Unmapped schedule 16999 instead
 * reaches its task through TaskScheduleReminder on the instance id. A mail goes out only for a
 * status 1 task that has a reminder time, is not trashed and whose owner has an address, and only
 * while the EventReminder_Notify notification is enabled.
 */
package com.adventnet.servicedesk.helpdesk.workorder.task;

import com.adventnet.mfw.MailServerStandIn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskContext;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScheduledTaskReminderTest
{
    @BeforeAll
    static void setUp() throws Exception {
        TestServer.boot();
        for (int u = 16001; u <= 16004; u++) {
            sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", u, "Olga " + u);
            // User 16002 gets no address, so reminders for that user have nowhere to go.
            sql("INSERT INTO SDUser (USERID, EMAILID) VALUES (?, ?)", u, u == 16002 ? null : "o@t" + u + ".test");
        }
    }

    private static void task(long id, long status, Long remindBefore, boolean trashed, long owner) throws Exception {
        sql("INSERT INTO TaskTable (TASKID, HELPDESKID, TITLE, STATUSID, USERID, REMINDBEFORE, ISTRASHED, SCHEDULEDSTARTTIME) VALUES (?, 1, ?, ?, ?, ?, ?, ?)",
                id, "Backup " + id, status, owner, remindBefore, trashed, System.currentTimeMillis());
        // The mapping reuses the task id as schedule id, so run(id, …) reaches the task.
        sql("INSERT INTO ReminderToScheduleMapping (TASKID, SCHEDULE_ID) VALUES (?, ?)", id, id);
    }

    private static void run(long scheduleId, long instanceId) throws Exception {
        Row input = new Row("Task_Input");
        input.set("SCHEDULE_ID", scheduleId);
        input.set("INSTANCE_ID", instanceId);
        DataObject d = new DataObject();
        d.addRow(input);
        new ScheduledTaskReminder().executeTask(new TaskContext(d, null));
    }

    private static MimeMessage[] mails(long user) {
        return MailServerStandIn.getGreenMail().getReceivedMessagesForDomain("t" + user + ".test");
    }

    @Test
    void openTaskRemindsItsOwner() throws Exception {
        task(16010, 1, 30L, false, 16001);
        run(16010, 16990);
        MimeMessage[] m = mails(16001);
        assertEquals(1, m.length);
        assertTrue(m[0].getSubject().contains("Backup 16010"));
        String body = m[0].getContent().toString();
        // Subject and body both carry the title, and the body names the owner by the first name in
        // AaaUser.
        assertTrue(body.contains("Backup 16010") && body.contains("Olga 16001"), body);
    }

    @Test
    void closedUnremindedTrashedOrAddresslessTasksSendNothing() throws Exception {
        task(16011, 4, 30L, false, 16003);
        task(16012, 1, null, false, 16003);
        task(16013, 1, 30L, true, 16003);
        task(16014, 1, 30L, false, 16002);
        for (long id = 16011; id <= 16014; id++) {
            run(id, 16990);
        }
        // Disabling the notification blocks an otherwise valid reminder for task 16016. The
        // finally block re-enables it so the last case below and later tests still mail.
        sql("UPDATE NotificationContent SET ISENABLED = FALSE WHERE NOTIFICATIONTYPE = 'EventReminder_Notify'");
        try {
            task(16016, 1, 30L, false, 16003);
            run(16016, 16990);
        } finally {
            sql("UPDATE NotificationContent SET ISENABLED = TRUE WHERE NOTIFICATIONTYPE = 'EventReminder_Notify'");
        }
        // None of tasks 16011 to 16016 produced mail for user 16003.
        assertEquals(0, mails(16003).length);
        sql("INSERT INTO TaskTable (TASKID, HELPDESKID, TITLE, STATUSID, USERID, REMINDBEFORE) VALUES (16015, 1, 'Run', 1, 16004, 5)");
        sql("INSERT INTO TaskScheduleReminder (TASKID, INSTANCE_ID) VALUES (16015, 16995)");
        // Schedule 16999 has no mapping row, so the task is reached through instance 16995.
        run(16999, 16995);
        assertEquals(1, mails(16004).length);
    }
}
