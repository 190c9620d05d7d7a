package com.calvodex.servicedesk.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** Purchase orders and purchase requests linked to requests; archived requests keep theirs in the Arc_ tables. */
public class WorkOrderToPurchaseOrderUtil
{
    private static final WorkOrderToPurchaseOrderUtil INSTANCE = new WorkOrderToPurchaseOrderUtil();

    public static WorkOrderToPurchaseOrderUtil getInstance() {
        return INSTANCE;
    }

    /** Technicians see the purchase orders linked to a request; requesters do not. */
    public boolean canUserViewAssociatedPO() throws Exception {
        return "Technician".equals(ServiceDeskUtil.getInstance().getUserType());
    }

    /** The request's purchase orders, id to name, plus "purchaseStatus" of the latest; null when none. */
    public Map<String, String> getAssociatedPOs(Long woId, boolean archived) throws Exception {
        Map<String, String> pos = new LinkedHashMap<>();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT p.POID, p.PONAME, p.STATUS FROM " + (archived ? "Arc_" : "")
                     + "WorkOrderToPurchaseOrder l INNER JOIN PurchaseOrder p ON p.POID = l.POID WHERE l.WORKORDERID = ? ORDER BY p.POID")) {
            ps.setObject(1, woId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    pos.put(rs.getString(1), rs.getString(2));
                    pos.put("purchaseStatus", rs.getString(3));
                }
            }
        }
        return pos.isEmpty() ? null : pos;
    }

    public int getAssociatedPRCount(Long woId, boolean archived) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM " + (archived ? "Arc_" : "") + "WorkOrderToPurchaseRequest WHERE WORKORDERID = ?")) {
            ps.setObject(1, woId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
