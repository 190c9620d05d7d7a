/*
 * Resolves change workflow names to ids: a stage by its name, then a status by its stage id and
 * name. A status lookup therefore needs the stage id from getStageId first.
 */
package com.calvodex.servicedesk.change;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;

/** The change workflow's stages and their statuses. */
public class ChangeAdminUtil
{
    private static final ChangeAdminUtil INSTANCE = new ChangeAdminUtil();

    public static ChangeAdminUtil getInstance() {
        return INSTANCE;
    }

    /**
     * NAME is matched exactly. If several stages share a name, the first row's id is returned.
     */
    public Long getStageId(String stageName) throws Exception {
        return (Long) DataAccess.get("Change_StageDefinition", new Criteria(Column.getColumn("Change_StageDefinition", "NAME"), stageName, QueryConstants.EQUAL))
                .getFirstValue("Change_StageDefinition", "STAGEID");
    }

    public Long getStatusId(Long stageId, String statusName) throws Exception {
        // Scoping by stage lets two stages each have a status with the same name without clashing.
        Criteria c = new Criteria(Column.getColumn("Change_StatusDefinition", "STAGEID"), stageId, QueryConstants.EQUAL)
                .and(Column.getColumn("Change_StatusDefinition", "NAME"), statusName, QueryConstants.EQUAL);
        return (Long) DataAccess.get("Change_StatusDefinition", c).getFirstValue("Change_StatusDefinition", "STATUSID");
    }
}
