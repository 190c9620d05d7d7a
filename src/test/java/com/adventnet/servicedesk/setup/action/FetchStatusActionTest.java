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
        try {
            TestServer.Response stop = TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "stop");
            assertEquals(200, stop.status);
            assertTrue(stop.body.contains("Email settings"));
            assertEquals(4, TestServer.value(STATUS));

            TestServer.Response start = TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "start");
            assertTrue(start.body.contains("retired or its licence has expired"));
            assertEquals(4, TestServer.value(STATUS));
        } finally {
            TestServer.sql("UPDATE Task_Input SET ADMIN_STATUS = 3 WHERE SCHEDULE_ID = (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'MailFetchingSchedule_1')");
        }
    }

    @Test
    void aGetOrAnotherOperationIsRefused() throws Exception {
        String refused = "not authorised";
        assertTrue(TestServer.http("GET", "/FetchStatus.do", "administrator", "operation", "stop").body.contains(refused));
        assertTrue(TestServer.http("POST", "/FetchStatus.do", "administrator").body.contains(refused));
        assertTrue(TestServer.http("POST", "/FetchStatus.do", "administrator", "operation", "pause").body.contains(refused));
        assertEquals(3, TestServer.value(STATUS));
        assertEquals(401, TestServer.http("POST", "/FetchStatus.do", "nobody17000", "operation", "stop").status);
    }
}
