package com.adventnet.servicedesk.utils;

import javax.servlet.http.HttpServletRequest;

public class HdSDAuthorizationUtil
{
    /** The signed-in user holds the role named by the permission. */
    public boolean isUserPermitted(HttpServletRequest request, String permission) throws Exception {
        return ServiceDeskUtil.getInstance().isUserContainsRole(permission);
    }
}
