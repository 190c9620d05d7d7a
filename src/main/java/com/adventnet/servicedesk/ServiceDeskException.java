package com.adventnet.servicedesk;

/**
 * A product failure with its error code (e.g. 10001-10005 for a request that a scheduled request
 * cannot create).
 */
public class ServiceDeskException extends Exception
{
    private final int errorCode;

    public ServiceDeskException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
