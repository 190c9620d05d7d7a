/*
 * Exposes one shared Persistence handle whose read and update calls pass straight through to
 * DataAccess.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/** Persistence handles of the product. */
public final class SDPersistenceBeanUtil
{
    /** Every helpdesk's rows (no HELPDESKID scoping), with no change notification. */
    public static final Persistence ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION = new Persistence();

    /**
     * Not instantiable; the constant is the only entry point.
     */
    private SDPersistenceBeanUtil() {
    }

    public static final class Persistence
    {
        /**
         * The private constructor keeps the constant as the only instance.
         */
        private Persistence() {
        }

        /**
         * Returns whatever DataAccess returns for the query.
         */
        public DataObject get(SelectQuery query) throws Exception {
            return DataAccess.get(query);
        }

        /**
         * Returns the count DataAccess reports for the bulk update.
         */
        public int update(UpdateQuery query) throws Exception {
            return DataAccess.update(query);
        }

        /**
         * Writes the changes held in the data object through DataAccess and returns its result.
         */
        public DataObject update(DataObject dataObject) throws Exception {
            return DataAccess.update(dataObject);
        }
    }
}
