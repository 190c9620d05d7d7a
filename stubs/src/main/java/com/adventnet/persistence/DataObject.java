// Stand-in for the maker's persistence layer (not the real library): rows per table in result order.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataObject
{
    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    /** Rows to insert, in the order they were added (parents before children). */
    final List<Row> addedRows = new ArrayList<>();
    final Set<Row> updatedRows = new LinkedHashSet<>();

    private List<Row> rowsOf(String table) {
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            if (e.getKey().equalsIgnoreCase(table)) {
                return e.getValue();
            }
        }
        return new ArrayList<>();
    }

    void holdRow(String table, Row row) {
        List<Row> rows = rowsOf(table);
        if (rows.isEmpty()) {
            tables.put(table, rows);
        }
        rows.add(row);
    }

    private static boolean matches(Row row, Criteria c) {
        return c == null || c.matches((t, col) -> row.get(col));
    }

    public Row getRow(String table) {
        List<Row> rows = rowsOf(table);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getRow(String table, Criteria c) {
        for (Row r : rowsOf(table)) {
            if (matches(r, c)) {
                return r;
            }
        }
        return null;
    }

    public Row getFirstRow(String table) {
        return getRow(table);
    }

    public Iterator getRows(String table) {
        return new ArrayList<>(rowsOf(table)).iterator();
    }

    public Iterator getRows(String table, Criteria c) {
        List<Row> out = new ArrayList<>();
        for (Row r : rowsOf(table)) {
            if (matches(r, c)) {
                out.add(r);
            }
        }
        return out.iterator();
    }

    public Object getFirstValue(String table, String column) {
        Row r = getRow(table);
        return r == null ? null : r.get(column);
    }

    public Object getValue(String table, String column, Criteria c) {
        Row r = getRow(table, c);
        return r == null ? null : r.get(column);
    }

    public DataObject getDataObject(String table, Criteria c) {
        DataObject d = new DataObject();
        Iterator it = getRows(table, c);
        while (it.hasNext()) {
            d.holdRow(table, (Row) it.next());
        }
        return d;
    }

    public boolean containsTable(String table) {
        return !rowsOf(table).isEmpty();
    }

    public boolean isEmpty() {
        return tables.values().stream().allMatch(List::isEmpty);
    }

    public int size(String table) {
        return rowsOf(table).size();
    }

    public void addRow(Row row) {
        holdRow(row.getTableName(), row);
        addedRows.add(row);
    }

    public void updateRow(Row row) {
        if (!rowsOf(row.getTableName()).contains(row)) {
            holdRow(row.getTableName(), row);
        }
        updatedRows.add(row);
    }

    public void merge(DataObject other) {
        for (Map.Entry<String, List<Row>> e : other.tables.entrySet()) {
            for (Row r : e.getValue()) {
                if (!rowsOf(e.getKey()).contains(r)) {
                    holdRow(e.getKey(), r);
                }
            }
        }
        for (Row r : other.addedRows) {
            if (!addedRows.contains(r)) {
                addedRows.add(r);
            }
        }
        updatedRows.addAll(other.updatedRows);
    }

    @Override
    public String toString() {
        return "DataObject" + tables;
    }
}
