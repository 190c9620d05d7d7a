/*
 * Seeds one workstation and one IT service, each with changes in several statuses, then reads the
 * HTML table that ChangesForAsset.cc returns for VIP user lv21300. With no TYPE, only Requested
 * changes are listed. TYPE=ALL lists every status. A service CI is matched through
 * ServiceDefinition and ChangeToService instead of Resources and ChangeToAsset.
 */
package com.adventnet.servicedesk.change.controller;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.Test;

import static com.adventnet.servicedesk.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class ChangesForAssetTest
{
    @Test
    void pendingChangesByDefaultAllOtherwiseForAssetAndServiceCIs() throws Exception {
        TestServer.boot();
        sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (21300, 21300, 'lv21300')");
        sql("INSERT INTO SDUser (USERID, ISVIPUSER) VALUES (21300, TRUE)");
        sql("INSERT INTO CI (CIID, CITYPEID) VALUES (21300, 5), (21310, 2)"); // a workstation, an IT service
        sql("INSERT INTO Resources (RESOURCEID, CIID) VALUES (21300, 21300)");
        sql("INSERT INTO ServiceDefinition (SERVICEID, NAME, CIID) VALUES (21310, 'Mail', 21310)");
        // statuses: 1 Requested, 2 Completed, 3 Canceled
        sql("INSERT INTO ChangeDetails VALUES (21300, 'Open A', 21300, 1), (21301, 'Done A', 21300, 2),"
                + " (21302, 'Dropped A', 21300, 3), (21310, 'Open S', 2, 1), (21311, 'Done S', 2, 2)");
        sql("INSERT INTO ChangeToAsset VALUES (21300, 21300), (21301, 21300), (21302, 21300)");
        sql("INSERT INTO ChangeToService VALUES (21310, 21310), (21311, 21310)");
        String body = http("GET", "/ChangesForAsset.cc?ciid=21300", "lv21300").body;
        // Cells run change id, title, status, 21300 and true. The message argument prints the
        // whole body when the check fails.
        assertTrue(rows(body) == 1 && body.contains("<td>21300</td><td>Open A</td><td>1</td><td>21300</td><td>true</td>"), body);
        assertEquals(3, rows(http("GET", "/ChangesForAsset.cc?ciid=21300&TYPE=ALL", "lv21300").body));
        body = http("GET", "/ChangesForAsset.cc?ciid=21310&TYPE=PENDING", "lv21300").body;
        // The service's pending change ends in a false cell, whereas the asset's change above ends
        // in true.
        assertTrue(rows(body) == 1 && body.contains("Open S") && body.contains("<td>false</td>"));
        // Omitting ciid still yields two rows, one of them the completed service change, and not
        // the asset's three changes.
        body = http("GET", "/ChangesForAsset.cc?TYPE=ALL", "lv21300").body;
        assertTrue(rows(body) == 2 && body.contains("Done S"));
    }
}
