/*
 * Removes dependencies from a work order. It validates the AssociatedEntityId parameter, then, by
 * SubmitAction, either dissociates the chosen dependent work orders or deletes the last dependency
 * group. Removals run only when the user has ModifyRequests and access to that work order. Any
 * other SubmitAction removes nothing and, like a successful removal, forwards to DependencyList.
 */
package com.adventnet.servicedesk.workorder.action;

import com.adventnet.servicedesk.utils.RequestDependencyUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.servicedesk.framework.util.SDRequestWrapper;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.mvc.ActionForward;
import com.calvodex.servicedesk.mvc.ActionMapping;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WODependencyDefAction {
    private static Logger logger = Logger.getLogger(WODependencyDefAction.class.getName());
    public WODependencyDefAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req,  HttpServletResponse response) throws Exception {
      // Parameters are read through the wrapper, while attributes and permission checks use the
      // raw request.
      SDRequestWrapper request = new SDRequestWrapper(req);
      String returnTo = "DependencyList"; //NO I18N
      String submit = request.getParameter("SubmitAction"); //NO I18N
      String workOrderId=request.getParameter("AssociatedEntityId");  //NO I18N
      String isArchive = request.getParameter("IsArchive");  //NO I18N
      // IsArchive is only passed on to the page as an attribute; it is Module=archived that
      // switches validation to the archive mode.
      if("true".equals(isArchive)){ //No I18N
    	  req.setAttribute("IsArchive", "true"); //No I18N
      }
      boolean isFromArchiveModule=false;
      String module = request.getParameter("Module");  //NO I18N
      if("archived".equals(module)){ //No I18N
          isFromArchiveModule=true;
      }
      // A missing id leads to the invalid-parameter page, but a non-numeric one makes parseLong
      // throw out of execute.
      if(workOrderId !=null){
         Long[] workorderIds=new Long[1];
         workorderIds[0]=Long.parseLong(workOrderId);
     
         // The id is wrapped in a one-element array because the validator takes an array, the same
         // call used below for the dependent ids.
         if(!RequestDependencyUtil.getInstance().isValidWorkorderId(workorderIds,isFromArchiveModule) ){ 
             return new ActionForward("/jsp/AuthError.jsp?ErrorMsg=sdp.admin.invalidparam"); //No I18N
         }
      }else{
         return new ActionForward("/jsp/AuthError.jsp?ErrorMsg=sdp.admin.invalidparam"); //No I18N
      }
      if ("DissociateDependency".equals(submit)) {
            if (ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(req,"ModifyRequests") && WorkOrderUtil.getInstance().checkUserAccessPersmission(Long.valueOf(workOrderId))) {
               String[] depRequests=request.getParameterValues("DepWorkorderId"); //NO I18N
               // A null result from the conversion is treated as invalid input, before any ids are
               // validated.
               Long[] depLRequests=WorkOrderUtil.getInstance().getAsLongArray(depRequests);
               if(depLRequests == null) {
                        return new ActionForward("/jsp/AuthError.jsp?ErrorMsg=sdp.admin.invalidparam"); //No I18N
               }
               // Dependent ids are validated in the same archive mode as the parent before
               // anything is dissociated.
               if(!RequestDependencyUtil.getInstance().isValidWorkorderId(depLRequests,isFromArchiveModule)){ 
                   return new ActionForward("/jsp/AuthError.jsp?ErrorMsg=sdp.admin.invalidparam"); //No I18N
               }
               RequestDependencyUtil.getInstance().dissoDependentRequests(Long.valueOf(workOrderId), depLRequests);
            }
            else {
              return mapping.findForward("AuthError"); //No I18N
            }
        }
      else if ("DissociateLastDependency".equals(submit)) { // NO I18N

          if (ServiceDeskUtil.getSDAuthorizationUtil().isUserPermitted(req, "ModifyRequests") && WorkOrderUtil.getInstance().checkUserAccessPersmission(Long.valueOf(workOrderId))) {// NO I18N
              // Only the parent id is given here; no dependent ids are read from the request in
              // this branch.
              RequestDependencyUtil.getInstance().deleteLastDependentGrp(Long.valueOf(workOrderId), null);

          } else {
              return mapping.findForward("AuthError"); //No I18N
          }
      }
      
        // Every path that does not return an error page ends here, including an unrecognised or
        // absent SubmitAction.
        return mapping.findForward(returnTo);


    }
    

}
