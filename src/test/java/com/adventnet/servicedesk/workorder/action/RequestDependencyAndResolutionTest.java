/*
 * Drives the dependency and resolution actions against live fixture requests and two archived
 * ones. Dependencies are stored as rows of request, dependent request and group number; tests
 * remove some and read what remains through deps. The resolution tests look for labelled fields
 * such as "title:" in the rendered body. They also check for the refusal or invalid-parameter text
 * on bad ids, missing roles or another requester's request.
 */
package com.adventnet.servicedesk.workorder.action;

import com.adventnet.servicedesk.TestServer;
import com.adventnet.servicedesk.TestServer.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** WODependencyDefAction and RequestResolutionAction over HTTP; ids 18000-18499. */
class RequestDependencyAndResolutionTest
{
    /**
     * Texts the tests look for in response bodies when parameters are rejected or access is
     * denied.
     */
    private static final String INVALID = "The request parameters are not valid.";
    private static final String REFUSED = "You are not authorised";

    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        // tech18 is a technician with both request roles, norole18 a requester with none, and
        // req18 a requester with both. Requests 18010-18015 belong to norole18 and 18016 to req18.
        user(18001, "tech18", true, "ViewRequests", "ModifyRequests");
        user(18002, "norole18", false);
        user(18003, "req18", false, "ViewRequests", "ModifyRequests");
        for (long id = 18010; id <= 18015; id++) {
            TestServer.sql("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE, REQUESTERID) VALUES (?, 1, ?, 18002)", id, "Request " + id);
        }
        TestServer.sql("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE, REQUESTERID) VALUES (18016, 1, 'Request 18016', 18003)");
        TestServer.sql("INSERT INTO Arc_WorkOrder (WORKORDERID, HELPDESKID, TITLE) VALUES (18020, 1, 'Archived'), (18021, 1, 'Archived 2')");
        // Request 18010 has 18011 and 18012 in group 1, 18013 in group 2 and 18014 in group 3.
        // Archived 18020 has 18021 in group 1.
        TestServer.sql("INSERT INTO RequestDependency VALUES (18010, 18011, 1), (18010, 18012, 1), (18010, 18013, 2), (18010, 18014, 3),"
                + " (18020, 18021, 1)");
        // Request 18015 has a resolution by user 18001 whose TRUE flag the page shows as
        // "fcrstatus: true".
        TestServer.sql("INSERT INTO WorkOrderResolution VALUES (18015, 'Replaced the cable', TRUE, 18001, 0)");
    }

    /** Other tests read the highest request id of helpdesk 1. */
    @AfterAll
    static void removeRequests() throws Exception {
        TestServer.sql("DELETE FROM WorkOrder WHERE WORKORDERID BETWEEN 18000 AND 19999");
    }

    /**
     * Creates the user, login and SDUser rows under one id. It adds a PortalTechnicians row on
     * helpdesk 1 when technician is true, and one AaaAuthorizedRole row per role name looked up in
     * AaaRole.
     */
    private static void user(long id, String login, boolean technician, String... roles) throws Exception {
        TestServer.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (?, ?)", id, login);
        TestServer.sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (?, ?, ?)", id, id, login);
        TestServer.sql("INSERT INTO SDUser (USERID) VALUES (?)", id);
        if (technician) {
            TestServer.sql("INSERT INTO PortalTechnicians (USERID, HELPDESKID) VALUES (?, 1)", id);
        }
        for (String role : roles) {
            TestServer.sql("INSERT INTO AaaAuthorizedRole (USER_ID, ROLE_ID) SELECT ?, ROLE_ID FROM AaaRole WHERE NAME = ?", id, role);
        }
    }

    /**
     * Returns a request's dependent ids as a comma list in ascending order, for example
     * "18013,18014". With no rows, LISTAGG yields null.
     */
    private static Object deps(long woId) throws Exception {
        return TestServer.value("SELECT LISTAGG(DEPENDENTWORKORDERID, ',') WITHIN GROUP (ORDER BY DEPENDENTWORKORDERID)"
                + " FROM RequestDependency WHERE WORKORDERID = ?", woId);
    }

    @Test
    void dissociatesDependenciesAndTheLastGroup() throws Exception {
        // Removing 18011 and 18012 leaves 18013 and 18014. DissociateLastDependency then drops
        // group 3 with 18014, and the page lists group 2 with 18013.
        Response r = TestServer.http("POST", "/WODependencyDef.do", "tech18", "AssociatedEntityId", "18010",
                "SubmitAction", "DissociateDependency", "DepWorkorderId", "18011", "DepWorkorderId", "18012");
        assertEquals(200, r.status);
        assertEquals("18013,18014", deps(18010));
        r = TestServer.http("POST", "/WODependencyDef.do", "tech18", "AssociatedEntityId", "18010", "SubmitAction", "DissociateLastDependency");
        assertEquals("18013", deps(18010));
        assertTrue(r.body.contains("Group 2: [18013]"), r.body);
    }

    @Test
    void invalidIdsRoleAndArchiveStore() throws Exception {
        // A missing id and an id with no request both give the invalid-parameter text.
        assertTrue(TestServer.http("GET", "/WODependencyDef.do", "tech18").body.contains(INVALID));
        assertTrue(TestServer.http("GET", "/WODependencyDef.do?AssociatedEntityId=18999", "tech18").body.contains(INVALID));
        Response r = TestServer.http("POST", "/WODependencyDef.do", "tech18", "AssociatedEntityId", "18020",
                "SubmitAction", "DissociateDependency", "DepWorkorderId", "18021");
        assertTrue(r.body.contains(INVALID), "a live check of an archived request");
        // With Module=archived, a user without the roles is refused. tech18 naming a dependent
        // that is not linked (18998) gets the invalid text, and 18021 stays linked.
        r = TestServer.http("POST", "/WODependencyDef.do", "norole18", "AssociatedEntityId", "18020", "Module", "archived",
                "SubmitAction", "DissociateDependency", "DepWorkorderId", "18021");
        assertTrue(r.body.contains(REFUSED), r.body);
        r = TestServer.http("POST", "/WODependencyDef.do", "tech18", "AssociatedEntityId", "18020", "Module", "archived",
                "SubmitAction", "DissociateDependency", "DepWorkorderId", "18998");
        assertTrue(r.body.contains(INVALID));
        assertEquals("18021", deps(18020));
        // Only with IsArchive=true as well is the link removed, which leaves 18020 with no
        // dependencies, so deps returns null.
        r = TestServer.http("POST", "/WODependencyDef.do", "tech18", "AssociatedEntityId", "18020", "Module", "archived",
                "IsArchive", "true", "SubmitAction", "DissociateDependency", "DepWorkorderId", "18021");
        assertTrue(r.body.contains("No dependencies.") && r.body.contains("IsArchive: true"), r.body);
        assertEquals(null, deps(18020));
    }

    @Test
    void showsTheResolutionPage() throws Exception {
        // The view mode renders the stored resolution together with the request title and the
        // resolver's name.
        Response r = TestServer.http("GET", "/RequestResolution.do?mode=viewWOResolution&woID=18015", "tech18");
        assertEquals(200, r.status);
        assertTrue(r.body.contains("resolution: Replaced the cable") && r.body.contains("fcrstatus: true")
                && r.body.contains("title: Request 18015") && r.body.contains("resolvedBy: tech18"), r.body);
    }

    @Test
    void otherSubmitsGoBackToTheRequestView() throws Exception {
        // A Cancel submit returns to the request view with showResolution set, even with requestID
        // -1.
        Response r = TestServer.http("POST", "/RequestResolution.do", "tech18", "woID", "18015", "requestID", "-1", "cancelButton", "Cancel");
        assertTrue(r.body.contains("fromModule: addResolution") && r.body.contains("woID: 18015")
                && r.body.contains("showResolution: true"), r.body);
        // norole18 lacks ViewRequests and is refused. req18 holds the roles but is refused on
        // 18015, which belongs to norole18.
        r = TestServer.http("POST", "/RequestResolution.do", "norole18", "woID", "18015");
        assertTrue(r.body.contains(REFUSED), "a requester without ViewRequests");
        r = TestServer.http("GET", "/RequestResolution.do?mode=viewWOResolution&woID=18015", "req18");
        assertTrue(r.body.contains(REFUSED), "no access to another requester's request");
        // Access is judged on woID 18016, which req18 owns, and the page shows that request
        // instead of the resolution of requestID 18015.
        r = TestServer.http("GET", "/RequestResolution.do?mode=viewWOResolution&woID=18016&requestID=18015", "req18");
        assertTrue(r.body.contains("title: Request 18016") && !r.body.contains("Replaced the cable"), "the form's id is not checked");
        // A non-numeric woID gets both the refusal text and the no-data text.
        r = TestServer.http("GET", "/RequestResolution.do?mode=viewWOResolution&woID=abc", "tech18");
        assertTrue(r.body.contains(REFUSED) && r.body.contains("No request data"), r.body);
    }
}
