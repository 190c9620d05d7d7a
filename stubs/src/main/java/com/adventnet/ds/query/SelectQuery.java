// Stand-in for the maker's query framework (not the real library).
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Cloneable
{
    void addSelectColumn(Column column);

    void addSelectColumns(List columns);

    void removeSelectColumn(Column column);

    List getSelectColumns();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void setRange(Range range);

    void addJoin(Join join);

    void addSortColumn(SortColumn sortColumn);

    List<Table> getTableList();

    Object clone();
}
