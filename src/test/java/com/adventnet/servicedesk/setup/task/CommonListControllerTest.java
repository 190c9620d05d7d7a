/*
 * Requests the common list controller for two configured lists and checks that entries come back
 * sorted by name. The Level list's first row must render id 1, Tier 1, an empty cell and false.
 */
package com.adventnet.servicedesk.setup.task;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CommonListControllerTest
{
    @Test
    void configuredListsSortedByName() throws Exception {
        String body = TestServer.http("GET", "/CommonList.cc?forwardTo=Priority", "administrator").body;
        assertTrue(body.matches("(?s).*>High<.*>Low<.*>Medium<.*>Normal<.*"), body);
        body = TestServer.http("GET", "/CommonList.cc?forwardTo=Level", "administrator").body;
        assertTrue(body.matches("(?s).*<td>1</td><td>Tier 1</td><td></td><td>false</td>.*>Tier 2<.*>Tier 3<.*>Tier 4<.*"), body);
    }
}
