/*
 * Looks up user groups: the signed-in user's memberships, and the groups a solution is limited to.
 * The first reads UserGroupMembers for the user id from ServiceDeskUtil. The second joins
 * SolutionUGMapping to UserGroup and returns an id-to-name map sorted by key.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/** User groups and the groups an entity is limited to. */
public class UserGroupUtil
{
    private static final UserGroupUtil INSTANCE = new UserGroupUtil();

    public static UserGroupUtil getInstance() {
        return INSTANCE;
    }

    /** Ids of the groups the signed-in user belongs to. */
    public ArrayList getUserGroupsForLoggedInUser() throws Exception {
        ArrayList<Long> groups = new ArrayList<>();
        Long userId = ServiceDeskUtil.getInstance().getUserId();
        // Without a signed-in user the list stays empty, and no query runs.
        if (userId != null) {
            Iterator rows = DataAccess.get("UserGroupMembers", new Criteria(Column.getColumn("UserGroupMembers", "USERID"), userId, QueryConstants.EQUAL))
                    .getRows("UserGroupMembers");
            while (rows.hasNext()) {
                // One entry per membership row, so the list holds as many ids as the user has
                // rows.
                groups.add((Long) ((Row) rows.next()).get("USERGROUPID"));
            }
        }
        return groups;
    }

    /**
     * Passes a null mode, which the three-argument form does not read either.
     */
    public TreeMap getSelectedUserGroupsList(Long entityId, String module) throws Exception {
        return getSelectedUserGroupsList(entityId, module, null);
    }

    /** The groups (id as text to name) the solution is limited to, whatever the mode; module is always "Solution". */
    public TreeMap getSelectedUserGroupsList(Long entityId, String module, String mode) throws Exception {
        // Starts from the mapping table and inner-joins UserGroup, so mappings to deleted groups
        // drop out.
        SelectQuery query = new SelectQueryImpl(Table.getTable("SolutionUGMapping"));
        query.addJoin(new Join("SolutionUGMapping", "UserGroup", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, QueryConstants.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("UserGroup", "*"));
        // Only SOLUTIONID is filtered; the module argument plays no part.
        query.setCriteria(new Criteria(Column.getColumn("SolutionUGMapping", "SOLUTIONID"), entityId, QueryConstants.EQUAL));
        DataObject groups = DataAccess.get(query);
        TreeMap<String, String> selected = new TreeMap<>();
        Iterator rows = groups.getRows("UserGroup");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // Keys are text, so the TreeMap sorts them as strings: group "10" comes before "9". A
            // repeated group id keeps a single entry.
            selected.put(String.valueOf(row.get("USERGROUPID")), (String) row.get("GROUPNAME"));
        }
        return selected;
    }
}
