/*
 * Most methods work on a TaskBean built by getTaskBean, which reads the TaskTable row, attaches
 * the project or milestone found through TaskToProject, and rejects a reader outside the permitted
 * users. The helper methods build that bean as the system user through systemBean, so they skip
 * the check. The permitted sets come from permittedUserIds, which runs SQL through userIds.
 * Listing users, checking mentions and filling owner placeholders all test against these sets,
 * while getFullPath rebuilds an API path from the same TaskToProject link.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.TaskBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.servicedesk.project.util.MileStoneUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Tasks and their users: the technicians of the task's helpdesk; for a task of a project or milestone,
 * only those among the project's owner and members, the milestone's owner and the task's owner.
 */
public class TaskUtil
{
    private static final TaskUtil INSTANCE = new TaskUtil();

    public static TaskUtil getInstance() {
        return INSTANCE;
    }

    /** The task read as userId (the system user reads any); withDetails adds its project's or milestone's details. */
    public TaskBean getTaskBean(String entityName, Long taskId, Object options, Long userId, boolean withDetails) throws Exception {
        // An unknown task id leaves getRow with nothing, which is turned into
        // IllegalArgumentException just below.
        Row task = DataAccess.get("TaskTable", new Criteria(Column.getColumn("TaskTable", "TASKID"), taskId, QueryConstants.EQUAL)).getRow("TaskTable");
        if (task == null) {
            throw new IllegalArgumentException("No task " + taskId);
        }
        // The bean class comes from the entity definition, so entityName must name an entity whose
        // bean is a TaskBean or the cast fails.
        TaskBean bean = (TaskBean) EntityBeanObject.getNewBeanObject(Entity.getByName(entityName));
        bean.setId(taskId);
        bean.setHelpdeskId(task.getLong("HELPDESKID"));
        bean.setOwner(task.getLong("USERID"));
        Row link = parentLink(taskId);
        if (link != null) {
            // A milestone's task has MILESTONEID set in its link row; a project's task has only
            // PROJECTID.
            boolean milestone = link.getLong("MILESTONEID") != null;
            Long id = milestone ? link.getLong("MILESTONEID") : link.getLong("PROJECTID");
            JSONObject details = null;
            if (withDetails) {
                String table = milestone ? "MileStone" : "Project";
                Row parent = DataAccess.get(table, new Criteria(Column.getColumn(table, milestone ? "MILESTONEID" : "PROJECTID"), id, QueryConstants.EQUAL)).getRow(table);
                // Owner is stored as JSONObject.NULL when there is none, so the key is always
                // present for the owner helper below.
                details = new JSONObject().put("id", id).put("title", parent.get("TITLE"))
                        .put("Owner", parent.get("OWNERID") == null ? JSONObject.NULL : parent.get("OWNERID"));
            }
            bean.setAssociatedEntity(milestone ? "milestone" : "project", id, details);
        }
        // The system user bypasses the check; any other reader must be a technician of the task's
        // helpdesk, because "general" leaves out the project circle.
        if (!Objects.equals(userId, ServiceDeskUtil.getInstance().getSystemUser())
                && !permittedUserIds(bean, "general", null).contains(userId)) {
            throw new SecurityException("User " + userId + " may not see task " + taskId);
        }
        return bean;
    }

