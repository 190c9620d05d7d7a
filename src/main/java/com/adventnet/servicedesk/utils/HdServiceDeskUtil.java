/*
 * Adds helpdesk-level lookups on top of ServiceDeskUtil: id-to-name maps of technicians,
 * departments and sites built from SQL through SDUtil.getIdNameMap, licence checks, status
 * lookups, and a helper that stacks failure messages on the request or the session. The singleton
 * here is kept apart from ServiceDeskUtil's own instance field, so ServiceDeskUtil.getInstance()
 * still builds a plain ServiceDeskUtil. Both status lookups go through statusValue, which turns a
 * missing row into an IllegalArgumentException rather than a null.
 */
package com.adventnet.servicedesk.utils;

import java.util.Set;
import java.util.Map;
import java.util.HashSet;
import com.calvodex.mdh.MDHThreadLocal;
import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.mfw.license.LicenseAPI;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HdServiceDeskUtil extends ServiceDeskUtil
{
    private static HdServiceDeskUtil instance;

    protected HdServiceDeskUtil() {
    }

    public static synchronized HdServiceDeskUtil getInstance() throws Exception {
        if (instance == null) {
            instance = new HdServiceDeskUtil();
        }
        return instance;
    }

    /** Adds to the list "failureMessages" of the session (to outlive a redirect) when keepInSession, else of the request. */
    public static void addFailureMessage(HttpServletRequest request, String message, boolean keepInSession) {
        // A session is fetched (and created if absent, as getSession() does) only when
        // keepInSession is true; otherwise the list lives on the request alone.
        HttpSession session = keepInSession ? request.getSession() : null;
        Object current = session != null ? session.getAttribute("failureMessages") : request.getAttribute("failureMessages");
        // A missing attribute, or one that is not a List, is replaced by a fresh list; an existing
        // list is appended to and set back, so calls with "A" then "B" leave ["A", "B"].
        List<String> messages = current instanceof List ? (List<String>) current : new ArrayList<>();
        messages.add(message);
        if (session != null) {
            session.setAttribute("failureMessages", messages);
        } else {
            request.setAttribute("failureMessages", messages);
        }
    }

    /** The request was made from a service catalog template. */
    public boolean isServiceRequest(Long woId, boolean isArchived) throws Exception {
        // The table name comes from the boolean, not from input, and woId is bound; a non-empty
        // result means the request joins to a template flagged ISCATALOGTEMPLATE.
        return !SDUtil.getIdNameMap("SELECT w.WORKORDERID, t.TEMPLATENAME FROM " + (isArchived ? "Arc_WorkOrder" : "WorkOrder")
                + " w INNER JOIN RequestTemplate t ON t.TEMPLATEID = w.TEMPLATEID WHERE w.WORKORDERID = ? AND t.ISCATALOGTEMPLATE = TRUE", woId).isEmpty();
    }

    /** The loaded helpdesk's technicians, id to name; only the comma-separated techIds when given. */
    public Map getTechnicians(String techIds) throws Exception {
        Map technicians = SDUtil.getIdNameMap("SELECT u.USER_ID, u.FIRST_NAME FROM PortalTechnicians p INNER JOIN AaaUser u"
                + " ON u.USER_ID = p.USERID WHERE p.HELPDESKID = ?", MDHThreadLocal.getHelpdesk());
        // With techIds "3, 7" only keys 3 and 7 are kept; a null or blank string keeps every
        // technician of the helpdesk, and a non-numeric id throws NumberFormatException.
        if (techIds != null && !techIds.trim().isEmpty()) {
            Set<Long> wanted = new HashSet<>();
            for (String id : techIds.split(",")) {
                wanted.add(Long.valueOf(id.trim()));
            }
            // Removing through the key set drops those entries from the same map that is returned.
            technicians.keySet().retainAll(wanted);
        }
        return technicians;
    }

    /** The site's departments, id to name; a null site means no site. */
    public Map getDepartmentsForSLA(Long siteId) throws Exception {
        // A null siteId switches to SITEID IS NULL and binds nothing, because "=" with a bound
        // null matches no row in SQL.
        return SDUtil.getIdNameMap("SELECT DEPTID, DEPTNAME FROM DepartmentDefinition WHERE " + (siteId == null ? "SITEID IS NULL" : "SITEID = ?")
                + " AND ISDELETED IS NOT TRUE", siteId == null ? new Object[0] : new Object[]{siteId});
    }

    public boolean isITILEnabled() {
        return LicenseAPI.isModuleLicensed("ITIL");
    }

    public Map getAllSite() throws Exception {
        return SDUtil.getIdNameMap("SELECT SITEID, SITENAME FROM SiteDefinition WHERE ISDELETED IS NOT TRUE");
    }

    public Long getStatusID(String statusName) throws Exception {
        return (Long) statusValue("STATUSNAME", statusName, "STATUSID");
    }

    public boolean getIsPending(Long statusId) throws Exception {
        return (Boolean) statusValue("STATUSID", statusId, "ISPENDING");
    }

    /**
     * Shared by getStatusID and getIsPending; throwing on a null value keeps their casts and the
     * Boolean unboxing in getIsPending from ever seeing null.
     */
    private static Object statusValue(String keyColumn, Object key, String column) throws Exception {
        Object value = DataAccessUtil.getValue("StatusDefinition", keyColumn, key, column);
        if (value == null) {
            throw new IllegalArgumentException("No status with " + keyColumn + " " + key);
        }
        return value;
    }
}
