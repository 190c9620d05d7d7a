/*
 * Saves and reloads a queue's notification settings as rows in a persistence data object.
 * addQueueDetails reads the form and builds a QueueEscalation row for each of three categories:
 * unpicked requests, added requests and edited requests. Each enabled category is linked through
 * an EscalateToMediator row to EscalateToN rows for the chosen users or roles, and one Queue_Email
 * row is built per group address. It then writes these rows and merges the caller's queue rows
 * into the result. getGroupDetails works the other way, loading those rows for a queue and filling
 * the same form fields. Recipients travel as comma lists of technicians_<id> and grouproles_<id>
 * tokens, which getNotifyUserNames rebuilds as keys so a saved list can be edited and saved again.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.common.StringUtil;
import com.adventnet.servicedesk.setup.form.QueueDefForm;
import com.adventnet.servicedesk.setup.util.AdminOperationalUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDQueueDefAction extends QueueDefAction{
	private static Logger logger = Logger.getLogger(SDQueueDefAction.class.getName());

    public DataObject addQueueDetails(DataObject dataDo, QueueDefForm form){
    	// Delegates with addEmailInDB set to true, so the group email addresses are stored as
    	// well.
    	return addQueueDetails(dataDo, form, true);
    }
    public DataObject addQueueDetails(DataObject dataDo, QueueDefForm form, boolean addEmailInDB){
    	String[] defaultTech	            = form.getQueueTechnicians();
		String notifyUnpickedReq            = form.getNotifyUnpickedReq();
        String notifyUnpickedReqToTechID	= form.getNotifyUnpickedReqToTechID();
		String notifyReqAdd                 = form.getNotifyReqAdd();
        String notifyReqEdit                = form.getNotifyReqEdit();
        String notifyAddReqToTechID	        = form.getNotifyAddReqToTechID();
		String notifyEditReqToTechID	    = form.getNotifyEditReqToTechID();
        String escalateAfterMinutes 	    = form.getEscalateAfterMinutes();
		String escalateAfterHours 		    = form.getEscalateAfterHours();
		String escalateAfterDays 		    = form.getEscalateAfterDays();
		//for Queue EMAIL mediator
		String groupEmail 					= form.getGroupEMail();
		String[] mail                       = new String[0];
		
		if(addEmailInDB){
		  if (groupEmail != null && (!groupEmail.equals(""))){
          mail = groupEmail.split(",");
      }

      for(int i =0; i<mail.length; i++){
        mail[i] = mail[i].trim();
      } 
		}
      
        DataObject resultDO = null;
        try
        {
        	//creating DO for operational for queue escalation
        resultDO = ResourcesUtil.getInstance().constructDataObject();
        // The queue id comes from the caller's data object, which must already hold a
        // QueueDefinition row, and every row built below is keyed by it.
        Long queueId = (Long)dataDo.getFirstValue("QueueDefinition", "QUEUEID");
        resultDO = AdminOperationalUtil.getInstance().addTechsToQDO(resultDO, queueId, defaultTech);
        Row qEscRow = new Row("QueueEscalation");
        qEscRow.set("QUEUEID",queueId);
        // This unpicked-request escalation row is always added further down, even when the option
        // is off; in that case it carries no mediator id and no delay.
        qEscRow.set("CATEGORY","NOTIFY_UNPICK_REQ_IN_QUEUE");
        
    	if(notifyUnpickedReq != null)
    	{  
    		// The mediator row is added to the data object before its ESCALATETOID is read. That
    		// same value is then copied into the escalation row and into each EscalateToN row,
    		// which is what ties them together when they are saved.
    		Row escMediatorRow = new Row("EscalateToMediator");
    		resultDO.addRow(escMediatorRow);
    		qEscRow.set("ESCALATETOID",escMediatorRow.get("ESCALATETOID")); 
    		
    		// Each part of the delay is stored only when it is filled in. A non-numeric value
    		// makes Long.valueOf throw, which ends the method with null.
    		if(escalateAfterDays != null && !escalateAfterDays.equals("") )
            qEscRow.set("ESCAFTERDAYS", Long.valueOf(escalateAfterDays));
            if(escalateAfterHours != null && !escalateAfterHours.equals("") )
            qEscRow.set("ESCAFTERHOURS", Long.valueOf(escalateAfterHours));
	        if(escalateAfterMinutes != null && !escalateAfterMinutes.equals(""))
	        qEscRow.set("ESCAFTERMINUTES", Long.valueOf(escalateAfterMinutes));
	        //Creating entries in EscalateToN			        
    		Vector notifyList=new Vector();
    		if(notifyUnpickedReqToTechID != null && !notifyUnpickedReqToTechID.trim().equals("")) {
    			notifyList=StringUtil.getInstance().makeVector(notifyUnpickedReqToTechID, ",");
    		}
    		if(notifyList.size()>0 ){
	    		for(int j=0;j<notifyList.size();j++){
	    			// Tokens look like technicians_5 or grouproles_3. The text after the
	    			// underscore becomes USERID 5 or ORGROLEID 3 on a new EscalateToN row, and
	    			// tokens with any other prefix are ignored.
	    			if(notifyList.get(j).toString().startsWith("technicians_")){
    				    String user_id=notifyList.get(j).toString().split("_")[1];
    					logger.log(Level.FINE," USER_ID {0}",user_id);
    					Row escalateToNRow=new Row("EscalateToN");
    					escalateToNRow.set("ESCALATETOID",escMediatorRow.get("ESCALATETOID"));
    					escalateToNRow.set("USERID",new Long(user_id));
    					resultDO.addRow(escalateToNRow);
    				}
	    			else if(notifyList.get(j).toString().startsWith("grouproles_")){
	    			    String orgrole_id=notifyList.get(j).toString().split("_")[1];
	    				logger.log(Level.FINE," ORGROLE_ID {0}",orgrole_id);
	    				Row escalateToNRow=new Row("EscalateToN");
    					escalateToNRow.set("ESCALATETOID",escMediatorRow.get("ESCALATETOID"));
    					escalateToNRow.set("ORGROLEID",new Long(orgrole_id));
    					resultDO.addRow(escalateToNRow);
	    			}			    				
	    		}	
				logger.log(Level.FINE," escalateToNRow ---> dobj1 {0}",resultDO);
	    	}
			
    	}
    	resultDO.addRow(qEscRow);
    	
    	// Add and edit notifications go through the shared helper, so both categories get the same
    	// row layout; the mode argument picks the category.
    	addingEntriesForTechtobeNotified(resultDO,"add",notifyReqAdd,notifyAddReqToTechID,queueId);
    	addingEntriesForTechtobeNotified(resultDO,"edit",notifyReqEdit,notifyEditReqToTechID,queueId);
    	    				
        //creating DO for mediator for group email
        if(addEmailInDB)
        {
        // One Queue_Email row is built per address, and all of them point at the same queue.
        if(mail.length > 0){
        	for(int k=0; k<mail.length;k++){	
    		Row grpMailRow = new Row("Queue_Email");
    		grpMailRow.set("QUEUEID",queueId);
    		grpMailRow.set("EMAIL",mail[k] );
    		resultDO.addRow(grpMailRow);
        	}
        }
        }
		// The rows are written together, and the caller's queue rows are then merged into the
		// returned object so it holds both.
		resultDO = ResourcesUtil.getInstance().add(resultDO);
		//configuring mediator in queue, flow
		resultDO.merge(dataDo);
    	} catch (Exception ep)
        {
    			// Any failure, including a bad number in the form, is logged and reported to the
    			// caller as null.
    			logger.log(Level.SEVERE, "Exception while adding the queue details", ep);
    			return null;
        }
    	return resultDO;
    }
    
    
    /**
     * Builds one QueueEscalation row for the add or edit category; any mode other than "edit" is
     * treated as add. The row is added even when notifyChecked is null, and then it has no
     * mediator and no EscalateToN rows. When the option is checked, recipients are parsed exactly
     * as for unpicked requests in addQueueDetails. An exception from a malformed id propagates to
     * the caller's catch.
     */
    private void addingEntriesForTechtobeNotified(DataObject dobj,String mode,String notifyChecked, String notifyReqToTechID,Long queueId)throws Exception{
    String notifyMode="NOTIFY_REQ_ADD_IN_QUEUE";
    if(mode.equals("edit")){
    notifyMode="NOTIFY_REQ_EDIT_IN_QUEUE";
    }
    Row qEditEscRow = new Row("QueueEscalation");
	qEditEscRow.set("QUEUEID",queueId);
    qEditEscRow.set("CATEGORY",notifyMode);
    
    if(notifyChecked != null){
    	Row escMediatorRow = new Row("EscalateToMediator");
		dobj.addRow(escMediatorRow);
		qEditEscRow.set("ESCALATETOID",escMediatorRow.get("ESCALATETOID"));
		 //Creating entries in EscalateToN						
    	Vector notifyList_=new Vector();
		if(notifyReqToTechID != null && !notifyReqToTechID.trim().equals("")) {
			notifyList_=StringUtil.getInstance().makeVector(notifyReqToTechID, ",");
		}
		if(notifyList_.size()>0 ){
    		for(int j=0;j<notifyList_.size();j++){
    			if(notifyList_.get(j).toString().startsWith("technicians_")){
				    String user_id=notifyList_.get(j).toString().split("_")[1];
					logger.log(Level.FINE," USER_ID {0}",user_id);
					Row escalateToNRow=new Row("EscalateToN");
					escalateToNRow.set("ESCALATETOID",escMediatorRow.get("ESCALATETOID"));
					escalateToNRow.set("USERID",new Long(user_id));
					dobj.addRow(escalateToNRow);
				}
    			else if(notifyList_.get(j).toString().startsWith("grouproles_")){
    			    String orgrole_id=notifyList_.get(j).toString().split("_")[1];
    				logger.log(Level.FINE," ORGROLE_ID {0}",orgrole_id);
    				Row escalateToNRow=new Row("EscalateToN");
					escalateToNRow.set("ESCALATETOID",escMediatorRow.get("ESCALATETOID"));
					escalateToNRow.set("ORGROLEID",new Long(orgrole_id));
					dobj.addRow(escalateToNRow);
    			}			    				
    		}	
    	}	
    
    }
    dobj.addRow(qEditEscRow);
   }
	   
	   
	/**
	 * Fills the form from the rows stored for queueId. An option is shown as "on" only when at
	 * least one EscalateToN row exists for its escalation id, not merely when the escalation row
	 * has one. A failure is logged and leaves the form partly filled.
	 */
	public void getGroupDetails(Long queueId,QueueDefForm userForm){
	try
	{
    DataObject catgDO=AdminOperationalUtil.getInstance().getQDetails(queueId);
    DataObject resultDO = ResourcesUtil.getInstance().constructDataObject();
    Long notifyAddReqEscID = null, notifyEditReqEscID = null, notifyUnpickedReqEscID =null;
    if(catgDO.containsTable("QueueEscalation") )
    {
    //for NOTIFY_REQ_ADD_IN_QUEUE
    Row notifyAddReqRow=catgDO.getRow("QueueEscalation",new Criteria(Column.getColumn("QueueEscalation","CATEGORY"),"NOTIFY_REQ_ADD_IN_QUEUE",QueryConstants.EQUAL));
    notifyAddReqEscID=(Long)notifyAddReqRow.get("ESCALATETOID");
    if(notifyAddReqEscID !=null && catgDO.containsTable("EscalateToN")){
    Row addReqEscalatetoN=catgDO.getRow("EscalateToN", new Criteria(Column.getColumn("EscalateToN","ESCALATETOID"),notifyAddReqEscID,QueryConstants.EQUAL));
    if(addReqEscalatetoN != null)
   	userForm.setNotifyReqAdd("on");
    }
    //For NOTIFY_REQ_EDIT_IN_QUEUE  
    Row notifyEditReqRow=catgDO.getRow("QueueEscalation",new Criteria(Column.getColumn("QueueEscalation","CATEGORY"),"NOTIFY_REQ_EDIT_IN_QUEUE",QueryConstants.EQUAL));
    // When no edit-category row is stored yet, one is built here and saved at the end of this
    // method, so reading a queue can also write to it.
    if(notifyEditReqRow == null ){
 	Row qEditEscRow = new Row("QueueEscalation");
	qEditEscRow.set("QUEUEID",queueId);
    qEditEscRow.set("CATEGORY","NOTIFY_REQ_EDIT_IN_QUEUE");
    notifyEditReqEscID=(Long)qEditEscRow.get("ESCALATETOID");
    resultDO.addRow(qEditEscRow);        
    }else{
    notifyEditReqEscID=(Long)notifyEditReqRow.get("ESCALATETOID");
    }
    if(notifyEditReqEscID !=null && catgDO.containsTable("EscalateToN")){
    Row editReqEscalatetoN=catgDO.getRow("EscalateToN", new Criteria(Column.getColumn("EscalateToN","ESCALATETOID"),notifyEditReqEscID,QueryConstants.EQUAL));
   	if(editReqEscalatetoN != null)
   	userForm.setNotifyReqEdit("on");
    }
    //for NOTIFY_UNPICK_REQ_IN_QUEUE
    Row notifyUnpickedReqRow=catgDO.getRow("QueueEscalation",new Criteria(Column.getColumn("QueueEscalation","CATEGORY"),"NOTIFY_UNPICK_REQ_IN_QUEUE",QueryConstants.EQUAL));
    notifyUnpickedReqEscID=(Long)notifyUnpickedReqRow.get("ESCALATETOID");
    if(notifyUnpickedReqEscID !=null && catgDO.containsTable("EscalateToN")){
    Row unpickReqEscalatetoN=catgDO.getRow("EscalateToN", new Criteria(Column.getColumn("EscalateToN","ESCALATETOID"),notifyUnpickedReqEscID,QueryConstants.EQUAL));
    if(unpickReqEscalatetoN != null)
    userForm.setNotifyUnpickedReq("on");
    }
    // The escalation delay always comes from the unpicked-request row. An absent value becomes
    // null rather than the text "null".
    userForm.setEscalateAfterDays(Objects.toString(notifyUnpickedReqRow.get("ESCAFTERDAYS"), null));
    userForm.setEscalateAfterHours(Objects.toString(notifyUnpickedReqRow.get("ESCAFTERHOURS"), null));
    userForm.setEscalateAfterMinutes(Objects.toString(notifyUnpickedReqRow.get("ESCAFTERMINUTES"), null));
    }
    if(notifyUnpickedReqEscID !=null && catgDO.containsTable("EscalateToN"))
    {
    // Names and ids are built from the same unmodified table by walking its keys in the same
    // order, so the nth name pairs with the nth id.
    Hashtable techHash=getNotifyUserNames(catgDO,notifyUnpickedReqEscID);
    String names	= getTechNamesAsString(techHash);
    String ids		= getTechIdsAsString(techHash);
    userForm.setNotifyUnpickedReqToTechID(ids);
    userForm.setNotifyUnpickedReqTechList(names);	
    }
    
    if(notifyAddReqEscID !=null && catgDO.containsTable("EscalateToN"))
    {
    Hashtable techHash=getNotifyUserNames(catgDO,notifyAddReqEscID);
    String names=getTechNamesAsString(techHash);
    String ids=getTechIdsAsString(techHash); 
    userForm.setNotifyAddReqTechList(names);
    userForm.setNotifyAddReqToTechID(ids);
    }
    
    if(notifyEditReqEscID !=null && catgDO.containsTable("EscalateToN"))
    {
    Hashtable techHash=getNotifyUserNames(catgDO,notifyEditReqEscID);
    String names=getTechNamesAsString(techHash);
    String ids=getTechIdsAsString(techHash);
    userForm.setNotifyEditReqTechList(names);
    userForm.setNotifyEditReqToTechID(ids);
    }
    
  //for GroupEmail
    if(catgDO.containsTable("Queue_Email") )
    {
    String email=null;
    String emailId=null;
    Iterator iter = catgDO.getRows("Queue_Email");
    while(iter.hasNext()){
   	Row qMail=(Row)iter.next();
   	if(email == null){
   	email = ((String)qMail.get("EMAIL")).toString();
   	emailId = ((Long)qMail.get("QUEUEEMAILID")).toString();
   	}
   	else
   	{
   	email = email+','+((String)qMail.get("EMAIL")).toString();
   	emailId = emailId+','+((Long)qMail.get("QUEUEEMAILID")).toString();   			
   }	
   	}
    userForm.setGroupEMail(email);
    userForm.setGroupEMailId(emailId);
    }
    
     // Saves resultDO, which holds a row only when the edit category was missing above.
     ResourcesUtil.getInstance().add(resultDO);
}
catch (Exception ex) {
ex.printStackTrace();
logger.log(Level.INFO,"Exception while getting  Group  details"+ex);
}

}


