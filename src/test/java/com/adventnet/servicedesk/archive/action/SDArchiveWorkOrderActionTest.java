/*
 * Seeds two archived requests and checks the detail page rendered over HTTP. Request 18501 has a
 * catalog template with a cost, a chosen resource, two purchase orders and one purchase request;
 * 18502 has none of them. The tests then check which values appear for an administrator and for
 * the plain user arcreq18, and that bad ids fail.
 */
package com.adventnet.servicedesk.archive.action;

import com.adventnet.servicedesk.TestServer;
import com.adventnet.servicedesk.TestServer.Response;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** SDArchiveWorkOrderAction over HTTP; ids 18500-18599. */
class SDArchiveWorkOrderActionTest
{
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        // arcreq18 is the non-administrator login used for the print view.
        TestServer.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (18550, 'arcreq18')");
        TestServer.sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (18550, 18550, 'arcreq18')");
        TestServer.sql("INSERT INTO RequestTemplate (TEMPLATEID, TEMPLATENAME, ISCATALOGTEMPLATE, COST) VALUES (18501, 'New laptop', TRUE, 12.50)");
        // 18502 has no template, so the template join in ServiceCatalogUtil finds nothing for it.
        TestServer.sql("INSERT INTO Arc_WorkOrder (WORKORDERID, HELPDESKID, TITLE, TEMPLATEID) VALUES (18501, 1, 'Laptop', 18501), (18502, 1, 'Plain', NULL)");
        TestServer.sql("INSERT INTO Arc_WorkOrderResources VALUES (18501, 'RAM', '8 GB')");
        TestServer.sql("INSERT INTO PurchaseOrder (POID, PONAME, STATUS) VALUES (18501, 'Laptops', 'Approved'), (18502, 'Bags', 'Ordered')");
        // Two orders on one request: orders come back sorted by POID and each row overwrites
        // purchaseStatus, so the later 18502 sets it to "Ordered".
        TestServer.sql("INSERT INTO Arc_WorkOrderToPurchaseOrder VALUES (18501, 18501), (18501, 18502)");
        // One linked purchase request gives ASSOCIATED_PR_COUNT: 1.
        TestServer.sql("INSERT INTO Arc_WorkOrderToPurchaseRequest VALUES (18501, 18509)");
    }

    @Test
    void showsAnArchivedServiceRequest() throws Exception {
        // The catalog request viewed by the administrator, which should show cost, resources and
        // both orders.
        Response r = TestServer.http("GET", "/SDArchiveWorkOrder.do?woID=18501", "administrator");
        assertEquals(200, r.status);
        // The cost inserted as 12.50 is expected in the JSON as 12.5.
        for (String shown : new String[]{"Detail view", "isCatalogTemplate: true", "\"TEMPLATENAME\":\"New laptop\"", "\"COST\":12.5",
                "SERVICE_RESOURCES: {\"RAM\":\"8 GB\"}", "ASS_PO_ENABLED: false",
                "USER_ALLOWED_TO_ASSOCIATE_PO: false", "canRequesterViewPO: true", "hasAssociatedPOs: true",
                "purchaseStatus: Ordered", "ASSOCIATED_PR_COUNT: 1", "PO 18501: Laptops", "PO 18502: Bags"}) {
            assertTrue(r.body.contains(shown), shown + " in " + r.body);
        }
    }

    @Test
    void printViewPlainRequestAndBadIds() throws Exception {
        // The request without a template or orders, in print mode as the plain user.
        Response r = TestServer.http("GET", "/SDArchiveWorkOrder.do?woID=18502&woMode=PrintView", "arcreq18");
        assertTrue(r.body.contains("Print view") && r.body.contains("isCatalogTemplate: false") && r.body.contains("hasAssociatedPOs: false")
                && r.body.contains("canRequesterViewPO: false"), r.body);
        // Sections tied to a template, purchase requests or resources must be absent entirely, not
        // just empty.
        assertFalse(r.body.contains("templateCostInfo") || r.body.contains("ASSOCIATED_PR_COUNT") || r.body.contains("SERVICE_RESOURCES"));
        // Missing or non-numeric woID are expected to fail with status 500.
        assertEquals(500, TestServer.http("GET", "/SDArchiveWorkOrder.do", "administrator").status);
        assertEquals(500, TestServer.http("GET", "/SDArchiveWorkOrder.do?woID=x1", "administrator").status);
    }
}
