/*
 * Describes six configurable pick lists by name, each mapped to an array naming the table that
 * stores it and its id, name and description columns.
 */
package com.adventnet.servicedesk.admin.util;

import java.util.HashMap;

public class HdAdminUtil
{
    private static HdAdminUtil instance;

    public static synchronized HdAdminUtil getInstance() {
        if (instance == null) {
            instance = new HdAdminUtil();
        }
        return instance;
    }

    /** The configured lists by name: {table, id column, name column, description column}. */
    public HashMap getConfModelDetails() {
        // A new map and new arrays are built on each call, so a caller may change them without
        // affecting later calls. Each array keeps the order table, id column, name column,
        // description column.
        HashMap<String, String[]> lists = new HashMap<>();
        lists.put("Priority", new String[]{"PriorityDefinition", "PRIORITYID", "PRIORITYNAME", "DESCRIPTION"});
        lists.put("Level", new String[]{"LevelDefinition", "LEVELID", "LEVELNAME", "DESCRIPTION"});
        lists.put("Impact", new String[]{"ImpactDefinition", "IMPACTID", "IMPACTNAME", "DESCRIPTION"});
        lists.put("Urgency", new String[]{"UrgencyDefinition", "URGENCYID", "URGENCYNAME", "DESCRIPTION"});
        lists.put("RequestType", new String[]{"RequestTypeDefinition", "REQUESTTYPEID", "REQUESTTYPENAME", "DESCRIPTION"});
        lists.put("Category", new String[]{"CategoryDefinition", "CATEGORYID", "CATEGORYNAME", "DESCRIPTION"});
        return lists;
    }
}
