/*
 * Answers who the signed-in user is and what they may do: user id from AuthUtil, role membership
 * and site ties from SQL through SDUtil.getIdNameMap, technician status from PortalTechnicians,
 * and edition and module checks from LicenseAPI. It also writes SystemLog and ErrorLog rows, keeps
 * per-user preferences in UserPreference or, for anonymous users, in the session, and turns maps
 * into sorted lists or maps for pages. isUserContainsRole, getUserType and isRestrictedAccess call
 * getUserId only after AuthUtil.hasUserContext() is true, and technician lookups are scoped to the
 * helpdesk in MDHThreadLocal when one is loaded.
 */
package com.adventnet.servicedesk.utils;

import javax.servlet.http.HttpServletRequest;
import java.util.Vector;
import java.util.Map;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.authentication.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.license.LicenseAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.common.util.PersonalizationUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import javax.servlet.http.HttpSession;
import com.adventnet.mfw.Settings;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The signed-in user, roles, licence checks and the system and error logs.
 */
public class ServiceDeskUtil
{
    private static Logger logger = Logger.getLogger(ServiceDeskUtil.class.getName());
    /**
     * Kept apart from HdServiceDeskUtil's instance; getInstance here always builds a plain
     * ServiceDeskUtil.
     */
    private static ServiceDeskUtil instance;

    protected ServiceDeskUtil() {
    }

    public static synchronized ServiceDeskUtil getInstance() throws Exception {
        if (instance == null) {
            instance = new ServiceDeskUtil();
        }
        return instance;
    }

    /** Null when anonymous; throws outside a request. */
    public Long getUserId() {
        return AuthUtil.getUserId();
    }

    public Long getSystemUser() {
        // This fixed id 1 is excluded from the requester list built in getRequestersForSites.
        return 1L;
    }

    public boolean isUserContainsRole(String role) throws Exception {
        // Without a user context this returns false before getUserId is ever called.
        return AuthUtil.hasUserContext() && isUserContainsRole(role, getUserId());
    }

    public boolean isUserContainsRole(String role, Long userId) throws Exception {
        // A null user gives false without a query; otherwise any AaaAuthorizedRole row joined to a
        // role named exactly role makes it true.
        return userId != null && !SDUtil.getIdNameMap("SELECT ar.ROLE_ID, r.NAME FROM AaaAuthorizedRole ar INNER JOIN AaaRole r"
                + " ON ar.ROLE_ID = r.ROLE_ID WHERE ar.USER_ID = ? AND r.NAME = ?", userId, role).isEmpty();
    }

    /** "Technician" for a technician of the loaded helpdesk, "Requester" for any other user, null when anonymous. */
    public String getUserType() throws Exception {
        Long userId = AuthUtil.hasUserContext() ? getUserId() : null;
        if (userId == null) {
            return null;
        }
        // With no helpdesk loaded the filter is on the user alone, so a technician of any helpdesk
        // is reported as "Technician".
        Criteria c = new Criteria(Column.getColumn("PortalTechnicians", "USERID"), userId, QueryConstants.EQUAL);
        Long helpdeskId = MDHThreadLocal.getHelpdesk();
        if (helpdeskId != null) {
            c = c.and(Column.getColumn("PortalTechnicians", "HELPDESKID"), helpdeskId, QueryConstants.EQUAL);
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

    public Long getServerStartTime() throws Exception {
        // Reads the first ServerStatus row with no filter; a missing start time throws instead of
        // returning null.
        Object start = DataAccess.get("ServerStatus", null).getFirstValue("ServerStatus", "STARTTIME");
        if (start == null) {
            throw new IllegalStateException("The server start time is not recorded");
        }
        return (Long) start;
    }

    /** A system log row of the loaded helpdesk; level 1 = failure, 2 = success or info. */
    public void populateSystemLog(String module, String operation, String message, String reason, int level, int type) {
        // Column names and values alternate in the arguments passed on to addLogRow.
        addLogRow("SystemLog", "MODULE", module, "OPERATION", operation, "MESSAGE", message, "REASON", reason, "LOGLEVEL", level, "LOGTYPE", type);
    }

    public void populateErrorLog(String module, String title, String detail) {
        addLogRow("ErrorLog", "MODULE", module, "TITLE", title, "DETAIL", detail);
    }

    /**
     * Arguments are read as (name, value) pairs at i and i+1, e.g. ("MODULE", "Req", "TITLE", "x")
     * sets two columns; HELPDESKID and CREATEDTIME are set around them. Any failure, an odd
     * argument count included, is caught and logged at SEVERE, so logging never throws to the
     * caller.
     */
    private static void addLogRow(String table, Object... columnsAndValues) {
        try {
            DataObject d = new DataObject();
            Row row = new Row(table);
            row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
            }
            row.set("CREATEDTIME", System.currentTimeMillis());
            d.addRow(row);
            DataAccess.add(d);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot write the " + table, e);
        }
    }

    public static HdSDAuthorizationUtil getSDAuthorizationUtil() {
        // A new authorization helper is built on each call; it holds no state.
        return new HdSDAuthorizationUtil();
    }

    public static ArrayList getAsArrayList(Map map, HttpServletRequest request, String attrName, boolean sortByValue) {
        ArrayList<String[]> list = new ArrayList<>();
        if (map != null) {
            // Keys and values become text through String.valueOf, so a null appears as "null".
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                list.add(new String[]{String.valueOf(e.getKey()), String.valueOf(e.getValue())});
            }
        }
        if (sortByValue) {
            // Compares values ignoring case; List.sort is stable, so equal names keep the map's
            // order.
            list.sort((a, b) -> a[1].compareToIgnoreCase(b[1]));
        }
        // The list is both set on the request under attrName and returned; a null map still sets
        // an empty list.
        request.setAttribute(attrName, list);
        return list;
    }

