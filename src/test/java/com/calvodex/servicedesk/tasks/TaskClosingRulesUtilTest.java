/*
 * Tests the shared TaskClosingRulesUtil instance. The tests cover which task fields are mandatory,
 * their names in a user's language, which form values count as filled, and when a task status
 * counts as completed. Setup gives user 23001 French and adds a custom field with its label. It
 * enables that field along with owner, group and close_as_complete.
 */
package com.calvodex.servicedesk.tasks;

import com.adventnet.authentication.AuthUtil;
import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.*;

class TaskClosingRulesUtilTest
{
    private static final TaskClosingRulesUtil RULES = TaskClosingRulesUtil.getInstance();

    @BeforeAll
    static void setUp() throws Exception {
        TestServer.boot();
        // Set before any rule is read; the last test changes the table mid-test and expects the
        // very next call to see the change.
        System.setProperty("task.closingrules.cache.seconds", "0");
        sql("INSERT INTO UserLanguage (USERID, LANGCODE) VALUES (23001, 'fr')");
        sql("INSERT INTO TaskUDFDefinition (FIELDNAME, LABEL) VALUES ('udf_sline_23001', 'Cost centre')");
        sql("INSERT INTO TaskMandatoryFields (FIELDNAME, ISENABLED) VALUES ('udf_sline_23001', TRUE)");
        sql("UPDATE TaskMandatoryFields SET ISENABLED = TRUE WHERE FIELDNAME IN ('owner', 'group', 'close_as_complete')");
    }

    /**
     * Runs the call as the given user and ends the user context in finally, so the thread's user
     * does not leak into other tests.
     */
    private static List<String> names(long user, List<String> fields, boolean fromProject) throws Exception {
        AuthUtil.begin(user);
        try {
            return RULES.getMandatoryFieldsI18NedValues(fields, fromProject);
        } finally {
            AuthUtil.end();
        }
    }

    @Test
    void mandatoryFieldsAndTheirNamesInTheUsersLanguage() throws Exception {
        // close_as_complete is enabled, yet it is expected to be left out of the mandatory field
        // list.
        assertEquals(Set.of("owner", "group", "udf_sline_23001"), Set.copyOf(RULES.getMandatoryFieldsList()));
        List<String> fields = new ArrayList<>(List.of("group", "udf_sline_23001", "owner"));
        // For user 23001 ("fr") with fromProject true, "group" is dropped, owner is translated and
        // the custom field keeps its label; the order follows the remaining fields.
        assertEquals(List.of("Cost centre", "Propriétaire"), names(23001, fields, true));
        // The list passed in is changed in place: "group" is removed from it.
        assertEquals(List.of("udf_sline_23001", "owner"), fields);
        // User 23002 has no language row and no list is passed, so every mandatory field is
        // expected in English; order is not checked.
        assertEquals(Set.of("Owner", "Group", "Cost centre"), Set.copyOf(names(23002, null, false)));
    }

    @Test
    void filledValuesAreTickedOffAndEmptyOnesStay() throws Exception {
        List<String> notFilled = new ArrayList<>(List.of("a", "b", "c", "d", "e", "f", "g"));
        Object[] values = {null, 0L, "", 0.0, false, 0, "x"};
        for (int i = 0; i < values.length; i++) {
            RULES.validateFormMethodValue(values[i], String.valueOf((char) ('a' + i)), notFilled);
        }
        // Worked case: null, 0L, "", 0.0 and false count as empty and stay as a–e, while Integer 0
        // (f) and "x" (g) count as filled and are removed.
        assertEquals(List.of("a", "b", "c", "d", "e"), notFilled);
    }

    @Test
    void completedByCloseAsCompleteOrByNotPending() throws Exception {
        assertEquals("closed", RULES.getTaskClosingRulesStatus());
        assertFalse(RULES.isCompletedTask(3L));
        assertTrue(RULES.isCompletedTask(4L));
        assertFalse(RULES.isCompletedTask(null));
        assertTrue(RULES.isCompletedTask(3L, null));
        sql("UPDATE TaskMandatoryFields SET ISENABLED = FALSE WHERE FIELDNAME = 'close_as_complete'");
        // Once close_as_complete is disabled, no status name is expected, and status 3 now counts
        // as completed while 2 does not.
        assertNull(RULES.getTaskClosingRulesStatus());
        assertTrue(RULES.isCompletedTask(3L));
        assertFalse(RULES.isCompletedTask(2L));
    }
}
