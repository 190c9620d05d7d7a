package com.adventnet.servicedesk.utils;

import com.adventnet.authentication.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.license.LicenseAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The signed-in user, roles, licence checks and the system and error logs.
 */
public class ServiceDeskUtil
{
    private static final Logger LOGGER = Logger.getLogger(ServiceDeskUtil.class.getName());
    private static ServiceDeskUtil instance;

    protected ServiceDeskUtil() {
    }

    public static synchronized ServiceDeskUtil getInstance() throws Exception {
        if (instance == null) {
            instance = new ServiceDeskUtil();
        }
        return instance;
    }

    /** The signed-in user of the current request, null when anonymous; throws outside a request. */
    public Long getUserId() {
        return AuthUtil.getUserId();
    }

    /** The built-in user that background work runs as. */
    public Long getSystemUser() {
        return 1L;
    }

    /** The current user holds the role. */
    public boolean isUserContainsRole(String role) throws Exception {
        return AuthUtil.hasUserContext() && isUserContainsRole(role, getUserId());
    }

    public boolean isUserContainsRole(String role, Long userId) throws Exception {
        if (userId == null) {
            return false;
        }
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM AaaAuthorizedRole ar INNER JOIN AaaRole r ON ar.ROLE_ID = r.ROLE_ID"
                     + " WHERE ar.USER_ID = ? AND r.NAME = ?")) {
            ps.setLong(1, userId);
            ps.setString(2, role);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1) > 0;
            }
        }
    }

    /** "Technician" for a technician of the loaded helpdesk, "Requester" for any other user, null when anonymous. */
    public String getUserType() throws Exception {
        Long userId = AuthUtil.hasUserContext() ? getUserId() : null;
        if (userId == null) {
            return null;
        }
        Criteria c = new Criteria(Column.getColumn("PortalTechnicians", "USERID"), userId, 0);
        Long helpdeskId = MDHThreadLocal.getHelpdesk();
        if (helpdeskId != null) {
            c = c.and(Column.getColumn("PortalTechnicians", "HELPDESKID"), helpdeskId, 0);
        }
        return DataAccess.get("PortalTechnicians", c).containsTable("PortalTechnicians") ? "Technician" : "Requester";
    }

    public boolean isModuleEnabled(String module) {
        return LicenseAPI.isModuleLicensed(module);
    }

    public static boolean isMSPLicense() {
        return LicenseAPI.isMSPEdition();
    }

    public static boolean isSCPLicense() {
        return LicenseAPI.isSCPEdition();
    }

    public static boolean isMSPOrSCP() {
        return isMSPLicense() || isSCPLicense();
    }

    /** When the server last started, in epoch milliseconds. */
    public Long getServerStartTime() throws Exception {
        Object start = DataAccess.get("ServerStatus", null).getFirstValue("ServerStatus", "STARTTIME");
        if (start == null) {
            throw new IllegalStateException("The server start time is not recorded");
        }
        return (Long) start;
    }

    /** A system log row of the loaded helpdesk; level 1 = failure, 2 = success or info. */
    public void populateSystemLog(String module, String operation, String message, String reason, int level, int type) {
        try {
            DataObject d = new DataObject();
            Row row = new Row("SystemLog");
            row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
            row.set("MODULE", module);
            row.set("OPERATION", operation);
            row.set("MESSAGE", message);
            row.set("REASON", reason);
            row.set("LOGLEVEL", level);
            row.set("LOGTYPE", type);
            row.set("CREATEDTIME", System.currentTimeMillis());
            d.addRow(row);
            DataAccess.add(d);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot write the system log", e);
        }
    }

    /** An error log row of the loaded helpdesk. */
    public void populateErrorLog(String module, String title, String detail) {
        try {
            DataObject d = new DataObject();
            Row row = new Row("ErrorLog");
            row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
            row.set("MODULE", module);
            row.set("TITLE", title);
            row.set("DETAIL", detail);
            row.set("CREATEDTIME", System.currentTimeMillis());
            d.addRow(row);
            DataAccess.add(d);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot write the error log", e);
        }
    }

    /** The user's date pattern (personalization DATE_FORMAT, field "pattern", of every helpdesk), else "MMM d, yyyy". */
    public static String getDateFormatForUser(Long userId) throws Exception {
        String pattern = userId == null ? null
                : com.calvodex.servicedesk.common.util.PersonalizationUtil.getInstance().getPersonalization(userId, 0L, "DATE_FORMAT", "pattern");
        return pattern != null ? pattern : "MMM d, yyyy";
    }
}
