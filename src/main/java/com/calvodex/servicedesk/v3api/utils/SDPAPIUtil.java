package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.common.util.PersonalizationUtil;
import org.json.JSONObject;

/**
 * Runs v3 API operations from inside the product.
 */
public class SDPAPIUtil
{
    private SDPAPIUtil() {
    }

    /**
     * The add operation of an entity. "personalization" stores inputData's "data" under its "key", for the
     * current user when "is_userbased" is "true" (else every user) and for the loaded helpdesk when
     * "is_portalspecific" is "true" (else every helpdesk); it returns inputData. The other arguments carry
     * the API request's context, which an internal call does not have.
     */
    public static Object invokeAddAPI(String entityName, Object parentEntity, JSONObject inputData, Object request,
                                      boolean a, boolean b, boolean c, boolean d, Object e, boolean f, boolean g) throws Exception {
        if (!"personalization".equals(entityName)) {
            throw new IllegalArgumentException("No add operation for " + entityName);
        }
        Long userId = 0L;
        if ("true".equals(inputData.optString("is_userbased"))) {
            userId = ServiceDeskUtil.getInstance().getUserId();
            if (userId == null) {
                throw new IllegalStateException("A user-based personalization needs a signed-in user");
            }
        }
        Long helpdeskId = "true".equals(inputData.optString("is_portalspecific")) ? MDHThreadLocal.getHelpdesk() : 0L;
        PersonalizationUtil.getInstance().setPersonalization(userId, helpdeskId, inputData.getString("key"), inputData.getString("data"));
        return inputData;
    }
}
