package com.calvodex.servicedesk.mvc;

/**
 * Where the dispatcher sends the request after an action: a context-relative path, which may
 * carry a query string, forwarded to or, with the redirect flag, redirected to.
 */
public class ActionForward
{
    private final String path;
    private final boolean redirect;

    public ActionForward(String path) {
        this(path, false);
    }

    public ActionForward(String path, boolean redirect) {
        this.path = path;
        this.redirect = redirect;
    }

    public String getPath() {
        return path;
    }

    public boolean getRedirect() {
        return redirect;
    }
}
