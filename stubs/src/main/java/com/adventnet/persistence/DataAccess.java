// Stand-in for the maker's persistence layer (not the real library), on H2; values are JDBC parameters.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataAccess
{
    private DataAccess() {
    }

    public static DataObject constructDataObject() {
        return new DataObject();
    }

    /** One Row per table alias and result row; none for all-null values (outer join), none held twice. */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        RelationalAPI api = RelationalAPI.getInstance();
        try {
            List<Column> columns = api.expandColumns(query);
            Map<String, String> tableNames = new LinkedHashMap<>();
            for (Table t : query.getTableList()) {
                tableNames.put(t.getTableAlias().toUpperCase(), t.getTableName());
            }
            DataObject result = new DataObject();
            Map<String, Row> seen = new HashMap<>();
            for (Object[] values : api.executeQuery(query, columns)) {
                Map<String, Row> byAlias = new LinkedHashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    Column col = columns.get(i);
                    if (col.getFunction() != null) {
                        continue;
                    }
                    String alias = col.getTableAlias();
                    Row row = byAlias.computeIfAbsent(alias.toUpperCase(), a -> new Row(alias, true));
                    if (values[i] != null || !row.values.containsKey(col.getColumnName().toUpperCase())) {
                        row.values.put(col.getColumnName().toUpperCase(), values[i]);
                    }
                }
                for (Map.Entry<String, Row> e : byAlias.entrySet()) {
                    Row row = e.getValue();
                    if (row.values.values().stream().allMatch(java.util.Objects::isNull)) {
                        continue;
                    }
                    RelationalAPI.TableInfo info = api.getTableInfo(tableNames.getOrDefault(e.getKey(), e.getKey()));
                    Map<String, Object> key = keyOf(info, row);
                    String identity = e.getKey() + key;
                    if (key != null && seen.containsKey(identity)) {
                        continue;
                    }
                    row.storedKey = key != null ? key : new LinkedHashMap<>(row.values);
                    seen.put(identity, row);
                    result.holdRow(row.getTableName(), row);
                }
            }
            return result;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    public static DataObject get(String table, Criteria criteria) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(Table.getTable(table));
        sq.addSelectColumn(Column.getColumn(table, "*"));
        sq.setCriteria(criteria);
        return get(sq);
    }

    private static Map<String, Object> keyOf(RelationalAPI.TableInfo info, Row row) {
        if (info == null || info.primaryKey.isEmpty()) {
            return null;
        }
        Map<String, Object> key = new LinkedHashMap<>();
        for (String k : info.primaryKey) {
            if (!row.values.containsKey(k)) {
                return null;
            }
            key.put(k, row.values.get(k));
        }
        return key;
    }

    /** Inserts the unstored rows of addRow, in order. */
    public static DataObject add(DataObject d) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.setAutoCommit(false);
            try {
                for (Row row : d.addedRows) {
                    if (row.isStored()) {
                        continue;
                    }
                    List<String> cols = new ArrayList<>();
                    List<Object> params = new ArrayList<>();
                    for (Map.Entry<String, Object> e : row.values.entrySet()) {
                        if (e.getValue() != null) {
                            cols.add(e.getKey());
                            params.add(e.getValue());
                        }
                    }
                    String sql = "INSERT INTO " + row.getTableName() + " (" + String.join(", ", cols) + ") VALUES ("
                            + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
                    try (PreparedStatement ps = c.prepareStatement(sql)) {
                        RelationalAPI.bind(ps, params);
                        ps.executeUpdate();
                    }
                }
                c.commit();
            } catch (SQLException e) {
                c.rollback();
                throw e;
            }
            for (Row row : d.addedRows) {
                if (!row.isStored()) {
                    reload(row);
                }
            }
            d.addedRows.clear();
            return d;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /** Reads the stored row back, so that column defaults show, and marks it stored. */
    private static void reload(Row row) throws SQLException, DataAccessException {
        RelationalAPI.TableInfo info = RelationalAPI.getInstance().getTableInfo(row.getTableName());
        Map<String, Object> key = keyOf(info, row);
        if (key == null || key.containsValue(null)) {
            row.storedKey = new LinkedHashMap<>(row.values);
            return;
        }
        Criteria c = null;
        for (Map.Entry<String, Object> e : key.entrySet()) {
            Criteria k = new Criteria(Column.getColumn(row.getTableName(), e.getKey()), e.getValue(), 0);
            c = c == null ? k : c.and(k);
        }
        Row stored = get(row.getTableName(), c).getRow(row.getTableName());
        if (stored != null) {
            row.values.putAll(stored.values);
        }
        row.storedKey = keyOf(info, row);
    }

    public static DataObject update(DataObject d) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            for (Row row : d.updatedRows) {
                if (!row.isStored()) {
                    continue;
                }
                List<Object> params = new ArrayList<>();
                StringBuilder sql = new StringBuilder("UPDATE ").append(row.getTableName()).append(" SET ");
                int i = 0;
                for (Map.Entry<String, Object> e : row.values.entrySet()) {
                    sql.append(i++ > 0 ? ", " : "").append(e.getKey()).append(" = ?");
                    params.add(e.getValue());
                }
                sql.append(" WHERE ");
                i = 0;
                for (Map.Entry<String, Object> e : row.storedKey.entrySet()) {
                    sql.append(i++ > 0 ? " AND " : "").append(e.getKey());
                    if (e.getValue() == null) {
                        sql.append(" IS NULL");
                    } else {
                        sql.append(" = ?");
                        params.add(e.getValue());
                    }
                }
                try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
                    RelationalAPI.bind(ps, params);
                    ps.executeUpdate();
                }
                RelationalAPI.TableInfo info = RelationalAPI.getInstance().getTableInfo(row.getTableName());
                Map<String, Object> key = keyOf(info, row);
                row.storedKey = key != null ? key : new LinkedHashMap<>(row.values);
            }
            d.updatedRows.clear();
            return d;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = ((UpdateQueryImpl) query).toSql(params);
        return execute(sql, params);
    }

    public static int delete(String table, Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + table + " " + table + (criteria == null ? "" : " WHERE " + criteria.toSql(params));
        return execute(sql, params);
    }

    private static int execute(String sql, List<Object> params) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
