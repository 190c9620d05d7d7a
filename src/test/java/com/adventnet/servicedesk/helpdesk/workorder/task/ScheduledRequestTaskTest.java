/*
 * Seeds scheduled requests for helpdesk 1, each as a due Schedule and Task_Input row, a
 * MaintenanceDetails row and an optional SReqTask_Input link, then lets TaskEngine run due tasks.
 * A run creates one WorkOrder titled from the maintenance. Period 0 means a single run, which
 * moves the maintenance to state 3 with a history row. Runs refused for an inactive template or an
 * unlicensed catalog template write ErrorLog rows instead. One id serves as schedule, instance,
 * maintenance and work order id, keeping each test's rows apart.
 */
package com.adventnet.servicedesk.helpdesk.workorder.task;

import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskEngine;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ScheduledRequestTaskTest
{
    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
        // Template 15001 is inactive and 15002 is a catalog template; the refusal test uses both.
        TestServer.sql("INSERT INTO RequestTemplate (TEMPLATEID, TEMPLATENAME, ISACTIVE) VALUES (15001, 'Old form', FALSE)");
        TestServer.sql("INSERT INTO RequestTemplate (TEMPLATEID, TEMPLATENAME, ISCATALOGTEMPLATE) VALUES (15002, 'Laptop', TRUE)");
    }

    /** A scheduled request of helpdesk 1 whose schedule (period in seconds, 0 = once) is due now. */
    private static void scheduled(long id, long period, Long templateId, int state, boolean linked) throws Exception {
        TestServer.sql("INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (?, ?, ?, ?)",
                id, "SReq_" + id, ScheduledRequestTask.class.getName(), period);
        // Due one second ago, so the next runDueTasks picks the schedule up.
        TestServer.sql("INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (?, ?, 3, ?)",
                id, id, new Timestamp(System.currentTimeMillis() - 1000));
        TestServer.sql("INSERT INTO MaintenanceDetails (MAINTENANCEID, HELPDESKID, NAME, TITLE, REQUESTERID, TEMPLATEID, STATE) VALUES (?, 1, ?, ?, 2, ?, ?)",
                id, "Weekly check " + id, "Check backups " + id, templateId, state);
        if (linked) {
            // The link reuses the id as WORKORDERID. Without it, a run creates nothing and logs
            // nothing, as schedule 15202 shows.
            TestServer.sql("INSERT INTO SReqTask_Input (INSTANCE_ID, WORKORDERID, HELPDESKID) VALUES (?, ?, 1)", id, id);
        }
    }

    private static Object requests(long id) throws Exception {
        return TestServer.value("SELECT COUNT(*) FROM WorkOrder WHERE TITLE = ? AND REQUESTERID = 2 AND HELPDESKID = 1", "Check backups " + id);
    }

    private static Object history(long id) throws Exception {
        // Concatenates from state, to state and comments, so one assertEquals covers the whole
        // history row.
        return TestServer.value("SELECT FROMSTATE || '>' || TOSTATE || ':' || COMMENTS FROM MaintenanceStateHistory WHERE MAINTENANCEID = ?", id);
    }

    @Test
    void eachRunCreatesARequestWithTheScheduledFields() throws Exception {
        scheduled(15100, 60, 1L, 1, true);
        // Pushing the due time back an hour misses sixty 60-second periods. Two passes still
        // create only one request, and the maintenance stays in state 1.
        TestServer.sql("UPDATE Task_Input SET SCHEDULE_TIME = DATEADD(HOUR, -1, SCHEDULE_TIME) WHERE INSTANCE_ID = 15100");
        TaskEngine.getInstance().runDueTasks();
        TaskEngine.getInstance().runDueTasks();
        assertEquals(1L, requests(15100), "a late schedule runs once, missed runs are not replayed");
        assertEquals(1, TestServer.value("SELECT STATE FROM MaintenanceDetails WHERE MAINTENANCEID = 15100"));
    }

    @Test
    void theLastRunCompletesTheMaintenance() throws Exception {
        // Period 0 makes this first run also the last.
        scheduled(15300, 0, 1L, 1, true);
        TaskEngine.getInstance().runDueTasks();
        assertEquals(1L, requests(15300));
        assertEquals(3, TestServer.value("SELECT STATE FROM MaintenanceDetails WHERE MAINTENANCEID = 15300"));
        assertEquals("sdp.contract.listViewI.active>sdp.admin.statusDef.complete:", history(15300));
    }

    @Test
    void aSuspendedMaintenanceIsCompletedWithTheMessage() throws Exception {
        // Starting from state 2, the final run still completes the maintenance, and the history
        // comment says why.
        scheduled(15301, 0, 1L, 2, true);
        TaskEngine.getInstance().runDueTasks();
        assertEquals(3, TestServer.value("SELECT STATE FROM MaintenanceDetails WHERE MAINTENANCEID = 15301"));
        assertEquals("state.suspended>sdp.admin.statusDef.complete:Maintenance moved to Completed state as it is suspended during final schedule execution.",
                history(15301));
    }

    @Test
    void refusedRunsGoToTheErrorLogAndCreateNothing() throws Exception {
        scheduled(15200, 3600, 15001L, 1, true);
        scheduled(15201, 3600, 15002L, 1, true);
        // Unlinked schedule 15202 produces neither a request nor an error row.
        scheduled(15202, 3600, 1L, 1, false);
        TaskEngine.getInstance().runDueTasks();
        assertEquals(0L, requests(15200));
        assertEquals(0L, requests(15201));
        assertEquals(0L, requests(15202));
        // Both error titles embed the scheduled request id, which the queries match with LIKE.
        assertEquals("Cann't create request from the defined scheduled request id 15200. Template used is marked as inactive",
                TestServer.value("SELECT TITLE FROM ErrorLog WHERE TITLE LIKE '%id 15200.%' AND MODULE = 'Helpdesk' AND HELPDESKID = 1"));
        assertEquals("Cann't create request from the defined scheduled request id 15201. The Service Catalog module is not enabled due to licensing.",
                TestServer.value("SELECT TITLE FROM ErrorLog WHERE TITLE LIKE '%id 15201.%'"));
        assertNull(TestServer.value("SELECT TITLE FROM ErrorLog WHERE TITLE LIKE '%15202%'"));
    }
}
