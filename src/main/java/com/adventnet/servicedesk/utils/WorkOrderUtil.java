package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.task.RequestNotificationTask;
import com.adventnet.taskengine.TaskEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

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
        notifyNewRequest(workOrder);
        return (Long) workOrder.get("WORKORDERID");
    }

    /** The task's TaskTable row, with its owner's AaaUser row when the task has one. */
    public DataObject getTaskDetails(Long taskId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskTable"));
        query.addSelectColumn(Column.getColumn("TaskTable", "*"));
        query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        query.addJoin(new Join("TaskTable", "AaaUser", new String[] {"USERID"}, new String[] {"USER_ID"}, 1));
        query.setCriteria(new Criteria(Column.getColumn("TaskTable", "TASKID"), taskId, 0));
        return DataAccess.get(query);
    }

    /** Hands the new request's notification (NewRequest_Notify, to its requester) to the task engine, to be sent at once. */
    private void notifyNewRequest(Row workOrder) {
        try {
            HashMap<String, Object> notification = new HashMap<>();
            ArrayList<Long> ids = new ArrayList<>();
            ids.add((Long) workOrder.get("WORKORDERID"));
            notification.put("NOTIFY-FROM", "workorder");
            notification.put("HELPDESKID", workOrder.getLong("HELPDESKID"));
            notification.put("WOIDFINAL", ids);
            notification.put("NOTIFYFINAL", "NewRequest_Notify");
            notification.put("OPERATIONDETAILFINAL", "ADD");
            TaskEngine.getInstance().runNow(RequestNotificationTask.class.getName(), notification);
        } catch (Exception e) {
            Logger.getLogger(WorkOrderUtil.class.getName()).log(Level.SEVERE, "Cannot hand over the notification of request " + workOrder.get("WORKORDERID"), e);
        }
    }
}
