package com.adventnet.servicedesk.cmdb.util;

import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * Configuration items and their types (CIType.TYPENAME the current name, DEFAULTNAME the built-in one).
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
        return (Long) DataAccessUtil.getValue("CI", "CIID", ciId, "CITYPEID");
    }

    /** The root of the type's parent chain; a root type is its own. */
    public Long getTopMostParentCITypeID(Long ciTypeId) throws Exception {
        Long current = ciTypeId;
        for (int depth = 0; depth < 100; depth++) {
            Object parent = DataAccessUtil.getValue("CIType", "CITYPEID", current, "PARENTCITYPEID");
            if (parent == null) {
                return current;
            }
            current = (Long) parent;
        }
        throw new IllegalStateException("The parents of CI type " + ciTypeId + " form a loop");
    }

    public String getCIType(Long ciTypeId) throws Exception {
        return (String) DataAccessUtil.getValue("CIType", "CITYPEID", ciTypeId, "TYPENAME");
    }

    /** The current name of the built-in type. */
    public String getEditedCIType(String defaultName) throws Exception {
        return (String) DataAccessUtil.getValue("CIType", "DEFAULTNAME", defaultName, "TYPENAME");
    }
}
