/*
 * Holds the inputs of a request list as string properties that the MVC framework fills through the
 * setters. In reset, it keeps the view name and global view name in step with the HTTP session,
 * one pair of keys per helpdesk. Between those two values, the session takes priority over the
 * form.
 */
package com.adventnet.servicedesk.workorder.form;

import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.mvc.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class WorkOrderListForm extends ActionForm {

	private String viewName = null;
	private String siteID = null;
	/**
	 * Backs the "checkbox" property through setCheckbox and getCheckbox, not a property named
	 * "check". The array is stored as passed and may be null.
	 */
	private String[] check = null;
	private String technician = null;
	private String reqOperation = null;
	private String refreshTime = null;
	private String linkRequest = null;
	private String mergeParent = null;
	
	public void setViewName(String viewName)	{
		this.viewName = viewName;
	}

	public String getViewName()	{
		return this.viewName;
	}
	
	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}
	
	public String getSiteID() {
		return this.siteID;
	}
	
	public void setCheckbox(String[] chk) {
		this.check= chk;
	}

	public String[] getCheckbox() {
		return this.check;
	}
	
	public void setTechnician(String tech) {
		this.technician = tech;
	}

	public String getTechnician() {
		return this.technician;
	}

	public void setReqOperation(String oper) {
		this.reqOperation = oper;
	}

	public String getReqOperation() {
		return this.reqOperation;
	}
	
	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}
	
	public String getRefreshTime() {
		return this.refreshTime;
	}
	
	public void setLinkRequest(String linkRequest) {
		this.linkRequest = linkRequest;
		
	}
	
	public String getLinkRequest() {
		return this.linkRequest;
	}
	/**
	 * Like viewName, this is read from or written to the session in reset.
	 */
	private String globalViewName = null;
	
	public void setGlobalViewName(String globalViewName)	{
		this.globalViewName = globalViewName;
	}

	public String getGlobalViewName()	{
		return this.globalViewName;
	}
	
	public void setMergeParent(String mergeParent){
		this.mergeParent=mergeParent;
	}
	public String getMergeParent(){
		return this.mergeParent;
	}	
	
	// Session keys carry a helpdesk suffix unless the current helpdesk is the default one;
	// a view name already stored in the session wins over the one set on the form.
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The suffix stays empty for the default helpdesk, so the key is plain "REQUEST_VIEWNAME".
		// For a helpdesk id of 3, the key becomes "REQUEST_VIEWNAME-3".
		String helpdeskID = "";
		if(!MDHSettings.getInstance().isDefaultHelpdesk(MDHThreadLocal.getHelpdesk())) {
			helpdeskID="-"+MDHThreadLocal.getHelpdesk();
		}
		String viewNameInSession = (String)request.getSession().getAttribute("REQUEST_VIEWNAME"+helpdeskID);
		if(viewNameInSession != null) {
			this.viewName = viewNameInSession;
		} else {
			// The form's value is stored only when the session has none, and a null value writes
			// nothing. So the first non-null view name sticks for the session, and later form
			// values are replaced by it.
			if(this.viewName != null) {
				request.getSession().setAttribute("REQUEST_VIEWNAME"+helpdeskID, this.viewName);
			}
		}
		
		// This uses its own key with the same helpdesk suffix and follows the same rule as the
		// view name above.
		String globalViewNameInSession = (String)request.getSession().getAttribute("REQUEST_GLOBALVIEWNAME"+helpdeskID);
		if(globalViewNameInSession != null) {
			this.globalViewName = globalViewNameInSession;
		} else {
			if(this.globalViewName != null) {
				request.getSession().setAttribute("REQUEST_GLOBALVIEWNAME"+helpdeskID, this.globalViewName);
			}
		}
	}

	
}
