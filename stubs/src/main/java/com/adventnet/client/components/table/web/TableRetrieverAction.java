// Stand-in for the maker's list-view framework (not the real library): a table view's controller.
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;

public abstract class TableRetrieverAction
{
    public abstract SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception;

    public String getTitle(ViewContext vc) {
        return vc.getViewName();
    }
}
