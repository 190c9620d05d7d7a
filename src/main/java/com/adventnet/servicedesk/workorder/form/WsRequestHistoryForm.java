/*
 * Carries a workstation id as a form property and renders it as a labelled string.
 */
package com.adventnet.servicedesk.workorder.form;

import com.calvodex.servicedesk.mvc.ActionForm;

public class WsRequestHistoryForm  extends ActionForm {
	private String wsId;
	
	public void setWsId(String wsIdArg) {
		wsId = wsIdArg;
	}
	
	public String getWsId() {
		return wsId;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Workstation Id :");
		// A null wsId is appended as the text "null".
		sb.append(wsId);
		
		return sb.toString();
	}
}