    public boolean isServiceDeskBuild() {
        // True for any edition that is neither MSP nor SCP.
        return !isMSPOrSCP();
    }

    /** The sites the user works in (TechnicianSite), or every site for a user tied to none; empty for no user. */
    public Vector getSites(Long userId) throws Exception {
        Vector<Object> sites = new Vector<>();
        if (userId != null) {
            // Both columns are SITEID because only the map keys are used; a user with no
            // TechnicianSite rows falls through to every SiteDefinition row.
            sites.addAll(SDUtil.getIdNameMap("SELECT SITEID, SITEID FROM TechnicianSite WHERE USERID = ?", userId).keySet());
            if (sites.isEmpty()) {
                sites.addAll(SDUtil.getIdNameMap("SELECT SITEID, SITENAME FROM SiteDefinition").keySet());
            }
        }
        return sites;
    }

    public boolean isRestrictedAccess() throws Exception {
        Long userId = AuthUtil.hasUserContext() ? getUserId() : null;
        // No user counts as restricted; a signed-in user is restricted exactly when tied to at
        // least one site, the same case in which getSites returns only those sites.
        return userId == null || !SDUtil.getIdNameMap("SELECT SITEID, SITEID FROM TechnicianSite WHERE USERID = ?", userId).isEmpty();
    }

    /** The requesters (not technicians, not the system user) of the sites, id to name; site -1 means no site. */
    public Map getRequestersForSites(Object[] siteIds) throws Exception {
        List<Object> params = new ArrayList<>();
        // Starting with NULL keeps "IN (NULL)" valid SQL when no real site is given, and NULL
        // matches nothing in IN; sites [4, -1] give "IN (NULL, ?)" with 4 bound plus "OR s.SITEID
        // IS NULL".
        StringBuilder in = new StringBuilder("NULL");
        boolean noSite = false;
        for (Object site : siteIds) {
            // The -1 marker is compared as a Long, so an Integer -1 in siteIds is bound as an
            // ordinary site id.
            if (Long.valueOf(-1).equals(site)) {
                noSite = true;
            } else {
                in.append(", ?");
                params.add(site);
            }
        }
        // Bound last to match the final "?" in "u.USER_ID <> ?".
        params.add(getSystemUser());
        return SDUtil.getIdNameMap("SELECT u.USER_ID, u.FIRST_NAME FROM AaaUser u INNER JOIN SDUser s ON s.USERID = u.USER_ID"
                + " WHERE (s.SITEID IN (" + in + ")" + (noSite ? " OR s.SITEID IS NULL" : "") + ") AND u.USER_ID <> ?"
                + " AND NOT EXISTS (SELECT 1 FROM PortalTechnicians p WHERE p.USERID = u.USER_ID)", params.toArray());
    }

