package com.adventnet.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

/**
 * Sites and the technicians who work in them.
 */
public class SiteUtil
{
    private static SiteUtil instance;

    public static synchronized SiteUtil getInstance() {
        if (instance == null) {
            instance = new SiteUtil();
        }
        return instance;
    }

    /**
     * Whether the current user may work on the site: in administration (mode 2) a full administrator
     * (SDAdmin) may work on every site; otherwise the user must be associated with the site
     * (TechnicianSite). No site (null) is no technician's site.
     */
    public boolean isTechRestrictedWithSite(Long siteId, int mode) throws Exception {
        ServiceDeskUtil sdu = ServiceDeskUtil.getInstance();
        if (mode == 2 && sdu.isUserContainsRole("SDAdmin")) {
            return true;
        }
        Long userId = sdu.getUserId();
        if (siteId == null || userId == null) {
            return false;
        }
        Criteria c = new Criteria(Column.getColumn("TechnicianSite", "USERID"), userId, 0)
                .and(Column.getColumn("TechnicianSite", "SITEID"), siteId, 0);
        return DataAccess.get("TechnicianSite", c).containsTable("TechnicianSite");
    }
}
