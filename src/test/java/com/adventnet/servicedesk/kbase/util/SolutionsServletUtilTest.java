/*
 * Drives the solutions servlet over HTTP and checks where knowledge-base preferences are kept. For
 * a signed-in login they land in UserPreference rows keyed by the account id. For an anonymous
 * caller the search fields last only as long as the session that the cookie carries. Each test
 * sends command parameters and reads back either the response body or the table.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.Test;

import java.net.CookieHandler;
import java.net.CookieManager;

import static com.adventnet.servicedesk.TestServer.http;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SolutionsServletUtilTest
{
    private static final String URL = "/servlet/SolutionsServletUtil";

    @Test
    void signedInPreferencesAreStored() throws Exception {
        TestServer.boot();
        TestServer.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (22050, 'kb pref')");
        TestServer.sql("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (22050, 22050, 'kbpref')");
        assertEquals(200, http("POST", URL, "kbpref", "command", "setSelectedTopics", "selectedTopicsIDs", "3,4").status);
        http("POST", URL, "kbpref", "command", "setSearchFields", "search_fields", "title,<b>");
        // Stored search fields come back HTML-escaped, so the "<b>" that was posted reads as
        // "&lt;b&gt;".
        assertEquals("title,&lt;b&gt;", http("GET", URL, "kbpref", "command", "getSearchFields").body);
        http("POST", URL, "kbpref", "command", "setPerferedTopics", "perfered_topic_id", "7");
        // A GET with the same command name answers with the stored preferred topic id.
        assertEquals("7", http("GET", URL, "kbpref", "command", "setPerferedTopics").body);
        // Posting -1 clears the preferred topic, so the read after it gives an empty body and not
        // "-1".
        http("POST", URL, "kbpref", "command", "setPerferedTopics", "perfered_topic_id", "-1");
        assertEquals("", http("GET", URL, "kbpref", "command", "setPerferedTopics").body);
        // An unknown command still answers 200 but changes nothing: the selected topics stay
        // "3,4", and the account keeps exactly two preference rows.
        assertEquals(200, http("POST", URL, "kbpref", "command", "setEverything", "selectedTopicsIDs", "9").status);
        assertEquals("3,4", TestServer.value("SELECT PREFVALUE FROM UserPreference WHERE ACCOUNTID = 22050 AND PREFKEY = 'SelectedTopicsId'"));
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM UserPreference WHERE ACCOUNTID = 22050"));
    }

    @Test
    void anonymousSearchFieldsLiveInTheSession() throws Exception {
        CookieHandler previous = CookieHandler.getDefault();
        // A fresh CookieManager lets the session cookie from the POST travel with the GET, so the
        // anonymous value is found. The previous handler is put back in finally.
        CookieHandler.setDefault(new CookieManager());
        try {
            http("POST", URL, null, "command", "setSearchFields", "search_fields", "a&b");
            assertEquals("a&amp;b", http("GET", URL, null, "command", "getSearchFields").body);
        } finally {
            CookieHandler.setDefault(previous);
        }
        // The session cookie was held only by the discarded manager, so this anonymous read no
        // longer finds the earlier value and gets an empty body.
        assertEquals("", http("GET", URL, null, "command", "getSearchFields").body);
    }
}
