package com.calvodex.servicedesk.mvc;

import javax.servlet.http.HttpServletRequest;
import java.io.Serializable;

/**
 * The base form bean: the dispatcher makes one per request with the no-arg constructor, calls
 * {@link #reset}, then fills it from the request parameters through its setters.
 */
public class ActionForm implements Serializable, Cloneable
{
    /** Called before the form is filled; a form that keeps no state across requests has nothing to reset. */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    }

    /** A shallow copy of the same class. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
