// Stand-in for the maker's list-view framework (not the real library): one cell being rendered, with
// the values of its result row and the live map of the attributes it is rendered with (VALUE, LINK,
// LINK_ATTR, CSSCLASS).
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

    /** The table column the cell shows; null for a column the controller or the view supplies. */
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

    /** Another value of the same result row, by its alias or column name in any case. */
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
