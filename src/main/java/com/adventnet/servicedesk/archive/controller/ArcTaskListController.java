/*
 * Builds the select query for an archived work order's task list. It takes woID from the request
 * parameter, then from the request attribute, then from the view's state, and falls back to -1
 * when none is present.
 */
package com.adventnet.servicedesk.archive.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.servicedesk.archive.util.SDArchiveQueryUtil;
import com.calvodex.servicedesk.common.listview.SDTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ArcTaskListController extends SDTableRetrieverAction {
	private Logger logger = Logger.getLogger(this.getClass().getName());
	public SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		Long woId = null;
		String woIdStr = viewCtx.getRequest().getParameter("woID");
		if (woIdStr == null) {
			woIdStr = (String) viewCtx.getRequest().getAttribute("woID");
		}
		if (woIdStr == null) {
			woIdStr = (String) viewCtx.getStateParameter("woID");
		}
		// Saving the id into view state lets later calls on the same view find it without the
		// parameter. A non-numeric value throws NumberFormatException.
		if (woIdStr != null) {
			woId = new Long(woIdStr);
			viewCtx.setStateParameter("woID", woIdStr);
		} else {
			woId = new Long("-1");
		}
		SelectQuery sq = SDArchiveQueryUtil.getInstance().getTaskViewQuery(woId);
		
		sq.setRange(new Range(1, 25));
		// The SQL text is rendered only for the fine-level log entry.
		String qry = RelationalAPI.getInstance().getSelectSQL(sq);
		logger.log(Level.FINE, "QUERY @ ArcTaskListController.fetchAndCacheSelectQuery(...) : {0} ", new Object[] { qry });
		viewCtx.setStateParameter("ISARCHIVE", "true");
		return sq;
	}
}
