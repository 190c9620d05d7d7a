package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

/** The input of an API call: the entity, the record's id and the bean with the values to apply. */
public class InputData
{
    private final EntityBeanObject bean;
    private final Entity entity;
    private final Long id;

    private InputData(EntityBeanObject bean, Entity entity, Long id) {
        this.bean = bean;
        this.entity = entity;
        this.id = id;
    }

    /** Input for an internal operation on an already built bean, with no JSON body. */
    public static InputData getInputDataForCustomOperation(EntityBeanObject bean, Entity entity, Long id) {
        return new InputData(bean, entity, id);
    }

    public EntityBeanObject getBean() {
        return bean;
    }

    public Entity getEntity() {
        return entity;
    }

    public Long getId() {
        return id;
    }
}
