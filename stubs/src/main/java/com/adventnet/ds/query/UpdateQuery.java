// Stand-in for the maker's query framework (not the real library).
package com.adventnet.ds.query;

public interface UpdateQuery
{
    void setUpdateColumn(String column, Object value);

    void setCriteria(Criteria criteria);
}
