/*
 * Runs the scheduled template that rebuilds worklog short descriptions from their HTML
 * descriptions. It then checks the rebuilt texts, the completion flag in GlobalConfig and the
 * template's new admin status. Rows use ids 13000–13999 and are deleted after all tests.
 */
package com.calvodex.servicedesk.tasks;

import com.adventnet.servicedesk.TestServer;
import com.adventnet.taskengine.TaskEngine;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class WorklogShortDescTest
{
    /**
     * A subquery that finds the template's schedule id by name; it is pasted into the SQL below.
     */
    private static final String TEMPLATE = "(SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'WorklogShortDescUnicodeUpdateTemplate')";

    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
    }

    @AfterAll
    static void cleanUp() throws Exception {
        TestServer.sql("DELETE FROM ChargesTable WHERE CHARGEID BETWEEN 13000 AND 13999");
    }

    private static Object shortDescription(long id) throws Exception {
        return TestServer.value("SELECT SHORT_DESCRIPTION FROM ChargesTable WHERE CHARGEID = ?", id);
    }

    @Test
    void rebuildsShortDescriptionsThenSuspendsTheTemplate() throws Exception {
        // Three cases: HTML with an entity and every form of line break, a stale short text, and
        // no description at all.
        TestServer.sql("INSERT INTO ChargesTable (CHARGEID, DESCRIPTION, SHORT_DESCRIPTION) VALUES"
                + " (13101, '<p>Fixed &amp; <b>tested</b><br>line 2<br/>line 3<br />end</p>', NULL),"
                + " (13102, '<div>New text</div>', 'stale text'), (13103, NULL, NULL)");
        // Status 3 and a schedule time one second in the past make the template due when
        // runDueTasks is called next.
        TestServer.sql("UPDATE Task_Input SET ADMIN_STATUS = 3, SCHEDULE_TIME = ? WHERE SCHEDULE_ID = " + TEMPLATE,
                new Timestamp(System.currentTimeMillis() - 1000));
        TaskEngine.getInstance().runDueTasks();
        // Tags are expected stripped, "&amp;" decoded and each of <br>, <br/> and <br /> written
        // as "<br />".
        assertEquals("Fixed & tested<br />line 2<br />line 3<br />end", shortDescription(13101));
        // An existing short description is overwritten, not kept.
        assertEquals("New text", shortDescription(13102));
        assertNull(shortDescription(13103));
        assertEquals("true", TestServer.value("SELECT PARAMVALUE FROM GlobalConfig WHERE HELPDESKID = 1"
                + " AND PARAMETER = 'shortDescMigrationCompleted' AND CATEGORY = 'worklog'"));
        // After the run the template's status is expected to move from 3 to 4.
        assertEquals(4, TestServer.value("SELECT ADMIN_STATUS FROM Task_Input WHERE SCHEDULE_ID = " + TEMPLATE));
    }
}
