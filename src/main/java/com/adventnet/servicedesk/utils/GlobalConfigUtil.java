/*
 * Reads and writes single GlobalConfig values, each addressed by parameter, category and the
 * helpdesk from MDHThreadLocal, with 1 used when no helpdesk is loaded. Reads and writes both
 * build their filter through configCriteria, so a value stored by addOrUpdateGlobalConfig is found
 * by getGlobalConfigValue under the same three keys.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;

/**
 * The loaded helpdesk's (none: 1) GlobalConfig values, one per (parameter, category).
 */
public class GlobalConfigUtil
{
    /**
     * Created lazily by the synchronized getInstance; the class keeps no other state, so all
     * callers share this one object.
     */
    private static GlobalConfigUtil instance;

    public static synchronized GlobalConfigUtil getInstance() {
        if (instance == null) {
            instance = new GlobalConfigUtil();
        }
        return instance;
    }

    private static Long helpdeskId() {
        Long helpdeskId = MDHThreadLocal.getHelpdesk();
        return helpdeskId == null ? 1L : helpdeskId;
    }

    private static Criteria configCriteria(String parameter, String category) {
        return new Criteria(Column.getColumn("GlobalConfig", "HELPDESKID"), helpdeskId(), QueryConstants.EQUAL)
                .and(Column.getColumn("GlobalConfig", "CATEGORY"), category, QueryConstants.EQUAL)
                .and(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, QueryConstants.EQUAL);
    }

    public String getGlobalConfigValue(String parameter, String category) throws Exception {
        // getFirstValue reads PARAMVALUE from the first matching row; checkAgedRequests, one
        // caller, checks the result for null before using it.
        return (String) DataAccess.get("GlobalConfig", configCriteria(parameter, category)).getFirstValue("GlobalConfig", "PARAMVALUE");
    }

    public void addOrUpdateGlobalConfig(String parameter, String category, String value) throws Exception {
        DataObject d = DataAccess.get("GlobalConfig", configCriteria(parameter, category));
        Row row = d.getRow("GlobalConfig");
        // An existing row for the key is updated in place instead of a second row being added for
        // the same key.
        if (row != null) {
            row.set("PARAMVALUE", value);
            d.updateRow(row);
            DataAccess.update(d);
            return;
        }
        // The new row gets helpdeskId() again, the same id the lookup above filtered on.
        row = new Row("GlobalConfig");
        row.set("HELPDESKID", helpdeskId());
        row.set("CATEGORY", category);
        row.set("PARAMETER", parameter);
        row.set("PARAMVALUE", value);
        d.addRow(row);
        DataAccess.add(d);
    }
}
