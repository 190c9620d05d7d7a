package com.calvodex.servicedesk.mvc;

import javax.servlet.http.HttpServletRequest;
import java.io.Serializable;

/** The base form bean: the dispatcher makes one per request, calls reset, then fills it through its setters. */
public class ActionForm implements Serializable
{
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    }
}
