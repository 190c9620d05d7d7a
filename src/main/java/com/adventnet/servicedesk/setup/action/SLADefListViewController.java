/*
 * Builds the query for the SLA list view, limited to one site's SLAs that are not service SLAs.
 * The site is taken from the request, the user's saved site preference or a request attribute. The
 * chosen site is then stored back as that preference before the query is returned.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.setup.util.AdminOperationalUtil;
import com.calvodex.servicedesk.common.listview.SDTableRetrieverAction;
import com.calvodex.servicedesk.common.util.PersonalizationUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SLADefListViewController extends SDTableRetrieverAction 
{
	private static Logger logger=Logger.getLogger(SLADefListViewController.class.getName());

   public String getTitle(ViewContext vc){
	   return SDDataManager.getInstance().getProductName();
   }
  
   
	public SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx)
	throws Exception
	{
		DataObject tableViewDO=viewCtx.getModel().getViewConfiguration();
		Object customViewId=tableViewDO.getFirstValue("ACTableViewConfig","CVNAME");
		SelectQuery query=getSelectQuery(customViewId,viewCtx);
		
		String siteIDStr = viewCtx.getRequest().getParameter("SITEID");
		String referSiteID =(String) viewCtx.getStateParameter("referSiteID");
	
		// Without a SITEID parameter the saved preference is used. A value of "-1" means all sites
		// and becomes null; any other id is mapped through getReferedSiteID, giving null when that
		// finds nothing.
		if(siteIDStr == null) 
		{
		        siteIDStr = PersonalizationUtil.getInstance().getUserPersonalization("ADMIN_USERSITEPREFERENCE", "id");
		        // "-1" stands for all sites
		        if("-1".equals(siteIDStr))
		        {
			        siteIDStr = null;
				}
		        if(siteIDStr!= null) 
		        {
		            Long temp = AdminOperationalUtil.getInstance().getReferedSiteID(new Long(siteIDStr),6);
		            if(temp != null) 
		            {
		                siteIDStr = temp.toString();
				    }
		            else
		            {
			            siteIDStr = null;
				    }
		        }
			
		}
		Long siteID = null;
		// The text "null" is treated as no site, and in that case a SiteId request attribute is
		// used if one is set.
		if((siteIDStr!=null) && (!("null".equals(siteIDStr))))
		{
			siteID = new Long(siteIDStr);
		}
		else if(viewCtx.getRequest().getAttribute("SiteId")!=null)
		{
			siteID = new Long((String)viewCtx.getRequest().getAttribute("SiteId"));
		}
		JSONObject inputData = new JSONObject();
		JSONObject data = new JSONObject();
		// The saved preference uses the referSiteID state parameter first, then the resolved site,
		// and falls back to "-1" for all sites.
		if(referSiteID!= null && !referSiteID.equals("null"))
		{
			data.put("id", referSiteID);
		}
		else if(siteID !=null)
		{
			data.put("id", siteID.toString());
		}
		else
		{
			data.put("id","-1");
		}
		
		inputData.put("data", data.toString());
		inputData.put("key", "ADMIN_USERSITEPREFERENCE");
		inputData.put("is_userbased", "true");
		inputData.put("is_portalspecific","true");
		SDPAPIUtil.invokeAddAPI("personalization", null, inputData, null, false, false,false,false,null, false, false);
		
		// These columns are selected so that SLADefEditTransformer can read the first-response
		// times and the deleted flag for each row.
		query.addSelectColumn(new Column("SLADefinition", "FR_DUEBYDAYS"));
		query.addSelectColumn(new Column("SLADefinition", "FR_DUEBYHOURS"));
		query.addSelectColumn(new Column("SLADefinition", "FR_DUEBYMINUTES"));
		query.addSelectColumn(new Column("SLADefinition", "IS_FR_ENABLED"));
		query.addSelectColumn(new Column("SLADefinition", "ISDELETED"));
		query.addSortColumn(new SortColumn(Column.getColumn("SLADefinition", "ORDERID"), true));
		// siteID is passed exactly as resolved, including null, and service SLAs are always
		// excluded.
		Criteria reqSLA = new Criteria(Column.getColumn("SLADefinition","SITEID"),siteID,QueryConstants.EQUAL);
		reqSLA = reqSLA.and(new Criteria(Column.getColumn("SLADefinition","ISSERVICESLA"),false, QueryConstants.EQUAL));
		query.setCriteria(reqSLA);
		
		logger.log(Level.FINE,"Query is {0}",query);
		
		return query;
	}
}
