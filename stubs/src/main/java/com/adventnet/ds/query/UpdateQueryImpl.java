// Stand-in for the maker's query framework (not the real library).
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery
{
    private final String tableName;
    private final Map<String, Object> updateColumns = new LinkedHashMap<>();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setUpdateColumn(String column, Object value) {
        updateColumns.put(column, value);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /** UPDATE with a ? for every value; a null value sets SQL NULL. */
    public String toSql(List<Object> params) {
        StringBuilder sb = new StringBuilder("UPDATE ").append(tableName).append(' ').append(tableName).append(" SET ");
        int i = 0;
        for (Map.Entry<String, Object> e : updateColumns.entrySet()) {
            sb.append(i++ > 0 ? ", " : "").append(e.getKey()).append(" = ?");
            params.add(e.getValue());
        }
        if (criteria != null) {
            sb.append(" WHERE ").append(criteria.toSql(params));
        }
        return sb.toString();
    }
}