    /**
     * Builds a new map ordered by value text ignoring case, leaving the input map unchanged; null
     * values compare as "null".
     */
    public LinkedHashMap getSortedMap(Map map) {
        LinkedHashMap sorted = new LinkedHashMap();
        List<Map.Entry> entries = new ArrayList<>(map.entrySet());
        entries.sort((a, b) -> String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue())));
        for (Map.Entry e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }

    /** The sign-in keeps the user id as the account id. */
    public Long getAccountId() {
        return getUserId();
    }

    private static Criteria preferenceCriteria(long accountId, String key) {
        return new Criteria(Column.getColumn("UserPreference", "ACCOUNTID"), accountId, QueryConstants.EQUAL)
                .and(Column.getColumn("UserPreference", "PREFKEY"), key, QueryConstants.EQUAL);
    }

    /** Stores the user's preference (a null value removes it); an anonymous user's lives in the session. */
    public void setUserPreference(HttpServletRequest request, String key, String value) throws Exception {
        // Preferences are keyed by account id, which getAccountId takes from the user id.
        Long accountId = getAccountId();
        if (accountId == null) {
            // For an anonymous user the key becomes a session attribute, the session being created
            // if needed; a null value removes the attribute, as setAttribute does with null.
            request.getSession().setAttribute(key, value);
            return;
        }
        if (value == null) {
            DataAccess.delete("UserPreference", preferenceCriteria(accountId, key));
            return;
        }
        DataObject d = DataAccess.get("UserPreference", preferenceCriteria(accountId, key));
        Row row = d.getRow("UserPreference");
        // An existing row is updated in place; otherwise a new row is added with all three
        // columns.
        if (row != null) {
            row.set("PREFVALUE", value);
            d.updateRow(row);
            DataAccess.update(d);
            return;
        }
        row = new Row("UserPreference");
        row.set("ACCOUNTID", accountId);
        row.set("PREFKEY", key);
        row.set("PREFVALUE", value);
        d.addRow(row);
        DataAccess.add(d);
    }

    public String getUserPreference(HttpServletRequest request, String key) throws Exception {
        Long accountId = getAccountId();
        if (accountId == null) {
            // getSession(false) avoids creating a session just to read; no session means no
            // preference.
            HttpSession session = request.getSession(false);
            return session == null ? null : (String) session.getAttribute(key);
        }
        return getUserPreference(accountId.longValue(), key);
    }

    public String getUserPreference(long accountId, String key) throws Exception {
        return (String) DataAccess.get("UserPreference", preferenceCriteria(accountId, key)).getFirstValue("UserPreference", "PREFVALUE");
    }

    /** A new instance (no-argument constructor) of the class that setting "utilclass.&lt;key&gt;" names; null when it is not set. */
    public static Object getUtilClassInstance(String key, Object[] args) throws Exception {
        // Key "report", for example, reads the setting "utilclass.report"; spaces around the class
        // name are trimmed before loading.
        String className = Settings.get("utilclass." + key);
        if (className == null || className.isBlank()) {
            return null;
        }
        // An unknown class or one without a public no-argument constructor makes this throw to the
        // caller.
        return Class.forName(className.trim()).getConstructor().newInstance();
    }

    /** Technician id to NAME and EMAILID, for the loaded helpdesk (all when none is loaded). */
    public LinkedHashMap<Long, HashMap> getAllTechBasicDetails() throws Exception {
        Long helpdeskId = MDHThreadLocal.getHelpdesk();
        LinkedHashMap<Long, HashMap> technicians = new LinkedHashMap<>();
        // The WHERE clause and its parameter are added under the same condition, so parameter 1 is
        // bound only when the filter exists.
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT pt.USERID, u.FIRST_NAME, s.EMAILID FROM PortalTechnicians pt"
                     + " INNER JOIN AaaUser u ON u.USER_ID = pt.USERID LEFT OUTER JOIN SDUser s ON s.USERID = pt.USERID"
                     + (helpdeskId == null ? "" : " WHERE pt.HELPDESKID = ?") + " ORDER BY pt.USERID")) {
            if (helpdeskId != null) {
                ps.setLong(1, helpdeskId);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The LEFT OUTER JOIN keeps technicians without an SDUser row, whose EMAILID
                    // is then null; ORDER BY USERID sets the map order, and a user listed twice
                    // keeps the later row's details.
                    HashMap<String, Object> details = new HashMap<>();
                    details.put("NAME", rs.getString(2));
                    details.put("EMAILID", rs.getString(3));
                    technicians.put(rs.getLong(1), details);
                }
            }
        }
        return technicians;
    }

    /** The user's personalization DATE_FORMAT pattern (of every helpdesk), else "MMM d, yyyy". */
    public static String getDateFormatForUser(Long userId) throws Exception {
        // Helpdesk 0L is passed to the personalization lookup; a null user or an unset pattern
        // falls back to "MMM d, yyyy".
        String pattern = userId == null ? null
                : PersonalizationUtil.getInstance().getPersonalization(userId, 0L, "DATE_FORMAT", "pattern");
        return pattern != null ? pattern : "MMM d, yyyy";
    }
}