/**
 * Wraps each display name in double quotes and joins them with commas, e.g. "Ann","Sales". Returns
 * null for an empty table.
 */
private String getTechNamesAsString(Hashtable<String,String> techHash){
    String technames=null;
   if(techHash.isEmpty() != true){
		Enumeration keys=techHash.keys();
		while(keys.hasMoreElements()){
		Object id=keys.nextElement();
		String username=techHash.get(id);
			if(technames == null){
				technames="\""+username+"\"";
			}else{
				technames=technames+",\""+username+"\"";
			}
		}
	}
    return technames;
}
//Get Technician IDs as String
private String getTechIdsAsString(Hashtable<String,String> techHash){
    String ids=null;
    if(techHash.isEmpty() != true){
		  Enumeration keys=techHash.keys();
		  while(keys.hasMoreElements()){
			String techID=(String)keys.nextElement();
			if(ids == null){
				ids=techID;
			}else{
				ids=ids+","+techID;
			}
		  }
     }
    return ids;
}


/**
 * Maps each EscalateToN row for escalateToID to a technicians_<USERID> or grouproles_<ORGROLEID>
 * key. The value is a display name looked up in catgDO's AaaUser or OrgRoles rows. A row with a
 * USERID is taken as a user even if it also has an ORGROLEID, and rows with neither are skipped. A
 * recipient that appears twice collapses to one key.
 */
public Hashtable getNotifyUserNames(DataObject catgDO, Long escalateToID)throws Exception{
Hashtable hash= new Hashtable();
Iterator it = catgDO.getRows("EscalateToN", new Criteria(Column.getColumn("EscalateToN","ESCALATETOID"),escalateToID,QueryConstants.EQUAL));
while(it.hasNext()){
	 String technicians_ = null;
	String grouproles_ = null;
	Row techList = (Row)it.next();
	if(techList.get("USERID") != null){
	    String username=((String)catgDO.getValue("AaaUser","FIRST_NAME",new Criteria(Column.getColumn("AaaUser","USER_ID"),techList.get("USERID"),QueryConstants.EQUAL)));	
		technicians_ = "technicians_"+techList.get("USERID");
		hash.put(technicians_,username);
		continue;
	}else if(techList.get("ORGROLEID") != null){
		String rolename=((String)catgDO.getValue("OrgRoles","ORGROLENAME",new Criteria(Column.getColumn("OrgRoles","ORGROLEID"),techList.get("ORGROLEID"),QueryConstants.EQUAL)));
		grouproles_ = "grouproles_"+techList.get("ORGROLEID");
		hash.put(grouproles_,rolename);
	}   	
	
	}
 
    return hash;
 }

}
