// Stand-in for the maker's query framework (not the real library): a subquery, as an IN criteria's value.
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
