/*
 * Exercises the request aging task. It seeds work orders whose resolved or denied time lies a
 * given number of days back and sets per-helpdesk limits in GlobalConfig. It then makes
 * RequestAgingSchedule due and runs the due tasks once. Requests past their helpdesk's limit move
 * to status 4; those under it, or on a helpdesk with no configuration, keep their status. Work
 * orders, settings and helpdesks with ids 13000-13099 are removed after the class.
 */
package com.adventnet.servicedesk.task;

import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskEngine;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RequestAgingTaskTest
{
    /**
     * One day in milliseconds, used to place timestamps whole days before now.
     */
    private static final long DAY = 86_400_000L;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
    }

    @AfterAll
    static void cleanUp() throws Exception {
        TestServer.sql("DELETE FROM WorkOrder WHERE WORKORDERID BETWEEN 13000 AND 13099");
        TestServer.sql("DELETE FROM GlobalConfig WHERE HELPDESKID BETWEEN 13000 AND 13099");
        TestServer.sql("DELETE FROM HelpDesk WHERE HELPDESKID BETWEEN 13000 AND 13099");
    }

    /**
     * Creates a request made 40 days ago. A null day count leaves the resolved time null, or
     * leaves both the Denied approval status and its time null. For example, deniedDaysAgo 3
     * writes Denied with a time three days before now.
     */
    private static void request(long id, long helpdesk, long status, Long resolvedDaysAgo, Long deniedDaysAgo) throws Exception {
        long now = System.currentTimeMillis();
        TestServer.sql("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE, STATUSID, CREATEDTIME, RESOLVEDTIME, APPROVALSTATUS, APPROVALSTATUSTIME)"
                + " VALUES (?, ?, 'aging', ?, ?, ?, ?, ?)", id, helpdesk, status, now - 40 * DAY,
                resolvedDaysAgo == null ? null : now - resolvedDaysAgo * DAY, deniedDaysAgo == null ? null : "Denied",
                deniedDaysAgo == null ? null : now - deniedDaysAgo * DAY);
    }

    /**
     * MERGE with KEY makes a repeated call overwrite the value for the same helpdesk, category and
     * parameter instead of adding a second row. Note that the method takes the parameter before
     * the category.
     */
    private static void config(long helpdesk, String parameter, String category, String value) throws Exception {
        TestServer.sql("MERGE INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) KEY (HELPDESKID, CATEGORY, PARAMETER)"
                + " VALUES (?, ?, ?, ?)", helpdesk, category, parameter, value);
    }

    /**
     * Enables the schedule with admin status 3 and a time one second in the past, so runDueTasks
     * treats it as due.
     */
    private static void runAging() throws Exception {
        TestServer.sql("UPDATE Task_Input SET ADMIN_STATUS = 3, SCHEDULE_TIME = ? WHERE SCHEDULE_ID ="
                + " (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'RequestAgingSchedule')", new java.sql.Timestamp(System.currentTimeMillis() - 1000));
        TaskEngine.getInstance().runDueTasks();
    }

    private static Object status(long id) throws Exception {
        return TestServer.value("SELECT STATUSID FROM WorkOrder WHERE WORKORDERID = ?", id);
    }

    @Test
    void closesAgedResolvedAndDeniedRequestsOfTheDefaultHelpdesk() throws Exception {
        // Both limits are 2 days. 13001, resolved 3 days ago, and 13003, denied 3 days ago, move
        // to 4, while the 1-day-old requests keep 3 and 1.
        config(1, "AgingDays", "RequestAgingConfiguration", "2");
        config(1, "CLOSE_DELAY_DAYS", "CLOSE_REQUEST_ON_DENIAL", "2");
        request(13001, 1, 3, 3L, null);
        request(13002, 1, 3, 1L, null);
        request(13003, 1, 1, null, 3L);
        request(13004, 1, 1, null, 1L);
        runAging();
        assertEquals(4L, status(13001));
        assertEquals(3L, status(13002));
        assertEquals(4L, status(13003));
        assertEquals(1L, status(13004));
    }

    @Test
    void eachHelpdeskUsesItsOwnConfigurationAndNoneClosesNothing() throws Exception {
        TestServer.sql("INSERT INTO HelpDesk (HELPDESKID, NAME) VALUES (13010, 'Aging five days'), (13011, 'Aging not configured')");
        // Helpdesk 13010 ages after 5 days, so request 13011 (3 days) stays and 13012 (6 days)
        // closes. Helpdesk 13011 has no configuration, so even its 30-day-old requests stay.
        config(13010, "AgingDays", "RequestAgingConfiguration", "5");
        request(13011, 13010, 3, 3L, null);
        request(13012, 13010, 3, 6L, null);
        request(13013, 13011, 3, 30L, null);
        request(13014, 13011, 1, null, 30L);
        runAging();
        assertEquals(3L, status(13011));
        assertEquals(4L, status(13012));
        assertEquals(3L, status(13013));
        assertEquals(1L, status(13014));
    }
}
