package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import org.json.JSONObject;

/**
 * The input of an API call: the JSON body it was sent with, or, for an internal operation, the entity,
 * the record's id and the bean with the values to apply.
 */
public class InputData
{
    private JSONObject inputJSON;
    private EntityBeanObject bean;
    private Entity entity;
    private Long id;

    public InputData(JSONObject inputJSON) {
        this.inputJSON = inputJSON;
    }

    /** Input for an internal operation on an already built bean, with no JSON body. */
    public static InputData getInputDataForCustomOperation(EntityBeanObject bean, Entity entity, Long id) {
        InputData input = new InputData(null);
        input.bean = bean;
        input.entity = entity;
        input.id = id;
        return input;
    }

    /** The body, e.g. {"solution":{"operation_comment":"..."}}; null when the call has none. */
    public JSONObject getInputJSON() {
        return inputJSON;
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
