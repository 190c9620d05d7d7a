/*
 * Builds a one-row query over Arc_WorkOrder for the archived work order detail view and sets the
 * view's _FI, _PL and _PN state parameters to that row's position. The id comes from the woID
 * parameter or, failing that, from workOrderID. When fromListView is present and no woID attribute
 * is set, the position is found by scanning the query's rows. Otherwise the query is narrowed to
 * the id and the position is 1.
 */
package com.adventnet.servicedesk.archive.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.servicedesk.common.listview.SDTableRetrieverAction;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SDArchiveWODetailsController extends SDTableRetrieverAction
{
	public Logger logger = Logger.getLogger(this.getClass().getName());
	public SelectQuery  fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception
	{
		HttpServletRequest request=viewCtx.getRequest();
		Long userId=(Long)request.getSession().getAttribute("accountID");
		String woId = request.getParameter("woID");
		
		if(woId == null)
		{
			woId = request.getParameter("workOrderID");
		}
		
		logger.log(Level.INFO, "woId @ fetchAndCacheSelectQuery : {0}", woId);
		
		SelectQuery sql = null;
		boolean fetchFromDB = true;
		Column woCol = Column.getColumn("Arc_WorkOrder", "WORKORDERID");

		if (sql != null) {
			List cols = sql.getSelectColumns();
			for (int i = 0; i < cols.size(); i++) {
				sql.removeSelectColumn((Column) cols.get(i));
			}
			sql.addSelectColumn(woCol);
		} else {
			sql = new SelectQueryImpl(Table.getTable("Arc_WorkOrder"));
			sql.addSelectColumn(woCol);
			// A woID request attribute restricts the base query to that id, so its row comes first
			// and no scan is needed.
			if (request.getAttribute("woID") != null) {
				sql.setCriteria(new Criteria(woCol, request.getAttribute("woID"), QueryConstants.EQUAL));
				fetchFromDB = false;
			}
		}
		logger.log(Level.FINE, "sql @ fetchAndCacheSelectQuery II : {0}", new Object[] { sql });

		int cnt = 1;
		
		if (woId != null)
		{
			if(request.getParameter("fromListView") == null){
				fetchFromDB = false;
				 sql = new SelectQueryImpl(Table.getTable("Arc_WorkOrder"));
				 sql.addSelectColumn(woCol);
				 sql.setCriteria(new Criteria(woCol, woId, QueryConstants.EQUAL));
			}
			sql.setRange(new Range(1, 0));
			// Counts rows until the id matches, so a match on the third row sets _FI and _PN to
			// "3". The comparison is between strings, so the parameter must equal Long.toString of
			// the id. With no match, cnt ends one past the last row and no state is set.
			if (fetchFromDB) {
				DataObject daob = DataAccessUtil.getInstance().get(sql);
				Iterator iter = daob.getRows("Arc_WorkOrder");
				while (iter.hasNext()) {
					Row curRow = (Row) iter.next();
					Long prId = (Long) curRow.get("WORKORDERID");
					if (prId.toString().equals(woId)) {
						viewCtx.setStateParameter("_FI", cnt + "");
						viewCtx.setStateParameter("_PL", "1");
						viewCtx.setStateParameter("_PN", cnt + "");
						break;
					}
					cnt++;
				}
			} else {
				viewCtx.setStateParameter("_FI", cnt + "");
				viewCtx.setStateParameter("_PL", "1");
				viewCtx.setStateParameter("_PN", cnt + "");
			}

		}
		else
		{
			
			sql = (SelectQuery)sql.clone();
		}
		// Narrows the result to the single row at position cnt.
		sql.setRange(new Range(cnt, 1));
		return sql;
   }
    
    public  String  getTitle(ViewContext vc)
    {
   		return SDDataManager.getInstance().getProductName();
   	}
}
