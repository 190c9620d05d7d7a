/*
 * Binds a purchase module name once and passes it with each request to ApprovalReminderUtil.
 */
package com.calvodex.servicedesk.purchase.core;

import com.adventnet.servicedesk.utils.ApprovalReminderUtil;

import java.util.HashMap;

/** Operations of one purchase module (an ApprovalDetails MODULE). */
public class PurchaseFactory
{
    private final String module;

    public PurchaseFactory(String module) {
        this.module = module;
    }

    /**
     * Records approval reminder history for the pending purchase requests in the map, under this
     * factory's module.
     */
    public void addApprRemindHistoryforPR(HashMap pendingPrMap) throws Exception {
        ApprovalReminderUtil.getInstance().addHistory(module, pendingPrMap);
    }
}
