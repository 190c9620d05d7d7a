package com.calvodex.servicedesk.mvc;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ActionServletTest
{
    @Test
    void signInAndDispatch() throws Exception {
        TestServer.Response page = TestServer.http("GET", "/jsp/AuthError.jsp", null);
        assertEquals(200, page.status);
        assertTrue(page.body.contains("You are not authorised to perform this operation."));
        assertEquals(401, TestServer.http("GET", "/jsp/AuthError.jsp", "nobody17000").status);
        assertEquals(200, TestServer.http("POST", "/jsp/AuthError.jsp", "administrator", "ErrorMsg", "sdp.admin.email.fetchstatus.failure").status);
        assertEquals(404, TestServer.http("POST", "/Unmapped17000.do", "administrator").status);
        assertEquals(401, TestServer.http("POST", "/Unmapped17000.do", "nobody17000").status);
    }
}
