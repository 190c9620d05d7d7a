// Stand-in for the maker's query framework (not the real library).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery
{
    private final Table baseTable;
    private List<Column> selectColumns = new ArrayList<>();
    private List<Join> joins = new ArrayList<>();
    private List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private Range range;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    @Override
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    @Override
    public void addSelectColumns(List columns) {
        for (Object c : columns) {
            selectColumns.add((Column) c);
        }
    }

    @Override
    public void removeSelectColumn(Column column) {
        selectColumns.remove(column);
    }

    @Override
    public List getSelectColumns() {
        return new ArrayList<>(selectColumns);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public List<Table> getTableList() {
        List<Table> tables = new ArrayList<>();
        tables.add(baseTable);
        for (Join j : joins) {
            tables.add(new Table(j.getReferencedTableName(), j.getReferencedTableAlias()));
        }
        return tables;
    }

    public String toSql(List<Object> params) {
        return toSql(params, selectColumns);
    }

    /** Over the given, already expanded, select list; each value becomes a ? added to params. */
    public String toSql(List<Object> params, List<Column> columns) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(columns.get(i).toSql());
        }
        sb.append(" FROM ").append(baseTable.getTableName()).append(' ').append(baseTable.getTableAlias());
        for (Join j : joins) {
            sb.append(j.toSql());
        }
        if (criteria != null) {
            sb.append(" WHERE ").append(criteria.toSql(params));
        }
        for (int i = 0; i < sortColumns.size(); i++) {
            sb.append(i > 0 ? ", " : " ORDER BY ").append(sortColumns.get(i).toSql());
        }
        if (range != null) {
            if (range.getNumOfObjects() > 0) {
                sb.append(" LIMIT ").append(range.getNumOfObjects());
            }
            if (range.getStartIndex() > 1) {
                sb.append(" OFFSET ").append(range.getStartIndex() - 1);
            }
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        SelectQueryImpl copy = new SelectQueryImpl(baseTable);
        copy.selectColumns = new ArrayList<>(selectColumns);
        copy.joins = new ArrayList<>(joins);
        copy.sortColumns = new ArrayList<>(sortColumns);
        copy.criteria = criteria;
        copy.range = range;
        return copy;
    }

    @Override
    public String toString() {
        List<Object> params = new ArrayList<>();
        return toSql(params) + " " + params;
    }
}
