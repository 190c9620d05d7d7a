/*
 * Tells whether a module allows access without sign-in, from its global configuration.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;

/** Access without sign-in to a module's public entities. */
public final class NonLoginAPIUtil
{
    private NonLoginAPIUtil() {
    }

    public static boolean isNonLoginSupported(String module) throws Exception {
        // Only the value "true", in any case, enables access; a missing or any other value gives
        // false.
        return "true".equalsIgnoreCase(GlobalConfigUtil.getInstance().getGlobalConfigValue(module, "NON_LOGIN_ACCESS"));
    }
}
