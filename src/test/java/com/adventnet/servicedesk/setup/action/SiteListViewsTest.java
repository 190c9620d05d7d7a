/*
 * Checks the holiday and SLA list controllers for each site, and the per-user site preference they
 * share. Listing a site's holidays stores that site as the user's ADMIN_USERSITEPREFERENCE, and a
 * later SLA list without SITEID falls back to it. Login lv21401 gets no role here and has a
 * dd/MM/yyyy date format. lv21402 is an SDSiteAdmin bound to site 21401.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.servicedesk.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class SiteListViewsTest
{
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (21401, 21401, 'lv21401'), (21402, 21402, 'lv21402')");
        // INSERT ... SELECT gives lv21402 the SDSiteAdmin role by name, and the TechnicianSite row
        // then binds that user to South (21401).
        sql("INSERT INTO AaaAuthorizedRole SELECT 21402, ROLE_ID FROM AaaRole WHERE NAME = 'SDSiteAdmin'");
        sql("INSERT INTO TechnicianSite VALUES (21402, 21401)");
        // This personalised pattern makes holiday dates render as, for example, 25/12/2024.
        sql("INSERT INTO UserPersonalization VALUES (21401, 0, 'DATE_FORMAT', '{\"pattern\":\"dd/MM/yyyy\"}')");
        sql("INSERT INTO SiteDefinition (SITEID, SITENAME) VALUES (21400, 'North'), (21401, 'South')");
        // North (21400) has a recurring and a one-off holiday, and South one recurring holiday.
        // North's SLAs are a live Gold, a deleted Bronze and a service SLA; South has one SLA.
        sql("INSERT INTO HolidayDefinition (HOLIDAYDEFINITIONID, SITEID, HOLIDAYDATE, ISRECURRING) VALUES"
                + " (21400, 21400, DATE '2024-12-25', TRUE), (21401, 21400, DATE '2024-01-15', FALSE), (21402, 21401, DATE '2024-05-01', TRUE)");
        sql("INSERT INTO SLADefinition (SLAID, SITEID, SLANAME, ORDERID, ISSERVICESLA, DUEBYDAYS, DUEBYHOURS, DUEBYMINUTES, FR_DUEBYHOURS, ISDELETED)"
                + " VALUES (21400, 21400, 'Gold', 2, FALSE, 1, 2, 30, 0, FALSE), (21401, 21400, 'Bronze', 1, FALSE, 3, 0, 0, 4, TRUE),"
                + " (21402, 21400, 'Svc', 0, TRUE, 0, 0, 0, 0, FALSE), (21403, 21401, 'South SLA', 1, FALSE, 0, 8, 0, 0, FALSE)");
    }

    @Test
    void holidaysOfASiteAndTheSitePreference() throws Exception {
        String body = http("GET", "/HolidayList.cc?SITEID=21400", "lv21401").body;
        // North lists two rows. The recurring holiday shows Yes and the one-off No, with the date
        // in the user's day/month/year pattern.
        assertTrue(rows(body) == 2 && body.contains(">25/12/2024</a></td><td></td><td>Yes</td>") && body.contains("<td>No</td>"), body);
        // Each edit link carries a nonce and a data-handler attribute that calls the edit with the
        // holiday id.
        assertTrue(body.matches("(?s).*<a href=\"/\" id=\"edit-hol-21400\" data-event=\"click\" nonce=\"[^\"]+\" data-handler=\"callHolidayEdit\\(21400\\)\">.*"));
        // Viewing the list records the site as the user's preference in JSON, with the id stored
        // as a string.
        assertEquals("{\"id\":\"21400\"}", TestServer.value("SELECT DATA FROM UserPersonalization WHERE USERID = 21401 AND PERSKEY = 'ADMIN_USERSITEPREFERENCE'"));
    }

    @Test
    void aSiteAdminOutsideTheSiteIsRefused() throws Exception {
        // A site admin asking for a site outside its own gets 400 with the invalid-input text,
        // while its own site lists its one holiday.
        TestServer.Response r = http("GET", "/HolidayList.cc?SITEID=21400", "lv21402");
        assertTrue(r.status == 400 && r.body.contains("Invalid Input Passed"));
        assertEquals(1, rows(http("GET", "/HolidayList.cc?SITEID=21401", "lv21402").body));
    }

    @Test
    void slasOfASiteInOrderDeletedGreyedAndThePreferenceUsedWithoutSite() throws Exception {
        // The service SLA is left out and the rest are ordered by ORDERID, so Bronze (1) comes
        // before Gold (2). The deleted Bronze is still listed, with the fontgray class.
        String body = http("GET", "/SLAList.cc?SITEID=21400", "lv21401").body;
        assertTrue(rows(body) == 2 && body.indexOf("Bronze") < body.indexOf("Gold"), body);
        assertTrue(body.contains("<td class=\"fontgray\"><a href=\"SLADef.do?task=sla&amp;mode=edit&amp;id=21401\">Bronze</a>"));
        // Durations print as days, hours and minutes: Bronze's due-by of 3 days and first response
        // of 4 hours. Gold's first response of 0 hours prints as an empty cell.
        assertTrue(body.contains("<td class=\"fontgray\">3d 0h 0m</td><td>0d 4h 0m</td>") && body.contains("<td>1d 2h 30m</td><td></td><td>No</td>"));
        // Viewing South's holidays moves the preference to 21401, so the SLA list without SITEID
        // shows only South SLA.
        http("GET", "/HolidayList.cc?SITEID=21401", "lv21401");
        body = http("GET", "/SLAList.cc", "lv21401").body;
        assertTrue(rows(body) == 1 && body.contains("South SLA"));
    }
}
