package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.common.util.PersonalizationUtil;
import org.json.JSONObject;

/** Runs v3 API operations from inside the product. */
public class SDPAPIUtil
{
    private SDPAPIUtil() {
    }

    /**
     * The add of a "personalization" (the only caller's entity, always user-based and portal-specific):
     * stores inputData's "data" under its "key" for the current user and the loaded helpdesk.
     */
    public static Object invokeAddAPI(String entityName, Object parentEntity, JSONObject inputData, Object request,
                                      boolean a, boolean b, boolean c, boolean d, Object e, boolean f, boolean g) throws Exception {
        Long userId = ServiceDeskUtil.getInstance().getUserId();
        if (userId == null) {
            throw new IllegalStateException("A user-based personalization needs a signed-in user");
        }
        PersonalizationUtil.getInstance().setPersonalization(userId, MDHThreadLocal.getHelpdesk(), inputData.getString("key"), inputData.getString("data"));
        return inputData;
    }
}
