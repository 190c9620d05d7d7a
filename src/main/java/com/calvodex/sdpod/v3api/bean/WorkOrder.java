package com.calvodex.sdpod.v3api.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request's values by WorkOrder column, as the caller holds them. */
public class WorkOrder implements Serializable
{
    private final Map<String, Object> values = new LinkedHashMap<>();

    public WorkOrder(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
