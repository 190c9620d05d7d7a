package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.message.MessageType;

/** The result of an API call, filled by the entity's handler. */
public class APIResult
{
    private MessageType finalStatus;

    public void setResult(MessageType status) {
        this.finalStatus = status;
    }

    public MessageType getFinalStatus() {
        return finalStatus;
    }
}
