// Stand-in for the maker's query framework (not the real library).
package com.adventnet.ds.query;

public class SortColumn
{
    private final Column column;
    private final boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public String toSql() {
        return column.toSql() + (ascending ? " ASC" : " DESC");
    }
}
