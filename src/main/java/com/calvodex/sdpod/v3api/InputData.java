package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import org.json.JSONObject;

/** The input of an API call: its JSON body, or, for an internal operation, the record's id and bean. */
public class InputData
{
    private JSONObject inputJSON;
    private EntityBeanObject bean;
    private Long id;

    public InputData(JSONObject inputJSON) {
        this.inputJSON = inputJSON;
    }

    public static InputData getInputDataForCustomOperation(EntityBeanObject bean, Entity entity, Long id) {
        InputData input = new InputData(null);
        input.bean = bean;
        input.id = id;
        return input;
    }

    public JSONObject getInputJSON() {
        return inputJSON;
    }

    public EntityBeanObject getBean() {
        return bean;
    }

    public Long getId() {
        return id;
    }
}
