// Stand-in for the maker's query framework (not the real library): type 1 is LEFT OUTER, 2 is INNER.
package com.adventnet.ds.query;

public class Join
{
    private final String baseTableAlias;
    private final String referencedTableName;
    private final String referencedTableAlias;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable, referencedTable, baseColumns, referencedColumns, baseTable, referencedTable, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
                String baseTableAlias, String referencedTableAlias, int joinType) {
        this.baseTableAlias = baseTableAlias;
        this.referencedTableName = referencedTable;
        this.referencedTableAlias = referencedTableAlias;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.joinType = joinType;
    }

    public String getReferencedTableName() {
        return referencedTableName;
    }

    public String getReferencedTableAlias() {
        return referencedTableAlias;
    }

    public String toSql() {
        StringBuilder sb = new StringBuilder(joinType == QueryConstants.INNER_JOIN ? " INNER JOIN " : " LEFT OUTER JOIN ");
        sb.append(referencedTableName).append(' ').append(referencedTableAlias).append(" ON ");
        for (int i = 0; i < baseColumns.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(baseTableAlias).append('.').append(baseColumns[i]).append(" = ")
              .append(referencedTableAlias).append('.').append(referencedColumns[i]);
        }
        return sb.toString();
    }
}
