package com.calvodex.mdh;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.mfw.license.LicenseAPI;

/** The helpdesks of this install (HelpDesk table). */
public class MDHSettings
{
    private static Logger logger = Logger.getLogger(MDHSettings.class.getName());
    private static final MDHSettings INSTANCE = new MDHSettings();

    public static MDHSettings getInstance() {
        return INSTANCE;
    }

    private DataObject getHelpdesks(Criteria criteria) {
        try {
            return DataAccess.get("HelpDesk", criteria);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot read the helpdesks", e);
            return new DataObject();
        }
    }

    /** Every helpdesk id with its name. */
    public HashMap<Long, String> getHelpdeskDetails() {
        HashMap<Long, String> details = new HashMap<>();
        Iterator it = getHelpdesks(null).getRows("HelpDesk");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            details.put(row.getLong("HELPDESKID"), row.getString("NAME"));
        }
        return details;
    }

    /** The helpdesk's name; null for a null or unknown id. */
    public String getHelpdeskName(Long helpdeskId) {
        if (helpdeskId == null) {
            return null;
        }
        return (String) getHelpdesks(new Criteria(Column.getColumn("HelpDesk", "HELPDESKID"), helpdeskId, QueryConstants.EQUAL)).getFirstValue("HelpDesk", "NAME");
    }

    /** True while a helpdesk is in the CREATING state. */
    public boolean isHelpDeskCreationInProcess() {
        return getHelpdesks(new Criteria(Column.getColumn("HelpDesk", "STATE"), "CREATING", QueryConstants.EQUAL)).containsTable("HelpDesk");
    }

    /** The matching rows over all helpdesks. */
    public DataObject getAllHelpdeskData(String tableName, Criteria criteria) throws Exception {
        return DataAccess.get(tableName, criteria);
    }

    /** True when the helpdesk is retired or the licence says its term has expired. */
    public boolean isRetiredOrLicenseExpiredHelpdesk(Long helpdeskId) {
        Object retired = getHelpdesks(new Criteria(Column.getColumn("HelpDesk", "HELPDESKID"), helpdeskId, 0)).getFirstValue("HelpDesk", "ISRETIRED");
        return Boolean.TRUE.equals(retired) || LicenseAPI.isLicenseExpired(helpdeskId);
    }

    /** True for helpdesk 1 and for null. */
    public boolean isDefaultHelpdesk(Long helpdeskId) {
        return helpdeskId == null || helpdeskId == 1L;
    }
}
