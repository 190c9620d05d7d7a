/*
 * Reads a status's name from StatusDefinition by its id through a shared singleton.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;

/** Lookups for reminders. */
public class ReminderAPIUtil
{
    private static final ReminderAPIUtil INSTANCE = new ReminderAPIUtil();

    public static ReminderAPIUtil getInstance() {
        return INSTANCE;
    }

    public String getStatusName(Long statusId) throws Exception {
        // A null id returns null without querying the database.
        if (statusId == null) {
            return null;
        }
        return (String) DataAccess.get("StatusDefinition", new Criteria(Column.getColumn("StatusDefinition", "STATUSID"), statusId, QueryConstants.EQUAL))
                .getFirstValue("StatusDefinition", "STATUSNAME");
    }
}
