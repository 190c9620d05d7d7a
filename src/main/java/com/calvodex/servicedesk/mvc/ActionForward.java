package com.calvodex.servicedesk.mvc;

/** Where the dispatcher forwards the request after an action: a context-relative path, maybe with a query string. */
public class ActionForward
{
    private final String path;

    public ActionForward(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
