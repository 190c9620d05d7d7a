/*
 * Deletes a named schedule. It finds the SCHEDULE_ID of the first row with that name, then removes
 * the Task_Input rows that refer to it and then the Schedule row. An unknown name does nothing.
 */
package com.adventnet.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.servicedesk.utils.DataAccessUtil;

public class CalendarScheduler
{
    public static void deleteSchedule(String scheduleName) throws Exception {
        Object scheduleId = DataAccessUtil.getValue("Schedule", "SCHEDULE_NAME", scheduleName, "SCHEDULE_ID");
        if (scheduleId != null) {
            // Task_Input rows go first, so no input row is left pointing at a schedule that has
            // already been deleted.
            DataAccess.delete("Task_Input", new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
            DataAccess.delete("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
        }
    }
}
