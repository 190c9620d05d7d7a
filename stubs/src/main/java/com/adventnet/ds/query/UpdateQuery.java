// Stand-in for the maker's query framework (not the real library): UPDATE table SET ... WHERE ...
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery
{
    void setUpdateColumn(String column, Object value);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    String getTableName();

    Map<String, Object> getUpdateColumns();
}
