/*
 * Base for list-view controllers. It builds a custom view's starting query from the stored
 * configuration: the table comes from ACTableViewConfig, and each ACColumnConfiguration row with a
 * column name adds one select column. It also shows the product name as the title of every view.
 * Subclasses inherit both behaviours.
 */
package com.calvodex.servicedesk.common.listview;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewConfigurations;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.util.Iterator;

/** The product's list-view controllers: the base query of a custom view, and the product name as title. */
public abstract class SDTableRetrieverAction extends TableRetrieverAction
{
    /** A query over the custom view's table selecting its configured columns under their aliases. */
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        DataObject cv = ViewConfigurations.getCustomViewConfiguration(String.valueOf(customViewId));
        // Fails at once with the view id in the message, rather than with a null table further
        // down.
        if (cv == null) {
            throw new IllegalArgumentException("No custom view " + customViewId);
        }
        String table = (String) cv.getFirstValue("ACTableViewConfig", "TABLENAME");
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        Iterator it = cv.getRows("ACColumnConfiguration");
        while (it.hasNext()) {
            Row c = (Row) it.next();
            // Configuration rows without a column name add nothing. Every added column is taken
            // from the view's one table, under its configured alias.
            if (c.get("COLUMNNAME") != null) {
                query.addSelectColumn(Column.getColumn(table, (String) c.get("COLUMNNAME"), (String) c.get("COLUMNALIAS")));
            }
        }
        return query;
    }

    @Override
    public String getTitle(ViewContext vc) {
        return SDDataManager.getInstance().getProductName();
    }
}
