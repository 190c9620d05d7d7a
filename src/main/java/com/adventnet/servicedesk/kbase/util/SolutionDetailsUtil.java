package com.adventnet.servicedesk.kbase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * Solution statuses (SolutionStatus) by id and by name.
 */
public class SolutionDetailsUtil
{
    private static SolutionDetailsUtil instance;

    public static synchronized SolutionDetailsUtil getInstance() {
        if (instance == null) {
            instance = new SolutionDetailsUtil();
        }
        return instance;
    }

    /** The id of the named status, null when there is none. */
    public Long getSolutionStatusId(String statusName) throws Exception {
        return (Long) DataAccessUtil.getInstance().get("SolutionStatus", new Criteria(Column.getColumn("SolutionStatus", "STATUSNAME"), statusName, 0))
                .getFirstValue("SolutionStatus", "STATUSID");
    }

    /** The name of the status, null when there is none. */
    public String getSolutionStatusName(Long statusId) throws Exception {
        return (String) DataAccessUtil.getInstance().get("SolutionStatus", new Criteria(Column.getColumn("SolutionStatus", "STATUSID"), statusId, 0))
                .getFirstValue("SolutionStatus", "STATUSNAME");
    }
}
