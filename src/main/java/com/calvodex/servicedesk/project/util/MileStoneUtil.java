/*
 * Loads a milestone's project owner with one SQL join of MileStone to Project, through the shared
 * singleton.
 */
package com.calvodex.servicedesk.project.util;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.servicedesk.project.form.MileStoneForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Milestones of projects. */
public class MileStoneUtil
{
    private static final MileStoneUtil INSTANCE = new MileStoneUtil();

    public static MileStoneUtil getInstance() {
        return INSTANCE;
    }

    /** The milestone with its project's owner; throws when there is none. */
    public MileStoneForm getMileStoneDetails(Long milestoneId) throws Exception {
        // Both the connection and the statement close when the method returns or throws.
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT p.OWNERID FROM MileStone m"
                     + " JOIN Project p ON p.PROJECTID = m.PROJECTID WHERE m.MILESTONEID = ?")) {
            // A null milestoneId is unboxed here and throws NullPointerException.
            ps.setLong(1, milestoneId);
            try (ResultSet rs = ps.executeQuery()) {
                // No row, either because the milestone is unknown or because its project row is
                // missing under the inner join, throws IllegalArgumentException instead of
                // returning an empty form.
                if (!rs.next()) {
                    throw new IllegalArgumentException("No milestone " + milestoneId);
                }
                MileStoneForm form = new MileStoneForm();
                // A NULL OWNERID stays null instead of becoming 0.
                form.setProjectOwnerID((Long) rs.getObject(1));
                return form;
            }
        }
    }
}
