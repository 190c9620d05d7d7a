/*
 * Fills request attributes for the archived request detail page and picks the forward: "printView"
 * when woMode is PrintView, otherwise "showDetail". The work order id from the woID parameter
 * drives every lookup: whether it is a service request, its cost info and archived resources, and
 * its associated purchase orders and PR count. The purchase-order flags combine a build or license
 * check, the ServiceCatalog module and two permissions. The view reads only the attributes set
 * here.
 */
package com.adventnet.servicedesk.archive.action;

import com.adventnet.servicedesk.utils.HdSDAuthorizationUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.mvc.ActionForward;
import com.calvodex.servicedesk.mvc.ActionMapping;
import com.calvodex.servicedesk.utils.ServiceCatalogUtil;
import com.calvodex.servicedesk.utils.ServiceTemplateUtil;
import com.calvodex.servicedesk.utils.WorkOrderToPurchaseOrderUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public final class SDArchiveWorkOrderAction
{
	private Logger logger = Logger.getLogger( getClass().getName() );
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception
	{

		request.setAttribute("tabName",ResourcesUtil.getInstance().getResourceBundle(request).getString("sdp.header.requests"));
		request.setAttribute("searchModule","Request");
		String returnString="showDetail";	

		// The woMode parameter wins, and the request attribute of the same name is read only when
		// the parameter is absent.
		String mode=request.getParameter("woMode");
		if(mode==null)
		{
			mode=(String)request.getAttribute("woMode");
		}
		logger.log(Level.FINE,"Mode :  {0}",mode);

		if("PrintView".equals(mode))
		{
			returnString="printView";
		}


		// Long.parseLong throws NumberFormatException when woID is missing or not numeric, and
		// execute lets it propagate.
		Long woId = Long.parseLong(request.getParameter("woID"));
		Boolean isCatalogTemplate = HdServiceDeskUtil.getInstance().isServiceRequest(woId, true);
 		
		if(isCatalogTemplate){
			request.setAttribute("isCatalogTemplate","true");

			// Cost info is attached only for service requests whose costs the current user may
			// see; otherwise templateCostInfo stays unset.
			if(ServiceTemplateUtil.getInstance().isUserAllowedToViewCost(woId)){
				request.setAttribute("templateCostInfo" , ServiceCatalogUtil.getInstance().getTemplateCostInfoForArchiveReq(woId));
			}
		}
		else{
			request.setAttribute("isCatalogTemplate","false");
		}
		
		JSONObject resJSON = ServiceCatalogUtil.getInstance().getArchivedWorkOrderResources(woId);
		if(resJSON != null){
			request.setAttribute("SERVICE_RESOURCES",resJSON);
		}
		
		
		
		HdSDAuthorizationUtil sdAuthUtil = new HdSDAuthorizationUtil();
		// Requires a service desk build or an MSP license, and in either case the ServiceCatalog
		// module must be on.
		boolean isAssociatePOEnabled = (ServiceDeskUtil.getInstance().isServiceDeskBuild() || ServiceDeskUtil.isMSPLicense()) && ServiceDeskUtil.getInstance().isModuleEnabled("ServiceCatalog");
		boolean isAllowedToAssociatePO = false;

		//Associating POs needs permission to modify both requests and purchase orders
    	isAllowedToAssociatePO =  isAssociatePOEnabled && sdAuthUtil.isUserPermitted(request, "ModifyRequests") && sdAuthUtil.isUserPermitted(request, "ModifyPurchaseOrder");
		boolean canReqtrViewPO = WorkOrderToPurchaseOrderUtil.getInstance().canUserViewAssociatedPO();
		request.setAttribute("ASS_PO_ENABLED", isAssociatePOEnabled);
    	request.setAttribute("USER_ALLOWED_TO_ASSOCIATE_PO", isAllowedToAssociatePO);
    	request.setAttribute("canRequesterViewPO", canReqtrViewPO);
    	boolean hasAssociatedPO = false;
    	String purchaseStatus = null;
    	Map<String, String> associatedPOs = WorkOrderToPurchaseOrderUtil.getInstance().getAssociatedPOs(woId, true);
    	if(associatedPOs != null){
    		// Taking purchaseStatus out first keeps it from counting as a PO. A map holding
    		// purchaseStatus plus two PO entries gives size 2 and true, while one holding only
    		// purchaseStatus gives false. The key is also gone from the map passed on below.
    		purchaseStatus =  associatedPOs.remove("purchaseStatus");
    		hasAssociatedPO = (associatedPOs.size() > 0);
    	}
    	request.setAttribute("hasAssociatedPOs", hasAssociatedPO);
		request.setAttribute("purchaseStatus", purchaseStatus);
		int associatedPRCount = WorkOrderToPurchaseOrderUtil.getInstance().getAssociatedPRCount(woId, true);
		// ASSOCIATED_PR_COUNT is set only for a positive count, so the view sees no attribute
		// rather than zero.
		if(associatedPRCount > 0){
			request.setAttribute("ASSOCIATED_PR_COUNT",associatedPRCount);
		}
		
		ServiceDeskUtil.getAsArrayList(associatedPOs, request, "ASSOCIATED_POS",false);
	
		return mapping.findForward(returnString);
	}
}
