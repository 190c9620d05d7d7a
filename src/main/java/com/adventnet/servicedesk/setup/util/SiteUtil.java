package com.adventnet.servicedesk.setup.util;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

public class SiteUtil
{
    private static SiteUtil instance;

    public static synchronized SiteUtil getInstance() {
        if (instance == null) {
            instance = new SiteUtil();
        }
        return instance;
    }

    /** The current user may work on the site: one of their sites; no site (null) only when tied to none. */
    public boolean isTechRestrictedWithSite(Long siteId, int mode) throws Exception {
        ServiceDeskUtil sdu = ServiceDeskUtil.getInstance();
        if (siteId == null) {
            return !sdu.isRestrictedAccess();
        }
        return sdu.getSites(sdu.getUserId()).contains(siteId);
    }
}
