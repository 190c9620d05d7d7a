/*
 * Thin wrappers over DataAccess. They run a query, fetch a table's rows by criteria or by one
 * column being equal to a value, read one column of the first match, and store changes. The
 * single-column fetch and the value read are static; the rest go through a lazily created
 * singleton.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Plain data access, with no helpdesk scoping: callers filter HELPDESKID themselves.
 */
public class DataAccessUtil
{
    private static DataAccessUtil instance;

    public static synchronized DataAccessUtil getInstance() {
        if (instance == null) {
            instance = new DataAccessUtil();
        }
        return instance;
    }

    public DataObject get(SelectQuery query) throws Exception {
        return DataAccess.get(query);
    }

    /** All rows of the table that match; a null criteria gives every row. */
    public DataObject get(String table, Criteria criteria) throws Exception {
        return DataAccess.get(table, criteria);
    }

    public static DataObject get(String table, String column, Object value) throws Exception {
        // Builds an equality criteria on the given column of the same table.
        return DataAccess.get(table, new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL));
    }

    public static Object getValue(String table, String keyColumn, Object key, String column) throws Exception {
        // Reads only the first matching row, so when several rows match, the rest are ignored.
        return get(table, keyColumn, key).getFirstValue(table, column);
    }

    public DataObject update(DataObject dataObject) throws Exception {
        // Stores the DataObject's changes and returns what DataAccess.update returns.
        return DataAccess.update(dataObject);
    }
}
