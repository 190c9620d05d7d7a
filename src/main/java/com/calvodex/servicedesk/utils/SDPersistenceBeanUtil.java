package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Persistence handles of the product.
 */
public final class SDPersistenceBeanUtil
{
    /** Reads and writes the rows of every helpdesk (no HELPDESKID scoping) and sends no change notification. */
    public static final Persistence ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION = new Persistence();

    private SDPersistenceBeanUtil() {
    }

    public static final class Persistence
    {
        private Persistence() {
        }

        public DataObject get(SelectQuery query) throws Exception {
            return DataAccess.get(query);
        }

        /** Runs the UPDATE and gives the number of rows changed. */
        public int update(UpdateQuery query) throws Exception {
            return DataAccess.update(query);
        }

        /** Writes the rows marked with updateRow; gives the same DataObject. */
        public DataObject update(DataObject dataObject) throws Exception {
            return DataAccess.update(dataObject);
        }
    }
}
