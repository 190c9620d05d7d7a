/*
 * Reads notification settings by type and fills a template's placeholders from a DataObject. Each
 * entry of a replace list names a placeholder and the table and column whose first value replaces
 * it. The two static builders supply those entries for event reminders and for requests.
 */
package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Notification templates (NotificationContent by type) and the filling of their $placeholders.
 */
public class NotificationUtil
{
    private static NotificationUtil instance;

    public static synchronized NotificationUtil getInstance() {
        if (instance == null) {
            instance = new NotificationUtil();
        }
        return instance;
    }

    public boolean isNotificationEnabled(String type) throws Exception {
        // Only a stored Boolean TRUE counts as enabled; a missing row or a null value reads as
        // disabled.
        return Boolean.TRUE.equals(getNotificationDetails(type).getFirstValue("NotificationContent", "ISENABLED"));
    }

    public DataObject getNotificationDetails(String type) throws Exception {
        return DataAccessUtil.get("NotificationContent", "NOTIFICATIONTYPE", type);
    }

    /**
     * Replaces each placeholder of the list ({placeholder, table, column}) with that value in details
     * (...TIME columns as dates); a missing value becomes "" when blankMissing, else the placeholder stays.
     */
    public String getReplacedString(String text, DataObject details, ArrayList<String[]> replaceList, boolean blankMissing) {
        if (text == null) {
            return null;
        }
        for (String[] entry : replaceList) {
            // Only the first row of the named table supplies the value, so details holding several
            // rows still fill one value per placeholder.
            Object value = details.getFirstValue(entry[1], entry[2]);
            // Numbers in columns ending in TIME are read as epoch milliseconds and printed in the
            // default time zone. For example, a SCHEDULEDSTARTTIME becomes text like yyyy-MM-dd
            // HH:mm.
            if (value instanceof Number && entry[2].toUpperCase().endsWith("TIME")) {
                value = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((Number) value).longValue()));
            }
            if (value != null || blankMissing) {
                // String.replace swaps every occurrence. Each entry runs over text already changed
                // by earlier entries, so the order of the list matters.
                text = text.replace(entry[0], value == null ? "" : value.toString());
            }
        }
        return text;
    }

    /**
     * $ScheduledStart and $ScheduledEnd map to TIME columns, so they are printed as dates. $Owner
     * reads AaaUser, so details must include that table for it to be filled.
     */
    public static ArrayList<String[]> getReplaceListForEventReminder() {
        ArrayList<String[]> list = new ArrayList<>();
        list.add(new String[] {"$TaskID", "TaskTable", "TASKID"});
        list.add(new String[] {"$Title", "TaskTable", "TITLE"});
        list.add(new String[] {"$Description", "TaskTable", "DESCRIPTION"});
        list.add(new String[] {"$ScheduledStart", "TaskTable", "SCHEDULEDSTARTTIME"});
        list.add(new String[] {"$ScheduledEnd", "TaskTable", "SCHEDULEDENDTIME"});
        list.add(new String[] {"$Owner", "AaaUser", "FIRST_NAME"});
        return list;
    }

    /**
     * $CreatedTime is printed as a date. $Requester, like $Owner, needs an AaaUser row in details.
     */
    public static ArrayList<String[]> getReplaceListForRequest() {
        ArrayList<String[]> list = new ArrayList<>();
        list.add(new String[] {"$RequestID", "WorkOrder", "WORKORDERID"});
        list.add(new String[] {"$Title", "WorkOrder", "TITLE"});
        list.add(new String[] {"$Description", "WorkOrder", "DESCRIPTION"});
        list.add(new String[] {"$CreatedTime", "WorkOrder", "CREATEDTIME"});
        list.add(new String[] {"$Requester", "AaaUser", "FIRST_NAME"});
        return list;
    }
}
