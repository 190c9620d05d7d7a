/*
 * Saves queue definitions through the queue action and reopens them, then checks the rows behind
 * them. These are QueueDefinition, QueueTechnicians, QueueEscalation with its three notification
 * categories, the EscalateToMediator and EscalateToN recipient rows, and Queue_Email. The save
 * helper posts one fixed form that varies only the queue name, the days delay and any extra pairs.
 * It keeps the response body in lastSaveBody and returns the queue id looked up by name. Each test
 * uses its own queue name, which that lookup relies on.
 */
package com.adventnet.servicedesk.setup.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SDQueueDefActionTest
{
    /**
     * Adds technicians 20001 and 20002 on helpdesk 1, a login for 20001 only, and role 20001,
     * which the form uses as a group recipient.
     */
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        for (long id : new long[] {20001, 20002}) {
            TestServer.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", id, "Tech" + id);
            TestServer.sql("INSERT INTO PortalTechnicians (USERID, HELPDESKID) VALUES (?, 1)", id);
        }
        TestServer.sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (20001, 20001, 'tech20001')");
        TestServer.sql("INSERT INTO OrgRoles (ORGROLEID, ORGROLENAME) VALUES (20001, 'Role20001')");
    }

    /**
     * Overwritten by every save call; only the non-numeric delay test reads it, right after its
     * own save.
     */
    private static String lastSaveBody;

    /**
     * Recipient values carry a technicians_ or grouproles_ prefix before the id. The
     * unpicked-request notice goes to technician 20001 and role 20001, the add notice goes to
     * technician 20002, and the edit notice is left off. Extra pairs such as queueId are appended
     * after the base form, and any status other than 200 fails the test.
     */
    private static Long save(String name, String days, String... more) throws Exception {
        String[] base = {"queueName", name, "description", "d", "queueTechnicians", "20001", "queueTechnicians", "20002",
            "notifyUnpickedReq", "on", "notifyUnpickedReqToTechID", "technicians_20001,grouproles_20001",
            "escalateAfterDays", days, "escalateAfterHours", "2", "escalateAfterMinutes", "30",
            "notifyReqAdd", "on", "notifyAddReqToTechID", "technicians_20002", "groupEMail", "a@x.test, b@x.test"};
        String[] params = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, params, base.length, more.length);
        TestServer.Response r = TestServer.http("POST", "/SDQueueDef.do", "administrator", params);
        assertEquals(200, r.status);
        lastSaveBody = r.body;
        return (Long) TestServer.value("SELECT QUEUEID FROM QueueDefinition WHERE QUEUENAME = ?", name);
    }

    /**
     * Prefixes the argument with SELECT COUNT(*) FROM, so callers pass a table, an optional alias
     * and a WHERE clause. Going through Number accepts whatever integer type the count comes back
     * as.
     */
    private static long count(String sql, Object... params) throws Exception {
        return ((Number) TestServer.value("SELECT COUNT(*) FROM " + sql, params)).longValue();
    }

    @Test
    void savesQueueWithNotificationsEscalationAndGroupMails() throws Exception {
        Long q = save("Queue20000", "1");
        assertNotNull(q);
        assertEquals(2, count("QueueTechnicians WHERE QUEUEID = ? AND TECHNICIANID IN (20001, 20002)", q));
        // Three escalation rows are expected although only two notices are switched on. The edit
        // category's row has a null ESCALATETOID, and only the other two have mediators.
        assertEquals(3, count("QueueEscalation WHERE QUEUEID = ?", q));
        assertEquals(1, count("QueueEscalation WHERE QUEUEID = ? AND CATEGORY = 'NOTIFY_UNPICK_REQ_IN_QUEUE'"
            + " AND ESCAFTERDAYS = 1 AND ESCAFTERHOURS = 2 AND ESCAFTERMINUTES = 30", q));
        assertNull(TestServer.value("SELECT ESCALATETOID FROM QueueEscalation WHERE QUEUEID = ? AND CATEGORY = 'NOTIFY_REQ_EDIT_IN_QUEUE'", q));
        assertEquals(2, count("EscalateToMediator m WHERE m.ESCALATETOID IN (SELECT ESCALATETOID FROM QueueEscalation WHERE QUEUEID = ?)", q));
        Object unpicked = TestServer.value("SELECT ESCALATETOID FROM QueueEscalation WHERE QUEUEID = ? AND CATEGORY = 'NOTIFY_UNPICK_REQ_IN_QUEUE'", q);
        Object added = TestServer.value("SELECT ESCALATETOID FROM QueueEscalation WHERE QUEUEID = ? AND CATEGORY = 'NOTIFY_REQ_ADD_IN_QUEUE'", q);
        // Both recipients of the unpicked notice hang off one mediator: one EscalateToN row by
        // USERID and one by ORGROLEID.
        assertEquals(1, count("EscalateToN WHERE ESCALATETOID = ? AND USERID = 20001", unpicked));
        assertEquals(1, count("EscalateToN WHERE ESCALATETOID = ? AND ORGROLEID = 20001", unpicked));
        assertEquals(1, count("EscalateToN WHERE ESCALATETOID = ? AND USERID = 20002", added));
        assertEquals(2, count("Queue_Email WHERE QUEUEID = ? AND EMAIL IN ('a@x.test', 'b@x.test')", q));
    }

    @Test
    void opensStoredQueueForEdit() throws Exception {
        Long q = save("Queue20100", "1");
        String body = TestServer.http("GET", "/SDQueueDef.do?queueId=" + q, "administrator").body;
        // The edit form reflects the stored flags: both enabled notices are checked, and
        // notifyReqEdit is rendered without checked.
        assertTrue(body.contains("name=\"notifyUnpickedReq\" checked"));
        assertTrue(body.contains("name=\"notifyReqAdd\" checked"));
        assertTrue(body.contains("name=\"notifyReqEdit\">"));
        assertTrue(body.contains("name=\"escalateAfterDays\" value=\"1\"") && body.contains("name=\"escalateAfterMinutes\" value=\"30\""));
        // Recipient names appear in HTML-escaped quotes, while the ids keep their technicians_ and
        // grouproles_ prefixes.
        assertTrue(body.contains("&quot;Tech20001&quot;") && body.contains("&quot;Role20001&quot;") && body.contains("grouproles_20001"));
        assertTrue(body.contains("value=\"technicians_20002\""));
        assertTrue(body.contains("value=\"a@x.test,b@x.test\""));
        // The span lists the email ids from the lowest upward. If the first id is 100 it must read
        // "100,101", so the two emails must hold consecutive ids.
        Object first = TestServer.value("SELECT MIN(QUEUEEMAILID) FROM Queue_Email WHERE QUEUEID = ?", q);
        assertTrue(body.contains("<span id=\"groupEMailId\">" + first + "," + (((Number) first).longValue() + 1) + "</span>"));
        // The delays are blanked and the edit-category row is deleted; the form must still render.
        // The count after the GET shows that opening the form writes that row again.
        TestServer.sql("UPDATE QueueEscalation SET ESCAFTERDAYS = NULL, ESCAFTERHOURS = NULL, ESCAFTERMINUTES = NULL WHERE QUEUEID = ?", q);
        TestServer.sql("DELETE FROM QueueEscalation WHERE QUEUEID = ? AND CATEGORY = 'NOTIFY_REQ_EDIT_IN_QUEUE'", q);
        body = TestServer.http("GET", "/SDQueueDef.do?queueId=" + q, "administrator").body;
        assertTrue(body.contains("value=\"a@x.test,b@x.test\"") && body.contains("value=\"technicians_20002\""), "blank delays");
        assertEquals(1, count("QueueEscalation WHERE QUEUEID = ? AND CATEGORY = 'NOTIFY_REQ_EDIT_IN_QUEUE'", q));
    }

    @Test
    void savingEditedQueueReplacesItsDetails() throws Exception {
        Long q = save("Queue20200", "1");
        Object oldMediator = TestServer.value("SELECT ESCALATETOID FROM QueueEscalation WHERE QUEUEID = ? AND CATEGORY = 'NOTIFY_UNPICK_REQ_IN_QUEUE'", q);
        // Saving again with queueId returns the same id and replaces the details. There are still
        // three escalation rows, the days are now 3, and the old unpicked mediator's EscalateToN
        // and EscalateToMediator rows are gone. Technicians and emails are not doubled.
        assertEquals(q, save("Queue20200", "3", "queueId", q.toString()));
        assertEquals(3, count("QueueEscalation WHERE QUEUEID = ?", q));
        assertEquals(1, count("QueueEscalation WHERE QUEUEID = ? AND ESCAFTERDAYS = 3", q));
        assertEquals(0, count("EscalateToN WHERE ESCALATETOID = ?", oldMediator));
        assertEquals(0, count("EscalateToMediator WHERE ESCALATETOID = ?", oldMediator));
        assertEquals(2, count("QueueTechnicians WHERE QUEUEID = ?", q));
        assertEquals(2, count("Queue_Email WHERE QUEUEID = ?", q));
    }

    @Test
    void nonNumericDelaySavesNoEscalationRows() throws Exception {
        // The mediator total is taken across all queues before the save, so the final comparison
        // shows that this save added none.
        long mediators = count("EscalateToMediator");
        // A days value of "one" still stores the queue, but the page reports a failure and no
        // escalation, email or technician row is written for it.
        Long q = save("Queue20300", "one");
        assertNotNull(q);
        assertTrue(lastSaveBody.contains("class=\"failure\">The queue is saved, but its notifications"), lastSaveBody);
        assertEquals(0, count("QueueEscalation WHERE QUEUEID = ?", q));
        assertEquals(0, count("Queue_Email WHERE QUEUEID = ?", q));
        assertEquals(0, count("QueueTechnicians WHERE QUEUEID = ?", q));
        assertEquals(mediators, count("EscalateToMediator"));
    }

    @Test
    void onlySiteAdministratorsSaveQueues() throws Exception {
        // A technician login with no role is answered with the refusal text, and no queue of that
        // name is stored.
        assertTrue(TestServer.http("POST", "/SDQueueDef.do", "tech20001", "queueName", "Queue20400").body.contains("not authorised"));
        assertNull(TestServer.value("SELECT QUEUEID FROM QueueDefinition WHERE QUEUENAME = 'Queue20400'"));
    }
}
