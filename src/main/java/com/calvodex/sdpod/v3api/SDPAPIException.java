package com.calvodex.sdpod.v3api;

/** A refused API call and its API error code (4012: a mandatory value is missing). */
public class SDPAPIException extends Exception
{
    private final int errorCode;

    public SDPAPIException(int errorCode) {
        super("API error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
