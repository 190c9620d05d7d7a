/*
 * Lazily created singleton for queue setup data. One method builds QueueTechnicians rows in memory
 * only, leaving any storing to the caller. Another collects a queue's escalation rows and then, in
 * a fixed order, their EscalateToN recipients, the AaaUser and OrgRoles rows those recipients
 * point to, and the queue's Queue_Email rows, all merged into one DataObject. A private helper
 * turns one column of loaded rows into the distinct values for those IN lookups. A last method
 * resolves which site's settings a site uses for a module.
 */
package com.adventnet.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdminOperationalUtil
{
    private static AdminOperationalUtil instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AdminOperationalUtil getInstance() {
        if (instance == null) {
            instance = new AdminOperationalUtil();
        }
        return instance;
    }

    /** Adds one QueueTechnicians row per technician id to resultDO, without storing them. */
    public DataObject addTechsToQDO(DataObject resultDO, Long queueId, String[] techIds) {
        // A null array returns resultDO unchanged, and blank entries are skipped. Ids are trimmed
        // before parsing, so {" 5", "", "7"} adds two rows with TECHNICIANID 5 and 7. A
        // non-numeric id makes Long.valueOf throw, after any earlier rows were already added to
        // resultDO.
        if (techIds != null) {
            for (String techId : techIds) {
                if (techId == null || techId.trim().isEmpty()) {
                    continue;
                }
                Row row = new Row("QueueTechnicians");
                row.set("QUEUEID", queueId);
                row.set("TECHNICIANID", Long.valueOf(techId.trim()));
                resultDO.addRow(row);
            }
        }
        return resultDO;
    }

    public DataObject getQDetails(Long queueId) throws Exception {
        DataObject result = DataAccessUtil.get("QueueEscalation", "QUEUEID", queueId);
        // Recipient lookups must follow the escalation lookup, and the user and role lookups must
        // follow the recipient lookup, because each takes its ids from rows loaded by the step
        // before.
        Object[] mediators = values(result, "QueueEscalation", "ESCALATETOID");
        DataObject recipients = DataAccess.get("EscalateToN", new Criteria(Column.getColumn("EscalateToN", "ESCALATETOID"), mediators, QueryConstants.IN));
        result.merge(recipients);
        result.merge(DataAccess.get("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), values(recipients, "EscalateToN", "USERID"), QueryConstants.IN)));
        result.merge(DataAccess.get("OrgRoles", new Criteria(Column.getColumn("OrgRoles", "ORGROLEID"), values(recipients, "EscalateToN", "ORGROLEID"), QueryConstants.IN)));
        SelectQuery mails = new SelectQueryImpl(Table.getTable("Queue_Email"));
        mails.addSelectColumn(Column.getColumn("Queue_Email", "*"));
        mails.setCriteria(new Criteria(Column.getColumn("Queue_Email", "QUEUEID"), queueId, QueryConstants.EQUAL));
        // The mail rows are ordered by QUEUEEMAILID so they come back in a stable order.
        mails.addSortColumn(new SortColumn(Column.getColumn("Queue_Email", "QUEUEEMAILID"), true));
        result.merge(DataAccess.get(mails));
        return result;
    }

    /**
     * A LinkedHashSet drops nulls and duplicates but keeps first-seen order: column values 3,
     * null, 3, 8 give [3, 8].
     */
    private static Object[] values(DataObject dobj, String table, String column) {
        Set<Object> values = new LinkedHashSet<>();
        Iterator it = dobj.getRows(table);
        while (it.hasNext()) {
            Object value = ((Row) it.next()).get(column);
            if (value != null) {
                values.add(value);
            }
        }
        return values.toArray();
    }

    /** The site whose settings of the module (6 = SLA) the site uses (SiteReferSettings, else itself); null for an unknown site. */
    public Long getReferedSiteID(Long siteId, int module) throws Exception {
        // An id with no SiteDefinition row returns null before SiteReferSettings is read.
        if (!DataAccessUtil.get("SiteDefinition", "SITEID", siteId).containsTable("SiteDefinition")) {
            return null;
        }
        Criteria c = new Criteria(Column.getColumn("SiteReferSettings", "SITEID"), siteId, QueryConstants.EQUAL)
                .and(Column.getColumn("SiteReferSettings", "MODULEID"), module, QueryConstants.EQUAL);
        // The first matching row decides the result. Site 4 with a row referring to site 1 for
        // module 6 gives 1; with no such row it gives 4.
        Object refer = DataAccess.get("SiteReferSettings", c).getFirstValue("SiteReferSettings", "REFERSITEID");
        return refer != null ? (Long) refer : siteId;
    }
}
