/*
 * Carries one task's helpdesk, owner and the entity it sits under, as TaskUtil.getTaskBean fills
 * them. A task with no parent keeps the name "general" with a null id and null details.
 */
package com.calvodex.sdpod.v3api.bean;

import org.json.JSONObject;

/** A task and the entity it belongs to ("project", "milestone" or "general"), with its details (id, title, Owner). */
public class TaskBean extends EntityBeanObject
{
    private Long helpdeskId;
    private Long owner;
    /**
     * Changed only through setAssociatedEntity, which sets name, id and details together.
     */
    private String associatedEntityName = "general";
    private Long associatedEntityId;
    /**
     * Null when the bean was read without details; otherwise id, title and Owner, with
     * JSONObject.NULL as the Owner when there is none.
     */
    private JSONObject associatedEntityDetails;

    public Long getHelpdeskId() {
        return helpdeskId;
    }

    public void setHelpdeskId(Long helpdeskId) {
        this.helpdeskId = helpdeskId;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getAssociatedEntityName() {
        return associatedEntityName;
    }

    public Long getAssociatedEntityId() {
        return associatedEntityId;
    }

    public JSONObject getAssociatedEntityDetails() {
        return associatedEntityDetails;
    }

    public void setAssociatedEntity(String name, Long id, JSONObject details) {
        this.associatedEntityName = name;
        this.associatedEntityId = id;
        this.associatedEntityDetails = details;
    }
}
