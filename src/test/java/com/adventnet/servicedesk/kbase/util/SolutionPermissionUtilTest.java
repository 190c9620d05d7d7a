/*
 * Checks SolutionPermissionUtil's knowledge-base rules for helpdesk 1 against seeded users and
 * solutions. It covers which operations each user may run, which solutions they may view, public
 * and non-login access, the user-group subquery, the editing technicians list, and the need for a
 * comment to expire a solution. as() binds a user and helpdesk around a block, and config() flips
 * GlobalConfig switches that each test resets in finally. view() and nonTech() wrap the two main
 * view checks.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.authentication.AuthUtil;
import com.adventnet.ds.query.*;
import com.adventnet.persistence.DataAccess;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.TestServer;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.*;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.*;

import static com.adventnet.servicedesk.TestServer.sql;
import static org.junit.jupiter.api.Assertions.*;

class SolutionPermissionUtilTest
{
    /**
     * Fetched once after boot and shared by every test.
     */
    static SolutionPermissionUtil spu;

    // users 22001 requester, 22002 requester in group 22010, 22003 technician (view, modify, approve), 22004 technician;
    // solutions 22100 public, 22101 public for group 22010, 22102 private, 22103 deleted, 22104 unapproved
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        sql("INSERT INTO AaaUser (USER_ID) VALUES (22001), (22002), (22003), (22004)");
        sql("INSERT INTO PortalTechnicians VALUES (22003, 1), (22004, 1)");
        sql("INSERT INTO AaaAuthorizedRole VALUES (22003, 6), (22003, 8), (22003, 10)");
        sql("INSERT INTO UserGroup VALUES (22010, 'kb')");
        sql("INSERT INTO UserGroupMembers VALUES (22010, 22002)");
        sql("INSERT INTO Solution VALUES (22100, 3, 22003), (22101, 3, 22003), (22102, 3, 22003), (22103, 3, 22003), (22104, 1, 22001)");
        sql("INSERT INTO SolutionInfo VALUES (22100, TRUE, FALSE, NULL), (22101, TRUE, TRUE, NULL), (22102, FALSE, FALSE, NULL),"
                + " (22103, TRUE, FALSE, 1), (22104, TRUE, FALSE, NULL)");
        sql("INSERT INTO SolutionUGMapping VALUES (22101, 22010)");
        spu = SolutionPermissionUtil.getInstance();
    }

    static void as(Long userId, Executable body) throws Throwable {
        // Clean-up runs in reverse order in finally, so a failed assertion cannot leave a user or
        // helpdesk bound for the next block. A null id runs the block with no login.
        AuthUtil.begin(userId);
        MDHThreadLocal.loadHelpdeskDetails(1L);
        try {
            body.execute();
        } finally {
            MDHThreadLocal.remove();
            AuthUtil.end();
        }
    }

    static void config(String category, String parameter, String value) throws Exception {
        // Only changes an existing GlobalConfig row; if the parameter is absent, nothing is
        // inserted and the switch stays unset.
        sql("UPDATE GlobalConfig SET PARAMVALUE = ? WHERE HELPDESKID = 1 AND CATEGORY = ? AND PARAMETER = ?", value, category, parameter);
    }

    static boolean view(long id) throws Exception {
        boolean permitted = spu.isUserPermitted("ViewSolutions", SolutionUtil.getInstance().getSolutionDetails(id));
        // Forwarding must agree with viewing, except that without a logged-in user it is expected
        // to be refused.
        assertEquals(permitted && AuthUtil.getUserId() != null, spu.isUserPermittedForSolutionForward(id));
        return permitted;
    }

    static boolean nonTech(long id) throws Exception {
        SelectQuery q = new SelectQueryImpl(Table.getTable("Solution"));
        // Joins SolutionInfo so isSolAllowedForNonTech receives both tables' columns for the one
        // solution.
        q.addJoin(new Join("Solution", "SolutionInfo", new String[]{"SOLUTIONID"}, new String[]{"SOLUTIONID"}, 2));
        q.addSelectColumn(Column.getColumn("Solution", "*"));
        q.addSelectColumn(Column.getColumn("SolutionInfo", "*"));
        q.setCriteria(new Criteria(Column.getColumn("Solution", "SOLUTIONID"), id, 0));
        return spu.isSolAllowedForNonTech(DataAccess.get(q), id);
    }

    @Test
    void authorisesByRoleRequesterAccessAndSelfApproval() throws Throwable {
        as(22003L, () -> {
            // Technician 22003 may update but not add or delete, while user 2 may delete.
            spu.checkIfUserAuthorized("UpdateSolution", 22100L);
            assertEquals("You are not authorised to perform this operation.",
                    assertThrows(ServiceDeskException.class, () -> spu.checkIfUserAuthorized("AddSolution")).getMessage());
            assertThrows(ServiceDeskException.class, () -> spu.checkIfUserAuthorized("DeleteSolution"));
            assertFalse(spu.getSolutionSelfApprove(null) || spu.getSolutionSelfApprove(null, 22100L));
            // With self-approval off, 22003 gets true only for solution 22104, not with no
            // solution or for 22100.
            assertTrue(spu.getSolutionSelfApprove(null, 22104L));
        });
        as(2L, () -> spu.checkIfUserAuthorized("DeleteSolution"));
        // With REQUESTER_CAN_VIEW still true, viewing passes both without login and for requester
        // 22001.
        as(null, () -> spu.checkIfUserAuthorized("ViewSolution"));
        as(22001L, () -> spu.checkIfUserAuthorized("ViewSolution"));
        // Both switches are reset in finally, because the other tests expect requesters to view
        // and self-approval to be off.
        config("SOLUTIONS_ACCESS", "REQUESTER_CAN_VIEW", "false");
        config("SOLUTIONS_APPROVAL", "SOLUTIONSELFAPPROVE", "true");
        try {
            as(22001L, () -> assertThrows(ServiceDeskException.class, () -> spu.checkIfUserAuthorized("ViewSolution")));
            as(22001L, () -> assertFalse(nonTech(22100)));
            as(22003L, () -> assertTrue(spu.getSolutionSelfApprove(null) && spu.getSolutionSelfApprove(null, 22100L)));
            // Technician 22004 lacks 22003's roles, so even with the switch on it gets false.
            as(22004L, () -> assertFalse(spu.getSolutionSelfApprove(null) || spu.getSolutionSelfApprove(null, 22104L)));
        } finally {
            config("SOLUTIONS_ACCESS", "REQUESTER_CAN_VIEW", "true");
            config("SOLUTIONS_APPROVAL", "SOLUTIONSELFAPPROVE", "false");
        }
    }

    @Test
    void viewPermissionByUserType() throws Throwable {
        // With no login and as requester 22001, only 22100 is viewable. Group-only 22101 needs
        // membership (22002), private 22102 needs 22003's roles, and 22004 sees nothing.
        as(null, () -> assertEquals(List.of(true, false, false), List.of(view(22100), view(22102), view(22104))));
        as(22001L, () -> assertEquals(List.of(true, false, false, false), List.of(view(22100), view(22101), view(22102), view(22104))));
        as(22002L, () -> assertTrue(view(22101)));
        as(22003L, () -> assertTrue(view(22102)));
        as(22004L, () -> assertFalse(view(22100)));
    }

    @Test
    void publicNonTechAndNonLoginAccess() throws Throwable {
        // isPublicSolution takes the id as a string.
        assertTrue(spu.isPublicSolution("22100") && !spu.isPublicSolution("22102") && !spu.isPublicSolution("22104"));
        as(22001L, () -> assertEquals(List.of(true, false, false, false), List.of(nonTech(22100), nonTech(22101), nonTech(22103), nonTech(22104))));
        as(22002L, () -> assertTrue(nonTech(22101)));
        as(null, () -> {
            // Without login, both checks refuse until the NON_LOGIN_ACCESS solution switch is on.
            // After that only 22100 passes, and validatePublicUrl also accepts null but rejects
            // unknown id 22999.
            assertFalse(nonTech(22100) || spu.validatePublicUrl(22100L));
            config("NON_LOGIN_ACCESS", "solution", "true");
            try {
                assertEquals(List.of(true, false, false), List.of(nonTech(22100), nonTech(22101), nonTech(22103)));
                assertTrue(spu.validatePublicUrl(null) && spu.validatePublicUrl(22100L));
                assertFalse(spu.validatePublicUrl(22101L) || spu.validatePublicUrl(22104L) || spu.validatePublicUrl(22999L));
            } finally {
                config("NON_LOGIN_ACCESS", "solution", "false");
            }
        });
    }

    @Test
    void userGroupSubqueryAndEditingTechnicians() throws Throwable {
        SelectQuery q = new SelectQueryImpl(Table.getTable("Solution"));
        q.addSelectColumn(Column.getColumn("Solution", "SOLUTIONID"));
        // The returned subquery is the criteria value, so the outer query lists only solutions
        // mapped to group 22010, here just 22101.
        q.setCriteria(new Criteria(Column.getColumn("Solution", "SOLUTIONID"), spu.getUserPermittedSolutions(new ArrayList<>(List.of(22010L))), 8));
        assertEquals(List.of(Map.of("SOLUTIONID", 22101L)), com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(q));
        as(null, () -> {
            LinkedHashMap cached = spu.getTechniciansWithSolutionEditPermission();
            // The first call includes 22003 and user 2 but not 22004. After 22004 is granted role
            // 8, the next call includes it.
            assertTrue(cached.containsKey(22003L) && cached.containsKey(2L) && !cached.containsKey(22004L));
            sql("INSERT INTO AaaAuthorizedRole VALUES (22004, 8)");
            LinkedHashMap fresh = spu.getTechniciansWithSolutionEditPermission();
            assertTrue(fresh.containsKey(22004L));
        });
    }

    @Test
    void expireWithoutCommentIsRefused() throws Exception {
        // Null input, a solution with no operation_comment and a blank comment each fail with
        // error code 4012. A non-blank comment passes without throwing.
        for (String body : new String[]{null, "{\"solution\":{}}", "{\"solution\":{\"operation_comment\":\" \"}}"}) {
            APIRequest r = new APIRequest(new InputData(body == null ? null : new JSONObject(body)));
            assertEquals(4012, assertThrows(SDPAPIException.class, () -> spu.checkExpireCallHaveComments(r)).getErrorCode());
        }
        spu.checkExpireCallHaveComments(new APIRequest(new InputData(new JSONObject("{\"solution\":{\"operation_comment\":\"old\"}}"))));
    }
}
