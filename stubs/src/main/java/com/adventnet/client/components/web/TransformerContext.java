// Stand-in for the maker's list-view framework (not the real library): one cell being rendered.
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataObject;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

public class TransformerContext
{
    private final ViewContext viewContext;
    private final DataObject columnConfiguration;
    private final Map<String, Object> row;
    private final HashMap renderedAttributes = new HashMap();

    public TransformerContext(ViewContext viewContext, DataObject columnConfiguration, Map<String, Object> row) {
        this.viewContext = viewContext;
        this.columnConfiguration = columnConfiguration;
        this.row = row;
    }

    public String getPropertyName() {
        return (String) columnConfiguration.getFirstValue("ACColumnConfiguration", "COLUMNNAME");
    }

    public DataObject getColumnConfiguration() {
        return columnConfiguration;
    }

    public HashMap getRenderedAttributes() {
        return renderedAttributes;
    }

    public Object getPropertyValue() {
        return getAssociatedPropertyValue((String) columnConfiguration.getFirstValue("ACColumnConfiguration", "COLUMNALIAS"));
    }

    /** A value of the same result row, by alias or column name in any case. */
    public Object getAssociatedPropertyValue(String name) {
        if (row.containsKey(name)) {
            return row.get(name);
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public HttpServletRequest getRequest() {
        return viewContext.getRequest();
    }

    public ViewContext getViewContext() {
        return viewContext;
    }
}
