/*
 * Checks two start-up effects. After TestServer.restart, each helpdesk's WorkOrder id sequence
 * resumes just past its highest stored request. MailServerPopulator also creates a mail-fetching
 * schedule for each incoming server row. Helpdesk 1's sequence lives in SeqGenState, while the
 * others use SDSeqGenState rows keyed by HELPDESKID. A new WorkOrder Row draws its id from the
 * sequence of whichever helpdesk is bound in MDHThreadLocal.
 */
package com.adventnet.servicedesk.helpdesk.mail.internal;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.TestServer;
import com.calvodex.mdh.MDHThreadLocal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MailFetcherServiceTest
{
    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
    }

    @Test
    void restartMovesEachHelpdeskSequencePastItsHighestRequest() throws Exception {
        TestServer.sql("INSERT INTO HelpDesk (HELPDESKID, NAME) VALUES (2, 'Second'), (3, 'Third'), (4, 'Empty')");
        TestServer.sql("INSERT INTO SDSeqGenState (SEQNAME, HELPDESKID, CURRENTBATCHEND) VALUES "
                + "('WorkOrder.WORKORDERID', 2, 5), ('WorkOrder.WORKORDERID', 4, 7)");
        TestServer.sql("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE) VALUES "
                + "(9000, 1, 'a'), (9001, 1, 'b'), (9500, 2, 'c'), (9600, 3, 'd')");

        TestServer.restart();

        // Helpdesk 1's highest request is 9001, so its batch end moves to 9001 and the next id
        // drawn is 9002.
        assertEquals(9001L, TestServer.value("SELECT CURRENTBATCHEND FROM SeqGenState WHERE SEQNAME = 'WorkOrder.WORKORDERID'"));
        // Helpdesk 2's batch end jumps from 5 to its request 9500, so its next id is 9501.
        assertEquals(9500L, TestServer.value("SELECT CURRENTBATCHEND FROM SDSeqGenState WHERE HELPDESKID = 2"));
        // a helpdesk without requests, and one without a sequence row, are left alone
        assertEquals(7L, TestServer.value("SELECT CURRENTBATCHEND FROM SDSeqGenState WHERE HELPDESKID = 4"));
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM SDSeqGenState WHERE HELPDESKID = 3"));
        // No helpdesk is bound here, so the row takes helpdesk 1's sequence.
        assertEquals(9002L, new Row("WorkOrder").get("WORKORDERID"));
        MDHThreadLocal.loadHelpdeskDetails(2L);
        try {
            assertEquals(9501L, new Row("WorkOrder").get("WORKORDERID"));
        } finally {
            // Unbinding in finally keeps helpdesk 2 from staying bound on this thread for later
            // tests.
            MDHThreadLocal.remove();
        }
    }

    @Test
    void theStartAddsEachHelpdeskFetchingScheduleStopped() throws Exception {
        Row server = new Row("MailServer");
        server.set("HELPDESKID", 14100L);
        server.set("SERVERTYPE", "INCOMING");
        server.set("PROTOCOL", "pop3");
        DataObject servers = new DataObject();
        servers.addRow(server);
        new MailServerPopulator().populate(servers);
        // The schedule name is built from the helpdesk id, and the join through Schedule reaches
        // the Task_Input row that populate created for it.
        assertEquals(4, TestServer.value("SELECT t.ADMIN_STATUS FROM Task_Input t JOIN Schedule s ON s.SCHEDULE_ID = t.SCHEDULE_ID"
                + " WHERE s.SCHEDULE_NAME = 'MailFetchingSchedule_14100'"));
    }
}
