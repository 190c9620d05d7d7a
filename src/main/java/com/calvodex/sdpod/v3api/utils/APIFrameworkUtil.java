package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

/** Helpers of the API framework. */
public class APIFrameworkUtil
{
    private APIFrameworkUtil() {
    }

    /**
     * The parent of the record an API path names ("plural/id" pairs, the record last): the pair
     * before the last one. Null when the path names no parent.
     */
    public static NavigationInfo getNavigationInfo(String fullPath) {
        String[] parts = fullPath.split("/");
        if (parts.length < 4) {
            return null;
        }
        Entity parent = Entity.getByPlural(parts[parts.length - 4]);
        if (parent == null) {
            throw new IllegalArgumentException("Unknown entity in path " + fullPath);
        }
        return new NavigationInfo(parent, Long.valueOf(parts[parts.length - 3]));
    }
}
