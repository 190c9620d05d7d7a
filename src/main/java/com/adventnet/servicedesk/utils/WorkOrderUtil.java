package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

/**
 * Requests: creating them and reading their values.
 */
public class WorkOrderUtil
{
    private static WorkOrderUtil instance;

    public static synchronized WorkOrderUtil getInstance() {
        if (instance == null) {
            instance = new WorkOrderUtil();
        }
        return instance;
    }

    /** Stores a new request (a WorkOrder row made with new Row) and gives its id. Every request is created here. */
    public Long addWorkOrder(Row workOrder) throws Exception {
        if (workOrder.get("CREATEDTIME") == null) {
            workOrder.set("CREATEDTIME", System.currentTimeMillis());
        }
        DataObject d = new DataObject();
        d.addRow(workOrder);
        DataAccess.add(d);
        return (Long) workOrder.get("WORKORDERID");
    }

    /** The column's value in the row of the table whose key column equals id; null when there is no such row. */
    public Object getRequestValue(String table, String column, Long id, String keyColumn) throws Exception {
        return DataAccess.get(table, new Criteria(Column.getColumn(table, keyColumn), id, 0)).getFirstValue(table, column);
    }
}
