/*
 * Drives ApprovalReminderTask directly with a schedule name whose numeric suffix selects the
 * portal. It then counts the mails GreenMail received per user domain and the rows the task wrote.
 * Setup gives each approver a separate mail domain, so mails(u) counts only that user's messages.
 * The ApprovalReminder prefix reminds Pending approvals and ApprovalClarification reminds
 * Clarification ones. Only Request approvals are reminded, with one mail per approver even when
 * that approver holds several approvals.
 */
package com.adventnet.servicedesk.helpdesk.approval.task;

import com.adventnet.mfw.MailServerStandIn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHThreadLocal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ApprovalReminderTaskTest
{
    @BeforeAll
    static void setUp() throws Exception {
        TestServer.boot();
        // Copies portal 1's outgoing server row under portal 16100, so reminders for 16100 reach
        // the same mail server.
        sql("INSERT INTO MailServer (SERVERID, HELPDESKID, SERVERTYPE, HOST, PORT, USERNAME, PASSWORD, EMAILADDRESS) SELECT 16100, 16100,"
                + " SERVERTYPE, HOST, PORT, USERNAME, PASSWORD, EMAILADDRESS FROM MailServer WHERE HELPDESKID = 1 AND SERVERTYPE = 'OUTGOING'");
        for (int u = 16101; u <= 16104; u++) {
            sql("INSERT INTO SDUser (USERID, EMAILID) VALUES (?, ?)", u, "a@t" + u + ".test");
        }
        // Each entry is module, entity id, approver and status. Approver 16101 holds two Request
        // approvals, and 16102 holds one Request plus one PurchaseOrder, which the tests use to
        // show grouping per approver and filtering by module.
        Object[][] approvals = {{"Request", 16110, 16101, "Pending"}, {"Request", 16111, 16101, "Pending"}, {"Request", 16111, 16102, "Pending"},
                {"PurchaseOrder", 16112, 16102, "Pending"}, {"Change", 16113, 16103, "Clarification"}, {"Request", 16114, 16104, "Clarification"}};
        for (int i = 0; i < approvals.length; i++) {
            sql("INSERT INTO ApprovalDetails (APPROVALID, MODULE, ENTITYID, HELPDESKID, APPROVERID, STATUS) VALUES (?, ?, ?, 16100, ?, ?)",
                    16100 + i, approvals[i][0], approvals[i][1], approvals[i][2], approvals[i][3]);
        }
    }

    private static void run(String scheduleName) {
        Row schedule = new Row("Schedule");
        schedule.set("SCHEDULE_NAME", scheduleName);
        DataObject d = new DataObject();
        d.addRow(schedule);
        new ApprovalReminderTask().executeTask(new TaskContext(d, null));
        // Clears MDHThreadLocal after every run, so a portal bound during the run does not leak
        // into the next run or test.
        MDHThreadLocal.remove();
    }

    private static int mails(long user) {
        return MailServerStandIn.getGreenMail().getReceivedMessagesForDomain("t" + user + ".test").length;
    }

    private static Object count(String from) throws Exception {
        return TestServer.value("SELECT COUNT(*) FROM " + from);
    }

    @Test
    void pendingRequestApprovalsRemindEachApproverOnce() throws Exception {
        run("ApprovalReminderSchedule_16100");
        assertEquals(1, mails(16101));
        assertEquals(1, mails(16102));
        assertEquals(0, mails(16104));
        // All three Request approval rows are marked reminded once, even though approver 16101
        // received a single mail covering two of them.
        assertEquals(3L, count("ApprovalDetails WHERE MODULE = 'Request' AND REMINDERCOUNT = 1 AND LASTREMINDEDTIME IS NOT NULL"));
        assertEquals(0L, count("ApprovalDetails WHERE MODULE = 'PurchaseOrder' AND REMINDERCOUNT > 0"));
        // Two history rows cover the three reminded approvals on entities 16110 and 16111.
        assertEquals(2L, count("ApprovalHistory WHERE OPERATION = 'Approval Reminder' AND ENTITYID IN (16110, 16111)"));
        assertEquals(1L, count("SystemLog WHERE MESSAGE = 'Approval Reminder Schedule Completed successfully for Portal id: 16100'"));
    }

    @Test
    void clarificationRemindsOnlyRequestsAndNothingPendingSendsNothing() throws Exception {
        run("ApprovalClarificationSchedule_16100");
        assertEquals(1, mails(16104));
        // The Change approval in Clarification belongs to 16103 and gets no mail, because only
        // Request approvals are reminded.
        assertEquals(0, mails(16103));
        assertEquals(1L, count("SystemLog WHERE MESSAGE LIKE 'Approval Clarification Reminder Schedule Completed% 16100'"));
        int before = MailServerStandIn.getGreenMail().getReceivedMessages().length;
        // Portal 16199 has no approvals and no mail server row in this setup. The run sends
        // nothing but still logs completion.
        run("ApprovalReminderSchedule_16199");
        assertEquals(before, MailServerStandIn.getGreenMail().getReceivedMessages().length);
        assertEquals(1L, count("SystemLog WHERE MESSAGE = 'Approval Reminder Schedule Completed successfully for Portal id: 16199'"));
    }
}
