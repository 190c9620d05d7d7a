package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.message.MessageType;

/** The result of an API call, filled by the entity's handler. */
public class APIResult
{
    private MessageType finalStatus;
    private String message;

    public void setResult(MessageType status, String message) {
        this.finalStatus = status;
        this.message = message;
    }

    public MessageType getFinalStatus() {
        return finalStatus;
    }

    public String getMessage() {
        return message;
    }
}
