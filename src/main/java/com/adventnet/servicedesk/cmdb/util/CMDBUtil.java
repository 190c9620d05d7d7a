package com.adventnet.servicedesk.cmdb.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Configuration items and their types (CIType: TYPENAME is the current name, DEFAULTNAME the built-in one).
 */
public class CMDBUtil
{
    private static CMDBUtil instance;

    public static synchronized CMDBUtil getInstance() {
        if (instance == null) {
            instance = new CMDBUtil();
        }
        return instance;
    }

    public Long getCITypeId(Long ciId) throws Exception {
        return (Long) DataAccess.get("CI", new Criteria(Column.getColumn("CI", "CIID"), ciId, 0)).getFirstValue("CI", "CITYPEID");
    }

    /** The root of the type's parent chain; a root type is its own. */
    public Long getTopMostParentCITypeID(Long ciTypeId) throws Exception {
        Long current = ciTypeId;
        for (int depth = 0; depth < 100; depth++) {
            Object parent = type(current).getFirstValue("CIType", "PARENTCITYPEID");
            if (parent == null) {
                return current;
            }
            current = (Long) parent;
        }
        throw new IllegalStateException("The parents of CI type " + ciTypeId + " form a loop");
    }

    public String getCIType(Long ciTypeId) throws Exception {
        return (String) type(ciTypeId).getFirstValue("CIType", "TYPENAME");
    }

    /** The current name of the built-in type, or null when there is none. */
    public String getEditedCIType(String defaultName) throws Exception {
        return (String) DataAccess.get("CIType", new Criteria(Column.getColumn("CIType", "DEFAULTNAME"), defaultName, 0)).getFirstValue("CIType", "TYPENAME");
    }

    private DataObject type(Long ciTypeId) throws Exception {
        return DataAccess.get("CIType", new Criteria(Column.getColumn("CIType", "CITYPEID"), ciTypeId, 0));
    }
}