    /** The permitted users whose name or e-mail address contains the search term (any case), by name: maps id, name, email. */
    public List getPermittedUsers(Long taskId, String searchTerm, boolean includeRequesters) throws Exception {
        TaskBean bean = systemBean(taskId, false);
        Set<Long> permitted = permittedUserIds(bean, bean.getAssociatedEntityName(), bean.getAssociatedEntityId());
        // A null or blank term becomes "", and the "? = ''" test then matches every user.
        String term = searchTerm == null ? "" : searchTerm.trim().toLowerCase();
        List<Map<String, Object>> users = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT u.USER_ID, u.FIRST_NAME, s.EMAILID FROM AaaUser u LEFT JOIN SDUser s ON s.USERID = u.USER_ID"
                     + " WHERE ? = '' OR LOCATE(?, LOWER(u.FIRST_NAME)) > 0 OR LOCATE(?, LOWER(COALESCE(s.EMAILID, ''))) > 0 ORDER BY u.FIRST_NAME, u.USER_ID")) {
            ps.setString(1, term);
            ps.setString(2, term);
            ps.setString(3, term);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Permission is filtered here in Java, after the SQL search by name or e-mail.
                    if (permitted.contains(rs.getLong(1))) {
                        Map<String, Object> user = new LinkedHashMap<>();
                        user.put("id", rs.getLong(1));
                        user.put("name", rs.getString(2));
                        user.put("email", rs.getString(3));
                        users.add(user);
                    }
                }
            }
        }
        return users;
    }

    /**
     * Replaces each owner placeholder (all three when placeholders is null) by its owner's name and adds the
     * owner to mentions; a placeholder without an owner stays.
     */
    public String parsePlaceholders(String comment, Long taskId, List<Long> mentions, List placeholders) throws Exception {
        // Details are needed so that owner() can read the Owner of the project or milestone.
        TaskBean bean = systemBean(taskId, true);
        Long projectOwner = null;
        Long milestoneOwner = null;
        if ("project".equals(bean.getAssociatedEntityName())) {
            projectOwner = owner(bean.getAssociatedEntityDetails());
        } else if ("milestone".equals(bean.getAssociatedEntityName())) {
            milestoneOwner = owner(bean.getAssociatedEntityDetails());
            // For a milestone's task, the project owner comes from the milestone's project through
            // MileStoneUtil.
            projectOwner = MileStoneUtil.getInstance().getMileStoneDetails(bean.getAssociatedEntityId()).getProjectOwnerID();
        }
        // The placeholder texts come from the current user's resource bundle, so a comment must
        // use those localised texts to match.
        SDResourceBundle bnd = new SDResourceBundle(ServiceDeskUtil.getInstance().getUserId());
        // Insertion order (task, project, milestone) is the order of replacement when placeholders
        // is null.
        Map<String, Long> owners = new LinkedHashMap<>();
        owners.put(bnd.getString("mentions.taskowner"), bean.getOwner());
        owners.put(bnd.getString("mentions.projectowner"), projectOwner);
        owners.put(bnd.getString("mentions.milestoneowner"), milestoneOwner);
        for (Object placeholder : placeholders == null ? new ArrayList<>(owners.keySet()) : placeholders) {
            Long owner = owners.get(placeholder);
            // A placeholder whose owner is null, or that does not appear in the comment, is left
            // unchanged and adds no mention.
            if (owner != null && comment.contains((String) placeholder)) {
                // Every occurrence of the placeholder is replaced with the owner's FIRST_NAME from
                // AaaUser.
                comment = comment.replace((String) placeholder, String.valueOf(DataAccess.get("AaaUser",
                        new Criteria(Column.getColumn("AaaUser", "USER_ID"), owner, QueryConstants.EQUAL)).getFirstValue("AaaUser", "FIRST_NAME")));
                // The caller's mentions list is changed in place; an owner already in it is not
                // added again.
                if (!mentions.contains(owner)) {
                    mentions.add(owner);
                }
            }
        }
        return comment;
    }

    /** The record's API path with its parents, e.g. projects/5/milestones/7/tasks/9. */
    public String getFullPath(String entityName, Long entityId) throws Exception {
        // The link is looked up by entityId as a task id, whatever entityName is.
        Row link = parentLink(entityId);
        String path = Entity.getByName(entityName).getPlural() + "/" + entityId;
        // The milestone prefix is added first and the project prefix after it, so the project ends
        // up outermost: tasks/9 becomes milestones/7/tasks/9, then
        // projects/5/milestones/7/tasks/9.
        if (link != null && link.getLong("MILESTONEID") != null) {
            path = Entity.getByName("milestone").getPlural() + "/" + link.getLong("MILESTONEID") + "/" + path;
        }
        if (link != null) {
            path = Entity.getByName("project").getPlural() + "/" + link.getLong("PROJECTID") + "/" + path;
        }
        return path;
    }

    /** The mentioned users (ids as text) who may not be mentioned on the task under that parent. */
    public List<String> getRejectedUsersList(String parentEntity, Long taskId, Long parentId, Object options, List<Long> mentions) throws Exception {
        // The parent is the one the caller names, not necessarily the task's own, while the
        // helpdesk still comes from the task.
        Set<Long> permitted = permittedUserIds(systemBean(taskId, false), parentEntity, parentId);
        List<String> rejected = new ArrayList<>();
        // The result keeps the order of mentions, and a rejected id mentioned twice appears twice.
        for (Long user : mentions) {
            if (!permitted.contains(user)) {
                rejected.add(String.valueOf(user));
            }
        }
        return rejected;
    }

    /**
     * Reads as the system user, so getTaskBean's permission check always passes here.
     */
    private TaskBean systemBean(Long taskId, boolean withDetails) throws Exception {
        return getTaskBean("task", taskId, null, ServiceDeskUtil.getInstance().getSystemUser(), withDetails);
    }

    private static Long owner(JSONObject details) {
        // JSONObject.NULL, which getTaskBean stores for a parent without an owner, becomes null.
        return details.get("Owner") == JSONObject.NULL ? null : details.getLong("Owner");
    }

    /** PROJECTID, and MILESTONEID for a milestone's task; null for a task of neither. */
    private Row parentLink(Long taskId) throws Exception {
        return DataAccess.get("TaskToProject", new Criteria(Column.getColumn("TaskToProject", "TASKID"), taskId, QueryConstants.EQUAL)).getRow("TaskToProject");
    }

    private Set<Long> permittedUserIds(TaskBean task, String parentEntity, Long parentId) throws Exception {
        // The base set is every technician of the task's helpdesk; any parent other than "project"
        // or "milestone" returns this set unchanged.
        Set<Long> ids = userIds("SELECT USERID FROM PortalTechnicians WHERE HELPDESKID = ?", task.getHelpdeskId());
        boolean milestone = "milestone".equals(parentEntity);
        if (milestone || "project".equals(parentEntity)) {
            // For a milestone, its project is resolved from parentId by a subquery; for a project,
            // parentId is the project itself.
            String project = milestone ? "(SELECT PROJECTID FROM MileStone WHERE MILESTONEID = ?)" : "?";
            // The four parameters are parentId three times and then the milestone flag, so a
            // project parent with id 5 binds 5, 5, 5 and false, which disables the milestone-owner
            // part of the union.
            Set<Long> circle = userIds("SELECT OWNERID FROM Project WHERE PROJECTID = " + project
                    + " UNION SELECT USERID FROM ProjectMembers WHERE PROJECTID = " + project
                    + " UNION SELECT OWNERID FROM MileStone WHERE MILESTONEID = ? AND ?", parentId, parentId, parentId, milestone);
            // The task's owner joins the circle, but after retainAll the owner is kept only while
            // also a technician of the helpdesk.
            circle.add(task.getOwner());
            ids.retainAll(circle);
        }
        return ids;
    }

    private static Set<Long> userIds(String sql, Object... params) throws Exception {
        Set<Long> ids = new HashSet<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            // The parameters are passed to RelationalAPI.bind in the order their placeholders
            // appear in sql.
            RelationalAPI.bind(ps, Arrays.asList(params));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // SQL NULL values, such as a project without an owner, are skipped, because
                    // getLong would read them as 0.
                    if (rs.getObject(1) != null) {
                        ids.add(rs.getLong(1));
                    }
                }
            }
        }
        return ids;
    }
}
