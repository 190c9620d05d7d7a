/*
 * Answers two knowledge base questions. The first is whether requesters may view solutions, taken
 * from a global config value. The second is a solution's details: Solution is joined with
 * SolutionInfo, and the first row's values are copied into a new SolutionForm.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.kbase.form.SolutionForm;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;

public class SolutionUtil
{
    private static SolutionUtil instance;

    public static synchronized SolutionUtil getInstance() {
        if (instance == null) {
            instance = new SolutionUtil();
        }
        return instance;
    }

    public boolean checkRequesterCanAccessSolution() throws Exception {
        // Any value other than true, in any letter case, denies access, and so does a missing
        // value.
        return "true".equalsIgnoreCase(GlobalConfigUtil.getInstance().getGlobalConfigValue("REQUESTER_CAN_VIEW", "SOLUTIONS_ACCESS"));
    }

    public SolutionForm getSolutionDetails(Long solutionId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Solution"));
        // An inner join, so a solution without a SolutionInfo row is not found and the method
        // returns null.
        query.addJoin(new Join("Solution", "SolutionInfo", new String[]{"SOLUTIONID"}, new String[]{"SOLUTIONID"}, QueryConstants.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Solution", "*"));
        query.addSelectColumn(Column.getColumn("SolutionInfo", "*"));
        query.setCriteria(new Criteria(Column.getColumn("Solution", "SOLUTIONID"), solutionId, QueryConstants.EQUAL));
        DataObject solution = DataAccessUtil.getInstance().get(query);
        // With no matching row the result holds no Solution table, and callers get null instead of
        // an empty form.
        if (!solution.containsTable("Solution")) {
            return null;
        }
        SolutionForm form = new SolutionForm();
        form.setSolutionID((Long) solution.getFirstValue("Solution", "SOLUTIONID"));
        form.setApprovalStatusID((Long) solution.getFirstValue("Solution", "STATUSID"));
        form.setLastModifiedBy((Long) solution.getFirstValue("Solution", "LASTMODIFIEDBY"));
        // A null ISPUBLIC becomes FALSE through the form's setter.
        form.setIsPublic((Boolean) solution.getFirstValue("SolutionInfo", "ISPUBLIC"));
        // Only a stored TRUE sets the user-group flag; null or false leaves it clear.
        form.setHasSolutionHaveUG(Boolean.TRUE.equals(solution.getFirstValue("SolutionInfo", "HAS_USER_GROUP")));
        return form;
    }
}
