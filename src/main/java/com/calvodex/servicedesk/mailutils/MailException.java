package com.calvodex.servicedesk.mailutils;

/** A mail failure; code 405: the helpdesk has no incoming mail server. */
public class MailException extends Exception
{
    private final int errorCode;

    public MailException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
