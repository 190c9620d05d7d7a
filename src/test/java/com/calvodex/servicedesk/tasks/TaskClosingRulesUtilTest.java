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
        System.setProperty("task.closingrules.cache.seconds", "0");
        sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (23001, 'Amelie'), (23002, 'Bob')");
        sql("INSERT INTO UserLanguage (USERID, LANGCODE) VALUES (23001, 'fr')");
        sql("INSERT INTO TaskUDFDefinition (FIELDNAME, LABEL) VALUES ('udf_sline_23001', 'Cost centre')");
        sql("INSERT INTO TaskMandatoryFields (FIELDNAME, ISENABLED) VALUES ('udf_sline_23001', TRUE)");
        sql("UPDATE TaskMandatoryFields SET ISENABLED = TRUE WHERE FIELDNAME IN ('owner', 'group', 'priority', 'close_as_complete')");
    }

    @Test
    void mandatoryFieldsAndTheirNamesInTheUsersLanguage() throws Exception {
        assertEquals(Set.of("owner", "group", "priority", "udf_sline_23001"), Set.copyOf(RULES.getMandatoryFieldsList()));
        List<String> fields = new ArrayList<>(List.of("owner", "group", "udf_sline_23001", "priority"));
        AuthUtil.begin(23001L);
        try {
            assertEquals(List.of("Propriétaire", "Cost centre", "Priorité"), RULES.getMandatoryFieldsI18NedValues(fields, true));
            assertEquals(List.of("owner", "udf_sline_23001", "priority"), fields);
        } finally {
            AuthUtil.end();
        }
        AuthUtil.begin(23002L);
        try {
            assertEquals(Set.of("Owner", "Group", "Priority", "Cost centre"), Set.copyOf(RULES.getMandatoryFieldsI18NedValues(null, false)));
        } finally {
            AuthUtil.end();
        }
    }

    @Test
    void filledValuesAreTickedOffAndEmptyOnesStay() throws Exception {
        List<String> notFilled = new ArrayList<>(List.of("a", "b", "c", "d", "e", "f", "g"));
        Object[] values = {null, 0L, "", 0.0, false, 0, "x"};
        for (int i = 0; i < values.length; i++) {
            RULES.validateFormMethodValue(values[i], String.valueOf((char) ('a' + i)), notFilled);
        }
        assertEquals(List.of("a", "b", "c", "d", "e"), notFilled);
    }

    @Test
    void completedByCloseAsCompleteOrByNotPending() throws Exception {
        assertEquals("closed", RULES.getTaskClosingRulesStatus());
        assertFalse(RULES.isCompletedTask(3L));
        assertTrue(RULES.isCompletedTask(4L));
        assertFalse(RULES.isCompletedTask(null));
        assertTrue(RULES.isCompletedTask(3L, null));
        assertFalse(RULES.isCompletedTask(2L, null));
        sql("UPDATE TaskMandatoryFields SET ISENABLED = FALSE WHERE FIELDNAME = 'close_as_complete'");
        try {
            assertNull(RULES.getTaskClosingRulesStatus());
            assertTrue(RULES.isCompletedTask(3L));
            assertFalse(RULES.isCompletedTask(1L));
        } finally {
            sql("UPDATE TaskMandatoryFields SET ISENABLED = TRUE WHERE FIELDNAME = 'close_as_complete'");
        }
    }
}
