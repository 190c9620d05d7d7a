/*
 * Supplies the product name from the product.name setting. A single shared instance is created on
 * first use, and the setting is read again on each call.
 */
package com.adventnet.servicedesk.server.utils;

import com.adventnet.mfw.Settings;

public class SDDataManager
{
    private static SDDataManager instance;

    public static synchronized SDDataManager getInstance() {
        if (instance == null) {
            instance = new SDDataManager();
        }
        return instance;
    }

    public String getProductName() {
        return Settings.get("product.name");
    }
}
