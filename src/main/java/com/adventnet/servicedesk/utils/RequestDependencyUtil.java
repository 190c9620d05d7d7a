/*
 * Keeps RequestDependency rows, which tie a request (WORKORDERID) to the requests it depends on
 * (DEPENDENTWORKORDERID), grouped by GROUPID. getDependencyGroups reads them through plain JDBC
 * into an ordered map, and deleteLastDependentGrp relies on that order to find the highest group
 * when none is given. dissoDependentRequests removes chosen dependents across all groups, and
 * isValidWorkorderId checks that candidate ids all belong to the loaded helpdesk in the live or
 * archive table.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.calvodex.mdh.MDHThreadLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The requests a request depends on (RequestDependency), in numbered groups; live and archived alike.
 */
public class RequestDependencyUtil
{
    private static RequestDependencyUtil instance;

    public static synchronized RequestDependencyUtil getInstance() {
        if (instance == null) {
            instance = new RequestDependencyUtil();
        }
        return instance;
    }

    /** Every id is a request of the loaded helpdesk (an archived one when fromArchive). */
    public boolean isValidWorkorderId(Long[] ids, boolean fromArchive) throws Exception {
        if (ids == null || ids.length == 0) {
            return false;
        }
        String table = fromArchive ? "Arc_WorkOrder" : "WorkOrder";
        // Duplicates fold into the set, so ids [5, 5, 9] are compared with 2 expected rows, not 3.
        Set<Long> wanted = new HashSet<>(Arrays.asList(ids));
        Criteria c = new Criteria(Column.getColumn(table, "WORKORDERID"), wanted.toArray(), QueryConstants.IN)
                .and(Column.getColumn(table, "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL);
        // A null id fails outright; otherwise each distinct id must come back as a row, e.g. ids
        // {5, 9} with only 5 found gives 1 != 2 and false.
        return !wanted.contains(null) && DataAccess.get(table, c).size(table) == wanted.size();
    }

    public void dissoDependentRequests(Long woId, Long[] dependentIds) throws Exception {
        // Only rows of this request whose dependent is listed are deleted; other dependents of the
        // same groups stay.
        Criteria c = new Criteria(Column.getColumn("RequestDependency", "WORKORDERID"), woId, QueryConstants.EQUAL)
                .and(Column.getColumn("RequestDependency", "DEPENDENTWORKORDERID"), dependentIds, QueryConstants.IN);
        DataAccess.delete("RequestDependency", c);
    }

    /** A null groupId means the last (highest) group. */
    public void deleteLastDependentGrp(Long woId, Long groupId) throws Exception {
        if (groupId == null) {
            // getDependencyGroups orders its keys by GROUPID ascending, so reducing to the last
            // key gives the highest group; a request with no groups returns without deleting.
            groupId = getDependencyGroups(woId).keySet().stream().reduce((a, b) -> b).orElse(null);
            if (groupId == null) {
                return;
            }
        }
        Criteria c = new Criteria(Column.getColumn("RequestDependency", "WORKORDERID"), woId, QueryConstants.EQUAL)
                .and(Column.getColumn("RequestDependency", "GROUPID"), groupId, QueryConstants.EQUAL);
        DataAccess.delete("RequestDependency", c);
    }

    public Map<Long, List<Long>> getDependencyGroups(Long woId) throws Exception {
        Map<Long, List<Long>> groups = new LinkedHashMap<>();
        // The connection, statement and result set are closed by try-with-resources even when the
        // query throws.
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT GROUPID, DEPENDENTWORKORDERID FROM RequestDependency"
                     + " WHERE WORKORDERID = ? ORDER BY GROUPID, DEPENDENTWORKORDERID")) {
            ps.setObject(1, woId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // ORDER BY plus the LinkedHashMap keep groups and their dependents ascending,
                    // e.g. rows (2,40), (1,30), (1,10) give {1=[10,30], 2=[40]}; getLong reads an
                    // SQL NULL as 0.
                    groups.computeIfAbsent(rs.getLong(1), g -> new ArrayList<>()).add(rs.getLong(2));
                }
            }
        }
        return groups;
    }
}
