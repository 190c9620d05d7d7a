// Stand-in for the maker's database layer (not the real library), on H2.
package com.adventnet.db.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import org.h2.jdbcx.JdbcConnectionPool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RelationalAPI
{
    private static RelationalAPI instance;

    private final JdbcConnectionPool pool;
    private final Map<String, TableInfo> tables = new ConcurrentHashMap<>();

    public static class TableInfo
    {
        public final String name;
        public final List<String> columns = new ArrayList<>();
        public final List<String> primaryKey = new ArrayList<>();
        public String generatedColumn;

        TableInfo(String name) {
            this.name = name;
        }
    }

    private RelationalAPI(String url) {
        this.pool = JdbcConnectionPool.create(url, "sa", "");
        this.pool.setMaxConnections(50);
    }

    public static synchronized RelationalAPI initialize(String url) {
        if (instance != null) {
            instance.pool.dispose();
        }
        instance = new RelationalAPI(url);
        return instance;
    }

    public static RelationalAPI getInstance() {
        return instance;
    }

    public Connection getConnection() throws SQLException {
        return pool.getConnection();
    }

    public String getSelectSQL(SelectQuery query) {
        return ((SelectQueryImpl) query).toSql(new ArrayList<>(), expandColumns(query));
    }

    /** By any case of the name; null for an unknown table. */
    public TableInfo getTableInfo(String tableName) throws SQLException {
        String key = tableName.toUpperCase();
        TableInfo info = tables.get(key);
        if (info != null) {
            return info;
        }
        try (Connection c = getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            info = new TableInfo(key);
            try (ResultSet rs = md.getColumns(null, "PUBLIC", key, null)) {
                while (rs.next()) {
                    info.columns.add(rs.getString("COLUMN_NAME"));
                    String remarks = rs.getString("REMARKS");
                    if (remarks != null && remarks.toLowerCase().contains("generated")) {
                        info.generatedColumn = rs.getString("COLUMN_NAME");
                    }
                }
            }
            if (info.columns.isEmpty()) {
                return null;
            }
            try (ResultSet rs = md.getPrimaryKeys(null, "PUBLIC", key)) {
                while (rs.next()) {
                    info.primaryKey.add(rs.getString("COLUMN_NAME"));
                }
            }
        }
        tables.put(key, info);
        return info;
    }

    public List<Column> expandColumns(SelectQuery query) {
        List<Column> out = new ArrayList<>();
        try {
            for (Object o : query.getSelectColumns()) {
                Column col = (Column) o;
                if ("*".equals(col.getColumnName())) {
                    String tableName = col.getTableAlias();
                    for (Table t : query.getTableList()) {
                        if (t.getTableAlias().equalsIgnoreCase(col.getTableAlias())) {
                            tableName = t.getTableName();
                        }
                    }
                    for (String name : getTableInfo(tableName).columns) {
                        out.add(Column.getColumn(col.getTableAlias(), name));
                    }
                } else {
                    out.add(col);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Each result row maps alias or column name to value. */
    public List<Map<String, Object>> executeQuery(SelectQuery query) throws SQLException {
        List<Column> columns = expandColumns(query);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] values : executeQuery(query, columns)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.size(); i++) {
                row.putIfAbsent(columns.get(i).getResultName(), values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    public List<Object[]> executeQuery(SelectQuery query, List<Column> columns) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = ((SelectQueryImpl) query).toSql(params, columns);
        List<Object[]> rows = new ArrayList<>();
        try (Connection c = getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] values = new Object[columns.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = rs.getObject(i + 1);
                    }
                    rows.add(values);
                }
            }
        }
        return rows;
    }

    public static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }
}
