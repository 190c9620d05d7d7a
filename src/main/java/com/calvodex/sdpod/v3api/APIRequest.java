package com.calvodex.sdpod.v3api;

/**
 * One API call: its input.
 */
public class APIRequest
{
    public InputData inputData;

    public APIRequest(InputData inputData) {
        this.inputData = inputData;
    }
}
