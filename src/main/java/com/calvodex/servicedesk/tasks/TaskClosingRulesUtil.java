/*
 * Reads the task closing rules stored in TaskMandatoryFields, turns the enabled field names into
 * labels for the current user, and decides whether a task status counts as completed.
 * getMandatoryFieldsList reads the enabled rule rows and drops the close_as_complete row.
 * getMandatoryFieldsI18NedValues then maps each remaining name to a display key through
 * getMandatoryFieldToI18NKeyMap and resolves it in the user's locale. isCompletedTask reads the
 * close_as_complete flag through getTaskClosingRulesStatus. When the flag is enabled only the
 * Closed status counts as completed; otherwise any non-pending status does.
 */
package com.calvodex.servicedesk.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handlerimpl.TaskClosingRulesHandler;
import com.calvodex.sdpod.v3api.handlerimpl.UDFValueHandler;
import com.calvodex.servicedesk.framework.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class TaskClosingRulesUtil
{	
	private static Logger logger = Logger.getLogger(TaskClosingRulesUtil.class.getName());
    
    private static TaskClosingRulesUtil taskClosingRulesUtil=null;
    private static MessageUtil messageUtil = null;
	
    /**
     * Synchronized so that concurrent first calls build a single instance; messageUtil is assigned
     * only here, together with that first instance.
     */
    public static synchronized TaskClosingRulesUtil getInstance()
    {
        if(taskClosingRulesUtil == null)
        {
        	taskClosingRulesUtil = new TaskClosingRulesUtil();
            messageUtil = MessageUtil.getInstance();
        }
        return taskClosingRulesUtil;
    }
    
    /**
     * Fetches the task closing rules; when isEnabled is true only the enabled rules are fetched.
     */
    private DataObject getClosingRulesDOB(boolean isEnabled) throws Exception
    {
    	// With isEnabled false the criteria stays null, so no ISENABLED filter is added to the
    	// fetch.
    	Criteria crit = null;
	    if(isEnabled){
	    	crit = new Criteria(Column.getColumn("TaskMandatoryFields", "ISENABLED"), isEnabled, QueryConstants.EQUAL);
	    }
	    return DataAccessUtil.getInstance().get("TaskMandatoryFields", crit);
    }
    
    /**
     * Maps each task field name, including the UDF fields, to its display key.
     */
    private Map getMandatoryFieldToI18NKeyMap() throws Exception
    {
    	Map field_I18NMap = new HashMap();
    	Map<String,Field> fieldMap = Entity.getByName("task").getFieldMap();
    	for (String key : fieldMap.keySet()) {
			// The udf_fields entry is expanded into its dynamic UDF fields, each keyed by its own
			// name; every other field maps straight to its display key.
			if(key.equalsIgnoreCase("udf_fields")){
				Map<String, Field> udfMap = UDFValueHandler.getDynamicFields(EntityFields.getFieldByName(Entity.getByName("task"), "udf_fields"));
	    		for(String udfField : udfMap.keySet()){
	    			field_I18NMap.put(udfField, udfMap.get(udfField).getDisplayKey());
	    		}
			} else{
				field_I18NMap.put(key, fieldMap.get(key).getDisplayKey());
			}
		}
		return field_I18NMap;
    }
    
    public List<String> getMandatoryFieldsList() throws Exception{
    	DataObject mandatoryFieldsDOB = this.getClosingRulesDOB(true);
	    List<String> mandatoryFields = new ArrayList<String>();
	    // When no enabled row matches, the table may be absent and the returned list stays empty.
	    if(mandatoryFieldsDOB.containsTable("TaskMandatoryFields")){
		    Iterator iter = mandatoryFieldsDOB.getRows("TaskMandatoryFields");
		    while(iter.hasNext()){
		    	Row row = (Row) iter.next();
		    	mandatoryFields.add((String) row.get("FIELDNAME"));
		    }
	    }
	    // close_as_complete is stored as a rule row but acts as a switch read by
	    // getTaskClosingRulesStatus, so it is removed before callers treat the list as fields to
	    // fill.
	    mandatoryFields.remove("close_as_complete");
	    return mandatoryFields;
    }
    
    /**
     * @param mandatoryFieldsList field names to translate; the enabled mandatory fields are used when null
     */
    public List<String> getMandatoryFieldsI18NedValues(List<String> mandatoryFieldsList,boolean fromProject) throws Exception{
    	// A caller-supplied list is used as given and is changed in place by the group removal
    	// below.
    	if(mandatoryFieldsList==null){
    		mandatoryFieldsList=this.getMandatoryFieldsList();
    	}
    	List<String> i18NMandatoryFieldsList = new ArrayList<String>();
    	Map I18NKeysMap = this.getMandatoryFieldToI18NKeyMap();
    	
    	if(fromProject == true){
    		// Tasks opened from a project never list group among their required labels.
    		mandatoryFieldsList.remove("group");
    	}
    
    	
    	Long userID = ServiceDeskUtil.getInstance().getUserId();
	  	Locale userLocale = ResourcesUtil.getInstance().getLocale(userID);
	    SDResourceBundle bnd = new SDResourceBundle(userLocale);		
    	for (String fieldID : mandatoryFieldsList) {
    		try{
    	  		i18NMandatoryFieldsList.add(bnd.getString((String)I18NKeysMap.get(fieldID)));
    	  	}catch(Exception e){
    	  		// If the bundle lookup throws, the display key itself is added as the label; for a
    	  		// name missing from the key map that value is null.
    	  		i18NMandatoryFieldsList.add((String)I18NKeysMap.get(fieldID));
    	  	}
		}
    	return i18NMandatoryFieldsList;
    }
    
    
    /**
     * Removes fieldID from fieldsNotFullfilled when formMethodValue holds a non-empty value.
     */
    public void validateFormMethodValue(Object formMethodValue, String fieldID, List fieldsNotFullfilled) throws Exception{
    	// Null, Long 0, an empty String, Double 0.0 and Boolean false all count as unfilled and
    	// leave fieldID in the list. For example, a Long 5 removes it, while a Long 0 keeps it.
    	if(formMethodValue == null){
    		return;
    	}
    	if(formMethodValue instanceof Long && (new Long("0")).equals(formMethodValue)){
    		return;
    	}
    	else if(formMethodValue instanceof String && "".equals(formMethodValue)){
    		return;
    	}
    	else if(formMethodValue instanceof Double && (new Double("0.0")).equals(formMethodValue)){
    		return;
    	}
    	else if(formMethodValue instanceof Boolean && Boolean.FALSE.equals(formMethodValue)){
    		return;
    	}
    	fieldsNotFullfilled.remove(fieldID);
    }
    
    public Boolean isCompletedTask(Long taskStatus)throws Exception {
    	if(taskStatus == null){
    		return false;
    	}
    	// The flag is read on every call; the overload below takes it from the caller instead. For
    	// example, with the flag enabled, a non-pending status other than Closed returns false.
    	String closeAsCompleted=this.getTaskClosingRulesStatus();
    	if(closeAsCompleted != null && "closed".equals(closeAsCompleted)){
    		Long closedStatusID = HdServiceDeskUtil.getInstance().getStatusID("Closed");
    		return closedStatusID.equals(taskStatus);
    	}
    	return !HdServiceDeskUtil.getInstance().getIsPending(taskStatus);
    }
    
    public Boolean isCompletedTask(Long taskStatus,String closeAsCompleted)throws Exception {
    	if(taskStatus == null){
    		return false;
    	}
    	if(closeAsCompleted != null && "closed".equals(closeAsCompleted)){
    		Long closedStatusID = HdServiceDeskUtil.getInstance().getStatusID("Closed");
    		return closedStatusID.equals(taskStatus);
    	}
    	return !HdServiceDeskUtil.getInstance().getIsPending(taskStatus);
    }
    
    public String getTaskClosingRulesStatus()
    {
    	try {
			DataObject taskMandatoryFieldsDO = ((TaskClosingRulesHandler)Entity.getByName("task_closure_field").getHandlerInstance()).getFromCache();
			Criteria cri = new Criteria(Column.getColumn("TaskMandatoryFields", "FIELDNAME"),"close_as_complete", QueryConstants.EQUAL);
			// Reads the cached rules rather than querying the table. It returns "closed" only when
			// the close_as_complete row has ISENABLED true; any exception is printed and yields
			// null, which callers treat as the non-pending rule.
			return taskMandatoryFieldsDO.getRow("TaskMandatoryFields", cri).get("ISENABLED").equals(true)?"closed":null;
		}
    	catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }   
}
