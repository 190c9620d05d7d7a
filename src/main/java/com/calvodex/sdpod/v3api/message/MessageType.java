package com.calvodex.sdpod.v3api.message;

/** The outcome of an API call. */
public enum MessageType
{
    SUCCESS,
    FAILED
}
