package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

/** Helpers of the API framework. */
public class APIFrameworkUtil
{
    private APIFrameworkUtil() {
    }

    /** The parent of the record an API path ("plural/id" pairs) names: the pair before the last; null when none. */
    public static NavigationInfo getNavigationInfo(String fullPath) {
        String[] parts = fullPath.split("/");
        if (parts.length < 4) {
            return null;
        }
        return new NavigationInfo(Entity.getByPlural(parts[parts.length - 4]), Long.valueOf(parts[parts.length - 3]));
    }
}
