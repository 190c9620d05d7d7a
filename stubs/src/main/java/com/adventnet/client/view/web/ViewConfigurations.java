// Stand-in for the maker's list-view framework (not the real library): views.xml, each <view> as a DataObject
// of one ACTableViewConfig row and one ACColumnConfiguration row per <column> (COLUMNNAME null: not a table column).
package com.adventnet.client.view.web;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewConfigurations
{
    private static Map<String, DataObject> views;

    private ViewConfigurations() {
    }

    public static DataObject getViewConfiguration(String viewName) throws Exception {
        return load().get(viewName);
    }

    public static DataObject getCustomViewConfiguration(String cvName) throws Exception {
        for (DataObject d : load().values()) {
            if (cvName.equals(d.getFirstValue("ACTableViewConfig", "CVNAME"))) {
                return d;
            }
        }
        return null;
    }

    private static synchronized Map<String, DataObject> load() throws Exception {
        if (views == null) {
            Map<String, DataObject> read = new LinkedHashMap<>();
            try (InputStream in = ViewConfigurations.class.getResourceAsStream("/views.xml")) {
                NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("view");
                for (int i = 0; i < list.getLength(); i++) {
                    Element v = (Element) list.item(i);
                    DataObject d = new DataObject();
                    Row t = new Row("ACTableViewConfig");
                    t.set("VIEWNAME", v.getAttribute("name"));
                    t.set("CVNAME", attr(v, "cvname"));
                    t.set("TABLENAME", attr(v, "table"));
                    t.set("CONTROLLER", v.getAttribute("controller"));
                    t.set("TRANSFORMER", attr(v, "transformer"));
                    d.addRow(t);
                    NodeList cols = v.getElementsByTagName("column");
                    for (int j = 0; j < cols.getLength(); j++) {
                        Element c = (Element) cols.item(j);
                        Row r = new Row("ACColumnConfiguration");
                        r.set("COLUMNNAME", attr(c, "column"));
                        r.set("COLUMNALIAS", c.hasAttribute("alias") ? c.getAttribute("alias") : c.getAttribute("column"));
                        r.set("DISPLAYNAME", c.hasAttribute("header") ? c.getAttribute("header") : r.get("COLUMNALIAS"));
                        r.set("VISIBLE", !"false".equals(c.getAttribute("visible")));
                        d.addRow(r);
                    }
                    read.put(v.getAttribute("name"), d);
                }
            }
            views = read;
        }
        return views;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }
}
