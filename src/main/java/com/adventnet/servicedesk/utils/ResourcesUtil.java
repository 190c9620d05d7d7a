/*
 * Passes DataObject creation, reads, adds and updates straight to DataAccess, and supplies locale
 * and resource-bundle helpers. getLocale reads the user's UserLanguage row and falls back to the
 * JVM default locale, and SDResourceBundle calls it to pick the ApplicationResources bundle for a
 * user id.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.db.api.RelationalAPI;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class ResourcesUtil
{
    private static Logger logger = Logger.getLogger(ResourcesUtil.class.getName());
    private static ResourcesUtil instance;

    public static synchronized ResourcesUtil getInstance() {
        if (instance == null) {
            instance = new ResourcesUtil();
        }
        return instance;
    }

    public DataObject constructDataObject() {
        return DataAccess.constructDataObject();
    }

    public DataObject get(String table, Criteria criteria) throws Exception {
        return DataAccess.get(table, criteria);
    }

    public DataObject get(SelectQuery query) throws Exception {
        return DataAccess.get(query);
    }

    public DataObject add(DataObject dataObject) throws Exception {
        return DataAccess.add(dataObject);
    }

    public DataObject update(DataObject dataObject) throws Exception {
        return DataAccess.update(dataObject);
    }

    public ResourceBundle getResourceBundle(HttpServletRequest request) {
        // This bundle follows the locale the browser sends with the request, not the language
        // stored for the user.
        return new SDResourceBundle(request).getBundle();
    }

    /** The stand-in commits each call by itself: the handle is the RelationalAPI that gives the connections. */
    public RelationalAPI getUserTransaction() {
        return RelationalAPI.getInstance();
    }

    /** The user's language tag (UserLanguage.LANGCODE); the default locale when none is set or readable. */
    public Locale getLocale(Long userId) {
        try {
            // A null userId skips the lookup and gives the default locale.
            Object tag = userId == null ? null : DataAccessUtil.getValue("UserLanguage", "USERID", userId, "LANGCODE");
            // A stored "fr-FR", for example, gives French as spoken in France.
            return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag.toString());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read the language of user " + userId, e);
            return Locale.getDefault();
        }
    }
}
