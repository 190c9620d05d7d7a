/*
 * Wraps the ApplicationResources bundle for one locale, taken from a request, from a user id
 * through ResourcesUtil.getLocale, or given directly; the first two constructors delegate to the
 * Locale one.
 */
package com.adventnet.servicedesk.utils;

import javax.servlet.http.HttpServletRequest;
import java.util.Locale;
import java.util.ResourceBundle;

public class SDResourceBundle
{
    private final ResourceBundle bundle;

    public SDResourceBundle(HttpServletRequest request) {
        this(request.getLocale());
    }

    public SDResourceBundle(Long userId) {
        this(ResourcesUtil.getInstance().getLocale(userId));
    }

    public SDResourceBundle(Locale locale) {
        // The bundle is looked up once here and reused by every getString call.
        bundle = ResourceBundle.getBundle("ApplicationResources", locale);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    ResourceBundle getBundle() {
        return bundle;
    }
}
