package com.calvodex.sdpod.v3api;

import javax.servlet.http.HttpServletRequest;

/**
 * One API operation on an entity: its input, the operation and, once handled, its result in {@code er}.
 */
public class APIRequest
{
    public InputData inputData;
    public EntityOperation operation;
    /** A named operation beyond the plain one; null for the plain operation. */
    public String convenienceOperationName;
    /** The web request that carries the call; null for an internal call. */
    public HttpServletRequest request;
    public boolean internalCall;
    public final APIResult er = new APIResult();

    private APIRequest() {
    }

    public static APIRequest getInstance(InputData inputData, HttpServletRequest request, boolean internalCall, EntityOperation operation) {
        APIRequest apiRequest = new APIRequest();
        apiRequest.inputData = inputData;
        apiRequest.request = request;
        apiRequest.internalCall = internalCall;
        apiRequest.operation = operation;
        return apiRequest;
    }
}
