/*
 * Holds the state of one service-desk request (work order) as a mutable form bean, mostly as raw
 * strings where "-1" or null means nothing chosen, plus flag fields that record which page action
 * or mode was submitted. Nearly every member is a plain field with a getter and setter. Only
 * setReqName changes its input, setInitialValues resets a fixed group of fields to sentinels, and
 * toString renders a subset of the fields for logging. getServiceSla is the one accessor with
 * logic: it derives the SLA association from woMode, reqTemplate and workOrderID, so those must be
 * set before it is read. clone delegates to the superclass and yields null when that fails.
 */
package com.adventnet.servicedesk.workorder.form;

import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.utils.ServiceTemplateUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementing Cloneable lets clone below call super.clone. If the superclass relies on
 * Object.clone, removing it makes that call throw CloneNotSupportedException, which clone turns
 * into a null return.
 */
public class WorkOrderForm extends ActionForm implements Cloneable{
    
	/**
	 * Shared by all instances; clone and getServiceSla use it to report failures at SEVERE level.
	 */
	private static Logger logger = Logger.getLogger(WorkOrderForm.class.getName());
	
	/**
	 * Renders only part of the state: identifiers, times, classification, assignment, template,
	 * FCR, schedule and space fields. Free text such as title, description, email and resolution
	 * is left out, which keeps the string short enough for log lines.
	 */
	public String toString() {
		
		  StringBuilder sb = new StringBuilder();
		  // StringBuilder.append writes the word null for unset fields. The labels are fixed text,
		  // so subCategoryItem prints under that name even though its accessors are
		  // getItem/setItem, and template prints as template although its accessors are
		  // getReqTemplate/setReqTemplate.
		  sb.append("workOrderID:").append(this.workOrderID)
			.append(", status:").append(this.status)
			.append(", level:").append(this.level)
			.append(", createdTime:").append(this.createdTime)
			.append(", dyeByDate:").append(this.dueByDate)
			.append(", frDueByDate:").append(this.frDueByDate)
			.append(", completedTime:").append(this.completedTime)
			.append(", resolvedTime:").append(this.resolvedTime)
			.append(", respondedTime:").append(this.respondedTime)
			.append(", reqName:").append(this.reqName)
			.append(", reqID:").append(this.reqID)
			.append(", selectedCIs:").append(this.selectedCIs)
			.append(", category:").append(this.category)
			.append(", subCategory:").append(this.subCategory)
			.append(", subCategoryItem:").append(this.subCategoryItem)
			.append(", priority:").append(this.priority)
			.append("modeID:").append(this.modeID)
			.append(", technician:").append(this.technician)
			.append(", group:").append(this.group)
			.append(", Site:").append(this.siteID)
			.append(", template:").append(this.template)
			.append(", urgency:").append(this.urgency)
			.append(", requestType:").append(this.requestType)
			.append(", templateName:").append(this.templateName)
			.append(", incidentService:").append(this.incidentService)
			.append(", checkFCR:").append(this.checkFCR)
			.append(", scheduled_start_time:").append(this.scheduled_start_time)
			.append(", scheduled_end_time:").append(this.scheduled_end_time)
			.append(", selectedSpaces:").append(this.selectedSpaces);
		  return sb.toString();
	}
	
	/**
	 * setInitialValues puts "-1" here. In updateWO mode getServiceSla parses this value with
	 * Long.valueOf, so a non-numeric value makes that lookup fail and be logged instead of
	 * yielding an SLA.
	 */
	private String workOrderID = null;

	public String  getWorkOrderID() {
		return workOrderID;

	}
	public void setWorkOrderID(String workOrderID) {
		this.workOrderID = workOrderID;

	}

	/**
	 * Kept apart from workOrderID; neither setInitialValues nor toString touches it.
	 */
	private String oldWorkOrderID = null;

	public String  getOldWorkOrderID() {
		return oldWorkOrderID;

	}
	public void setOldWorkOrderID(String oldWorkOrderID) {
		this.oldWorkOrderID = oldWorkOrderID;

	}
	

	/**
	 * setInitialValues sets this to "0", not the "-1" sentinel used for most other fields.
	 */
	private String status = null;

	public String getStatus() {
		return status;

	}
	public void setStatus(String status) {
		this.status = status;

	}
	
	private String statusComment = null;
	
	public String getStatusComment() {
		return statusComment;

	}
	public void setStatusComment(String statusComment) {
		this.statusComment = statusComment;

	}

