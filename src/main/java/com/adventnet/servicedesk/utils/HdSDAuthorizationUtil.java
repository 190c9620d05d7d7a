package com.adventnet.servicedesk.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Permission checks of the signed-in user.
 */
public class HdSDAuthorizationUtil
{
    public HdSDAuthorizationUtil() {
    }

    /** True when the signed-in user of the request holds the role named by the permission. */
    public boolean isUserPermitted(HttpServletRequest request, String permission) throws Exception {
        return ServiceDeskUtil.getInstance().isUserContainsRole(permission);
    }
}
