package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.entity.Entity;

/** The values of one record of an API entity. */
public class EntityBeanObject
{
    private Long id;

    public static EntityBeanObject getNewBeanObject(Entity entity) throws Exception {
        return entity.getBeanClass().getDeclaredConstructor().newInstance();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
