/*
 * Reads an archived service request's catalog template, its cost and the resources chosen for it.
 * The template comes from one JDBC join of Arc_WorkOrder to RequestTemplate; the resources come
 * through SDUtil.getIdNameMap.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import org.json.JSONObject;

/** Service catalog details of archived service requests. */
public class ServiceCatalogUtil
{
    private static final ServiceCatalogUtil INSTANCE = new ServiceCatalogUtil();

    public static ServiceCatalogUtil getInstance() {
        return INSTANCE;
    }

    /** The archived request's template and its cost: {TEMPLATEID, TEMPLATENAME, COST}; empty without a template. */
    public JSONObject getTemplateCostInfoForArchiveReq(Long woId) throws Exception {
        // Starts empty and stays empty unless a row is found, so callers test its length instead
        // of null.
        JSONObject info = new JSONObject();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT t.TEMPLATEID, t.TEMPLATENAME, t.COST FROM Arc_WorkOrder w"
                     + " INNER JOIN RequestTemplate t ON t.TEMPLATEID = w.TEMPLATEID WHERE w.WORKORDERID = ?")) {
            // setObject lets a null woId bind as SQL NULL, which matches no row.
            ps.setObject(1, woId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // The cost stays a BigDecimal, keeping its decimal value exact.
                    info.put("TEMPLATEID", rs.getLong(1)).put("TEMPLATENAME", rs.getString(2)).put("COST", rs.getBigDecimal(3));
                }
            }
        }
        return info;
    }

    /** Resource name to the value chosen; null when none. */
    public JSONObject getArchivedWorkOrderResources(Long woId) throws Exception {
        // Wraps the map that SDUtil.getIdNameMap returns for this query and woId.
        JSONObject resources = new JSONObject(SDUtil.getIdNameMap("SELECT RESOURCENAME, RESOURCEVALUE FROM Arc_WorkOrderResources"
                + " WHERE WORKORDERID = ?", woId));
        // An empty result becomes null, so callers can treat "no resources" as absent.
        return resources.length() == 0 ? null : resources;
    }
}
