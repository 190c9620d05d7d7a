package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.util.ResourceBundle;
import javax.servlet.http.HttpServletRequest;

/**
 * Data access for the product's actions and tasks, and the entry point to the user's resources.
 */
public class ResourcesUtil
{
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

    /** The message bundle in the locale of the request. */
    public ResourceBundle getResourceBundle(HttpServletRequest request) {
        return new SDResourceBundle(request).getBundle();
    }

    /**
     * The handle of the data store's transactions. The persistence stand-in commits each call by
     * itself, so this is the RelationalAPI that every call takes its connection from.
     */
    public com.adventnet.db.api.RelationalAPI getUserTransaction() {
        return com.adventnet.db.api.RelationalAPI.getInstance();
    }

    /**
     * The user's language (UserLanguage.LANGCODE, a language tag such as "fr"); the server's
     * default locale when the user has none set or it cannot be read.
     */
    public java.util.Locale getLocale(Long userId) {
        try {
            Object tag = userId == null ? null : DataAccess.get("UserLanguage", new Criteria(
                    com.adventnet.ds.query.Column.getColumn("UserLanguage", "USERID"), userId, 0)).getFirstValue("UserLanguage", "LANGCODE");
            return tag == null ? java.util.Locale.getDefault() : java.util.Locale.forLanguageTag(tag.toString());
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(ResourcesUtil.class.getName()).log(java.util.logging.Level.WARNING, "Cannot read the language of user " + userId, e);
            return java.util.Locale.getDefault();
        }
    }
}
