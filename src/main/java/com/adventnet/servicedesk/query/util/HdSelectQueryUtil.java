/*
 * Runs a select query and wraps its result in a CVTableModel. RelationalAPI first expands the
 * query's columns, and the query runs with that expanded column list.
 */
package com.adventnet.servicedesk.query.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.model.table.CVTableModel;

public class HdSelectQueryUtil
{
    private static HdSelectQueryUtil instance;

    public static synchronized HdSelectQueryUtil getInstance() {
        if (instance == null) {
            instance = new HdSelectQueryUtil();
        }
        return instance;
    }

    public CVTableModel getTableModel(SelectQuery query) throws Exception {
        RelationalAPI api = RelationalAPI.getInstance();
        return new CVTableModel(api.executeQuery(query, api.expandColumns(query)));
    }
}
