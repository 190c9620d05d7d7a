/*
 * Builds the query behind the holiday list, limited to one site chosen from the request. The site
 * id comes from the SITEID parameter, or else the SiteId request attribute. Site administrators
 * must be permitted on that site before the query is returned. The chosen site is also saved,
 * through the personalization add API, as the user's admin site preference.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.setup.util.SiteUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.common.listview.SDTableRetrieverAction;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.logging.Logger;

import org.json.JSONObject;

public class HolidayListViewController extends SDTableRetrieverAction
{
  private static Logger logger = Logger.getLogger(HolidayListViewController.class.getName());
  /**
   * Builds the holiday list query restricted to the requested site and
   * stores the site as the user's admin site preference.
   * @param viewCtx - ViewContext
   * @return SelectQuery  - returns SelectQuery object
   * @exception Exception 
   *      if a site admin requests a site outside the allowed sites
   */
	public SelectQuery fetchAndCacheSelectQuery (ViewContext viewCtx) throws Exception
	{
		DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
	    Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", "CVNAME");
	    SelectQuery query=getSelectQuery(customViewId, viewCtx);
	    
	    // A parameter with the literal text "null" counts as absent, so the request attribute is
	    // tried next.
	    String siteIDStr = viewCtx.getRequest().getParameter("SITEID");
		String referSiteID = (String)viewCtx.getStateParameter("referSiteID");
		Long siteID=null;
		if(siteIDStr != null && !siteIDStr.equals("null"))
		{
			siteID=new Long(siteIDStr);
		}
		else if(viewCtx.getRequest().getAttribute("SiteId") != null)
		{
			siteID = new Long((String)viewCtx.getRequest().getAttribute("SiteId"));
		}
		
		// Only users holding the SDSiteAdmin role are checked; other users skip the site
		// restriction entirely.
		if(ServiceDeskUtil.getInstance().isUserContainsRole("SDSiteAdmin"))
		{
			if(!SiteUtil.getInstance().isTechRestrictedWithSite(siteID,2))
			{
				throw new Exception("Invalid Input Passed");
			}
		}
	    
		JSONObject inputData = new JSONObject();
		JSONObject data = new JSONObject();
		// The saved preference prefers the referSiteID state parameter, then the resolved site,
		// and otherwise "-1".
		if(referSiteID != null && !referSiteID.equals("null"))
		{
			data.put("id",referSiteID);
		}
		else if(siteID != null)
		{
			data.put("id",siteID.toString());
		}
		else
		{
			data.put("id","-1");
		}
		
		inputData.put("data", data.toString());
		inputData.put("key", "ADMIN_USERSITEPREFERENCE");
		inputData.put("is_userbased", "true");
		inputData.put("is_portalspecific", "true");
		// Stored per user and per portal under the ADMIN_USERSITEPREFERENCE key.
		SDPAPIUtil.invokeAddAPI("personalization", null, inputData, null, false, false, false, false, null, false, Boolean.FALSE);
	    // Filters holidays by exactly the resolved siteID, which can differ from the referSiteID
	    // saved above.
	    query.setCriteria(new Criteria(Column.getColumn("HolidayDefinition", "SITEID"), siteID, QueryConstants.EQUAL));
	    return query;

	}
  
  /**
   * The list's title is the product name, not a holiday-specific label.
   */
  public String getTitle(ViewContext vc)
  {
    return (SDDataManager.getInstance().getProductName());
  }
}
