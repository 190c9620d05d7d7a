/*
 * Makes a task-details reminder due by adding a Task_Input instance on schedule id 40 a minute in
 * the past, linked to task 23510 through TaskDetailsReminder. It runs the due tasks and checks
 * that the task's owner gets one mail with the task title in the subject and the name and
 * description in the body. It then calls executeTask directly with an empty DataObject and expects
 * no further mail.
 */
package com.adventnet.servicedesk.tasks;

import com.adventnet.mfw.MailServerStandIn;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskEngine;
import com.icegreen.greenmail.util.GreenMail;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.*;

class ScheduledTaskDetailsReminderTest
{
    @Test
    void theScheduleMailsTheTaskDetailsToItsOwner() throws Exception {
        TestServer.boot();
        sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (23501, 'Nadia 23501')");
        sql("INSERT INTO SDUser (USERID, EMAILID) VALUES (23501, 'nadia@t23501.test')");
        sql("INSERT INTO TaskTable (TASKID, HELPDESKID, TITLE, DESCRIPTION, USERID) VALUES (23510, 1, 'Audit 23510', 'Check the racks', 23501)");
        sql("INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (23520, 40, 3, DATEADD(MINUTE, -1, CURRENT_TIMESTAMP))");
        sql("INSERT INTO TaskDetailsReminder (INSTANCE_ID, TASKID, HELPDESKID) VALUES (23520, 23510, 1)");
        GreenMail mail = MailServerStandIn.getGreenMail();
        // Counting all messages first lets waitForIncomingEmail wait, for up to five seconds, for
        // one more than that total, whatever other tests have already sent.
        int before = mail.getReceivedMessages().length;
        TaskEngine.getInstance().runDueTasks();
        assertTrue(mail.waitForIncomingEmail(5000, before + 1));
        MimeMessage[] received = mail.getReceivedMessagesForDomain("t23501.test");
        assertEquals(1, received.length);
        assertEquals("Task details: Audit 23510", received[0].getSubject());
        String body = received[0].getContent().toString();
        assertTrue(body.contains("Nadia 23501") && body.contains("Check the racks"), body);

        before = mail.getReceivedMessages().length;
        // A context holding an empty DataObject and a null second argument sends nothing, so the
        // total must stay unchanged.
        new ScheduledTaskDetailsReminder().executeTask(new TaskContext(new DataObject(), null));
        assertEquals(before, mail.getReceivedMessages().length);
    }
}
