package com.adventnet.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

/**
 * Schedules of the task engine.
 */
public class CalendarScheduler
{
    /** Deletes the named Schedule row with its Task_Input rows; nothing when there is none. */
    public static void deleteSchedule(String scheduleName) throws Exception {
        Object scheduleId = DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), scheduleName, 0))
                .getFirstValue("Schedule", "SCHEDULE_ID");
        if (scheduleId != null) {
            DataAccess.delete("Task_Input", new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0));
            DataAccess.delete("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, 0));
        }
    }
}
