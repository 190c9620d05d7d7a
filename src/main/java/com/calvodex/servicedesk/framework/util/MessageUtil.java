package com.calvodex.servicedesk.framework.util;

import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.utils.SDResourceBundle;

import java.util.Locale;

/**
 * The product's exceptions with their messages from the resource bundle.
 */
public class MessageUtil
{
    private static MessageUtil instance;

    public static synchronized MessageUtil getInstance() {
        if (instance == null) {
            instance = new MessageUtil();
        }
        return instance;
    }

    /** An exception (not thrown) whose message is the text of the key; such message-only exceptions carry code 0. */
    public ServiceDeskException constructSDException(String i18nKey) {
        return new ServiceDeskException(0, new SDResourceBundle(Locale.getDefault()).getString(i18nKey));
    }
}
