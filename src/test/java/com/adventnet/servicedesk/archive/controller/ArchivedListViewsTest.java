/*
 * Checks the archived task list and archived request detail views over HTTP, counting table rows
 * with TestServer.rows. The data puts 27 tasks on request 21100 and one on 21101, so the cap of 25
 * rows per page can be checked. One login then views requests by id and from the list view.
 */
package com.adventnet.servicedesk.archive.controller;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.servicedesk.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Uses ids 21001-21127.
 */
class ArchivedListViewsTest
{
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (21001, 21001, 'lv21001'), (21002, 21002, 'lv21002')");
        sql("INSERT INTO Arc_WorkOrder (WORKORDERID, HELPDESKID) VALUES (21100, 1), (21101, 1), (21102, 1)");
        // Twenty-eight tasks, 21100 to 21127: the first 27 link to request 21100 and the last,
        // 21127, to 21101.
        for (long t = 21100; t < 21128; t++) {
            sql("INSERT INTO Arc_TaskTable (TASKID, TITLE) VALUES (?, ?)", t, "Task " + t);
            sql("INSERT INTO Arc_WorkOrderToTask VALUES (?, ?)", t < 21127 ? 21100 : 21101, t);
        }
    }

    @Test
    void tasksOfAnArchivedRequestAtMost25AndTheIdKept() throws Exception {
        String body = http("GET", "/ArchivedTaskList.cc?woID=21101", "lv21001").body;
        assertTrue(rows(body) == 1 && body.contains("Task 21127"), body);
        // 27 linked tasks but 25 rows expected, the page size.
        assertEquals(25, rows(http("GET", "/ArchivedTaskList.cc?woID=21100", "lv21001").body));
        body = http("GET", "/ArchivedTaskList.cc", "lv21001").body;
        // Without woID, lv21001 is still expected to see 25 archived rows, after its earlier
        // request for 21100; lv21002 never asked for a request and gets none.
        assertTrue(rows(body) == 25 && body.contains("<th>ISARCHIVE</th><td>true</td>"));
        assertEquals(0, rows(http("GET", "/ArchivedTaskList.cc", "lv21002").body));
    }

    @Test
    void oneArchivedRequestAndItsPositionFromTheListView() throws Exception {
        String body = http("GET", "/ArchivedRequestDetails.cc?woID=21101", "lv21001").body;
        // Without fromListView the position field _FI is expected to be 1.
        assertTrue(rows(body) == 1 && body.contains("<td>21101</td>") && body.contains("<th>_FI</th><td>1</td>"));
        // The position is the count of archived requests with id up to 21102, so it includes rows
        // other tests may have added.
        Object pos = TestServer.value("SELECT COUNT(*) FROM Arc_WorkOrder WHERE WORKORDERID <= 21102");
        body = http("GET", "/ArchivedRequestDetails.cc?woID=21102&fromListView=true", "lv21001").body;
        assertTrue(rows(body) == 1 && body.contains("<td>21102</td>"), body);
        // From the list view, both _FI and _PN are expected to equal that position.
        assertTrue(body.contains("<th>_FI</th><td>" + pos + "</td>") && body.contains("<th>_PN</th><td>" + pos + "</td>"));
    }
}
