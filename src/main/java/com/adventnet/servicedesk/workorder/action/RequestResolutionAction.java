/*
 * Resolves which work order a resolution request is about, checks that the user may see it, then
 * either forwards to the resolution view page or redirects back to the work order view. The work
 * order id comes from the woID parameter, which replaces the form's id only when that id is null
 * or -1. Access needs both the per-work-order check on woId and the ViewRequests role. Any mode
 * other than viewWOResolution also needs ModifyRequests, and createActionForward turns the success
 * forward into a redirect that carries the id in its query string.
 */
package com.adventnet.servicedesk.workorder.action;

import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.servicedesk.workorder.form.RequestResolutionForm;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.mvc.ActionForward;
import com.calvodex.servicedesk.mvc.ActionMapping;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestResolutionAction {

    private static Logger logger = Logger.getLogger(RequestResolutionAction.class.getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Set before any branch, so every page this action forwards to, error pages included, has
        // the tab name.
        request.setAttribute("tabName", ResourcesUtil.getInstance().getResourceBundle(request).getString("sdp.header.requests"));

        RequestResolutionForm resolutionForm = (RequestResolutionForm) form;

        Long requestID = resolutionForm.getRequestID();

        logger.log(Level.FINE, "requestID : {0}", requestID);

        String cancelButton = resolutionForm.getCancelButton();

        logger.log(Level.FINE, "cancelButton : {0}", cancelButton);
        String addResolutionButton = resolutionForm.getAddResolutionButton();
        logger.log(Level.FINE, "addResolutionButton : {0}", addResolutionButton);
        String saveAndAddAsSolutionButn = resolutionForm.getSaveAndAddAsSolutionButn();
        logger.log(Level.FINE, "saveAndAddAsSolutionButn : {0}", saveAndAddAsSolutionButn);
        String saveAndCloseReqButton = resolutionForm.getSaveAndCloseReqButton();
        logger.log(Level.FINE, "---->>>>> saveAndCloseReqButton {0}", saveAndCloseReqButton);
        String timeSpent = resolutionForm.getTimeSpent();
        logger.log(Level.FINE, "timeSpent : {0}", timeSpent);
        // Only the value viewWOResolution selects the view branch; any other value, or none, leads
        // to the redirect back to the work order.
        String mode = request.getParameter("mode");
        Long woId = null;

        try {

            // Example: form id -1 and woID "42" give requestID 42, but form id 7 and woID "42"
            // keep requestID 7 while woId is 42. A non-numeric woID makes the Long constructor
            // throw, which is caught here: woId stays null, a failure message is queued and
            // execution goes on to the access check.
            if (request.getParameter("woID") != null && !request.getParameter("woID").isEmpty()) {
                woId = new Long(request.getParameter("woID"));
                if (woId != null) {
                    if ((requestID == null) || (requestID.equals(Long.valueOf(-1L)))) {
                        requestID = woId;
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding the resolution - No or Invalid WorkOrderID Passed: ", e);
            HdServiceDeskUtil.addFailureMessage(request, ResourcesUtil.getInstance().getResourceBundle(request).getString("sdp.requests.viewrequest.norequestdata"), true);
        }
        // The check is made on woId, not requestID, and the two can differ when the form already
        // carried an id.
        boolean canAccess = WorkOrderUtil.getInstance().checkUserAccessPersmission(woId);
        if (canAccess && HdServiceDeskUtil.getInstance().isUserContainsRole("ViewRequests")) {
            if ((mode != null) && (mode.equals("viewWOResolution"))) {

                try {
                    // Only requestID is tested here; woId is used unchecked below and by the
                    // access check above.
                    if (requestID == null) {
                        return new ActionForward("/jsp/AuthError.jsp?ErrorMsg=sdp.admin.invalidparam");
                    }
                    WorkOrderUtil.getInstance().setReqResolutionForm(woId, request);
                    request.setAttribute("from", "resolution");

                    request.setAttribute("woID", woId);

                    Boolean fcrStatus = WorkOrderUtil.getInstance().checkFCRStatus(woId);
                    request.setAttribute("fcrstatus", fcrStatus);

                    request.setAttribute("workOrderID", woId.toString());
                    // The form's id is overwritten with woId so the page, resolution included, works
                    // on the request named in the URL, the one whose access was checked.
                    resolutionForm.setRequestID(woId);
                    return mapping.findForward("viewResolutionPage");
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while viewing resolution page : ", e);
                    HdServiceDeskUtil.addFailureMessage(request, ResourcesUtil.getInstance().getResourceBundle(request).getString("sdp.requests.viewrequest.resolutionerrormsg"), true);
                    // On failure the user is sent back to the work order view with
                    // editResolution=true instead of showResolution.
                    return createActionForward(request, mapping.findForward("success"), requestID, true);
                }
            } else if (!ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(request, "ModifyRequests")) {
                return mapping.findForward("AuthError");
            }
            // Both branches redirect with showResolution set, so the cancel button does not change
            // the result.
            if (cancelButton != null) {

                return createActionForward(request, mapping.findForward("success"), requestID, false);
            } else {
                return createActionForward(request, mapping.findForward("success"), requestID, false);
            }
        } else {
            return mapping.findForward("AuthError");
        }
    }

    /**
     * Calls toString on requestID, so it must be non-null here. Example: a forward path P, id 42
     * and false give "P?woMode=viewWO&woID=42&fromModule=addResolution" plus the request attribute
     * showResolution="true"; true gives "P?woMode=viewWO&woID=42&editResolution=true" with no
     * attribute.
     */
    private ActionForward createActionForward(HttpServletRequest request, ActionForward af, Long requestID, boolean showEditResolution) {
        String path = af.getPath();
        if (!showEditResolution) {
            request.setAttribute("showResolution", "true");
            path = path + "?woMode=viewWO&woID=" + requestID.toString() + "&fromModule=addResolution";
        } else {
            path = path + "?woMode=viewWO&woID=" + requestID.toString() + "&editResolution=true";
        }
        return new ActionForward(path);
    }
}
