// Stand-in for the maker's query framework (not the real library): a column ("*" for all) or its MAX.
package com.adventnet.ds.query;

public class Column
{
    private final String tableAlias;
    private final String columnName;
    private final String columnAlias;
    private final String function;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this(tableAlias, columnName, columnAlias, null);
    }

    private Column(String tableAlias, String columnName, String columnAlias, String function) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
        this.function = function;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    public Column maximum() {
        return new Column(tableAlias, columnName, columnAlias, "MAX");
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getFunction() {
        return function;
    }

    public String getResultName() {
        return columnAlias != null ? columnAlias : columnName;
    }

    public String toSql() {
        String ref = tableAlias + "." + columnName;
        return function == null ? ref : function + "(" + ref + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Column)) {
            return false;
        }
        Column c = (Column) o;
        return tableAlias.equalsIgnoreCase(c.tableAlias) && columnName.equalsIgnoreCase(c.columnName)
                && java.util.Objects.equals(columnAlias, c.columnAlias) && java.util.Objects.equals(function, c.function);
    }

    @Override
    public int hashCode() {
        return (tableAlias.toUpperCase() + "." + columnName.toUpperCase()).hashCode();
    }

    @Override
    public String toString() {
        return toSql() + (columnAlias != null ? " AS " + columnAlias : "");
    }
}
