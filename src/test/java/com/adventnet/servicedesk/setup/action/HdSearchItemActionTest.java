/*
 * Posts criteria names to the search-item action and checks the "id: name" list items it returns.
 * The fixture gives one site, plus queues and departments with and without that site. It also adds
 * two requesters and a technician tied to the site, so the site filter and the technician's
 * narrower requester list can both be seen. The list helper puts the criterion first and appends
 * any further name/value pairs.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.servicedesk.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** HdSearchItemAction over HTTP; ids 18600-18699. */
class HdSearchItemActionTest
{
    /**
     * Runs once for the class. User 18610 is a requester on site 18601, 18611 a requester with no
     * site, and 18612 a technician login bound to site 18601 through TechnicianSite.
     */
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        TestServer.sql("INSERT INTO SiteDefinition (SITEID, SITENAME) VALUES (18601, 'North')");
        TestServer.sql("INSERT INTO QueueDefinition (QUEUEID, QUEUENAME, SITEID) VALUES (18601, 'North desk', 18601), (18602, 'Central desk', NULL)");
        TestServer.sql("INSERT INTO DepartmentDefinition (DEPTID, DEPTNAME, SITEID) VALUES (18601, 'Sales', 18601), (18602, 'Finance', NULL)");
        TestServer.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (18610, 'Requester North'), (18611, 'Requester Nowhere'), (18612, 'tech18s')");
        TestServer.sql("INSERT INTO SDUser (USERID, SITEID) VALUES (18610, 18601), (18611, NULL), (18612, NULL)");
        TestServer.sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (18612, 18612, 'tech18s')");
        TestServer.sql("INSERT INTO PortalTechnicians (USERID, HELPDESKID) VALUES (18612, 1)");
        TestServer.sql("INSERT INTO TechnicianSite (USERID, SITEID) VALUES (18612, 18601)");
    }

    /**
     * Builds the array as "criteria", its value, then the extra pairs in order. For example,
     * list("Queue", "administrator", "siteID", "18601") sends criteria, Queue, siteID, 18601.
     */
    private static String list(String criteria, String login, String... more) throws Exception {
        String[] params = new String[more.length + 2];
        params[0] = "criteria";
        params[1] = criteria;
        System.arraycopy(more, 0, params, 2, more.length);
        return TestServer.http("POST", "/HdSearchItem.do", login, params).body;
    }

    @Test
    void listsEachCriterionSortedByName() throws Exception {
        // Items are ordered by name, not by id: High (3) comes before Low (1), Medium (2) and
        // Normal (4).
        assertTrue(list("Priority", "administrator").contains("<li>3: High</li>\n<li>1: Low</li>\n<li>2: Medium</li>\n<li>4: Normal</li>"));
        assertTrue(list("SubCategory", "administrator").contains("4: Software - Application</li>\n<li>3: Software - Operating System"));
        assertTrue(list("ISVIPUSER", "administrator").contains("false: No</li>\n<li>true: Yes"));
        // Each pair is a criterion and one item expected among its results. techList=2 is sent
        // with every one of them, and only the text match is checked.
        String[][] expected = {{"Urgency", "4: Urgent"}, {"Impact", "1: Affects User"}, {"Request Type", "1: Incident"},
                {"Category", "2: Network"}, {"CategoryItem", "2: Operating System - Linux"}, {"Level", "1: Tier 1"}, {"Status", "4: Closed"},
                {"Mode", "3: Phone Call"}, {"IncidentService", "1: Email"}, {"Queue Technician", "2: administrator"}};
        for (String[] e : expected) {
            assertTrue(list(e[0], "administrator", "techList", "2").contains(e[1]), e[0]);
        }
    }

    @Test
    void sitesLicenceAndUnknownCriteria() throws Exception {
        String all = list("Queue", "administrator");
        assertTrue(all.contains("North desk") && all.contains("Central desk"));
        assertFalse(list("Queue", "administrator", "siteID", "18601").contains("Central desk"));
        assertTrue(list("Queue", "administrator", "siteID", "18601").contains("18601: North desk"));
        // The greedy leading .* makes the regex capture the last list item, so Finance must be the
        // last entry returned for siteID "null".
        assertEquals("18602: Finance", list("Department Name", "administrator", "siteID", "null").replaceAll("(?s).*<li>(.*?)</li>.*", "$1"));
        assertTrue(list("Department Name", "administrator", "siteID", "18601").contains("18601: Sales"));
        // Product, Site and an unknown name each answer with the "No items." text.
        for (String hidden : new String[]{"Product", "Site", "Nonsense"}) {
            assertTrue(list(hidden, "administrator").contains("No items."), hidden);
        }
        // The administrator sees both requesters but not the technician login. tech18s, bound to
        // site 18601, sees only the requester of that site.
        String admin = list("Requester Name", "administrator");
        assertTrue(admin.contains("Requester North") && admin.contains("Requester Nowhere") && !admin.contains("tech18s"));
        String restricted = list("Requester Name", "tech18s");
        assertTrue(restricted.contains("Requester North") && !restricted.contains("Requester Nowhere"), restricted);
        // An anonymous GET is answered with 401.
        assertEquals(401, TestServer.http("GET", "/HdSearchItem.do?criteria=Priority", null).status);
    }
}
