package com.adventnet.servicedesk;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Boots the service desk once per test run, the way the start command does, on its own in-memory
 * database; and runs plain SQL for the tests' own data.
 */
public final class TestServer
{
    private static boolean booted;

    private TestServer() {
    }

    public static synchronized void boot() throws Exception {
        if (!booted) {
            System.setProperty("db.url", "jdbc:h2:mem:sdtest;DB_CLOSE_DELAY=-1");
            System.setProperty("http.port", "0");
            // the tests run the due schedules themselves, with TaskEngine.runDueTasks()
            System.setProperty("taskengine.poll.seconds", "86400");
            System.setProperty("mail.smtp.port", String.valueOf(freePort()));
            System.setProperty("mail.pop3.port", String.valueOf(freePort()));
            Starter.boot();
            booted = true;
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Boots again on the same database, as a restart of the server does. */
    public static synchronized void restart() throws Exception {
        boot();
        Starter.shutdown();
        Starter.boot();
    }

    /** Enables mail fetching behind the licence check, with the README's SQL. */
    public static void enableMailFetching() throws Exception {
        sql("UPDATE Task_Input SET ADMIN_STATUS = 3, SCHEDULE_TIME = CURRENT_TIMESTAMP"
                + " WHERE SCHEDULE_ID = (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = 'MailFetchingSchedule_1')");
        Thread.sleep(2); // CURRENT_TIMESTAMP has microseconds, the task engine's clock milliseconds
    }

    public static int sql(String sql, Object... params) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.bind(ps, Arrays.asList(params));
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... params) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.bind(ps, Arrays.asList(params));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /** The data rows of a list view's HTML table. */
    public static int rows(String html) {
        return html.split("<tr><td", -1).length - 1;
    }

    /** An HTTP answer of the test server. */
    public static final class Response
    {
        public final int status;
        public final String body;
        public final String location;

        Response(int status, String body, String location) {
            this.status = status;
            this.body = body;
            this.location = location;
        }
    }

    /**
     * Sends a request to the booted server, signed in as login (null = anonymous), with the name/value
     * pairs as query (GET) or form body (other methods); redirects are not followed.
     */
    public static Response http(String method, String pathAndQuery, String login, String... nameValuePairs) throws Exception {
        boot();
        StringBuilder params = new StringBuilder();
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            params.append(params.length() > 0 ? "&" : "").append(URLEncoder.encode(nameValuePairs[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(nameValuePairs[i + 1], StandardCharsets.UTF_8));
        }
        boolean get = "GET".equalsIgnoreCase(method);
        String url = "http://127.0.0.1:" + WebServer.getPort() + pathAndQuery
                + (get && params.length() > 0 ? (pathAndQuery.contains("?") ? "&" : "?") + params : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method.toUpperCase());
        c.setInstanceFollowRedirects(false);
        if (login != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":").getBytes(StandardCharsets.UTF_8)));
        }
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String body = "";
        if (in != null) {
            try (in) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new Response(status, body, c.getHeaderField("Location"));
    }
}
