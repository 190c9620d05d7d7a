/*
 * Tests which users may be mentioned on a task, which owner placeholders a task offers, how
 * placeholders in a comment become names and mentions, and which mentioned users are rejected.
 * Setup creates users 23101–23105 whose names end in " Q23". It also creates a project with an
 * owner, a member and a milestone, an ownerless project, and five tasks placed in each kind of
 * spot. Every test runs signed in as 23101, and the user context is renewed after each test
 * because one test switches user.
 */
package com.calvodex.servicedesk.tasks;

import com.adventnet.authentication.AuthUtil;
import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.*;

class TaskMentionsHandlerTest
{
    private final TaskMentionsHandler handler = new TaskMentionsHandler();

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.boot();
        // technicians but 23104; project 23200 (owner 23102, member 23101) with milestone 23300 (owner 23103)
        for (String n : new String[] {"1 Olga", "2 Pablo", "3 Mira", "4 Rita", "5 Tomas"}) {
            // The id is 23100 plus the leading digit, so "3 Mira" becomes user 23103 named "Mira
            // Q23".
            sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", 23100 + n.charAt(0) - '0', n.substring(2) + " Q23");
        }
        sql("INSERT INTO PortalTechnicians (USERID, HELPDESKID) VALUES (23101, 1), (23102, 1), (23103, 1), (23105, 1)");
        sql("INSERT INTO Project (PROJECTID, HELPDESKID, TITLE, OWNERID) VALUES (23200, 1, 'Move', 23102), (23201, 1, 'Free', NULL)");
        sql("INSERT INTO ProjectMembers (PROJECTID, USERID) VALUES (23200, 23101)");
        sql("INSERT INTO MileStone (MILESTONEID, PROJECTID, TITLE, OWNERID) VALUES (23300, 23200, 'Phase 1', 23103)");
        // Task 23402 has no owner; each other task is owned by 23101.
        sql("INSERT INTO TaskTable (TASKID, HELPDESKID, TITLE, USERID) VALUES (23400, 1, 'a', 23101), (23401, 1, 'b', 23101), (23402, 1, 'c', NULL), (23403, 1, 'd', 23101), (23404, 1, 'e', 23101)");
        // Task 23400 is in no project, 23401 is in project 23200 only, 23402 and 23404 are in
        // milestone 23300, and 23403 is in the ownerless project 23201.
        sql("INSERT INTO TaskToProject (TASKID, PROJECTID, MILESTONEID) VALUES (23401, 23200, NULL), (23402, 23200, 23300), (23403, 23201, NULL), (23404, 23200, 23300)");
        AuthUtil.begin(23101L);
    }

    @AfterEach
    void signInAgain() {
        // Ending and then beginning again undoes the switch to 23104 in the placeholder test, so
        // the next test starts as 23101.
        AuthUtil.end();
        AuthUtil.begin(23101L);
    }

    private static Map<String, String[]> params(long task, String term) {
        // Request parameters use servlet form, one String array per name: the task id under
        // "moduleid" and the search term under "searchterm".
        return Map.of("moduleid", new String[] {String.valueOf(task)}, "searchterm", new String[] {term});
    }

    private List<Object> userIds(long task, String term) throws Exception {
        // Keeps the order of the returned users and takes only each one's "id".
        return ((List<?>) handler.loadUsersList(params(task, term))).stream().<Object>map(u -> ((Map<?, ?>) u).get("id")).toList();
    }

    @Test
    void mentionableUsersMatchTheTerm() throws Exception {
        // A task outside any project offers every technician matching "q23", so 23104 is left out;
        // the expected order is 23103, 23101, 23102, 23105.
        assertEquals(List.of(23103L, 23101L, 23102L, 23105L), userIds(23400, "q23"));
        // Matching is expected to ignore case: "OLGA" finds "Olga Q23".
        assertEquals(List.of(23101L), userIds(23400, "OLGA"));
        // A project task offers only the project's owner and member.
        assertEquals(List.of(23101L, 23102L), userIds(23401, "q23"));
        // On the milestone task an empty term matches everyone, and the milestone owner 23103 is
        // expected first.
        assertEquals(List.of(23103L, 23101L, 23102L), userIds(23402, ""));
    }

    @Test
    void ownerPlaceholdersOfPlainProjectAndMilestoneTasks() throws Exception {
        assertEquals(List.of("Task Owner"), handler.loadPlaceholders(params(23400, "")));
        assertEquals(List.of("Task Owner", "Project Owner"), handler.loadPlaceholders(params(23401, "")));
        assertEquals(List.of("Milestone Owner", "Project Owner"), handler.loadPlaceholders(params(23402, "")));
        // A task in a project without an owner offers only "Task Owner".
        assertEquals(List.of("Task Owner"), handler.loadPlaceholders(params(23403, "")));
        AuthUtil.end();
        AuthUtil.begin(23104L);
        // User 23104 is not a technician, and this call is expected to throw SecurityException.
        assertThrows(SecurityException.class, () -> handler.loadPlaceholders(params(23400, "")));
    }

    @Test
    void placeholdersOfACommentAreReplacedAndMentioned() throws Exception {
        List<Object> placeholders = List.of("Task Owner", "Milestone Owner", "Project Owner");
        List<Long> mentions = new ArrayList<>(List.of(23105L));
        // Task 23402 has no owner, so "Task Owner" stays as text; "Project Owner" becomes Pablo
        // Q23 (23102) and "Milestone Owner" becomes Mira Q23 (23103).
        assertEquals("Hi Task Owner, Pablo Q23 and Mira Q23", handler.parsePlaceholders("task", 23402L,
                "Hi Task Owner, Project Owner and Milestone Owner", mentions, placeholders));
        // Owners are appended after the 23105 already in the list: milestone owner first, then
        // project owner, even though the comment names the project owner first.
        assertEquals(List.of(23105L, 23103L, 23102L), mentions);
        mentions.clear();
        assertEquals("Thanks Mira Q23", handler.parsePlaceholders("task", 23402L, "Thanks Milestone Owner", mentions, placeholders));
        assertEquals(List.of(23103L), mentions, "only the owners that the comment names");
        mentions.clear();
        handler.parsePlaceholders("task", 23404L, "Task Owner, Milestone Owner, Project Owner", mentions, placeholders);
        // Task 23404 has owner 23101, so the task owner comes first in the mentions.
        assertEquals(List.of(23101L, 23103L, 23102L), mentions);
    }

    @Test
    void mentionedUsersWhoMayNotBeMentionedAreRejected() throws Exception {
        // On milestone task 23402, member 23101 and milestone owner 23103 are accepted, while
        // 23104 (not a technician) and 23105 (not in the project) come back as strings.
        assertEquals(List.of("23104", "23105"), handler.getRejectedUsersList("task", 23402L, null, List.of(23101L, 23104L, 23105L, 23103L)));
        // On task 23400, which is in no project, technician 23105 is accepted and only 23104 is
        // rejected.
        assertEquals(List.of("23104"), handler.getRejectedUsersList("task", 23400L, 9L, List.of(23104L, 23105L)));
    }
}
