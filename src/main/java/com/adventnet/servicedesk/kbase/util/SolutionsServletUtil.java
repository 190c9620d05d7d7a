/*
 * Reads and stores a user's solution preferences (selected topics, search fields and preferred
 * topic), chosen by the command request parameter. init maps each command name to a case number,
 * and doGet and doPost dispatch on that number. POST writes values, while GET returns them as
 * HTML-encoded plain text. Search fields fall back to the HTTP session when no user ID is present.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.security.XSSEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SolutionsServletUtil extends HttpServlet {

    private static Logger logger = Logger.getLogger(SolutionsServletUtil.class.getName());
    /**
     * Maps command name to case number. setSearchFields and getSearchFields share case 2, so the
     * HTTP method decides whether search fields are read or written.
     */
    private Map queries;

    @Override
    public void init() throws ServletException {
        super.init();

        queries = new HashMap();
        queries.put("setSelectedTopics", 1);
        queries.put("setSearchFields", 2);
        queries.put("getSearchFields", 2);
        queries.put("setPerferedTopics", 3);
    }

    /**
     * Case 1 is not handled on GET. Case 3 reads the preferred topic, so a GET with
     * setPerferedTopics returns it. An unknown or missing command writes nothing, and exceptions
     * are logged rather than reported to the client.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String commandStr = request.getParameter("command");
            logger.log(Level.INFO, "in CmClientUtilServlet doGet command: ", commandStr);
            Object test = queries.get(commandStr);
            response.setCharacterEncoding("UTF-8");
            if (test != null) {
                // The map holds Integer values; toString and parseInt turn them back into the case
                // number.
                int testCase = Integer.parseInt(test.toString());
                logger.log(Level.FINE, "testCase is ", testCase);
                switch (testCase) {

                    case 2:
                        getSearchFields(request, response);
                        break;
                    case 3:
                        getPerferedTopics(request, response);
                        break;
                }

            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred.", e);
        }
    }

    /**
     * Only writes preferences and sends no response body. Exceptions are logged, not returned to
     * the client.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String commandStr = request.getParameter("command");
            logger.log(Level.INFO, "in CmClientUtilServlet doPost command: ", commandStr);
            Object test = queries.get(commandStr);
            response.setCharacterEncoding("UTF-8");
            if (test != null) {
                int testCase = Integer.parseInt(test.toString());
                logger.log(Level.FINE, "testCase is ", testCase);
                switch (testCase) {
                    case 1:
                        setSelectedTopics(request, response);
                        break;
                    case 2:
                        setSearchFields(request, response);
                        break;
                    case 3:
                        setPerferedTopics(request, response);
                        break;
                }

            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred.", e);
        }
    }

    private void setSelectedTopics(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String selectedTopicsId = request.getParameter("selectedTopicsIDs");
        ServiceDeskUtil.getInstance().setUserPreference(request, "SelectedTopicsId", selectedTopicsId);
    }

    /**
     * For a logged-in user the value is saved as a user preference; without a user ID it is kept
     * only in the session.
     */
    private void setSearchFields(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String searchFields = request.getParameter("search_fields");
        if ((ServiceDeskUtil.getInstance().getUserId()) != null) {
            ServiceDeskUtil.getInstance().setUserPreference(request, "Solution_Search_Fields", searchFields);
        } else {
            request.getSession().setAttribute("Solution_Search_Fields", searchFields);
        }
    }

    private void getSearchFields(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String searchFields = null;
        // The stored preference is used only when a user ID exists and a Solution_Search_Fields
        // preference is found for the account ID. Otherwise the session value is used, which may
        // be null.
        if ((ServiceDeskUtil.getInstance().getUserId()) != null && (ServiceDeskUtil.getInstance().getUserPreference(ServiceDeskUtil.getInstance().getAccountId().longValue(), "Solution_Search_Fields")) != null) {
            searchFields = ServiceDeskUtil.getInstance().getUserPreference(request, "Solution_Search_Fields");
        } else {
            searchFields = (String) request.getSession().getAttribute("Solution_Search_Fields");
        }
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        // The value is HTML-encoded before writing because it originates from request input.
        out.print(XSSEncoder.getInstance().encodeHTML(searchFields));
        out.close();
    }

    private void setPerferedTopics(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String perferedTopicId = request.getParameter("perfered_topic_id");
        // The value -1 clears the preferred topic by storing null. A missing parameter throws
        // here, and doPost logs the exception.
        if (perferedTopicId.equals("-1")) {
            ServiceDeskUtil.getInstance().setUserPreference(request, "PerferedTopicId", null);
        } else {
            ServiceDeskUtil.getInstance().setUserPreference(request, "PerferedTopicId", perferedTopicId);
        }
    }

    private void getPerferedTopics(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String perferedTopicId = ServiceDeskUtil.getInstance().getUserPreference(request, "PerferedTopicId");
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        // The stored topic is HTML-encoded before writing, and the writer is closed, which ends
        // the response.
        out.print(XSSEncoder.getInstance().encodeHTML(perferedTopicId));
        out.close();
    }
}
