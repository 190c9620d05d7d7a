/*
 * Suspends every run of a named schedule in one update. It sets ADMIN_STATUS to 4 on the
 * Task_Input rows whose SCHEDULE_ID belongs to a Schedule row of that name, then logs how many
 * rows changed. A single shared instance is created on first use by the synchronized getInstance.
 */
package com.adventnet.servicedesk.admin.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AdminUtil
{
    private static Logger logger = Logger.getLogger(AdminUtil.class.getName());
    private static AdminUtil instance;

    public static synchronized AdminUtil getInstance() {
        if (instance == null) {
            instance = new AdminUtil();
        }
        return instance;
    }

    public void suspendTask(String taskName) throws Exception {
        // The subquery only selects ids and is never run on its own; it becomes the right-hand
        // side of the IN criterion below.
        SelectQuery schedule = new SelectQueryImpl(Table.getTable("Schedule"));
        schedule.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_ID"));
        schedule.setCriteria(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), taskName, QueryConstants.EQUAL));
        UpdateQuery uq = new UpdateQueryImpl("Task_Input");
        uq.setUpdateColumn("ADMIN_STATUS", 4);
        // The IN subquery collects the ids of all schedules with that name, so every one of
        // several same-named schedules is suspended. When nothing matches, no row changes and the
        // log reports a count of 0.
        uq.setCriteria(new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), new DerivedColumn("SCHEDULE_ID", schedule), QueryConstants.IN));
        int count = DataAccess.update(uq);
        logger.log(Level.INFO, "Suspended {0} run(s) of schedule {1}", new Object[] {count, taskName});
    }
}
