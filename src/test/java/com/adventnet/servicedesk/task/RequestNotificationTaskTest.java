/*
 * Checks that a new request mails its requester, once through WorkOrderUtil.addWorkOrder and once
 * by running RequestNotificationTask directly with a queue-style parameter map. Each requester's
 * email is on its own domain, t16201.test or t16202.test. This lets mails() pick that user's
 * messages out of the one GreenMail server the tests share.
 */
package com.adventnet.servicedesk.task;

import com.adventnet.mfw.MailServerStandIn;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.TestServer;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.taskengine.TaskEngine;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RequestNotificationTaskTest
{
    @BeforeAll
    static void setUp() throws Exception {
        TestServer.boot();
        for (int u = 16201; u <= 16202; u++) {
            sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", u, "Rita " + u);
            sql("INSERT INTO SDUser (USERID, EMAILID) VALUES (?, ?)", u, "r@t" + u + ".test");
        }
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds in all, and returns as soon as any
     * message for the user's domain has arrived. An empty array means none came in time.
     */
    private static MimeMessage[] mails(long user) throws Exception {
        MimeMessage[] m = {};
        for (int i = 0; i < 100 && m.length == 0; i++) {
            Thread.sleep(100);
            m = MailServerStandIn.getGreenMail().getReceivedMessagesForDomain("t" + user + ".test");
        }
        return m;
    }

    @Test
    void createdRequestNotifiesItsRequester() throws Exception {
        Row wo = new Row("WorkOrder");
        wo.set("HELPDESKID", 1L);
        wo.set("TITLE", "Printer jam 16201");
        wo.set("REQUESTERID", 16201L);
        Long id = WorkOrderUtil.getInstance().addWorkOrder(wo);
        MimeMessage[] m = mails(16201);
        assertEquals(1, m.length);
        // The subject must carry both the title and the id that addWorkOrder returned, and the
        // body the requester's first name.
        assertTrue(m[0].getSubject().contains("Printer jam 16201") && m[0].getSubject().contains(String.valueOf(id)));
        assertTrue(m[0].getContent().toString().contains("Rita 16201"));
    }

    @Test
    void queueShapedMapWithOneIdNotifies() throws Exception {
        Row wo = new Row("WorkOrder");
        // The id comes from a new, unsaved Row, and the request itself is inserted by SQL, so only
        // the task run below can send the mail.
        sql("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE, REQUESTERID) VALUES (?, 1, 'Queue 16210', 16202)", wo.get("WORKORDERID"));
        HashMap<String, Object> map = new HashMap<>();
        map.put("NOTIFY-FROM", "queueutil");
        map.put("HELPDESKID", 1L);
        map.put("WOIDFINAL", wo.get("WORKORDERID"));
        map.put("NOTIFYFINAL", "NewRequest_Notify");
        // runNow returns a future. Waiting on it for at most ten seconds makes a task that never
        // finishes fail the test with a timeout.
        TaskEngine.getInstance().runNow(RequestNotificationTask.class.getName(), map).get(10, TimeUnit.SECONDS);
        MimeMessage[] m = mails(16202);
        assertEquals(1, m.length);
        assertTrue(m[0].getSubject().contains("Queue 16210"));
    }
}
