// Stand-in for the maker's query framework (not the real library): comparator constants.
package com.adventnet.ds.query;

public interface QueryConstants
{
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    int LIKE = 2;
    int IN = 8;
    int INNER_JOIN = 2;
}
