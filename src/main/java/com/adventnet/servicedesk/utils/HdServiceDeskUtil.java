package com.adventnet.servicedesk.utils;

import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The helpdesk-side service desk utilities.
 */
public class HdServiceDeskUtil extends ServiceDeskUtil
{
    private static HdServiceDeskUtil instance;

    protected HdServiceDeskUtil() {
    }

    public static synchronized HdServiceDeskUtil getInstance() throws Exception {
        if (instance == null) {
            instance = new HdServiceDeskUtil();
        }
        return instance;
    }

    /**
     * Adds a failure message for the page shown next, under attribute "failureMessages" (a list):
     * in the session when keepInSession is set, so that it outlives a redirect, else in the request.
     */
    public static void addFailureMessage(HttpServletRequest request, String message, boolean keepInSession) {
        HttpSession session = keepInSession ? request.getSession() : null;
        Object current = session != null ? session.getAttribute("failureMessages") : request.getAttribute("failureMessages");
        List<String> messages = current instanceof List ? (List<String>) current : new ArrayList<>();
        messages.add(message);
        if (session != null) {
            session.setAttribute("failureMessages", messages);
        } else {
            request.setAttribute("failureMessages", messages);
        }
    }
}
