/*
 * Holds one action's configuration, built once per action by the dispatcher from actions.xml and
 * read on each request: its path, the class to run, the optional form class and its named
 * forwards.
 */
package com.calvodex.servicedesk.mvc;

import java.util.Map;

/** One action of WEB-INF/actions.xml. */
public class ActionMapping
{
    private final String path;
    private final String type;
    private final String form;
    private final Map<String, ActionForward> forwards;

    public ActionMapping(String path, String type, String form, Map<String, ActionForward> forwards) {
        this.path = path;
        this.type = type;
        this.form = form;
        this.forwards = forwards;
    }

    /**
     * Returns null for a name the action does not declare; the dispatcher then writes nothing and
     * forwards nowhere.
     */
    public ActionForward findForward(String name) {
        return forwards.get(name);
    }

    public String getPath() {
        return path;
    }

    /**
     * Package-private, so only the dispatcher in this package reads the action and form class
     * names.
     */
    String getType() {
        return type;
    }

    String getForm() {
        return form;
    }
}
