/*
 * Reads the OauthMailAccount rows of the helpdesk loaded on the current thread. Every query starts
 * from the account criteria, which pin the helpdesk and the incoming or outgoing side. The enabled
 * flag or the provider type is then added to narrow it.
 */
package com.calvodex.servicedesk.authentication.oauth.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.calvodex.mdh.MDHThreadLocal;

/** OAuth sign-in of the loaded helpdesk's mail accounts: OauthMailAccount, a row per account and provider type. */
public class OauthMailUtil
{
    private static final OauthMailUtil INSTANCE = new OauthMailUtil();

    public static OauthMailUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The helpdesk is read from the thread on each call, so each query follows whatever helpdesk
     * is loaded when it is built.
     */
    private Criteria account(boolean incoming) {
        return new Criteria(Column.getColumn("OauthMailAccount", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL)
                .and(Column.getColumn("OauthMailAccount", "ISINCOMING"), incoming, QueryConstants.EQUAL);
    }

    /** The provider type enabled for the incoming account; null without OAuth. */
    public String getEnabledOauthMailType() throws Exception {
        // If several enabled incoming rows match, the first row's MAILTYPE is returned.
        return (String) DataAccess.get("OauthMailAccount", account(true).and(Column.getColumn("OauthMailAccount", "ENABLED"), true, QueryConstants.EQUAL))
                .getFirstValue("OauthMailAccount", "MAILTYPE");
    }

    public boolean tokensExist(boolean incoming, String oauthMailType) throws Exception {
        Object token = DataAccess.get("OauthMailAccount", account(incoming).and(Column.getColumn("OauthMailAccount", "MAILTYPE"), oauthMailType, QueryConstants.EQUAL))
                .getFirstValue("OauthMailAccount", "ACCESSTOKEN");
        // A null ACCESSTOKEN and one stored as an empty string both give false.
        return token != null && !token.toString().isEmpty();
    }
}
