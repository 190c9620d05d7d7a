package com.adventnet.servicedesk.setup.util;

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
     * Whether the current user may work on the site in the given context (2 = administration): one of the
     * user's sites (ServiceDeskUtil.getSites: every site for a user tied to none); no site (null) only for
     * a user tied to no site.
     */
    public boolean isTechRestrictedWithSite(Long siteId, int mode) throws Exception {
        ServiceDeskUtil sdu = ServiceDeskUtil.getInstance();
        if (siteId == null) {
            return !sdu.isRestrictedAccess();
        }
        return sdu.getSites(sdu.getUserId()).contains(siteId);
    }
}
