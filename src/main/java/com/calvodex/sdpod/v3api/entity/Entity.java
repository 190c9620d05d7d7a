package com.calvodex.sdpod.v3api.entity;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.MaintenanceBean;
import com.calvodex.sdpod.v3api.handlerimpl.MaintenanceHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The API entities, by name: each with the handler that carries out its operations and its bean class.
 */
public class Entity
{
    private static final Map<String, Entity> ENTITIES = new HashMap<>();

    static {
        register(new Entity("maintenance", MaintenanceHandler.class, MaintenanceBean.class));
    }

    private final String name;
    private final Class<?> handlerClass;
    private final Class<? extends EntityBeanObject> beanClass;

    private Entity(String name, Class<?> handlerClass, Class<? extends EntityBeanObject> beanClass) {
        this.name = name;
        this.handlerClass = handlerClass;
        this.beanClass = beanClass;
    }

    private static void register(Entity entity) {
        ENTITIES.put(entity.name, entity);
    }

    /** The entity of that API name; null when none is registered. */
    public static Entity getByName(String name) {
        return ENTITIES.get(name);
    }

    /** A new instance of the entity's handler. */
    public Object getHandlerInstance() throws Exception {
        return handlerClass.getDeclaredConstructor().newInstance();
    }

    public Class<? extends EntityBeanObject> getBeanClass() {
        return beanClass;
    }
}
