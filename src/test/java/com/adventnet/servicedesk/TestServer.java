package com.adventnet.servicedesk;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Starter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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

    public static int sql(String sql, Object... params) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... params) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }
}
