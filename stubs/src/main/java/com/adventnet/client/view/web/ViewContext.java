// Stand-in for the maker's list-view framework (not the real library): one rendering of a view.
package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

public class ViewContext
{
    private final String viewName;
    private final HttpServletRequest request;
    private final ViewModel model;
    private final Map<String, Object> state;

    public ViewContext(String viewName, HttpServletRequest request, ViewModel model, Map<String, Object> state) {
        this.viewName = viewName;
        this.request = request;
        this.model = model;
        this.state = state;
    }

    public String getViewName() {
        return viewName;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public ViewModel getModel() {
        return model;
    }

    public Object getStateParameter(String name) {
        return state.get(name);
    }

    /** Kept for later requests to this view; null removes it. */
    public void setStateParameter(String name, Object value) {
        if (value == null) {
            state.remove(name);
        } else {
            state.put(name, value);
        }
    }

    public Map<String, Object> getStateParameters() {
        return state;
    }
}
