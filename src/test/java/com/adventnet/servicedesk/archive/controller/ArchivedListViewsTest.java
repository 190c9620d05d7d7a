package com.adventnet.servicedesk.archive.controller;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.servicedesk.TestServer.http;
import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.*;

class ArchivedListViewsTest
{
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        for (long u = 21001; u <= 21002; u++) {
            sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", u, "lv" + u);
            sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (?, ?, ?)", u, u, "lv" + u);
        }
        for (long wo = 21100; wo <= 21102; wo++) {
            sql("INSERT INTO Arc_WorkOrder (WORKORDERID, HELPDESKID, TITLE) VALUES (?, 1, ?)", wo, "Archived " + wo);
        }
        for (long t = 21100; t < 21128; t++) {
            sql("INSERT INTO Arc_TaskTable (TASKID, TITLE) VALUES (?, ?)", t, "Task " + t);
            sql("INSERT INTO Arc_WorkOrderToTask (WORKORDERID, TASKID) VALUES (?, ?)", t < 21127 ? 21100 : 21101, t);
        }
    }

    static int rows(String html) {
        return html.split("<tr><td", -1).length - 1;
    }

    @Test
    void tasksOfAnArchivedRequestAtMost25AndTheIdIsKept() throws Exception {
        TestServer.Response r = http("GET", "/ArchivedTaskList.cc?woID=21101", "lv21001");
        assertEquals(200, r.status);
        assertEquals(1, rows(r.body));
        assertTrue(r.body.contains("Task 21127"));
        assertEquals(25, rows(http("GET", "/ArchivedTaskList.cc?woID=21100", "lv21001").body));
        r = http("GET", "/ArchivedTaskList.cc", "lv21001");
        assertEquals(25, rows(r.body));
        assertTrue(r.body.contains("<th>ISARCHIVE</th><td>true</td>"));
        assertEquals(0, rows(http("GET", "/ArchivedTaskList.cc", "lv21002").body));
    }

    @Test
    void oneArchivedRequestAndItsPositionFromTheListView() throws Exception {
        String body = http("GET", "/ArchivedRequestDetails.cc?woID=21101", "lv21001").body;
        assertEquals(1, rows(body));
        assertTrue(body.contains("<td>21101</td>"));
        assertTrue(body.contains("<th>_FI</th><td>1</td>"));
        long pos = (Long) TestServer.value("SELECT COUNT(*) FROM Arc_WorkOrder WHERE WORKORDERID <= 21102");
        body = http("GET", "/ArchivedRequestDetails.cc?woID=21102&fromListView=true", "lv21001").body;
        assertEquals(1, rows(body));
        assertTrue(body.contains("<td>21102</td>"), body);
        assertTrue(body.contains("<th>_FI</th><td>" + pos + "</td>") && body.contains("<th>_PN</th><td>" + pos + "</td>"));
    }
}
