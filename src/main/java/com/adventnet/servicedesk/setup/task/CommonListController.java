/*
 * Builds the list-view query for a configurable entity chosen by the request's forwardTo
 * parameter. That name keys an entry in the admin conf-model map whose string array supplies the
 * table and its id, name and description columns. The query selects those columns under fixed
 * aliases, adds ISDELETED, and sorts on the name column. getTitle returns the product name.
 */
package com.adventnet.servicedesk.setup.task;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.servicedesk.admin.util.HdAdminUtil;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.calvodex.servicedesk.common.listview.SDTableRetrieverAction;

import java.util.HashMap;

public class CommonListController extends SDTableRetrieverAction{
    @Override
    public SelectQueryImpl fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        
        String viewName=null;
        
        
        // When forwardTo is absent, viewName stays null and the map lookup below is made with a
        // null key.
        if(viewCtx.getRequest().getParameter("forwardTo")!=null){
            viewName=viewCtx.getRequest().getParameter("forwardTo");
        }
        
        HashMap map=HdAdminUtil.getInstance().getConfModelDetails();
        // Array layout: index 0 is the table name, 1 the id column, 2 the name column, 3 the
        // description column.
        String[] detailsArray = (String[])map.get(viewName);
        String tableName=detailsArray[0];
        
        SelectQueryImpl sqImpl = new SelectQueryImpl(Table.getTable(tableName));
        // The fixed aliases COMMONID, NAME and DESCRIPTION let one view read rows from whichever
        // table the entry names.
        sqImpl.addSelectColumn(Column.getColumn(tableName, detailsArray[1],"COMMONID"));
        sqImpl.addSelectColumn(Column.getColumn(tableName, detailsArray[2],"NAME"));
        sqImpl.addSelectColumn(Column.getColumn(tableName, detailsArray[3], "DESCRIPTION"));
        sqImpl.addSelectColumn(Column.getColumn(tableName, "ISDELETED", "ISDELETED"));
        
        sqImpl.addSortColumn(new SortColumn(new Column(tableName, detailsArray[2]),true));
        
        
        return sqImpl;
    }
    
    public String getTitle(ViewContext vc) {
        return SDDataManager.getInstance().getProductName();
    }
}
