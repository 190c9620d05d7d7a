package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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

/**
 * User groups (UserGroup, UserGroupMembers) and the groups an entity is limited to.
 */
public class UserGroupUtil
{
    private static UserGroupUtil instance;

    public static synchronized UserGroupUtil getInstance() {
        if (instance == null) {
            instance = new UserGroupUtil();
        }
        return instance;
    }

    /** Ids (Long) of the groups the signed-in user belongs to; empty when anonymous. */
    public ArrayList getUserGroupsForLoggedInUser() throws Exception {
        ArrayList<Long> groups = new ArrayList<>();
        Long userId = ServiceDeskUtil.getInstance().getUserId();
        if (userId != null) {
            Iterator rows = DataAccess.get("UserGroupMembers", new Criteria(Column.getColumn("UserGroupMembers", "USERID"), userId, 0))
                    .getRows("UserGroupMembers");
            while (rows.hasNext()) {
                groups.add((Long) ((Row) rows.next()).get("USERGROUPID"));
            }
        }
        return groups;
    }

    public TreeMap getSelectedUserGroupsList(Long entityId, String module) throws Exception {
        return getSelectedUserGroupsList(entityId, module, null);
    }

    /**
     * The groups the entity is limited to: group id (as a String) to group name. Only the "Solution"
     * module has group limits; a solution's groups hold for every mode.
     */
    public TreeMap getSelectedUserGroupsList(Long entityId, String module, String mode) throws Exception {
        if (!"Solution".equals(module)) {
            throw new IllegalArgumentException("No user groups for module " + module);
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("SolutionUGMapping"));
        query.addJoin(new Join("SolutionUGMapping", "UserGroup", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2));
        query.addSelectColumn(Column.getColumn("UserGroup", "*"));
        query.setCriteria(new Criteria(Column.getColumn("SolutionUGMapping", "SOLUTIONID"), entityId, 0));
        DataObject groups = DataAccess.get(query);
        TreeMap<String, String> selected = new TreeMap<>();
        Iterator rows = groups.getRows("UserGroup");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            selected.put(String.valueOf(row.get("USERGROUPID")), (String) row.get("GROUPNAME"));
        }
        return selected;
    }
}
