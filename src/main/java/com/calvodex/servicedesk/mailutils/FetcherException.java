package com.calvodex.servicedesk.mailutils;

/** A failure around mail fetching. */
public class FetcherException extends Exception
{
    public FetcherException(String message, Throwable cause) {
        super(message, cause);
    }
}
