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

/**
 * The helpdesk-side service desk utilities.
 */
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

    /**
     * Adds a failure message for the page shown next, under attribute "failureMessages" (a list):
     * in the session when keepInSession is set, so that it outlives a redirect, else in the request.
     */
    public static void addFailureMessage(HttpServletRequest request, String message, boolean keepInSession) {
        HttpSession session = keepInSession ? request.getSession() : null;
        Object current = session != null ? session.getAttribute("failureMessages") : request.getAttribute("failureMessages");
        List<String> messages = current instanceof List ? (List<String>) current : new ArrayList<>();
        messages.add(message);
        if (session != null) {
            session.setAttribute("failureMessages", messages);
        } else {
            request.setAttribute("failureMessages", messages);
        }
    }

    /** The request (archived one when isArchived) was made from a service catalog template. */
    public boolean isServiceRequest(Long woId, boolean isArchived) throws Exception {
        return !SDUtil.getIdNameMap("SELECT w.WORKORDERID, t.TEMPLATENAME FROM " + (isArchived ? "Arc_WorkOrder" : "WorkOrder")
                + " w INNER JOIN RequestTemplate t ON t.TEMPLATEID = w.TEMPLATEID WHERE w.WORKORDERID = ? AND t.ISCATALOGTEMPLATE = TRUE", woId).isEmpty();
    }

    /** The technicians of the loaded helpdesk, id to name; only those of the comma-separated ids when given. */
    public Map getTechnicians(String techIds) throws Exception {
        Map technicians = SDUtil.getIdNameMap("SELECT u.USER_ID, u.FIRST_NAME FROM PortalTechnicians p INNER JOIN AaaUser u"
                + " ON u.USER_ID = p.USERID WHERE p.HELPDESKID = ?", MDHThreadLocal.getHelpdesk());
        if (techIds != null && !techIds.trim().isEmpty()) {
            Set<Long> wanted = new HashSet<>();
            for (String id : techIds.split(",")) {
                wanted.add(Long.valueOf(id.trim()));
            }
            technicians.keySet().retainAll(wanted);
        }
        return technicians;
    }

    /** The departments of the site, id to name; a null site means the departments of no site. */
    public Map getDepartmentsForSLA(Long siteId) throws Exception {
        return SDUtil.getIdNameMap("SELECT DEPTID, DEPTNAME FROM DepartmentDefinition WHERE " + (siteId == null ? "SITEID IS NULL" : "SITEID = ?")
                + " AND ISDELETED IS NOT TRUE", siteId == null ? new Object[0] : new Object[]{siteId});
    }

    /** Sites come with ITIL, which only the licence enables. */
    public boolean isITILEnabled() {
        return LicenseAPI.isModuleLicensed("ITIL");
    }

    public Map getAllSite() throws Exception {
        return SDUtil.getIdNameMap("SELECT SITEID, SITENAME FROM SiteDefinition WHERE ISDELETED IS NOT TRUE");
    }

    /** The id of the status of that name (StatusDefinition); throws when there is none. */
    public Long getStatusID(String statusName) throws Exception {
        Object id = com.adventnet.persistence.DataAccess.get("StatusDefinition", new com.adventnet.ds.query.Criteria(
                com.adventnet.ds.query.Column.getColumn("StatusDefinition", "STATUSNAME"), statusName, 0)).getFirstValue("StatusDefinition", "STATUSID");
        if (id == null) {
            throw new IllegalArgumentException("No status named " + statusName);
        }
        return (Long) id;
    }

    /** Whether the status counts as pending (StatusDefinition.ISPENDING); throws for an unknown status. */
    public boolean getIsPending(Long statusId) throws Exception {
        Object pending = com.adventnet.persistence.DataAccess.get("StatusDefinition", new com.adventnet.ds.query.Criteria(
                com.adventnet.ds.query.Column.getColumn("StatusDefinition", "STATUSID"), statusId, 0)).getFirstValue("StatusDefinition", "ISPENDING");
        if (pending == null) {
            throw new IllegalArgumentException("No status with id " + statusId);
        }
        return (Boolean) pending;
    }
}
