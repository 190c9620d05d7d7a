package com.calvodex.sdpod.v3api.entity;

/** Look-ups of entity fields. */
public class EntityFields
{
    private EntityFields() {
    }

    /** The field of that name in the entity; null when it has none. */
    public static Field getFieldByName(Entity entity, String fieldName) {
        return entity.getFieldMap().get(fieldName);
    }
}