	private String level = null;

	public String getLevel() {
		return level;

	}
	public void setLevel(String level) {
		this.level = level;

	}
	
	private String product = null;

	public String  getProduct() {
		return product;

	}
	public void setProduct(String product) {
		this.product = product;

	}


	/**
	 * Times are held as strings here. setInitialValues writes "-1" into createdTime, completedTime
	 * and resolvedTime, writes null into dueByDate, and leaves frDueByDate and respondedTime
	 * unchanged.
	 */
	private String createdTime = null;

	public String getCreatedTime() {
		return createdTime;

	}
	public void setCreatedTime(String time) {
		this.createdTime = time;

	}
	
	private String isTemplateChangedFromRule = null;

	public String getIsTemplateChangedFromRule() {
		return isTemplateChangedFromRule;

	}
	public void setIsTemplateChangedFromRule(String isTemplateChangedFromRule) {
		this.isTemplateChangedFromRule = isTemplateChangedFromRule;

	}

	private String dueByDate = null;

	public String getDueByDate() {
		return dueByDate;

	}
	public void setDueByDate(String time) {
		this.dueByDate = time;

	}

	/**
	 * Independent of dueByDate: nothing in this class sets or checks one when the other changes.
	 * The same holds for frDueByDateChanged and frDueByDate.
	 */
	private String dueByDateChanged = null;

	public String getDueByDateChanged() {
		return dueByDateChanged;

	}
	public void setDueByDateChanged(String dueByDateChanged) {
		this.dueByDateChanged = dueByDateChanged;

	}
	// Properties to handle first response SLA due dates
	private String frDueByDate = null;

	public String getFrDueByDate() {
		return frDueByDate;
	}
	public void setFrDueByDate(String time) {
		this.frDueByDate = time;
	}

	private String frDueByDateChanged = null;

	public String getFrDueByDateChanged() {
		return frDueByDateChanged;
	}
	public void setFrDueByDateChanged(String frDueByDateChanged) {
		this.frDueByDateChanged = frDueByDateChanged;
	}
	
	
	private String completedTime = null;

	public String getCompletedTime() {
		return completedTime;
	}
	public void setCompletedTime(String time) {
		this.completedTime = time;
	}

	private String resolvedTime = null;

	public String getResolvedTime() {
		return resolvedTime;
	}
	public void setResolvedTime(String time) {
				this.resolvedTime = time;
	}

	//respondedTime

	private String respondedTime = null;

	public String getRespondedTime() {
		return respondedTime;
	}
	public void setRespondedTime(String time) {
		this.respondedTime = time;
	}


	
	

	private String reqName = null;

	public String getReqName() {
		return reqName;

	}
	public void setReqName(String reqName) {
		// Strips leading and trailing whitespace, so "  abc " is stored as "abc" and an all-blank
		// value becomes the empty string rather than null. A null argument is stored as null
		// instead of being passed to trim, which would throw NullPointerException.
		this.reqName = (reqName == null) ? null : reqName.trim();

	}

	private String reqID = null;

	public String getReqID() {
		return reqID;

	}
	public void setReqID(String reqID) {
		this.reqID = reqID;


	}

	private String oboName = null;

	public String getOboName() {
		return oboName;

	}
	public void setOboName(String oboName) {
		this.oboName = oboName;

	}

	private String oboID = null;

	public String getOboID() {
		return oboID;

	}
	public void setOboID(String oboID) {
		this.oboID = oboID;

	}

	/**
	 * Starts at "-1", the same sentinel setInitialValues writes, so a fresh form and a reset form
	 * agree on "no CIs selected".
	 */
	private String selectedCIs = "-1";

	public String getSelectedCIs() {
		return selectedCIs;

	}
	public void setSelectedCIs(String ciids) {
		this.selectedCIs = ciids;

	}

	private String contactNumber = null;

	public String getContactNumber() {
		return contactNumber;

	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;

	}

	private String email = null;

	public String getEmail() {
		return email;

	}
	public void setEmail(String email) {
		this.email = email;

	}
	private String jobTitle = null;
	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	

	private String editorName = null;
	public void setEditorName(String editorName){

		this.editorName = editorName;

	}
	
	public String getEditorName(){

		return this.editorName;

	}
	
	private String editor = null;
	public void setEditor(String editor){

		this.editor = editor;

	}
	public String getEditor(){

		return this.editor;

	}
	private String emailCC = null;
	public String getEmailCC() {
		return emailCC;

	}
	public void setEmailCC(String emailCC) {
		this.emailCC = emailCC;

	}

