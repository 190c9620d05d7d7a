package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

/**
 * Lookups for reminders.
 */
public class ReminderAPIUtil
{
    private static ReminderAPIUtil instance;

    public static synchronized ReminderAPIUtil getInstance() {
        if (instance == null) {
            instance = new ReminderAPIUtil();
        }
        return instance;
    }

    /** The StatusDefinition name of the status id; null when unknown. */
    public String getStatusName(Long statusId) throws Exception {
        if (statusId == null) {
            return null;
        }
        return (String) DataAccess.get("StatusDefinition", new Criteria(Column.getColumn("StatusDefinition", "STATUSID"), statusId, 0))
                .getFirstValue("StatusDefinition", "STATUSNAME");
    }
}
