package com.calvodex.sdpod.v3api.handler;

import com.calvodex.sdpod.v3api.entity.Entity;

/** The parent of a record in its API path, e.g. the project 5 of projects/5/tasks/9. */
public class NavigationInfo
{
    private final Entity parentEntity;
    private final Long parentId;

    public NavigationInfo(Entity parentEntity, Long parentId) {
        this.parentEntity = parentEntity;
        this.parentId = parentId;
    }

    public Entity getParentEntity() {
        return parentEntity;
    }

    public Long getParentId() {
        return parentId;
    }
}
