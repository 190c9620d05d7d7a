/*
 * Renders cells of the SLA list view. It runs the default rendering first, then adjusts the link,
 * text and style of a few columns using values the list query selects for each row. Deleted SLAs
 * get a grey style on their name and due-by cells.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.servicedesk.common.listview.SDDefaultTransformer;
import com.adventnet.servicedesk.utils.SDResourceBundle;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SLADefEditTransformer extends SDDefaultTransformer{
	
	private static Logger logger=Logger.getLogger(SLADefEditTransformer.class.getName());
	public void renderCell(TransformerContext tableContext)throws Exception
	{
		  HttpServletRequest request = tableContext.getViewContext().getRequest();
		  SDResourceBundle bnd=new SDResourceBundle(request);
	      super.renderCell(tableContext);
	      String propName=tableContext.getPropertyName();
	      HashMap columnProperties=tableContext.getRenderedAttributes();
	      Object id=tableContext.getAssociatedPropertyValue("SLAID");
	      
	      // When the column has no property name, its configured alias picks the branch below
	      // instead.
	      if (propName == null){
	    	  propName=(String)tableContext.getColumnConfiguration().getFirstValue("ACColumnConfiguration","COLUMNALIAS");
	      }
	      String cssClass = null;
	      
	      boolean isDeleted= (Boolean)tableContext.getAssociatedPropertyValue("ISDELETED");
	      if(isDeleted){
	    	  // The grey class is appended to any class the default rendering already set, so
	    	  // "bold" becomes "bold fontgray".
	    	  cssClass = (String) columnProperties.get("CSSCLASS");
	    	  if(cssClass != null){
	    		  cssClass += " fontgray";
	    	  }else{
	    		  cssClass = "fontgray";
	    	  }
	      }
	      
	      if("SLANAME".equals(propName)){
	    	  columnProperties.put("LINK","SLADef.do?task=sla&mode=edit&id="+id);
	    	  columnProperties.put("CSSCLASS", cssClass);
	      }else if("Edit".equals(propName)){
	    	  columnProperties.put("LINK","SLADef.do?task=sla&mode=edit&id="+id);
	      }else if("DUEBYDAYS".equals(propName)){
	    	  Object day = tableContext.getAssociatedPropertyValue("DUEBYDAYS");
	    	  Object hours=tableContext.getAssociatedPropertyValue("DUEBYHOURS");
	    	  Object minutes = tableContext.getAssociatedPropertyValue("DUEBYMINUTES");

	    	  // Days, hours and minutes are joined with localized unit labels. For example, 1, 2
	    	  // and 30 give 1 followed by the days label, then 2 with the hours label, then 30
	    	  // with the minutes label.
	    	  String value = day.toString() + bnd.getString("sdp.admin.sla.addsla.days") + " " + hours.toString() + bnd.getString("sdp.common.hrs") + " " + minutes.toString() + bnd.getString("sdp.common.mins");
	    	  columnProperties.put("VALUE", value);
	    	  columnProperties.put("CSSCLASS", cssClass);
	      }else if("FR_DUEBYDAYS".equals(propName)){
	    	  Long frday = (Long)tableContext.getAssociatedPropertyValue("FR_DUEBYDAYS");
	    	  Long frhours=(Long)tableContext.getAssociatedPropertyValue("FR_DUEBYHOURS");
	    	  Long frminutes = (Long)tableContext.getAssociatedPropertyValue("FR_DUEBYMINUTES");
	    	  
	    	  Boolean isFREnabled =(Boolean)tableContext.getAssociatedPropertyValue("IS_FR_ENABLED");
	    	  isFREnabled = Boolean.valueOf(isFREnabled.booleanValue());
	    	  
	    	  String value = frday.toString() + bnd.getString("sdp.admin.sla.addsla.days") + " " + frhours.toString() + bnd.getString("sdp.common.hrs") + " " + frminutes.toString() + bnd.getString("sdp.common.mins");

	    	  // A first-response time that is zero in all three parts shows as an empty cell
	    	  // instead of zero days, zero hours and zero minutes.
	    	  if( frday == 0 && frhours == 0 && frminutes == 0 ) {
	    		  value = "";
	    	  }
	    	  columnProperties.put("VALUE", value);
	      }
	      else if("IS_OLA_CONFIGURED".equals(propName)){
	    	  // Shows a localized yes or no for whether an OLA is configured.
	    	  Boolean isOLAConfigured = (Boolean)tableContext.getAssociatedPropertyValue("IS_OLA_CONFIGURED");
	    	  if(isOLAConfigured)
	    	  {
	    		  columnProperties.put("VALUE", bnd.getString("sdp.admin.settings.yes"));
	    	  }
	    	  else
	    	  {
	    		  columnProperties.put("VALUE", bnd.getString("sdp.admin.settings.no"));
	    	  }
	      }
	   }

}
