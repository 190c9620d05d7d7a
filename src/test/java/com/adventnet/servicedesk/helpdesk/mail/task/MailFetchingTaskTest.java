/*
 * Exercises MailFetchingTask end to end against the GreenMail server. Mail sent to
 * helpdesk@localhost becomes helpdesk 1 requests only once fetching is enabled. A run while
 * another holds the start entry fetches nothing. Failed runs create nothing yet still remove their
 * start entry. context() builds the TaskContext from the stored schedule for a helpdesk, or from a
 * bare named Schedule row when none exists; MailFetchingTaskCheckerTest reuses it.
 */
package com.adventnet.servicedesk.helpdesk.mail.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.MailServerStandIn;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskEngine;
import com.calvodex.servicedesk.mail.core.fetcher.MailFetcher;
import com.calvodex.servicedesk.mailutils.MailException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.MessagingException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

class MailFetchingTaskTest
{
    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
    }

    static TaskContext context(long helpdeskId) throws Exception {
        DataObject d = DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), "MailFetchingSchedule_" + helpdeskId, 0));
        // Helpdesks 14000 and 14001 have no stored schedule, so a row with only the name is added.
        // The failure test shows the task works out the helpdesk from this name suffix.
        if (!d.containsTable("Schedule")) {
            Row s = new Row("Schedule");
            s.set("SCHEDULE_NAME", "MailFetchingSchedule_" + helpdeskId);
            d.addRow(s);
        }
        return new TaskContext(d, null);
    }

    static void send(String subject) {
        // The body "body of <subject>" is what requests() matches on.
        GreenMailUtil.sendTextEmail("helpdesk@localhost", "administrator@localhost", subject, "body of " + subject,
                MailServerStandIn.getGreenMail().getSmtp().getServerSetup());
    }

    static Object requests(String titleLike) throws Exception {
        // A mail counts only once it is a helpdesk 1 request with the expected status, mode,
        // requester 2 and a creation time.
        return TestServer.value("SELECT COUNT(*) FROM WorkOrder WHERE HELPDESKID = 1 AND TITLE LIKE ? AND DESCRIPTION LIKE 'body of %'"
                + " AND STATUSID = 1 AND MODEID = 1 AND REQUESTERID = 2 AND CREATEDTIME IS NOT NULL", titleLike);
    }

    @Test
    void mailWaitsWhileFetchingIsStoppedAndBecomesRequestsOnceEnabled() throws Exception {
        // Stopping and restarting through FetchStatus.do alone fetches nothing. Both mails wait
        // until enableMailFetching, after which one pass of due tasks turns them into requests.
        TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "stop");
        send("14000 printer 1");
        send("14000 printer 2");
        TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "start");
        TaskEngine.getInstance().runDueTasks();
        // The single-character wildcard matches both printer 1 and printer 2.
        assertEquals(0L, requests("14000 printer _"));
        TestServer.enableMailFetching();
        TaskEngine.getInstance().runDueTasks();
        assertEquals(2L, requests("14000 printer _"));
        GreenMail mail = MailServerStandIn.getGreenMail();
        // The inbox ends empty, so fetched messages are removed from the server, and the start
        // entry is gone after the run.
        assertEquals(0, mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUser("helpdesk@localhost")).getMessageCount());
        assertFalse(MailFetcher.isScheduleRunning(1L));
    }

    @Test
    void aSecondRunWhileOneIsRunningFetchesNothing() throws Exception {
        TaskContext context = context(1);
        // Returning 1 records a start entry for helpdesk 1, so the task run below finds fetching
        // in progress and leaves the new mail on the server.
        assertEquals(1L, MailFetcher.canStartMailFetching(context));
        try {
            send("14002 second run");
            new MailFetchingTask().executeTask(context);
            assertEquals(0L, requests("14002 second run"));
            assertTrue(MailFetcher.isScheduleRunning(1L));
        } finally {
            // Removing the entry in finally keeps helpdesk 1 fetchable even if an assertion fails.
            // The following run then fetches the waiting mail.
            MailFetcher.removeScheduleStartEntry(1L);
        }
        new MailFetchingTask().executeTask(context);
        assertEquals(1L, requests("14002 second run"));
    }

    @Test
    void failedRunsCreateNothingAndRemoveTheStartEntry() throws Exception {
        List<LogRecord> logged = new CopyOnWriteArrayList<>();
        // Captures records from MailFetchingTask's java.util.logging logger, since executeTask
        // returns normally and the failures are visible only in the log.
        Handler handler = new Handler() {
            public void publish(LogRecord r) { logged.add(r); }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(MailFetchingTask.class.getName());
        logger.addHandler(handler);
        try {
            new MailFetchingTask().executeTask(context(14000));
            // The run for helpdesk 14000 logs a MailException with error code 405 and leaves no
            // start entry.
            assertTrue(logged.stream().anyMatch(r -> r.getThrown() instanceof MailException && ((MailException) r.getThrown()).getErrorCode() == 405));
            assertFalse(MailFetcher.isScheduleRunning(14000L));

            // Binding port 0 and closing it frees a port that nothing is expected to listen on, so
            // the POP3 connect for helpdesk 14001 fails with a MessagingException.
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            TestServer.sql("INSERT INTO MailServer (SERVERID, HELPDESKID, SERVERTYPE, PROTOCOL, HOST, PORT, USERNAME, PASSWORD)"
                    + " VALUES (14001, 14001, 'INCOMING', 'pop3', '127.0.0.1', ?, 'x', 'y')", closed.getLocalPort());
            new MailFetchingTask().executeTask(context(14001));
            assertTrue(logged.stream().anyMatch(r -> r.getThrown() instanceof MessagingException));
            assertFalse(MailFetcher.isScheduleRunning(14001L));
            assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM WorkOrder WHERE HELPDESKID IN (14000, 14001)"));
        } finally {
            // Detaches the handler from the shared logger so later tests do not keep filling this
            // list.
            logger.removeHandler(handler);
        }
    }
}
