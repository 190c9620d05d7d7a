package com.adventnet.servicedesk.purchase.util;

import com.adventnet.servicedesk.utils.ApprovalReminderUtil;

import java.util.HashMap;

/**
 * Purchase orders.
 */
public class POUtil
{
    private static POUtil instance;

    public static synchronized POUtil getInstance() {
        if (instance == null) {
            instance = new POUtil();
        }
        return instance;
    }

    /** Approval reminder history of each purchase order of the pending-approvers map. */
    public void addApprRemindHistory(HashMap pendingPoMap) throws Exception {
        ApprovalReminderUtil.getInstance().addHistory("PurchaseOrder", pendingPoMap);
    }
}
