/*
 * Stores and reads personalization JSON in the UserPersonalization table, keyed by user, helpdesk
 * and key. A read parses the stored JSON and returns one field of it, while a write replaces the
 * whole JSON of the key. Each call opens its own connection and closes it, together with the
 * statement, through try-with-resources.
 */
package com.calvodex.servicedesk.common.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import org.json.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Personalizations: JSON data per user (0 = every user), helpdesk (0 = every helpdesk) and key. */
public class PersonalizationUtil
{
    private static final PersonalizationUtil INSTANCE = new PersonalizationUtil();

    public static PersonalizationUtil getInstance() {
        return INSTANCE;
    }

    /** A field of the current user's personalization of the loaded helpdesk; null when none. */
    public String getUserPersonalization(String key, String field) throws Exception {
        return getPersonalization(ServiceDeskUtil.getInstance().getUserId(), MDHThreadLocal.getHelpdesk(), key, field);
    }

    public String getPersonalization(Long userId, Long helpdeskId, String key, String field) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT DATA FROM UserPersonalization WHERE USERID = ? AND HELPDESKID = ? AND PERSKEY = ?")) {
            ps.setObject(1, userId);
            ps.setObject(2, helpdeskId);
            ps.setString(3, key);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is read. For example, DATA {"theme":"dark"} with
                // field theme gives "dark". A field absent from the JSON gives null through the
                // optString default, and no row at all also gives null.
                return rs.next() ? new JSONObject(rs.getString(1)).optString(field, null) : null;
            }
        }
    }

    public void setPersonalization(Long userId, Long helpdeskId, String key, String data) throws Exception {
        // MERGE on the three key columns inserts a new row or overwrites DATA of the existing one,
        // so the last write for a user, helpdesk and key wins.
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("MERGE INTO UserPersonalization (USERID, HELPDESKID, PERSKEY, DATA) KEY (USERID, HELPDESKID, PERSKEY) VALUES (?, ?, ?, ?)")) {
            // setLong unboxes its argument, so userId and helpdeskId must not be null here. The
            // read path binds them with setObject instead.
            ps.setLong(1, userId);
            ps.setLong(2, helpdeskId);
            ps.setString(3, key);
            ps.setString(4, data);
            ps.executeUpdate();
        }
    }
}
