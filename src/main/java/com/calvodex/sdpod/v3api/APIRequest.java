package com.calvodex.sdpod.v3api;

import javax.servlet.http.HttpServletRequest;

/** One API operation on an entity; its handler puts the result in er. */
public class APIRequest
{
    public InputData inputData;
    public String convenienceOperationName;
    public final APIResult er = new APIResult();

    public APIRequest(InputData inputData) {
        this.inputData = inputData;
    }

    public static APIRequest getInstance(InputData inputData, HttpServletRequest request, boolean internalCall, EntityOperation operation) {
        return new APIRequest(inputData);
    }
}
