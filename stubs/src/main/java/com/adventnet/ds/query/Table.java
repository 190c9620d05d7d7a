// Stand-in for the maker's query framework (not the real library).
package com.adventnet.ds.query;

public class Table
{
    private final String tableName;
    private final String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    @Override
    public String toString() {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
