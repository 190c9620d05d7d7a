package com.calvodex.sdpod.v3api;

import org.json.JSONObject;

/** The input of an API call: the JSON body it was sent with. */
public class InputData
{
    private JSONObject inputJSON;

    public InputData(JSONObject inputJSON) {
        this.inputJSON = inputJSON;
    }

    /** The body, e.g. {"solution":{"operation_comment":"..."}}; null when the call has none. */
    public JSONObject getInputJSON() {
        return inputJSON;
    }
}
