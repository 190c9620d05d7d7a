package com.adventnet.servicedesk.utils;

/**
 * The helpdesk-side service desk utilities.
 */
public class HdServiceDeskUtil extends ServiceDeskUtil
{
    private static HdServiceDeskUtil instance;

    protected HdServiceDeskUtil() {
    }

    public static synchronized HdServiceDeskUtil getInstance() throws Exception {
        if (instance == null) {
            instance = new HdServiceDeskUtil();
        }
        return instance;
    }
}
