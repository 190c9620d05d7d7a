package com.calvodex.mdh;

import java.util.HashMap;
import java.util.Map;

/** The helpdesk that the current thread works for, and extra per-thread values. */
public final class MDHThreadLocal
{
    private static final ThreadLocal<Long> HELPDESK = new ThreadLocal<>();
    private static final ThreadLocal<Map<String, Object>> ADDITIONAL_INFO = ThreadLocal.withInitial(HashMap::new);

    private MDHThreadLocal() {
    }

    /** Loads the helpdesk for this thread; null clears the context. */
    public static void loadHelpdeskDetails(Long helpdeskId) {
        if (helpdeskId == null) {
            remove();
            return;
        }
        HELPDESK.set(helpdeskId);
    }

    public static void setHelpdeskId(Long helpdeskId) {
        HELPDESK.set(helpdeskId);
    }

    public static Long getHelpdesk() {
        return HELPDESK.get();
    }

    public static void setAdditionalInfo(String key, Object value) {
        ADDITIONAL_INFO.get().put(key, value);
    }

    public static Object getAdditionalInfo(String key) {
        return ADDITIONAL_INFO.get().get(key);
    }

    public static void remove() {
        HELPDESK.remove();
        ADDITIONAL_INFO.remove();
    }
}
