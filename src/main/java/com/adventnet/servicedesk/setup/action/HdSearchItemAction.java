/*
 * Fills the item list for a search criterion. The criterion name from the form picks which lookup
 * supplies a map of items, and the map is sorted and placed in the request as "itemArrayList". The
 * view "success" is returned on every path that reaches the try block. The optional siteID request
 * parameter narrows the queue and department lookups. Exceptions inside the try are logged and
 * leave the attribute unset, so the view gets no list rather than an error.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.servicedesk.helpdesk.util.SDUtil;
import com.adventnet.servicedesk.setup.form.SearchItemForm;
import com.adventnet.servicedesk.util.QueueUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.mvc.ActionForward;
import com.calvodex.servicedesk.mvc.ActionMapping;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HdSearchItemAction {

    private static Logger logger = Logger.getLogger(HdSearchItemAction.class
            .getName());
    /**
     * Helpdesk utility instance taken once in the constructor and used for the department and site
     * lookups; other branches call getInstance again.
     */
    private HdServiceDeskUtil sdUtil=null;

    public HdSearchItemAction() throws Exception {
        sdUtil = HdServiceDeskUtil.getInstance();
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            {
        logger.log(Level.INFO, "Inside HdSearchItemAction ......... ");
        SearchItemForm f = (SearchItemForm) form;
        String criteria = f.getCriteria();
        logger.log(Level.FINE, " criteria : {0}", criteria);
        String strSiteID = request.getParameter("siteID");
        Long siteID = null;
        // The parameter counts as absent when it is missing, empty or the literal text "null". A
        // non-numeric value makes the Long constructor throw NumberFormatException, which happens
        // before the try block and so is not caught by it.
        if (strSiteID != null && !"null".equalsIgnoreCase(strSiteID) && !"".equals(strSiteID)) {
			siteID = new Long(strSiteID);
		}
        try {
        	// Starts as an empty Hashtable, so an unmatched criterion leaves size 0 and no list is
        	// set; the "ISVIPUSER" branch fills this same map.
        	Map hash = new Hashtable();
        	// A null criteria throws NullPointerException here, which the catch below logs before
        	// "success" is returned.
        	if (criteria.equals("Priority")) 
            {
            	hash = WorkOrderUtil.getInstance().priorityDefinition();
            }
        	else if (criteria.equals("Urgency"))
             {
			hash = SDUtil.urgencyDefinition();
		     }
        	else if (criteria.equals("Impact"))
             {
			hash = SDUtil.impactDefinition();
		     }
        	else if (ServiceDeskUtil.isSCPLicense() && criteria.equals("Product"))
            {
			hash = SDUtil.componentDefinition();
		      }
        	else if (criteria.equals("Request Type"))
            {
			hash = SDUtil.requestTypeDefinition();
		      } 
        	else if (criteria.equals("Category"))
            {
			hash = WorkOrderUtil.getInstance().categoryDefinition();
		      } 
        	else if (criteria.equals("SubCategory"))
            {
			hash = WorkOrderUtil.getInstance().popupSubCategoryDefinition();
		      } 
        	else if (criteria.equals("CategoryItem"))
            {
			hash = WorkOrderUtil.getInstance().popupItemDefinition();
		      } 
        	else if (criteria.equals("Level")) 
            {
            	hash = WorkOrderUtil.getInstance().levelDefinition();
            }
		else if (criteria.equals("Status")) {
			hash = WorkOrderUtil.getInstance().statusDefinition();
		} else if (criteria.equals("Mode")) {
			hash = WorkOrderUtil.getInstance().modeDefinition();
		} else if (criteria.equals("Requester Name")) {
			// Takes the sites of the current user, adds -1 when access is not restricted or the
			// user holds the "ViewRequestsNotInAnySite" role, then collects the requesters for all
			// of those site ids.
			Vector vec = ServiceDeskUtil.getInstance().getSites(
					ServiceDeskUtil.getInstance().getUserId());
			if (!ServiceDeskUtil.getInstance().isRestrictedAccess()
					|| ServiceDeskUtil.getInstance().isUserContainsRole("ViewRequestsNotInAnySite")) {
				vec.add(new Long("-1"));
			}
			hash = ServiceDeskUtil.getInstance().getRequestersForSites(vec.toArray());
		} else if (criteria.equals("Queue")) {
			if (strSiteID != null && !"null".equalsIgnoreCase(strSiteID) && !"".equals(strSiteID)) {
				hash = QueueUtil.getInstance().getAllQueues(siteID);
			} else {
				hash = QueueUtil.getInstance().getAllQueues();
			}
		} else if (criteria.equals("Queue Technician")) {
			String techIDs = request.getParameter("techList");
			logger.log(Level.FINE, "techList >>> {0}", techIDs);
			// The raw techList parameter is passed on unparsed.
			hash = HdServiceDeskUtil.getInstance().getTechnicians(techIDs);
		} else if (criteria.equals("Department Name")) {
			if (strSiteID != null && !"null".equalsIgnoreCase(strSiteID) && !"".equals(strSiteID)) {
				hash = sdUtil.getDepartmentsForSLA(siteID);
			} else {
				hash = sdUtil.getDepartmentsForSLA(null);
			}
		}
        else if (criteria.equals("IncidentService"))
        {
			hash = SDUtil.serviceDefinition(null, Boolean.TRUE);
		}
        else if (criteria.equals("ISVIPUSER"))
        {
            SDResourceBundle bundle = new SDResourceBundle(request);
            // Boolean keys map to the localized yes and no labels, giving a two-item list.
            hash.put(Boolean.TRUE, bundle.getString("sdp.admin.settings.yes"));
            hash.put(Boolean.FALSE, bundle.getString("sdp.admin.settings.no"));
		}
            /**
             * ITIL Sites Search items
             */
        if (HdServiceDeskUtil.getInstance().isITILEnabled() && criteria.equals("Site")) {
			hash = sdUtil.getAllSite();
			logger.log(Level.FINE, "Site plan list : {0}", hash);
		}
        
		// An empty map from any lookup, or from an unmatched criterion, leaves "itemArrayList"
		// unset instead of storing an empty sorted map.
		if (hash.size() > 0) {
			LinkedHashMap sortedHash = ServiceDeskUtil.getInstance().getSortedMap(hash);
			request.setAttribute("itemArrayList", sortedHash);
		}
        }catch(Exception e){
            String message="Error occured while trying to get "+criteria+"list.";
            logger.log(Level.SEVERE,message,e);
        }
		return mapping.findForward("success");
    }
}
