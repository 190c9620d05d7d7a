/*
 * Runs MailFetchingTaskChecker against helpdesk 1's MailFetchingSchedule_1 after setting the
 * server start time and the task times to chosen minutes in the past. Within an hour of server
 * start the checker only logs. After that, it leaves a schedule that ran recently alone, but
 * replaces an overdue one, logs an error and clears the running entry. Tests compare counts and
 * the schedule id before and after each run, so rows left by other tests do not matter.
 */
package com.adventnet.servicedesk.helpdesk.mail.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.servicedesk.mail.core.fetcher.MailFetcher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;

import static org.junit.jupiter.api.Assertions.*;

class MailFetchingTaskCheckerTest
{
    /**
     * Kept as a subquery so it always resolves to the current schedule id, even after the checker
     * recreates the schedule.
     */
    private static final String SCHEDULE = "(SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'MailFetchingSchedule_1')";
    private static Object serverStart;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
        // Saved before times() overwrites it, and put back by restoreStart.
        serverStart = TestServer.value("SELECT STARTTIME FROM ServerStatus");
    }

    @AfterAll
    static void restoreStart() throws Exception {
        TestServer.sql("UPDATE ServerStatus SET STARTTIME = ?", serverStart);
    }

    /** Minutes before now. */
    private static void times(long startedAgo, long scheduledAgo, Long runStartedAgo, Long runFinishedAgo) throws Exception {
        // Server start is stored as epoch milliseconds and task times as Timestamps. A null run
        // time leaves its column empty, as for a schedule that never ran.
        TestServer.sql("UPDATE ServerStatus SET STARTTIME = ?", ago(startedAgo).getTime());
        TestServer.sql("UPDATE Task_Input SET ADMIN_STATUS = 3, SCHEDULE_TIME = ?, EXECUTION_START_TIME = ?, EXECUTION_FINISH_TIME = ? WHERE SCHEDULE_ID = " + SCHEDULE,
                ago(scheduledAgo), runStartedAgo == null ? null : ago(runStartedAgo), runFinishedAgo == null ? null : ago(runFinishedAgo));
    }

    private static Timestamp ago(long minutes) {
        // For example, 120 minutes gives now minus 7,200,000 ms.
        return new Timestamp(System.currentTimeMillis() - minutes * 60000L);
    }

    private static void runChecker() throws Exception {
        // Passes the Task_Input rows with INSTANCE_ID 20 as the checker's own task context.
        new MailFetchingTaskChecker().executeTask(new TaskContext(DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), 20L, 0)), null));
    }

    private static Object count(String table, String where) throws Exception {
        return TestServer.value("SELECT COUNT(*) FROM " + table + " WHERE HELPDESKID = 1 AND MODULE = 'MAIL_FETCHING'" + where);
    }

    @Test
    void withinAnHourOfTheStartItOnlyLogs() throws Exception {
        // Server up 10 minutes, schedule due 120 minutes ago and never run: despite being overdue,
        // the schedule must be left as it is.
        times(10, 120, null, null);
        Object schedule = TestServer.value(SCHEDULE);
        long systemLogs = (Long) count("SystemLog", " AND OPERATION = 'CHECKER' AND MESSAGE LIKE '%less than 1 hour%'");
        Object errors = count("ErrorLog", "");
        runChecker();
        assertEquals(systemLogs + 1, count("SystemLog", " AND OPERATION = 'CHECKER' AND MESSAGE LIKE '%less than 1 hour%'"));
        assertEquals(errors, count("ErrorLog", ""));
        assertEquals(schedule, TestServer.value(SCHEDULE));
    }

    @Test
    void aStalledScheduleIsMadeAgainAndOneOnTimeIsLeftAlone() throws Exception {
        // Server up two hours, schedule due a minute ago, last run started a minute ago and
        // finished now: on time, so nothing changes.
        times(120, 1, 1L, 0L);
        Object schedule = TestServer.value(SCHEDULE);
        long errors = (Long) count("ErrorLog", "");
        runChecker();
        assertEquals(schedule, TestServer.value(SCHEDULE));
        assertEquals(errors, count("ErrorLog", ""));

        // Due two hours ago, with the last run 180 to 179 minutes ago. canStartMailFetching
        // returning 1 marks fetching as running. The checker must then recreate the schedule, drop
        // the old task row, log one error and clear that mark.
        times(120, 120, 180L, 179L);
        assertEquals(1L, MailFetcher.canStartMailFetching(MailFetchingTaskTest.context(1)));
        runChecker();
        assertNotEquals(schedule, TestServer.value(SCHEDULE));
        assertEquals(3, TestServer.value("SELECT ADMIN_STATUS FROM Task_Input WHERE SCHEDULE_ID = " + SCHEDULE));
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM Task_Input WHERE SCHEDULE_ID = ?", schedule));
        assertEquals(errors + 1, count("ErrorLog", " AND TITLE = 'Issue in email fetching'"));
        assertFalse(MailFetcher.isScheduleRunning(1L));
    }
}
