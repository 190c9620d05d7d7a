package com.calvodex.servicedesk.authentication.oauth.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.calvodex.mdh.MDHThreadLocal;

/**
 * OAuth sign-in of the loaded helpdesk's mail accounts, kept in OauthMailAccount: one row per
 * account (incoming or outgoing) and provider type, ENABLED for the type in use, with its access token.
 */
public class OauthMailUtil
{
    private static OauthMailUtil instance;

    public static synchronized OauthMailUtil getInstance() {
        if (instance == null) {
            instance = new OauthMailUtil();
        }
        return instance;
    }

    private Criteria account(boolean incoming) {
        return new Criteria(Column.getColumn("OauthMailAccount", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), 0)
                .and(Column.getColumn("OauthMailAccount", "ISINCOMING"), incoming, 0);
    }

    /** The provider type enabled for the incoming mail account; null when it signs in without OAuth. */
    public String getEnabledOauthMailType() throws Exception {
        return (String) DataAccess.get("OauthMailAccount", account(true).and(Column.getColumn("OauthMailAccount", "ENABLED"), true, 0))
                .getFirstValue("OauthMailAccount", "MAILTYPE");
    }

    /** True when an access token is stored for the incoming (or outgoing) account of that provider type. */
    public boolean tokensExist(boolean incoming, String oauthMailType) throws Exception {
        Object token = DataAccess.get("OauthMailAccount", account(incoming).and(Column.getColumn("OauthMailAccount", "MAILTYPE"), oauthMailType, 0))
                .getFirstValue("OauthMailAccount", "ACCESSTOKEN");
        return token != null && !token.toString().isEmpty();
    }
}
