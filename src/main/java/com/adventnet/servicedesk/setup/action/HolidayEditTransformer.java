/*
 * Renders cells of the holiday list table, starting from the default rendering and then overriding
 * values per column. The holiday date is reformatted in the current user's date format, and the
 * recurring flag becomes a localized yes or no. The date and edit columns get a link that opens
 * the edit action for that row's holiday definition id. Any resulting javascript: link is then
 * rewritten into a nonce-bearing data-handler attribute, with the link itself set to "/".
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.servicedesk.common.listview.SDDefaultTransformer;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.security.SecurityUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class HolidayEditTransformer extends SDDefaultTransformer
{
  private static Logger logger = Logger.getLogger(HolidayEditTransformer.class.getName());
  
  public void renderCell(TransformerContext tableContext) throws Exception
  {
    String propName=tableContext.getPropertyName();
    
    // Columns with no property name are identified by their configured column alias, so the "Edit"
    // branch below can still match.
    if(propName == null)
    {
      propName=(String)tableContext.getColumnConfiguration().getFirstValue("ACColumnConfiguration","COLUMNALIAS");
    }
    
    // The parent fills the rendered attributes first; the branches below only overwrite entries in
    // that same map.
    super.renderCell(tableContext);
    HashMap columnProperties = tableContext.getRenderedAttributes();
    Object id = tableContext.getAssociatedPropertyValue("HOLIDAYDEFINITIONID");
    
    SDResourceBundle bnd = new SDResourceBundle(tableContext.getRequest());
    if("HOLIDAYDATE".equals(propName))
    {    
      java.sql.Date datObject = (java.sql.Date)(tableContext.getPropertyValue());      
      Long dateInMilliseconds = datObject.getTime();      
      // Uses the user's own date pattern, with Locale.US fixing month and day names regardless of
      // request locale.
      SimpleDateFormat formatter = new SimpleDateFormat(ServiceDeskUtil.getDateFormatForUser(ServiceDeskUtil.getInstance().getUserId()), Locale.US);
      java.util.Date theCreatedDate = new java.util.Date(dateInMilliseconds.longValue());
      String personalizedDate = formatter.format(theCreatedDate);      
      columnProperties.put("VALUE", personalizedDate);
      columnProperties.put("LINK","javascript:callHolidayEdit("+id+")");
    }
    else if("Edit".equals(propName))
    {
      columnProperties.put("LINK","javascript:callHolidayEdit("+id+")");
      // Gives each edit link a per-row element id, e.g. id 7 yields "edit-hol-7".
      columnProperties.put("LINK_ATTR"," id=\"edit-hol-"+id+"\"");
    }
    else if("ISRECURRING".equals(propName))
    {
      Boolean isRecur = (Boolean)(tableContext.getPropertyValue());
      if(isRecur){
         columnProperties.put("VALUE",bnd.getString("sdp.admin.settings.yes"));
      }
      else {
         columnProperties.put("VALUE",bnd.getString("sdp.admin.settings.no"));
      }
      
    }
    
    // Turn javascript: links into CSP-friendly data-handler attributes
    if (columnProperties.containsKey("LINK"))
	    {
	    	HttpServletRequest request = tableContext.getViewContext().getRequest();
	    	String functionString = (String)columnProperties.get("LINK");
	    	String linkAttr = (String)columnProperties.get("LINK_ATTR");
	    	// Only links that begin with the prefix are rewritten, e.g.
	    	// "javascript:callHolidayEdit(7)" becomes data-handler="callHolidayEdit(7)" and LINK
	    	// becomes "/".
	    	if (functionString.indexOf("javascript:") == 0)
	    	{
		    functionString = functionString.replaceAll("javascript:", "");
		    linkAttr = linkAttr +" data-event=\"click\" nonce=\"" + SecurityUtil.getInstance().getCSPNonce(request) + "\" data-handler=\"" + functionString + "\"";
		    columnProperties.put("LINK", "/");
		    columnProperties.put("LINK_ATTR", linkAttr);
	    	}
	    }
  }

}
