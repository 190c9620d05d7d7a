/*
 * Builds, without running it, a query over archived tasks. The archived task table is joined to
 * the archived request-to-task link on TASKID, narrowed to one archived request and ordered by
 * task id. The query is returned for the caller to execute.
 */
package com.adventnet.servicedesk.archive.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

public class SDArchiveQueryUtil
{
    private static SDArchiveQueryUtil instance;

    public static synchronized SDArchiveQueryUtil getInstance() {
        if (instance == null) {
            instance = new SDArchiveQueryUtil();
        }
        return instance;
    }

    public SelectQuery getTaskViewQuery(Long archivedWoId) {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Arc_TaskTable"));
        // An inner join, so a task with no link row is left out, and a task is returned once for
        // each link row that ties it to the request.
        sq.addJoin(new Join("Arc_TaskTable", "Arc_WorkOrderToTask", new String[]{"TASKID"}, new String[]{"TASKID"}, QueryConstants.INNER_JOIN));
        sq.addSelectColumn(Column.getColumn("Arc_TaskTable", "TASKID"));
        sq.addSelectColumn(Column.getColumn("Arc_TaskTable", "TITLE"));
        sq.addSelectColumn(Column.getColumn("Arc_TaskTable", "DESCRIPTION"));
        // The request id is selected as well, so each result row states the archived request it
        // belongs to.
        sq.addSelectColumn(Column.getColumn("Arc_WorkOrderToTask", "WORKORDERID"));
        sq.setCriteria(new Criteria(Column.getColumn("Arc_WorkOrderToTask", "WORKORDERID"), archivedWoId, QueryConstants.EQUAL));
        // Ordering on TASKID gives the tasks a fixed, repeatable order across calls.
        sq.addSortColumn(new SortColumn(Column.getColumn("Arc_TaskTable", "TASKID"), true));
        return sq;
    }
}
