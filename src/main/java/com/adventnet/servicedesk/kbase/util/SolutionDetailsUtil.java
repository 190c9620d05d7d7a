/*
 * Converts between solution status names and ids in both directions. Each direction is one
 * single-value lookup on SolutionStatus, and the result is cast to Long or String.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.servicedesk.utils.DataAccessUtil;

public class SolutionDetailsUtil
{
    private static SolutionDetailsUtil instance;

    public static synchronized SolutionDetailsUtil getInstance() {
        if (instance == null) {
            instance = new SolutionDetailsUtil();
        }
        return instance;
    }

    public Long getSolutionStatusId(String statusName) throws Exception {
        return (Long) DataAccessUtil.getValue("SolutionStatus", "STATUSNAME", statusName, "STATUSID");
    }

    public String getSolutionStatusName(Long statusId) throws Exception {
        return (String) DataAccessUtil.getValue("SolutionStatus", "STATUSID", statusId, "STATUSNAME");
    }
}