	private String location = null;

	public String getLocation() {
		return location;

	}
	public void setLocation(String location) {
		this.location = location;

	}

	private String category = null;

	public String getCategory() {
		return category;

	}
	public void setCategory(String category) {
		this.category = category;

	}

	private String subCategory = null;

	public String getSubCategory() {
		return subCategory;

	}
	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;

	}
	/**
	 * Exposed only through getItem and setItem, so bean-based binding sees this as the property
	 * item, not subCategoryItem.
	 */
	private String subCategoryItem = null;

	public String getItem() {
		return subCategoryItem;

	}
	public void setItem(String subCategoryItem) {
		this.subCategoryItem = subCategoryItem;

	}

	private String priority = null;

	public String getPriority() {
		return priority;

	}
	public void setPriority(String priority) {
		this.priority = priority;

	}

	private String title = null;

	public String getTitle() {
		return title;

	}
	public void setTitle(String title) {
		this.title = title;

	}

	private String description = null;

	public String getDescription() {
		return description;

	}
	public void setDescription(String description) {
		this.description = description;

	}
	
	/**
	 * Held as a Long, unlike most ids in this form, so no parsing is needed when it is read.
	 */
	private Long attachmentid = null;

	public void setAttachmentid(Long aid){
		this.attachmentid = aid;

	}
	
	
	/**
     * <p>Provides the attachment Id details associated with the entity</p>
     * @return Long Attachment Id
     */
	public Long getAttachmentid(){

		return this.attachmentid;

	}
	
	private String attachments = null;

	public String getAttachments() {
		return attachments;

	}
	public void setAttachments(String attachments) {
		this.attachments = attachments;

	}

	private String attSize = null;

	public String getAttSize() {
		return attSize;

	}
	public void setAttSize(String attSize) {
		this.attSize = attSize;

	}

	private String addWO = null;

	public String getAddWO() {
		return addWO;

	}
	public void setAddWO(String addWO) {
		this.addWO = addWO;

	}

	private String updateWO = null;

	public String getUpdateWO() {
		return updateWO;

	}
	public void setUpdateWO(String updateWO) {
		this.updateWO = updateWO;

	}

	private String editWO = null;

	public String getEditWO() {
		return editWO;

	}
	public void setEditWO(String editWO) {
		this.editWO = editWO;

	}

	/**
	 * The accessors are named getwoMode/setwoMode. getServiceSla compares this value with "addWO"
	 * and "updateWO" ignoring case; any other value, including null, leaves an unset SLA resolving
	 * to null.
	 */
	private String woMode = null;

	public String getwoMode() {
		return woMode;

	}
	public void setwoMode(String woMode) {
		this.woMode = woMode;

	}

	private String isCompleted = null;

	public String getIsCompleted() {
		return isCompleted;

	}
	public void setIsCompleted(String isCompleted) {
		this.isCompleted = isCompleted;

	}

	
	private String modeID = null;

	public String getModeID() {
		return modeID;

	}
	public void setModeID(String modeID) {
		this.modeID = modeID;

	}

	private String requestType = null;

	public String getRequestType() {
		return requestType;

	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;

	}

	private String siteID = null;
	public String getSiteID(){
		return siteID;

	}
	public void setSiteID(String siteID){
		this.siteID = siteID;

	}

	private String attach = null;

	public String getAttach() {
		return attach;

	}
	public void setAttach(String attach) {

		this.attach = attach;

	}

	private String attPath = null;

	public String getAttPath() {
		return attPath;

	}
	public void setAttPath(String attPath) {
		this.attPath = attPath;

	}

	private String workstation = null;

	public String getWorkstation() {
		return workstation;

	}
	public void setWorkstation(String workstation) {
		this.workstation = workstation;

	}

	private String editPage = null;

	public String getEditPage() {
		return editPage;

	}
	public void setEditPage(String editPage) {
		this.editPage = editPage;

	}

	private String quickReq = null;

	public String getQuickReq() {
		return quickReq;

	}
	public void setQuickReq(String quickReq) {
		this.quickReq = quickReq;

	}

	private String technician = null;

	public String getTechnician() {
		return technician;

	}
	public void setTechnician(String technician) {
		this.technician = technician;

	}

	/**
	 * Declared public as well as having accessors, so code can read or write it directly without
	 * going through setMemo.
	 */
	public String memo = null;

	public String getMemo() {
		return memo;

	}
	public void setMemo(String memo) {
		this.memo = memo;

	}
	
	/**
	 * Public like memo and has no initializer, so it is null until setGroup or setInitialValues
	 * runs.
	 */
	public String group;

	public String getGroup() {
		return group;

	}
	public void setGroup(String group) {
		this.group = group;

	}

	/**
	 * getServiceSla reads this through getReqTemplate and parses it with Long.valueOf, so it must
	 * hold a numeric template id whenever that getter needs the template default.
	 */
	private String template = null;

	public String getReqTemplate() {
		return template;

	}
	public void setReqTemplate(String template) {
		this.template = template;

	}

	private String resolution = null;

	public String getResolution() {
		return this.resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}


	private String createdByID = null;

	public String getCreatedByID() {
		return createdByID;

	}
	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;

	}

	/**
	 * A primitive with a getSpotEdit getter rather than isSpotEdit; JavaBeans introspection
	 * accepts either form for boolean. setInitialValues puts it back to false.
	 */
	private boolean spotEdit = false;

	public void setSpotEdit(boolean spotEdit){

		this.spotEdit = spotEdit;

	}

	public boolean getSpotEdit(){

		return this.spotEdit;

	}

	/**
	 * Overwrites only the fields set below. Everything else, including reqName, title,
	 * description, frDueByDate, respondedTime, serviceSla, selectedSpaces and the action flags,
	 * keeps its current value, so a reused form still carries those after this call.
	 */
	public void setInitialValues(){
		// One shared sentinel string for "not selected", used for ids, classification and several
		// time fields alike.
		String val = "-1";
		this.setWorkOrderID(val);
		// Status is the one field reset to "0" instead of the shared sentinel.
		this.setStatus("0");
		this.setGroup(val);
		this.setModeID(val);
		this.setLevel(val);
		this.setRequestType(val);
		this.setSelectedCIs(val);
		this.setPriority(val);
		this.setCategory(val);
		this.setSubCategory(val);
		this.setItem(val);
		// The due date is cleared to null, not "-1", so code that tests dueByDate for null treats
		// a reset form as having no due date.
		this.setDueByDate(null);
		this.setCompletedTime(val);
		this.setResolvedTime(val);
		this.setCreatedTime(val);
		this.setTechnician(val);
		this.setSpotEdit(false);
		this.setIncidentService(val);
	}

	//Templates

	private String urgency = null;
	private String impact = null;
	private String impactDetails = null;
	/**
	 * The setter stores the array reference it is given and the getter returns that same
	 * reference, so later changes the caller makes to the array show up in the form.
	 */
	private String[] tmplTaskId = null;
	private String sla = null;
	private String department = null;
	private String templateName = null;
	
	public String getUrgency() {
		return this.urgency;
	}

	public void setUrgency(String urgency) {
		this.urgency = urgency;
	}
	
	public String getImpact() {
		return this.impact;
	}

	public void setImpact(String impact) {
		this.impact = impact;
	}
	
	public String getImpactDetails() {
		return this.impactDetails;
	}

	public void setImpactDetails(String impactDetails) {
		this.impactDetails = impactDetails;
	}
	
	public String[] getTmplTaskId() {
		return this.tmplTaskId;
	}

	public void setTmplTaskId(String[] tmplTaskId) {
		this.tmplTaskId = tmplTaskId;
	}
	
	/**
	 * Returns whatever super.clone produces, cast to WorkOrderForm. Nothing here copies the arrays
	 * or other referenced objects. If super.clone throws, the exception is logged and null is
	 * returned, so callers must check for null before using the copy.
	 */
	public Object clone() {
		
		WorkOrderForm woForm = null;
		
		try {
			
			woForm = (WorkOrderForm) super.clone();
			
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception occuered while cloning of WorkOrderForm.",e);
		}
		
		return woForm;
		
	}
	
	public String getSla() {
		return this.sla;
	}

    public void setSla(String sla) {
    	this.sla = sla;
	}

	public String getDepartment() {
		return this.department;
	}
	
    public void setDepartment(String department) {
    	this.department = department;
	}

	public String getTemplateName(){
		return this.templateName;
	}
	public void setTemplateName(String templateName){
		this.templateName = templateName;
	}


	/**
	 * Holds the raw value as set. getServiceSla treats 0 and -1 specially and never writes its
	 * result back here, so every read repeats any lookup it performs.
	 */
	private Long serviceSla = null;

	/**
     * <p>Sets the Service SLA association details associated with the entity</p>
     * @param serviceSLA
     */
	public void setServiceSla(Long serviceSLA){
		this.serviceSla = serviceSLA;

	}
	
	
	/**
     * <p>Provides the Service SLA association details associated with the entity.
     * When none is set, it is resolved from the template (add mode) or the stored request (update mode);
     * 0 resolves the template's default and -1 yields null.</p>
     * @return Long serviceSLA
     */
	public Long getServiceSla(){
		// Starts from the stored value. The branches below replace it only when the value is null,
		// 0 or -1; any other value, such as 42, is returned unchanged.
		Long serviceSLA = this.serviceSla;
		// A null field means no SLA was chosen on the form, so the value is derived from woMode. A
		// mode other than addWO or updateWO, including null, leaves the result null.
		if (serviceSla == null ) {
			try{					
				if (getwoMode() != null && "addWO".equalsIgnoreCase(getwoMode())) {   //no I18N					
					// A null or non-numeric template makes Long.valueOf throw
					// NumberFormatException. The catch below handles it, and the result stays
					// null.
					Long templateId = Long.valueOf(getReqTemplate());
					serviceSLA = ServiceTemplateUtil.getInstance().getDefaultSlaAssociationId(templateId);
				}
				else if (getwoMode() != null && "updateWO".equalsIgnoreCase(getwoMode())) {						
					Long workorderId = Long.valueOf(getWorkOrderID()); 
					// Asks WorkOrderUtil for the SERVICESLA_ASSOCIATION value of the WorkOrder
					// entry keyed by WORKORDERID. The result is cast to Long, so a value of
					// another type also ends in the catch below.
					serviceSLA = (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrder", "SERVICESLA_ASSOCIATION", workorderId, "WORKORDERID"); //No I18N
				}
			}
			catch(Exception e){
				// The local is assigned only after a lookup succeeds, so any failure in the null
				// branch makes the method return null.
				logger.log(Level.SEVERE,"Unable to set proper SLA association for a service request. {0}",e);
				
			}
		} else if (serviceSla != null && serviceSla == 0) {
			try{				
				// Reached when the field holds 0. The comparison with 0 unboxes the Long, so any
				// Long of value 0 matches, not only a cached instance. The template default is
				// then used whatever woMode is.
				Long templateId = Long.valueOf(getReqTemplate());
				serviceSLA = ServiceTemplateUtil.getInstance().getDefaultSlaAssociationId(templateId);
			}
			catch(Exception e){
				// If the template lookup fails here, the local still holds the stored 0, so the
				// caller gets 0 rather than null in this case.
				logger.log(Level.SEVERE,"Unable to set default SLA association for a service request. {0}",e);				
			}                    
        } else if (serviceSla != null  && serviceSla == -1) {
        	// A stored -1 clears the association: the caller gets null even though the field still
        	// holds -1.
        	serviceSLA = null;
        }		
		// For example, with the field null, woMode "UPDATEWO" and workOrderID "12", the stored
		// association of request 12 is returned. With woMode "addWO" and template "abc", the parse
		// fails and null is returned.
		return serviceSLA;

	}

	private Long oldServiceSla = null;

	/**
	 * Returned exactly as set, without the 0/-1/null resolution that getServiceSla applies to
	 * serviceSla.
	 */
	public Long getOldServiceSla(){

		return oldServiceSla;

	}
	public void setOldServiceSla(Long serviceSLA){
		this.oldServiceSla = serviceSLA;

	}

	/**
     * Used to retrieve the additional comments for SLA association update.
     */
	private String commentsForSLAUpdate = null;

	public void setCommentsForSLAUpdate(String comments){
		this.commentsForSLAUpdate = comments;

	}

	/**
     * Used to retrieve the additional comments for SLA association update.
     */
	public String getCommentsForSLAUpdate(){

		return this.commentsForSLAUpdate;

	}

	private String searchUser=null;

	public String getSearchUser() {
		return this.searchUser;
	}

	public void setSearchUser(String searchUser) {
		this.searchUser = searchUser;
	}

	private String deleteRequest = null;

	/**
     * <p>Used to set if the request needs to be deleted.</p>
     * @param deleteRequest the deleteRequest to set
     */
	public void setDeleteRequest(String deleteRequest){
		this.deleteRequest = deleteRequest;

	}

	/**
     * <p>Used to know if the request needs to be deleted.</p>
     * @return the deleteRequest
     */
	public String getDeleteRequest(){

		return this.deleteRequest;

	}

	private String closeRequest = null;

	/**
     * <p>Used to set if the request needs to be closed.</p>
     * @param closeRequest the closeRequest to set
     */
	public void setCloseRequest(String closeRequest){
		this.closeRequest = closeRequest;

	}

	/**
     * <p>Used to know if the request needs to be closed.</p>
     * @return the closeRequest
     */
	public String getCloseRequest(){

		return this.closeRequest;

	}

	private String more = null;

	/**
     * <p>Used to set the request list page to 'more actions' mode.</p>
     * @param more the more to set
     */
	public void setMore(String more){

		this.more = more;

	}

	/**
     * <p>Used to know the request list page is in 'more actions' mode.</p>
     * @return the more
     */
	public String getMore(){

		return this.more;

	}

	private String deleteReqYes = null;

	/**
     * <p>Used to set 'Yes' option in the request delete confirmation page.</p>
     * @param deleteReqYes the deleteReqYes to set
     */
	public void setDeleteReqYes(String deleteReqYes){
		this.deleteReqYes = deleteReqYes;

	}

	/**
     * <p>Used to know 'Yes' option in the request delete confirmation page is selected.</p>
     * @return the deleteReqYes
     */
	public String getDeleteReqYes(){

		return this.deleteReqYes;

	}

	private String deleteReqNo = null;

	/**
     * <p>Used to set 'No' option in the request delete confirmation page.</p>
     * @param deleteReqNo the deleteReqNo to set
     */
	public void setDeleteReqNo(String deleteReqNo){
		this.deleteReqNo = deleteReqNo;

	}

	/**
     * <p>Used to know 'No' option in the request delete confirmation page is selected.</p>
     * @return the deleteReqNo
     */
	public String getDeleteReqNo(){

		return this.deleteReqNo;

	}

	private String cancelResolution = null;

	/**
     * <p>Used to set 'Cancel' option in the Resolution page</p>
     * @param cancelResolution the cancelResolution to set
     */
	public void setCancelResolution(String cancelResolution){

		this.cancelResolution = cancelResolution;

	}

	/**
     * <p>Used to know 'Cancel' option in the Resolution page is selected.</p>
     * @return the cancelResolution
     */
	public String getCancelResolution(){

		return this.cancelResolution;

	}

	private String addResolution = null;

	/**
     * <p>Used to set 'Add' option in the Resolution page</p>
     * @param addResolution the addResolution to set
     */
	public void setAddResolution(String addResolution){

		this.addResolution = addResolution;

	}

	/**
     * <p>Used to know 'Add' option in the Resolution page is selected.</p>
     * @return the addResolution
     */
	public String getAddResolution(){

		return this.addResolution;

	}

	private String addWorkLog = null;

	/**
     * <p>Used to set 'Add' option in the WorkLog page</p>
     * @param addWorkLog the addWorkLog to set
     */
	public void setAddWorkLog(String addWorkLog){

		this.addWorkLog = addWorkLog;

	}

	/**
     * <p>Used to know 'Add' option in the WorkLog page is selected.</p>
     * @return the addWorkLog
     */
	public String getAddWorkLog(){

		return this.addWorkLog;

	}

	private String cancelWO = null;

	/**
     * <p>Used to set 'Cancel' option in the Requests page</p>
     * @param cancelWO the cancelWO to set
     */
	public void setCancelWO(String cancelWO){

		this.cancelWO = cancelWO;

	}

	/**
     * <p>Used to know 'Cancel' option in the Requests page is selected.</p>
     * @return the cancelWO
     */
	public String getCancelWO(){

		return this.cancelWO;

	}

	private String back = null;

	/**
     * <p>Used to set 'Back' option in the Requests page</p>
     * @param back the back to set
     */
	public void setBack(String back){

		this.back = back;

	}

	/**
     * <p>Used to know 'Back' option in the Requests page is selected.</p>
     * @return the back
     */
	public String getBack(){

		return this.back;

	}
	
	private Long requestServiceId=null;
	/**
	 * Has no initializer, so it starts as null. requestServiceId is a separate Long, and setting
	 * one does not change the other.
	 */
	private String isServiceRequest ;
	public void setRequestServiceId(Long requestServiceId){
		this.requestServiceId = requestServiceId;
	}
	public Long getRequestServiceId(){
		return this.requestServiceId;
	}
	
	public String getIsServiceRequest(){
		return this.isServiceRequest;
	}
	public void setIsServiceRequest(String isServiceRequest){
		this.isServiceRequest = isServiceRequest;
	}
	
	private String closureCode = null;

	public String getClosureCode(){

		return this.closureCode;

	}

	public void setClosureCode(String closureCode){

		this.closureCode = closureCode;

	}


	private String closureComments = null;

	public String getClosureComments(){

		return this.closureComments;

	}

	public void setClosureComments(String closureComments){

		this.closureComments = closureComments;

	}
	
	private String incidentService = null;
	
	public String getIncidentService(){
		
		return this.incidentService;
		
	}
	
	public void setIncidentService(String incidentService){
		this.incidentService = incidentService;
	}
	
	private String callbackURL = null;
	
	public String getCallbackURL(){
		
		return this.callbackURL;
		
	}
	
	public void setCallbackURL(String callbackURL){
		this.callbackURL = callbackURL;
	}	
	
	/**
	 * Like tmplTaskId, the array is kept and returned by reference, not copied.
	 */
	private String [] resourcesInfo = null;
	
	public void setResourcesInfo(String [] resourcesInfo){
		
		this.resourcesInfo = resourcesInfo;
	}
	
	/**
     * Used to retrieve the Resources info as array 
     */
	
	public String[] getResourcesInfo(){
		
		return this.resourcesInfo;
		
	}
	
	/**
	 * Starts false and changes only through setResourceModified; setResourcesInfo does not set it.
	 */
	private boolean resourceModified = false;
	
	public void setResourceModified(boolean resourceModified){
		this.resourceModified = resourceModified;
	}
	
	public boolean getResourceModified(){
		
		return this.resourceModified;
		
	}

private String approvers;
	
	
	public String getApprovers() {
		return approvers;
	}

	public void setApprovers(String approvers) {
		this.approvers = approvers;
	}
	
	/**
	 * A Boolean, so it has three states: null (the default), true and false. toString prints null
	 * when it is unset.
	 */
	private Boolean checkFCR = null;
	public Boolean getCheckFCR() {
		return this.checkFCR;		
	}
	public void setCheckFCR(Boolean checkFCR) {
		this.checkFCR = checkFCR;		
	}
	
		
	/**
	 * Starts at 0 rather than null, but the setter accepts null, and a caller unboxing it would
	 * then get NullPointerException.
	 */
	private Integer reqChatType = 0;
	public Integer getReqChatType(){
		return this.reqChatType;
	}
	public void setReqChatType(Integer value){
		this.reqChatType = value;
	}
	
	private Long requestChatId = null;
	public Long getRequestChatId(){
		return this.requestChatId;
	}
	public void setRequestChatId(Long value){
		this.requestChatId = value;
	}
	
	/**
	 * Starts false, but setFromAPIV3(null) stores null, and unboxing that throws
	 * NullPointerException.
	 */
	private Boolean fromAPIV3 = false;
	public Boolean getFromAPIV3(){
		return this.fromAPIV3;
	}
	public void setFromAPIV3(Boolean value){
		this.fromAPIV3 = value;
	}	
	
	// To put request On Hold
	private Long onHoldScheduledTime = null;
	/**
	 * Held as a Long, unlike the string time fields above, and stored without conversion.
	 */
	public Long getOnHoldScheduledTime() {
		return onHoldScheduledTime;
	}
	public void setOnHoldScheduledTime(Long onHoldScheduledTime) {
		this.onHoldScheduledTime = onHoldScheduledTime;
	}
	
	private String changeToStatus = null;
	public String getChangeToStatus() {
		return changeToStatus;
	}
	public void setChangeToStatus(String changeToStatus) {
		this.changeToStatus = changeToStatus;
	}

	private String requesterAcknowledgedResolution = null;

	public String getRequesterAcknowledgedResolution()
	{
		return this.requesterAcknowledgedResolution;
	}
	public void setRequesterAcknowledgedResolution(String requesterAcknowledgedResolution) {
		this.requesterAcknowledgedResolution = requesterAcknowledgedResolution;
	}

	private String requesterAckClosureComments = null;

	public String getRequesterAckClosureComments(){

		return this.requesterAckClosureComments;

	}

	public void setRequesterAckClosureComments(String requesterAckClosureComments){

		this.requesterAckClosureComments = requesterAckClosureComments;

	}
	
	/**
	 * accountID and accountName are independent fields; setting one never updates or checks the
	 * other.
	 */
	private Long accountID = null;
	private String accountName = null;
	
	public Long getAccountID(){
		return this.accountID;
	}
	
	public void setAccountID(Long value){
		this.accountID = value;
	}
	
	public String getAccountName(){
		return this.accountName;
	}
	
	public void setAccountName(String value){
		this.accountName = value;
	}
	
	/**
	 * Starts true. The accessors are spelled getOverwiteSGT/setOverwiteSGT, so bean tools see the
	 * property as overwiteSGT, not overWriteSGT.
	 */
	private Boolean overWriteSGT = true;
	public Boolean getOverwiteSGT(){
		return this.overWriteSGT;
	}
	public void setOverwiteSGT(Boolean value){
		this.overWriteSGT = value;
	}
	
	/**
	 * The scheduled times are Longs, unlike the string time fields, so toString prints them as
	 * plain numbers or null.
	 */
	private Long scheduled_start_time = null;
	/**
	 * <p>Sets the requests scheduled_start_time</p> 
	 * @param scheduled_start_time
	 */
	public void setScheduled_start_time(Long scheduled_start_time) {
		this.scheduled_start_time = scheduled_start_time;
	}
	
	/**
	 * <p>Gets the requests scheduled_start_time</p>
	 * @return requests scheduled_start_time
	 */
	public Long getScheduled_start_time() {
		return scheduled_start_time;
	}
	
	private Long scheduled_end_time = null;
	/**
	 * <p>Sets the requests scheduled_end_time</p>
	 * @param scheduled_end_time
	 */
	public void setScheduled_end_time(Long scheduled_end_time) {
		this.scheduled_end_time = scheduled_end_time;
	}
	
	/**
	 * <p>Gets the requests scheduled_end_time</p>
	 * @return requests scheduled_end_time
	 */
	public Long getScheduled_end_time() {
		return scheduled_end_time;
	}
	
	/**
	 * These four values are stored verbatim; the class neither parses nor validates them.
	 */
	private String ziaPrediction = null;
	private String ziaSuggestion = null;
	private String ziaAppliedlist = null;
	private String ziaDiscardlist = null;
	
	public String getZiaPrediction() {
        return ziaPrediction;

    }
    public void setZiaPrediction(String ziaPrediction) {
              this.ziaPrediction = ziaPrediction;

    }
public String getZiaSuggestion() {
        return ziaSuggestion;

    }
     public void setZiaSuggestion(String ziaSuggestion) {
         this.ziaSuggestion = ziaSuggestion;

    }
    public String getZiaAppliedlist() {
        return ziaAppliedlist;

    }
     public void setZiaAppliedlist(String ziaAppliedlist) {
         this.ziaAppliedlist = ziaAppliedlist;

    }
    public String getZiaDiscardlist() {
        return ziaDiscardlist;

    }
     public void setZiaDiscardlist(String ziaDiscardlist) {
         this.ziaDiscardlist = ziaDiscardlist;

    }
     /**
      * Kept separate from template: setting it does not change getReqTemplate or what
      * getServiceSla resolves.
      */
     private Long recommendTemplateId = null;
     /**
 	 * <p>Gets the recommendTemplateId</p>
 	 * @return recommendTemplateId
 	 */
     public Long getRecommendTemplateId() {
		return recommendTemplateId;
	}
    /**
 	 * <p>Sets the recommendTemplateId</p> 
 	 * @param recommendTemplateId
 	 */
	public void setRecommendTemplateId(Long recommendTemplateId) {
		this.recommendTemplateId = recommendTemplateId;
	}
	
	/************************** space **********************************/
	
	private String space = null;

	/**
     * Used to retrieve the space name for the space based request
     */
	public String getSpace()
	{
		return this.space;
	}

	/**
     * Used to set the space name for the space based request
     */
	public void setSpace(String space)
	{
		this.space = space;
	}
	
	/**
	 * Starts at "-1" like selectedCIs, but setInitialValues does not reset it, so a reused form
	 * keeps any earlier selection.
	 */
	private String selectedSpaces = "-1";

	/**
     * Used to retrieve the selected Spaces of a request
     */
	public String getSelectedSpaces()
	{
		return this.selectedSpaces;
	}

	/**
     * Used to set the selected Spaces of a request
     */
	public void setSelectedSpaces(String spaces)
	{
		this.selectedSpaces = spaces;
	}
}
