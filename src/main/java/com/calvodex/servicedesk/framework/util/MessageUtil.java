package com.calvodex.servicedesk.framework.util;

import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.utils.SDResourceBundle;

import java.util.Locale;

/** The product's exceptions with their messages from the resource bundle. */
public class MessageUtil
{
    private static final MessageUtil INSTANCE = new MessageUtil();

    public static MessageUtil getInstance() {
        return INSTANCE;
    }

    /** An exception (not thrown) with the key's text and code 0. */
    public ServiceDeskException constructSDException(String i18nKey) {
        return new ServiceDeskException(0, new SDResourceBundle(Locale.getDefault()).getString(i18nKey));
    }
}
