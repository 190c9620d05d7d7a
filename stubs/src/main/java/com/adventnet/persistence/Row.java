// Stand-in for the maker's persistence layer (not the real library). A new Row gets its table's generated
// key at once, from SeqGenState (or the loaded helpdesk's SDSeqGenState row).
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.mdh.MDHThreadLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Row
{
    private static final Object SEQUENCE_LOCK = new Object();

    private final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>();
    /** Key values as stored, so that an update finds the row; null while the row is not stored. */
    Map<String, Object> storedKey;

    public Row(String tableName) {
        this.tableName = tableName;
        try {
            RelationalAPI.TableInfo info = RelationalAPI.getInstance().getTableInfo(tableName);
            if (info != null && info.generatedColumn != null) {
                values.put(info.generatedColumn, nextId(info.name, info.generatedColumn));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot generate the key of " + tableName, e);
        }
    }

    Row(String tableName, boolean loaded) {
        this.tableName = tableName;
    }

    /**
     * The next id of Table.COLUMN: one past CURRENTBATCHEND, which then holds it; of the loaded helpdesk's
     * SDSeqGenState row when a helpdesk other than 1 is loaded and has one, else of SeqGenState.
     */
    static long nextId(String table, String column) throws SQLException {
        String seqName = null;
        synchronized (SEQUENCE_LOCK) {
            try (Connection c = RelationalAPI.getInstance().getConnection()) {
                Long helpdeskId = MDHThreadLocal.getHelpdesk();
                if (helpdeskId != null && helpdeskId != 1L) {
                    try (PreparedStatement ps = c.prepareStatement("SELECT CURRENTBATCHEND FROM FINAL TABLE (UPDATE SDSeqGenState"
                            + " SET CURRENTBATCHEND = CURRENTBATCHEND + 1 WHERE UPPER(SEQNAME) = ? AND HELPDESKID = ?)")) {
                        ps.setString(1, table + "." + column);
                        ps.setLong(2, helpdeskId);
                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs.next()) {
                                return rs.getLong(1);
                            }
                        }
                    }
                }
                Long last = null;
                try (PreparedStatement ps = c.prepareStatement("SELECT SEQNAME, CURRENTBATCHEND FROM SeqGenState WHERE UPPER(SEQNAME) = ?")) {
                    ps.setString(1, table + "." + column);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            seqName = rs.getString(1);
                            last = rs.getLong(2);
                        }
                    }
                }
                if (seqName == null) {
                    try (PreparedStatement ps = c.prepareStatement("SELECT COALESCE(MAX(" + column + "), 0) FROM " + table);
                         ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        last = rs.getLong(1);
                    }
                    seqName = table + "." + column;
                    try (PreparedStatement ps = c.prepareStatement("INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES (?, ?)")) {
                        ps.setString(1, seqName);
                        ps.setLong(2, last);
                        ps.executeUpdate();
                    }
                }
                long next = last + 1;
                try (PreparedStatement ps = c.prepareStatement("UPDATE SeqGenState SET CURRENTBATCHEND = ? WHERE SEQNAME = ?")) {
                    ps.setLong(1, next);
                    ps.setString(2, seqName);
                    ps.executeUpdate();
                }
                return next;
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String columnName) {
        return values.get(columnName.toUpperCase());
    }

    public void set(String columnName, Object value) {
        values.put(columnName.toUpperCase(), value);
    }

    public String getString(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v.toString();
    }

    public Long getLong(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
    }

    public Integer getInt(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
    }

    public Boolean getBoolean(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v instanceof Boolean ? (Boolean) v : Boolean.valueOf(v.toString());
    }

    boolean isStored() {
        return storedKey != null;
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
