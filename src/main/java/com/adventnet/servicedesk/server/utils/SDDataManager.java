package com.adventnet.servicedesk.server.utils;

import com.adventnet.mfw.Settings;

/**
 * Product-wide facts.
 */
public class SDDataManager
{
    private static SDDataManager instance;

    public static synchronized SDDataManager getInstance() {
        if (instance == null) {
            instance = new SDDataManager();
        }
        return instance;
    }

    /** The product's display name, setting product.name. */
    public String getProductName() {
        return Settings.get("product.name");
    }
}
