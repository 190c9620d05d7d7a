/*
 * Decides whether the current user may view, create, change, forward or self-approve
 * knowledge-base solutions, and whether a solution may be shown without login. Most checks combine
 * the user type and roles from the service desk utilities with a solution's public flag, approval
 * status and user-group flag. Those flags come from a SolutionForm, a given DataObject, or a query
 * joining Solution with SolutionInfo. When a solution is limited to user groups, the checks call
 * checkSolutionAvailability4User, which compares the solution's selected groups with the logged-in
 * user's groups. Callers obtain the shared instance through getInstance, which also sets the
 * message helper used to build authorization errors.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.kbase.form.SolutionForm;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.servicedesk.framework.util.MessageUtil;
import com.calvodex.servicedesk.framework.util.SDRequestWrapper;
import com.calvodex.servicedesk.utils.NonLoginAPIUtil;
import com.calvodex.servicedesk.utils.UserGroupUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SolutionPermissionUtil  {

    private static Logger logger = Logger.getLogger(SolutionPermissionUtil.class.getName());
    /**
     * The shared instance and the message helper are both assigned only inside getInstance, and
     * checkIfUserAuthorized uses messageUtil to build its errors.
     */
    private static SolutionPermissionUtil solutionPermissionUtil = null;
    private static MessageUtil messageUtil = null;

    /**
     * Lazily builds the shared instance. A class registered under SOLUTION_PERMISSION_UTIL is
     * preferred, and a plain SolutionPermissionUtil is created only when that lookup returns null.
     */
    public static SolutionPermissionUtil getInstance() throws Exception {
        if (solutionPermissionUtil == null) {
            messageUtil = MessageUtil.getInstance();
            solutionPermissionUtil = (SolutionPermissionUtil) ServiceDeskUtil.getUtilClassInstance("SOLUTION_PERMISSION_UTIL", null);
            if (solutionPermissionUtil == null) {
                solutionPermissionUtil = new SolutionPermissionUtil();
            }
        }
        return solutionPermissionUtil;
    }

    /**
     * Form for checks not tied to one solution; it passes a null solution ID.
     */
    public void checkIfUserAuthorized(String action) throws Exception {
        checkIfUserAuthorized(action,null);
    }
    /**
     * Returns normally when the action is allowed and throws the autherror exception otherwise.
     * Only AddSolution, UpdateSolution and DeleteSolution are mapped to roles. For example,
     * UpdateSolution looks up ModifySolutions and fails if the user lacks it. Other actions pass,
     * except ViewSolution for a logged-in requester when requester access to solutions is off.
     * solutionID is not read here.
     */
    public void checkIfUserAuthorized(String action, Long solutionID) throws Exception {
        Map actionToRoleMap = new HashMap();
        actionToRoleMap.put("AddSolution", "CreateSolutions");
        actionToRoleMap.put("UpdateSolution", "ModifySolutions");
        actionToRoleMap.put("DeleteSolution", "DeleteSolutions");

        String utype = HdServiceDeskUtil.getInstance().getUserType();
        // A requester with no user ID is not blocked by this check; the block needs a non-null
        // user ID.
        if("ViewSolution".equals(action) && utype != null && utype.equalsIgnoreCase("Requester") && !SolutionUtil.getInstance().checkRequesterCanAccessSolution() && ServiceDeskUtil.getInstance().getUserId()!=null)    
        {
            throw messageUtil.constructSDException("sdp.common.operation.autherror");
        }

        // Actions outside the map need no role.
        if (actionToRoleMap.containsKey(action) == false) {
            return;
        }

        if (ServiceDeskUtil.getInstance().isUserContainsRole((String) actionToRoleMap.get(action)) == false) {
            throw messageUtil.constructSDException("sdp.common.operation.autherror");
        }
    }

    /**
     * All three conditions (public, Approved status and the given ID) are query criteria. A
     * private, unapproved or missing solution therefore returns no SolutionInfo rows and the
     * method returns false. solutionID must parse as a long, otherwise new Long throws
     * NumberFormatException.
     */
    public Boolean isPublicSolution(String solutionID) throws Exception {
        SelectQuery solutionQuery = new SelectQueryImpl(Table.getTable("Solution"));
        Join solutionInfoJoin = new Join("Solution", "SolutionInfo",
                new String[]{"SOLUTIONID"}, new String[]{"SOLUTIONID"},
                "Solution", "SolutionInfo", QueryConstants.INNER_JOIN);
        solutionQuery.addJoin(solutionInfoJoin);

        solutionQuery.addSelectColumn(Column.getColumn("Solution", "*"));
        solutionQuery.addSelectColumn(Column.getColumn("SolutionInfo", "*"));

        Long approveStatus = SolutionDetailsUtil.getInstance().getSolutionStatusId("Approved");

        Criteria crit = new Criteria(Column.getColumn("SolutionInfo", "ISPUBLIC"), true, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(Column.getColumn("Solution", "STATUSID"), approveStatus, QueryConstants.EQUAL));
        crit = crit.and(new Criteria(Column.getColumn("SolutionInfo", "SOLUTIONID"), new Long(solutionID), QueryConstants.EQUAL));
        solutionQuery.setCriteria(crit);

        DataObject solutionDO = DataAccessUtil.getInstance().get(solutionQuery);
        // An empty result has no SolutionInfo table, which is the not-permitted case.
        if (solutionDO.containsTable("SolutionInfo")) {
            return (Boolean) solutionDO.getFirstValue("SolutionInfo", "ISPUBLIC");
        } else {
            return false;
        }
    }

    /**
     * Self-approval is allowed when the SOLUTIONSELFAPPROVE setting under SOLUTIONS_APPROVAL is
     * "true" (case ignored) and the user holds SolutionsApprove. request is not read.
     */
    public Boolean getSolutionSelfApprove(SDRequestWrapper request) throws Exception {

        String paramValue = GlobalConfigUtil.getInstance().getGlobalConfigValue("SOLUTIONSELFAPPROVE", "SOLUTIONS_APPROVAL");

        if (paramValue.equalsIgnoreCase("true") && ServiceDeskUtil.getInstance().isUserContainsRole("SolutionsApprove")) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Loads the solution's details by ID and applies the form-based rule below.
     */
    public Boolean getSolutionSelfApprove(SDRequestWrapper request, Long solId) throws Exception {
        SolutionForm solForm = SolutionUtil.getInstance().getSolutionDetails(solId);
        return getSolutionSelfApprove(request, solForm);
    }

    /**
     * Unlike the request-only form, a SolutionsApprove holder may approve even with self-approval
     * off, as long as someone else last modified the solution. Example: with the setting false and
     * user 5 holding the role, a last modifier of 7 gives true and a last modifier of 5 gives
     * false. Without the role the result is false.
     */
    public Boolean getSolutionSelfApprove(SDRequestWrapper request, SolutionForm solForm) throws Exception {

        // The role check is turned into the text "true" or "false" so it is compared the same way
        // as the setting.
        String state = "" + ServiceDeskUtil.getInstance().isUserContainsRole("SolutionsApprove");
        String paramValue = GlobalConfigUtil.getInstance().getGlobalConfigValue("SOLUTIONSELFAPPROVE", "SOLUTIONS_APPROVAL");
        Long userID = solForm.getLastModifiedBy();

        if (state.equalsIgnoreCase("true") && paramValue.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        } else if (state.equalsIgnoreCase("true") && !userID.equals(HdServiceDeskUtil.getInstance().getUserId())) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Only the ViewSolutions action with a form carrying a solution ID can yield true. Users with
     * no type may see public, approved solutions. Requesters also need membership in one of the
     * solution's user groups when it has any. Technicians need the ViewSolutions role, whatever
     * the solution's flags.
     */
    public Boolean isUserPermitted(String action, SolutionForm solForm) throws Exception {

        String utype = HdServiceDeskUtil.getInstance().getUserType();

        Boolean returnValue = false;
        Boolean isPublic = false;
        Long solutionID = solForm.getSolutionID();
        if (solutionID != null) {
            isPublic = solForm.getIsPublic();

            if ("ViewSolutions".equals(action)) {
                if (utype == null) {
                    // Objects.equals lets a null approval status compare without an exception for
                    // users with no type.
                    if (isPublic && Objects.equals(solForm.getApprovalStatusID(), SolutionDetailsUtil.getInstance().getSolutionStatusId("Approved"))) {
                        returnValue = true;
                    }
                } else if (utype != null && utype.equalsIgnoreCase("Requester")) {

                    if (isPublic && solForm.getApprovalStatusID().equals(SolutionDetailsUtil.getInstance().getSolutionStatusId("Approved"))) {

                        // A public, approved solution with no user groups is visible to every
                        // requester.
                        if (solForm.getHasSolutionHaveUG() == false) {
                            returnValue = true;
                        } else {
                            if (checkSolutionAvailability4User(solutionID)) {
                                returnValue = true;
                            }
                        }
                    }
                } else if (utype != null && utype.equalsIgnoreCase("Technician")) {
                    returnValue = HdServiceDeskUtil.getInstance().isUserContainsRole("ViewSolutions");
                }
            }
        }
        return returnValue;
    }

    /**
     * Applies the same requester and technician rules as isUserPermitted, but reads the public
     * flag, status and user-group flag from a fresh query on Solution joined with SolutionInfo. A
     * null ID, or a user type other than Requester or Technician, returns false.
     */
    public Boolean isUserPermittedForSolutionForward(Long solutionID) throws Exception {

        String utype = HdServiceDeskUtil.getInstance().getUserType();

        Boolean returnValue = false;
        Boolean isPublic = false;

        if (solutionID != null) {

            SelectQuery solutionQuery = new SelectQueryImpl(Table.getTable("Solution"));
            Join solutionInfoJoin = new Join("Solution", "SolutionInfo",
                    new String[]{"SOLUTIONID"}, new String[]{"SOLUTIONID"},
                    "Solution", "SolutionInfo", QueryConstants.INNER_JOIN);
            solutionQuery.addJoin(solutionInfoJoin);

            solutionQuery.addSelectColumn(Column.getColumn("Solution", "*"));
            solutionQuery.addSelectColumn(Column.getColumn("SolutionInfo", "*"));

            Criteria crit = new Criteria(Column.getColumn("SolutionInfo", "SOLUTIONID"), solutionID, QueryConstants.EQUAL);
            solutionQuery.setCriteria(crit);

            DataObject solutionDO = DataAccessUtil.getInstance().get(solutionQuery);
            isPublic = (Boolean) solutionDO.getFirstValue("SolutionInfo", "ISPUBLIC");
            Long solnApprovalStatusID = (Long) solutionDO.getFirstValue("Solution", "STATUSID");
            // The flags are read and unboxed for every caller before the user type is checked, so
            // the solution row must exist.
            boolean hasUserGroup = (Boolean) solutionDO.getFirstValue("SolutionInfo", "HAS_USER_GROUP");

            if (utype != null && utype.equalsIgnoreCase("Requester")) {

                if (isPublic && solnApprovalStatusID.equals(SolutionDetailsUtil.getInstance().getSolutionStatusId("Approved"))) {

                    if (hasUserGroup == false) {
                        returnValue = true;
                    } else {
                        if (checkSolutionAvailability4User(solutionID)) {
                            returnValue = true;
                        }
                    }
                }
            } else if (utype != null && utype.equalsIgnoreCase("Technician")) {
                returnValue = HdServiceDeskUtil.getInstance().isUserContainsRole("ViewSolutions");
            }
        }


        return returnValue;
    }

    /**
     * Builds, without running it, a subquery that selects the IDs of solutions mapped to any of
     * the given user groups. The subquery is wrapped as a derived column named SolutionID for use
     * in another query.
     */
    public DerivedColumn getUserPermittedSolutions(ArrayList usergps) throws Exception {
        SelectQuery solutionQuery = new SelectQueryImpl(Table.getTable("SolutionUGMapping"));

        solutionQuery.addSelectColumn(Column.getColumn("SolutionUGMapping", "SOLUTIONID"));


        // IN is applied to the whole array of group ids.
        Criteria userGroupCrit = new Criteria(Column.getColumn("SolutionUGMapping", "USERGROUPID"), usergps.toArray(), QueryConstants.IN);
        solutionQuery.setCriteria(userGroupCrit);

        return new DerivedColumn("SolutionID", solutionQuery);
    }

    /**
     * Checks whether the logged in user belongs to one of the user groups
     * assigned to the given solution.
     *
     * @param solID ID of the solution.
     * @return True if the solution is available to the logged in user, false otherwise.
     * @throws Exception
     */
    protected boolean checkSolutionAvailability4User(Long solID) throws Exception {
        // Starts false and becomes true when any of the solution's selected groups is among the
        // user's groups.
        boolean serAvl = Boolean.FALSE;
        ArrayList usergp = UserGroupUtil.getInstance().getUserGroupsForLoggedInUser();
        TreeMap selectedUserGroupTreeMap = null;
        // MSP or SCP setups read the selected groups with the extra "edit" argument; other setups
        // use the two-argument lookup.
        if (ServiceDeskUtil.isMSPOrSCP()) {
            selectedUserGroupTreeMap = UserGroupUtil.getInstance().getSelectedUserGroupsList(solID, "Solution", "edit");
        } else {
            selectedUserGroupTreeMap = UserGroupUtil.getInstance().getSelectedUserGroupsList(solID, "Solution");
        }
        // No selected groups means the solution is open to every user, except under an SCP
        // license, where it is treated as unavailable.
        if (selectedUserGroupTreeMap.size() == 0) {
            serAvl = Boolean.TRUE;
            if (ServiceDeskUtil.isSCPLicense()) {
                serAvl = Boolean.FALSE;
            }
        } else {
            Set set = selectedUserGroupTreeMap.entrySet();
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                // Group keys are held as strings and are converted to Long so they compare with
                // the user's group list. For example, key "12" matches when the list contains 12L.
                Long ugID = new Long((String) entry.getKey());
                if (usergp.contains(ugID)) {
                    serAvl = Boolean.TRUE;
                }
            }
        }
        return serAvl;
    }

    /**
     * Returns the technicians who hold ModifySolutions, keyed by user ID with each one's
     * basic-details map, in the order given by getAllTechBasicDetails. The map is built once and
     * cached under SOLUTION_EDIT_TECH_MAP. The cache entry is registered with the user, role and
     * portal-technician tables listed below.
     */
    public LinkedHashMap getTechniciansWithSolutionEditPermission() throws Exception
    {
        LinkedHashMap<Long,HashMap> solEditTechnicianMap = (LinkedHashMap)CacheUtil.getFromCache("SOLUTION_EDIT_TECH_MAP");
        if(solEditTechnicianMap==null) {
            solEditTechnicianMap = new LinkedHashMap<>();
            LinkedHashMap<Long,HashMap> tech=ServiceDeskUtil.getInstance().getAllTechBasicDetails();
            Iterator<Long> itr=tech.keySet().iterator();
            while(itr.hasNext())
            {
                Long id=itr.next();
                if(ServiceDeskUtil.getInstance().isUserContainsRole("ModifySolutions",id)) {
                    solEditTechnicianMap.put(id,tech.get(id));
                }
            }
            List tableList = new ArrayList(5);
            tableList.add("AaaUser");
            tableList.add("AaaAuthorizedRole");
            tableList.add("SDAuthorizedRole");
            tableList.add("PortalTechnicians");
            tableList.add("AaaRole");
            tableList.add("AaaImpliedRole");
            CacheUtil.addToCache("SOLUTION_EDIT_TECH_MAP",solEditTechnicianMap , tableList);
        }
        // LinkedHashMap.clone is shallow, so callers may add or remove entries without touching
        // the cached map, but the inner HashMaps are shared.
        return  (LinkedHashMap)solEditTechnicianMap.clone();
    }

    /**
     * Requires a non-blank operation_comment inside the solution object of the API input. A
     * missing body, a missing solution object, a missing comment, or a comment of only whitespace
     * each throw SDPAPIException 4012.
     */
    public void checkExpireCallHaveComments(APIRequest apiRequest) throws SDPAPIException 
    {
        if(apiRequest.inputData.getInputJSON() != null && apiRequest.inputData.getInputJSON().has("solution")){
							
            if(apiRequest.inputData.getInputJSON().getJSONObject("solution").has("operation_comment")){
								
                if("".equals(apiRequest.inputData.getInputJSON().getJSONObject("solution").getString("operation_comment").trim())){
                    throw new SDPAPIException(4012);
                }
            }else{
                throw new SDPAPIException(4012);
            }
        }else{
            throw new SDPAPIException(4012);
        }				
    }
    
    /**
     * Decides whether a requester or a caller who is not logged in may see the solution whose
     * Solution and SolutionInfo rows are in dobj. Viewing must first be enabled: requester access
     * for logged-in users, or non-login support for solutions otherwise. The solution must then be
     * public, approved and not deleted. If it has user groups, only a logged-in member of one of
     * them passes, so anonymous callers are refused.
     */
    public boolean isSolAllowedForNonTech(DataObject dobj, Long solutionId) throws Exception {
        Long loggedInUser = ServiceDeskUtil.getInstance().getUserId();
        boolean isSolutionView = loggedInUser != null ? SolutionUtil.getInstance().checkRequesterCanAccessSolution() : NonLoginAPIUtil.isNonLoginSupported("solution");
        if (isSolutionView && !dobj.isEmpty()) {
            boolean isPublic = (Boolean) dobj.getFirstValue("SolutionInfo", "ISPUBLIC");
            Long solnApprovalStatusID = (Long) dobj.getFirstValue("Solution", "STATUSID");
            boolean hasUserGroup = (Boolean) dobj.getFirstValue("SolutionInfo", "HAS_USER_GROUP");
            Long deletedTime= (Long)dobj.getFirstValue("SolutionInfo", "DELETEDTIME");
            if (isPublic && solnApprovalStatusID.equals(SolutionDetailsUtil.getInstance().getSolutionStatusId("Approved")) && deletedTime==null) {
                if (!hasUserGroup) {
                    return true;
                } else if (loggedInUser != null && checkSolutionAvailability4User(solutionId)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns true only for a solution that is public, has the status named Approved and has no
     * user groups. A null ID gives false. Any exception raised during the lookup is logged at INFO
     * level and treated as not allowed.
     */
    public boolean isSolutionAllowedForNonLogin(Long entityId){
        Boolean isSolutionAllowed = false;
        try{
              if (entityId != null) {
                   SelectQuery solutionQuery = new SelectQueryImpl(Table.getTable("Solution"));
                   Join solutionInfoJoin = new Join("Solution", "SolutionInfo", new String[]{"SOLUTIONID"}, new String[]{"SOLUTIONID"}, "Solution", "SolutionInfo", QueryConstants.INNER_JOIN);
                   solutionQuery.addJoin(solutionInfoJoin);
                   List<Column> columnList = new ArrayList<Column>(Arrays.asList(Column.getColumn("Solution", "STATUSID"),Column.getColumn("Solution", "SOLUTIONID"),Column.getColumn("SolutionInfo", "ISPUBLIC"), Column.getColumn("SolutionInfo", "HAS_USER_GROUP"),Column.getColumn("SolutionInfo", "SOLUTIONID")));
                   solutionQuery.addSelectColumns(columnList);
                   Criteria criteria = new Criteria(Column.getColumn("Solution", "SOLUTIONID"), entityId, QueryConstants.EQUAL);
                   solutionQuery.setCriteria(criteria);
                   DataObject solutionDO = ResourcesUtil.getInstance().get(solutionQuery);
                   boolean isPublic = (Boolean) solutionDO.getFirstValue("SolutionInfo", "ISPUBLIC");
                   Long approvalStatusID = (Long) solutionDO.getFirstValue("Solution", "STATUSID");
                   boolean hasUserGroup = (Boolean) solutionDO.getFirstValue("SolutionInfo", "HAS_USER_GROUP");
                 // This check compares the status by name, while the other checks compare status
                 // IDs.
                 if (isPublic && "Approved".equals(SolutionDetailsUtil.getInstance().getSolutionStatusName(approvalStatusID)) && !hasUserGroup) {
                     isSolutionAllowed = true;
                 }
             
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO , " Exception occurred while checking solution allowed for non login {0}",ex );
        }
        return isSolutionAllowed;
    }        

    /**
     * Public solution URLs need non-login support for solutions. With an ID, the specific solution
     * must also pass isSolutionAllowedForNonLogin; without one, only the setting is checked.
     * Errors are logged and give false.
     */
    public boolean validatePublicUrl(Long entityId){
        try{
            if(entityId != null){
                // && checks the setting first, so the solution query runs only when non-login
                // access is on.
                return NonLoginAPIUtil.isNonLoginSupported("solution") && isSolutionAllowedForNonLogin(entityId);
            }
            return NonLoginAPIUtil.isNonLoginSupported("solution");
        }
        catch(Exception ex){
            logger.log(Level.INFO, " Exception occurred while validating public urls {0}", ex);
        }
        return false;
    }
}
