/*
 * Loads id-to-name maps for request pick lists with plain SQL. Each definition method passes its
 * query, plus any parameters, to getIdNameMap, which binds them in order and collects the first
 * two columns of every row.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The pick lists of requests, id to name.
 */
public final class SDUtil
{
    private SDUtil() {
    }

    public static Map urgencyDefinition() throws Exception {
        // ISDELETED IS NOT TRUE keeps rows whose flag is false or null, so rows never marked as
        // deleted count as live.
        return getIdNameMap("SELECT URGENCYID, URGENCYNAME FROM UrgencyDefinition WHERE ISDELETED IS NOT TRUE");
    }

    public static Map impactDefinition() throws Exception {
        return getIdNameMap("SELECT IMPACTID, IMPACTNAME FROM ImpactDefinition WHERE ISDELETED IS NOT TRUE");
    }

    public static Map componentDefinition() throws Exception {
        return getIdNameMap("SELECT COMPONENTID, COMPONENTNAME FROM ComponentDefinition WHERE ISDELETED IS NOT TRUE");
    }

    public static Map requestTypeDefinition() throws Exception {
        return getIdNameMap("SELECT REQUESTTYPEID, REQUESTTYPENAME FROM RequestTypeDefinition WHERE ISDELETED IS NOT TRUE");
    }

    /** The services of the CI (null: of any CI). */
    public static Map serviceDefinition(Long ciId, Boolean activeOnly) throws Exception {
        // The parameters bind in order: ciId twice, then the flag. A null ciId makes the first
        // test true, which matches every CI. activeOnly false or null makes the second test true,
        // which keeps deleted services too. The CAST gives the null parameter a type the database
        // can check.
        return getIdNameMap("SELECT SERVICEID, NAME FROM ServiceDefinition WHERE (CAST(? AS BIGINT) IS NULL OR CIID = ?)"
                + " AND (? = FALSE OR ISDELETED IS NOT TRUE)", ciId, ciId, Boolean.TRUE.equals(activeOnly));
    }

    /** The first column to the second of each row the query gives. */
    public static Map<Object, String> getIdNameMap(String sql, Object... params) throws Exception {
        // A HashMap, so row order is not kept, and a duplicate id keeps the name from the last row
        // read.
        Map<Object, String> map = new HashMap<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are numbered from 1, hence i + 1.
                ps.setObject(i + 1, params[i]);
            }
            // The result set, statement and connection are closed in reverse order even when the
            // query throws.
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    map.put(rs.getObject(1), rs.getString(2));
                }
            }
        }
        return map;
    }
}
