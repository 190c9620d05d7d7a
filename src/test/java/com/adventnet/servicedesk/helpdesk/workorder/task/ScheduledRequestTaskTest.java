package com.adventnet.servicedesk.helpdesk.workorder.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ScheduledRequestTaskTest
{
    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
        TestServer.sql("INSERT INTO RequestTemplate (TEMPLATEID, TEMPLATENAME, ISACTIVE) VALUES (15001, 'Old form', FALSE)");
        TestServer.sql("INSERT INTO RequestTemplate (TEMPLATEID, TEMPLATENAME, ISCATALOGTEMPLATE) VALUES (15002, 'Laptop', TRUE)");
    }

    /** A scheduled request of helpdesk 1 with a one-time schedule; gives its task run's context. */
    private static TaskContext scheduled(long id, Long templateId, int state, boolean linked) throws Exception {
        TestServer.sql("INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (?, ?, ?, 0)",
                id, "SReq_" + id, ScheduledRequestTask.class.getName());
        TestServer.sql("INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (?, ?, 3, CURRENT_TIMESTAMP)", id, id);
        TestServer.sql("INSERT INTO MaintenanceDetails (MAINTENANCEID, HELPDESKID, NAME, TITLE, REQUESTERID, TEMPLATEID, STATE) VALUES (?, 1, ?, ?, 2, ?, ?)",
                id, "Weekly check " + id, "Check backups " + id, templateId, state);
        if (linked) {
            TestServer.sql("INSERT INTO SReqTask_Input (INSTANCE_ID, WORKORDERID, HELPDESKID) VALUES (?, ?, 1)", id, id);
        }
        return new TaskContext(DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), id, 0)), null);
    }

    private static Object requestCount(long id) throws Exception {
        return TestServer.value("SELECT COUNT(*) FROM WorkOrder WHERE TITLE = ?", "Check backups " + id);
    }

    @Test
    void eachRunCreatesARequestWithTheScheduledFields() throws Exception {
        new ScheduledRequestTask().executeTask(scheduled(15100, 1L, 1, true));
        assertEquals(1L, requestCount(15100));
        assertEquals(2L, TestServer.value("SELECT REQUESTERID FROM WorkOrder WHERE TITLE = 'Check backups 15100'"));
        assertEquals(1L, TestServer.value("SELECT HELPDESKID FROM WorkOrder WHERE TITLE = 'Check backups 15100'"));
    }

    @Test
    void refusedTemplatesGoToTheErrorLogAndCreateNothing() throws Exception {
        new ScheduledRequestTask().executeTask(scheduled(15200, 15001L, 1, true));
        new ScheduledRequestTask().executeTask(scheduled(15201, 15002L, 1, true));
        new ScheduledRequestTask().executeTask(scheduled(15202, 1L, 1, false));
        assertEquals(0L, requestCount(15200));
        assertEquals(0L, requestCount(15201));
        assertEquals(0L, requestCount(15202));
        assertEquals("Cann't create request from the defined scheduled request id 15200. Template used is marked as inactive",
                TestServer.value("SELECT TITLE FROM ErrorLog WHERE TITLE LIKE '%id 15200.%' AND MODULE = 'Helpdesk' AND HELPDESKID = 1"));
        assertEquals("Cann't create request from the defined scheduled request id 15201. The Service Catalog module is not enabled due to licensing.",
                TestServer.value("SELECT TITLE FROM ErrorLog WHERE TITLE LIKE '%id 15201.%'"));
        assertNull(TestServer.value("SELECT TITLE FROM ErrorLog WHERE TITLE LIKE '%15202%'"));
    }

    @Test
    void completionMovesTheMaintenanceToCompleted() throws Exception {
        new ScheduledRequestTask().OnCompletion(scheduled(15300, 1L, 1, true));
        new ScheduledRequestTask().OnCompletion(scheduled(15301, 1L, 2, true));
        assertEquals(3, TestServer.value("SELECT STATE FROM MaintenanceDetails WHERE MAINTENANCEID = 15300"));
        assertEquals(3, TestServer.value("SELECT STATE FROM MaintenanceDetails WHERE MAINTENANCEID = 15301"));
        assertEquals("sdp.contract.listViewI.active>sdp.admin.statusDef.complete", TestServer.value(
                "SELECT FROMSTATE || '>' || TOSTATE FROM MaintenanceStateHistory WHERE MAINTENANCEID = 15300"));
        assertEquals("state.suspended>sdp.admin.statusDef.complete:Maintenance moved to Completed state as it is suspended during final schedule execution.",
                TestServer.value("SELECT FROMSTATE || '>' || TOSTATE || ':' || COMMENTS FROM MaintenanceStateHistory WHERE MAINTENANCEID = 15301"));
    }
}
