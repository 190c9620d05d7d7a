/*
 * Tests three work-order form beans against a booted test server. The first test seeds two SLA
 * associations for template 17000 and a work order that points at one of them, then changes the
 * mode and the explicit value to check which association getServiceSla gives. The second test
 * checks the defaults from setInitialValues, then toString and clone. The third test fakes the
 * servlet session and request with dynamic proxies backed by one map, and checks that reset keeps
 * view names in the session under a separate key for each helpdesk.
 */
package com.adventnet.servicedesk.workorder.form;

import com.adventnet.servicedesk.TestServer;
import com.calvodex.mdh.MDHThreadLocal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FormBeansTest
{
    @BeforeAll
    static void data() throws Exception {
        TestServer.boot();
        // Association 17002 is the template's default (ISDEFAULT TRUE), and 17001 is not, so the
        // two modes below give different ids.
        TestServer.sql("INSERT INTO ServiceSLAAssociation (ASSOCIATIONID, TEMPLATEID, SLAID, ISDEFAULT) VALUES (17001, 17000, 1, FALSE), (17002, 17000, 2, TRUE)");
        // Work order 17000 stores association 17001, which is the value the update mode is
        // expected to read back.
        TestServer.sql("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE, SERVICESLA_ASSOCIATION) VALUES (17000, 17000, 'sla', 17001)");
    }

    @Test
    void serviceSlaComesFromTheTemplateOrTheStoredRequest() {
        WorkOrderForm form = new WorkOrderForm();
        form.setReqTemplate("17000");
        form.setWorkOrderID("17000");
        form.setwoMode("ADDWO");
        // In add mode the expected value is the template's default association, 17002.
        assertEquals(17002L, form.getServiceSla());
        form.setwoMode("updateWO");
        // In update mode the expected value is the association stored on work order 17000, not the
        // template default.
        assertEquals(17001L, form.getServiceSla());
        form.setwoMode("viewWO");
        // In view mode neither source applies, so the result is null.
        assertNull(form.getServiceSla());
        form.setServiceSla(0L);
        // An explicit 0 is expected to mean "use the template default", even in view mode.
        assertEquals(17002L, form.getServiceSla());
        form.setServiceSla(-1L);
        // An explicit -1 is expected to give null, not an id.
        assertNull(form.getServiceSla());
        form.setServiceSla(null);
        form.setwoMode("addWO");
        form.setReqTemplate("none");
        // With no explicit value, a template id that is not a number ("none") is expected to give
        // null rather than throw.
        assertNull(form.getServiceSla());
    }

    @Test
    void requestFormDefaultsTextAndCopy() {
        WorkOrderForm form = new WorkOrderForm();
        form.setTitle("kept");
        form.setReqName("  Ann ");
        form.setDueByDate("123");
        // Resets the id fields and the due date, but leaves fields such as title untouched
        // (checked below).
        form.setInitialValues();
        assertEquals("-1", form.getWorkOrderID());
        assertEquals("0", form.getStatus());
        assertEquals("-1", form.getItem());
        assertNull(form.getDueByDate());
        assertEquals("kept", form.getTitle());
        // The expected prefix fixes the order of the first fields in toString; the "dyeByDate" key
        // must match as written.
        assertTrue(form.toString().startsWith("workOrderID:-1, status:0, level:-1, createdTime:-1, dyeByDate:null"));
        // The requester name is expected trimmed ("  Ann " becomes "Ann"), and an unset reqID
        // prints as "null".
        assertTrue(form.toString().contains(", reqName:Ann, reqID:null,"));
        // The clone must be a separate object whose toString matches the original's.
        WorkOrderForm copy = (WorkOrderForm) form.clone();
        assertNotSame(form, copy);
        assertEquals(form.toString(), copy.toString());
        assertEquals("Workstation Id :null", new WsRequestHistoryForm().toString());
        WsRequestHistoryForm ws = new WsRequestHistoryForm();
        ws.setWsId("17000");
        assertEquals("Workstation Id :17000", ws.toString());
    }

    @Test
    void listViewNamesStayInTheSessionPerHelpdesk() {
        Map<String, Object> attributes = new HashMap<>();
        // getAttribute and setAttribute read and write the attributes map; every other session
        // method returns null.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
        // The request only answers getSession; every other call returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getSession") ? session : null);
        try {
            MDHThreadLocal.setHelpdeskId(1L);
            WorkOrderListForm form = new WorkOrderListForm();
            form.setViewName("Open_Requests");
            form.reset(null, request);
            assertEquals("Open_Requests", attributes.get("REQUEST_VIEWNAME"));
            form.setViewName("All_Requests");
            form.setGlobalViewName("Global");
            form.reset(null, request);
            // reset is expected to bring back the name already stored in the session
            // ("Open_Requests") over "All_Requests", which was set since.
            assertEquals("Open_Requests", form.getViewName());
            assertEquals("Global", attributes.get("REQUEST_GLOBALVIEWNAME"));

            // For any other helpdesk the key gets "-" plus the helpdesk id, so a new form here
            // starts without a view name.
            MDHThreadLocal.setHelpdeskId(17000L);
            WorkOrderListForm other = new WorkOrderListForm();
            other.reset(null, request);
            assertNull(other.getViewName());
            other.setViewName("My_Requests");
            other.reset(null, request);
            assertEquals("My_Requests", attributes.get("REQUEST_VIEWNAME-17000"));
            // Helpdesk 1's entry must still be there after helpdesk 17000 stored its own.
            assertEquals("Open_Requests", attributes.get("REQUEST_VIEWNAME"));
        } finally {
            // Clears the thread's helpdesk so that it does not carry into later tests on the same
            // thread.
            MDHThreadLocal.remove();
        }
    }
}
