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
import static com.adventnet.servicedesk.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ApprovalReminderTaskTest
{
    @BeforeAll
    static void setUp() throws Exception {
        TestServer.boot();
        sql("INSERT INTO HelpDesk (HELPDESKID, NAME) VALUES (16100, 'HD 16100')");
        sql("INSERT INTO MailServer (HELPDESKID, SERVERTYPE, PROTOCOL, HOST, PORT, USERNAME, PASSWORD, EMAILADDRESS) SELECT 16100, SERVERTYPE,"
                + " PROTOCOL, HOST, PORT, USERNAME, PASSWORD, EMAILADDRESS FROM MailServer WHERE HELPDESKID = 1 AND SERVERTYPE = 'OUTGOING'");
        for (int u = 16101; u <= 16104; u++) {
            sql("INSERT INTO SDUser (USERID, EMAILID) VALUES (?, ?)", u, "a" + u + "@t" + u + ".test");
        }
        approval("Request", 16110, 16101, "Pending");
        approval("Request", 16111, 16101, "Pending");
        approval("Request", 16111, 16102, "Pending");
        approval("PurchaseOrder", 16112, 16102, "Pending");
        approval("Change", 16113, 16103, "Clarification");
        approval("Request", 16114, 16104, "Clarification");
    }

    private static void approval(String module, long entity, long approver, String status) throws Exception {
        sql("INSERT INTO ApprovalDetails (APPROVALID, MODULE, ENTITYID, HELPDESKID, APPROVERID, STATUS) VALUES (?, ?, ?, 16100, ?, ?)",
                entity * 100 + approver % 100, module, entity, approver, status);
    }

    private static void run(String scheduleName) {
        Row schedule = new Row("Schedule");
        schedule.set("SCHEDULE_NAME", scheduleName);
        DataObject d = new DataObject();
        d.addRow(schedule);
        new ApprovalReminderTask().executeTask(new TaskContext(d, null));
        MDHThreadLocal.remove();
    }

    private static int mails(long user) {
        return MailServerStandIn.getGreenMail().getReceivedMessagesForDomain("t" + user + ".test").length;
    }

    private static Object count(String sql, Object... params) throws Exception {
        return value("SELECT COUNT(*) FROM " + sql, params);
    }

    @Test
    void pendingRequestApprovalsRemindEachApproverOnce() throws Exception {
        run("ApprovalReminderSchedule_16100");
        assertEquals(1, mails(16101));
        assertEquals(1, mails(16102));
        assertEquals(0, mails(16104));
        assertEquals(3L, count("ApprovalDetails WHERE MODULE = 'Request' AND REMINDERCOUNT = 1 AND LASTREMINDEDTIME IS NOT NULL"));
        assertEquals(0L, count("ApprovalDetails WHERE MODULE = 'PurchaseOrder' AND REMINDERCOUNT > 0"));
        assertEquals(2L, count("ApprovalHistory WHERE HELPDESKID = 16100 AND OPERATION = 'Approval Reminder' AND ENTITYID IN (16110, 16111)"));
        assertEquals(1L, count("SystemLog WHERE HELPDESKID = 16100 AND MESSAGE = ?", "Approval Reminder Schedule Completed successfully for Portal id: 16100"));
    }

    @Test
    void clarificationRemindsOnlyRequestsAndNothingPendingSendsNothing() throws Exception {
        run("ApprovalClarificationSchedule_16100");
        assertEquals(1, mails(16104));
        assertEquals(0, mails(16103));
        assertEquals(1L, count("SystemLog WHERE HELPDESKID = 16100 AND MESSAGE LIKE 'Approval Clarification Reminder Schedule Completed%'"));
        int before = MailServerStandIn.getGreenMail().getReceivedMessages().length;
        run("ApprovalReminderSchedule_16199");
        assertEquals(before, MailServerStandIn.getGreenMail().getReceivedMessages().length);
        assertEquals(1L, count("SystemLog WHERE HELPDESKID = 16199 AND MESSAGE LIKE 'Approval Reminder Schedule Completed%'"));
    }
}
