package com.adventnet.servicedesk.util;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.mdh.MDHThreadLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values cached per helpdesk, each dropped once one of its tables changes (H2's
 * INFORMATION_SCHEMA.TABLES.LAST_MODIFICATION, so writes from any connection or process count).
 */
public final class CacheUtil
{
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    private CacheUtil() {
    }

    /** Null when absent or when one of its tables has changed since. */
    public static Object getFromCache(String key) throws Exception {
        String cacheKey = cacheKey(key);
        Object[] entry = CACHE.get(cacheKey);
        if (entry == null) {
            return null;
        }
        if (!entry[2].equals(fingerprint((List) entry[1]))) {
            CACHE.remove(cacheKey, entry);
            return null;
        }
        return entry[0];
    }

    public static void addToCache(String key, Object value, List tableNames) throws Exception {
        CACHE.put(cacheKey(key), new Object[]{value, tableNames, fingerprint(tableNames)});
    }

    private static String cacheKey(String key) {
        return MDHThreadLocal.getHelpdesk() + ":" + key;
    }

    /** Table name (upper case) to its last modification mark. */
    private static Map<String, Long> fingerprint(List tableNames) throws Exception {
        Set<String> wanted = new HashSet<>();
        for (Object table : tableNames) {
            wanted.add(table.toString().toUpperCase());
        }
        Map<String, Long> marks = new HashMap<>();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT UPPER(TABLE_NAME), LAST_MODIFICATION FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA()");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                if (wanted.contains(rs.getString(1))) {
                    marks.put(rs.getString(1), rs.getLong(2));
                }
            }
        }
        return marks;
    }
}
