/*
 * Checks the mail-fetch status action through the MailFetchingSchedule_1 task, whose admin status
 * the STATUS query reads by joining Task_Input to Schedule. An administrator POST of
 * operation=stop sets that status to 4 and answers with the email settings page. A later start
 * answers with the licence message and leaves the status at 4. The refusal test expects 3 after
 * enableMailFetching, which shows that no refused call changed it.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FetchStatusActionTest
{
    private static final String STATUS = "SELECT ADMIN_STATUS FROM Task_Input t INNER JOIN Schedule s ON t.SCHEDULE_ID = s.SCHEDULE_ID"
            + " WHERE s.SCHEDULE_NAME = 'MailFetchingSchedule_1'";

    @Test
    void stopSuspendsTheScheduleAndStartAnswersTheLicenceError() throws Exception {
        TestServer.boot();
        TestServer.enableMailFetching();
        TestServer.Response stop = TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "stop");
        assertEquals(200, stop.status);
        assertTrue(stop.body.contains("Email settings"));
        assertEquals(4, TestServer.value(STATUS));

        TestServer.Response start = TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "start");
        assertTrue(start.body.contains("retired or its licence has expired"));
        assertEquals(4, TestServer.value(STATUS));
    }

    @Test
    void aGetAnotherOperationOrAnAnonymousStopIsRefused() throws Exception {
        TestServer.enableMailFetching();
        String refused = "not authorised";
        // A GET, a POST with no operation and an unknown operation each get the refusal text. An
        // anonymous stop gets 401 instead.
        assertTrue(TestServer.http("GET", "/FetchStatus.do", "administrator", "operation", "stop").body.contains(refused));
        assertTrue(TestServer.http("POST", "/FetchStatus.do", "administrator").body.contains(refused));
        assertTrue(TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "pause").body.contains(refused));
        TestServer.Response anonymous = TestServer.http("POST", "/FetchStatus.do", null, "operation", "stop");
        assertEquals(401, anonymous.status);
        assertEquals(3, TestServer.value(STATUS));
    }
}
