// Stand-in for the maker's query framework (not the real library): a named one-column subquery, used
// as the value of an IN criteria.
package com.adventnet.ds.query;

public class DerivedColumn extends Column
{
    private final SelectQuery subQuery;

    public DerivedColumn(String name, SelectQuery subQuery) {
        super(name, name);
        this.subQuery = subQuery;
    }

    public SelectQuery getSubQuery() {
        return subQuery;
    }
}
