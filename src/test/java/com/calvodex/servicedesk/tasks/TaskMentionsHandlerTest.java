package com.calvodex.servicedesk.tasks;

import com.adventnet.authentication.AuthUtil;
import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

class TaskMentionsHandlerTest
{
    private final TaskMentionsHandler handler = new TaskMentionsHandler();

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.boot();
        // 23101-23103 and 23105 technicians; 23104 a requester; 23105 outside the projects
        for (Object[] u : new Object[][] {{23101, "Olga Q23"}, {23102, "Pablo Q23"}, {23103, "Mira Q23"}, {23104, "Rita Q23"}, {23105, "Tomas Q23"}}) {
            sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", u[0], u[1]);
            sql("INSERT INTO SDUser (USERID, EMAILID) VALUES (?, ?)", u[0], u[0] + "@t23.test");
            if (!u[0].equals(23104)) {
                sql("INSERT INTO PortalTechnicians (USERID, HELPDESKID) VALUES (?, 1)", u[0]);
            }
        }
        sql("INSERT INTO Project (PROJECTID, HELPDESKID, TITLE, OWNERID) VALUES (23200, 1, 'Move', 23102), (23201, 1, 'Ownerless', NULL)");
        sql("INSERT INTO ProjectMembers (PROJECTID, USERID) VALUES (23200, 23101), (23201, 23101)");
        sql("INSERT INTO MileStone (MILESTONEID, PROJECTID, TITLE, OWNERID) VALUES (23300, 23200, 'Phase 1', 23103)");
        sql("INSERT INTO TaskTable (TASKID, HELPDESKID, TITLE, STATUSID, USERID) VALUES (23400, 1, 'Plain', 1, 23101),"
                + " (23401, 1, 'Of project', 1, 23101), (23402, 1, 'Of milestone', 1, NULL), (23403, 1, 'Of ownerless project', 1, 23101)");
        sql("INSERT INTO TaskToProject (TASKID, PROJECTID, MILESTONEID) VALUES (23401, 23200, NULL), (23402, 23200, 23300), (23403, 23201, NULL)");
    }

    @BeforeEach
    void signIn() {
        AuthUtil.begin(23101L);
    }

    @AfterEach
    void signOut() {
        AuthUtil.end();
    }

    private static Map<String, String[]> params(long task, String term) {
        return Map.of("moduleid", new String[] {String.valueOf(task)}, "searchterm", new String[] {term});
    }

    private List<Object> userIds(long task, String term) throws Exception {
        List<Object> ids = new ArrayList<>();
        for (Object user : handler.loadUsersList(params(task, term))) {
            ids.add(((Map<?, ?>) user).get("id"));
        }
        return ids;
    }

    @Test
    void mentionableUsersMatchTheTermAndMaySeeTheTask() throws Exception {
        assertEquals(List.of(23103L, 23101L, 23102L, 23105L), userIds(23400, "q23"));
        assertEquals(List.of(23101L), userIds(23400, "OLGA"));
        assertEquals(List.of(23101L, 23102L), userIds(23401, "q23"));
        assertEquals(List.of(23103L, 23101L, 23102L), userIds(23402, "q23"));
    }

    @Test
    void ownerPlaceholdersOfPlainProjectAndMilestoneTasks() throws Exception {
        assertEquals(List.of("Task Owner"), handler.loadPlaceholders(params(23400, "")));
        assertEquals(List.of("Task Owner", "Project Owner"), handler.loadPlaceholders(params(23401, "")));
        assertEquals(List.of("Milestone Owner", "Project Owner"), handler.loadPlaceholders(params(23402, "")));
        assertEquals(List.of("Task Owner"), handler.loadPlaceholders(params(23403, "")));
    }

    @Test
    void placeholdersOfACommentAreReplacedAndMentioned() throws Exception {
        List<Long> mentions = new ArrayList<>(List.of(23105L));
        String comment = handler.parsePlaceholders("task", 23402L, "Hi Task Owner, Project Owner and Milestone Owner", mentions,
                List.of("Task Owner", "Milestone Owner", "Project Owner"));
        assertEquals("Hi Task Owner, Pablo Q23 and Mira Q23", comment);
        assertEquals(List.of(23105L, 23103L, 23102L), mentions);
    }

    @Test
    void mentionedUsersWhoCannotSeeTheTaskAreRejected() throws Exception {
        assertEquals(List.of("23104", "23105"), handler.getRejectedUsersList("task", 23402L, null, List.of(23101L, 23104L, 23105L, 23103L)));
        assertEquals(List.of("23104"), handler.getRejectedUsersList("task", 23400L, 9L, List.of(23104L, 23105L)));
        assertEquals(List.of("23103", "23105"), handler.getRejectedUsersList("task", 23401L, null, List.of(23102L, 23103L, 23105L)));
    }
}
