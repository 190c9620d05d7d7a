package com.adventnet.servicedesk.utils;

import javax.servlet.http.HttpServletRequest;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The product's messages (ApplicationResources) in a locale; a missing key throws
 * java.util.MissingResourceException.
 */
public class SDResourceBundle
{
    private final ResourceBundle bundle;

    public SDResourceBundle(HttpServletRequest request) {
        this(request.getLocale());
    }

    /** The bundle in the user's language (ResourcesUtil.getLocale). */
    public SDResourceBundle(Long userId) {
        this(ResourcesUtil.getInstance().getLocale(userId));
    }

    public SDResourceBundle(Locale locale) {
        bundle = ResourceBundle.getBundle("ApplicationResources", locale);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    ResourceBundle getBundle() {
        return bundle;
    }
}
