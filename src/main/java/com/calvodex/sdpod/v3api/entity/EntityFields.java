/*
 * Finds an entity's field by name in its field map; null when the entity has no such field.
 */
package com.calvodex.sdpod.v3api.entity;

/** Look-ups of entity fields. */
public class EntityFields
{
    private EntityFields() {
    }

    public static Field getFieldByName(Entity entity, String fieldName) {
        return entity.getFieldMap().get(fieldName);
    }
}
