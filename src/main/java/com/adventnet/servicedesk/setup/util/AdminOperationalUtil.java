package com.adventnet.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

/**
 * Administration of sites and their settings.
 */
public class AdminOperationalUtil
{
    private static AdminOperationalUtil instance;

    public static synchronized AdminOperationalUtil getInstance() {
        if (instance == null) {
            instance = new AdminOperationalUtil();
        }
        return instance;
    }

    /**
     * The site whose settings of the module (6 = SLA) the site uses: the one it refers to in
     * SiteReferSettings, else itself; null for an unknown site.
     */
    public Long getReferedSiteID(Long siteId, int module) throws Exception {
        if (!DataAccess.get("SiteDefinition", new Criteria(Column.getColumn("SiteDefinition", "SITEID"), siteId, 0)).containsTable("SiteDefinition")) {
            return null;
        }
        Criteria c = new Criteria(Column.getColumn("SiteReferSettings", "SITEID"), siteId, 0)
                .and(Column.getColumn("SiteReferSettings", "MODULEID"), module, 0);
        Object refer = DataAccess.get("SiteReferSettings", c).getFirstValue("SiteReferSettings", "REFERSITEID");
        return refer != null ? (Long) refer : siteId;
    }
}
