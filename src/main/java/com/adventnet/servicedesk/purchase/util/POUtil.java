/*
 * Records approval reminder history for pending purchase orders by handing the map, tagged
 * PurchaseOrder, to the shared ApprovalReminderUtil.
 */
package com.adventnet.servicedesk.purchase.util;

import com.adventnet.servicedesk.utils.ApprovalReminderUtil;

import java.util.HashMap;

public class POUtil
{
    private static POUtil instance;

    public static synchronized POUtil getInstance() {
        if (instance == null) {
            instance = new POUtil();
        }
        return instance;
    }

    public void addApprRemindHistory(HashMap pendingPoMap) throws Exception {
        ApprovalReminderUtil.getInstance().addHistory("PurchaseOrder", pendingPoMap);
    }
}
