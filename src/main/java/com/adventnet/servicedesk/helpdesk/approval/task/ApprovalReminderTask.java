/*
 * Sends one combined reminder mail to pending approvers (or clarification contacts) for a single
 * helpdesk each time its schedule fires. The schedule name, split on underscores, gives the
 * reminder kind and the helpdesk id, and both are stored in per-thread context before any lookup
 * runs. Each enabled module's pending-approver lookup adds its "Contact" list to one shared set,
 * so an address pending in several modules gets a single mail. Reminder counts and history are
 * updated only when the send reports success, and only for the modules that contributed contacts,
 * reusing the DataObjects and maps gathered earlier. Any exception is logged and written to the
 * system log.
 */
package com.adventnet.servicedesk.helpdesk.approval.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.purchase.util.POUtil;
import com.adventnet.servicedesk.utils.ApprovalReminderUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.purchase.core.PurchaseFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApprovalReminderTask implements Task{
	
	
	private static final Logger LOGGER = Logger.getLogger(ApprovalReminderTask.class.getName());
	
	
	public void executeTask(TaskContext context) {
		LOGGER.log(Level.INFO, "Thread name executing task ApprovalReminder is : {0}", Thread.currentThread().getName());
		
		try {
			
			ApprovalReminderUtil apprRemindUtil = ApprovalReminderUtil.getInstance(); 
			DataObject taskDO = context.getTaskInputDO();
			Row scheduleRow = taskDO.getRow("Schedule");
			
			String schedule_name = scheduleRow.getString("SCHEDULE_NAME");
			// Example: "ApprovalReminderSchedule_5" splits into ["ApprovalReminderSchedule", "5"],
			// giving module "Approval" and helpdesk 5; any other first part means "Clarification".
			// A name without an underscore makes index 1 throw, and the catch below handles it.
			String schedule_name_parts[] = schedule_name.split("_");
			
			String reminder_module = schedule_name_parts[0].equals("ApprovalReminderSchedule") ? "Approval" : "Clarification" ;
			Long helpDeskId = Long.parseLong(schedule_name_parts[1]);
			
			// Set ahead of every lookup, mail and update call below, so they all run under this
			// schedule's helpdesk and reminder kind.
			MDHThreadLocal.setAdditionalInfo("reminder_module", reminder_module);
			MDHThreadLocal.setHelpdeskId(helpDeskId);
			
			DataObject poDob=null;
			DataObject prDob=null;
			DataObject reqDob = null;
			DataObject changeDob=null;
			DataObject releaseDob=null;
			
			HashMap pendingReqMap=null;
			HashMap pendingPoMap = null;
			HashMap pendingChangeMap=null;
			HashMap pendingPrMap=null;
			HashMap pendingReleaseMap=null;
			
			// A set removes duplicate addresses collected from different modules, so each contact
			// is mailed once per run.
			Set mailsToRemind = new HashSet();
			
			// Each flag records whether a module contributed contacts, so the update step touches
			// only modules that were actually reminded.
			boolean isPoApprover = false;
			boolean isChangeApprover = false;
			boolean isRequestApprover = false;
			boolean isPrApprover=false;
			boolean isApprovalRemMailSent = false;
			boolean isReleaseApprover = false;
			
			// code for requests
			reqDob = apprRemindUtil.pendingReqApprovalDo();
			// The request lookup runs for both reminder kinds; the purchase, change and release
			// lookups run only for approval reminders.
			pendingReqMap = apprRemindUtil.getRequestPendingApprovers(reqDob);
			
			// A null map or a map without "Contact" leaves requests out of both the mail and the
			// later count and history updates.
			if( (pendingReqMap != null ) && pendingReqMap.containsKey("Contact")) {
				mailsToRemind.addAll((ArrayList)pendingReqMap.get("Contact"));
				isRequestApprover = true;
			}
			
			//Code for PO,Change and PR
			//not for clarification reminder
			if( ! reminder_module.equals("Clarification") ) {
				
				//code for PO
				if(ServiceDeskUtil.getInstance().isModuleEnabled("Purchase")) {
					// Purchase order and purchase request lookups both depend on the "Purchase"
					// module being enabled.
					poDob = apprRemindUtil.pendingPOApprovalDo();
					pendingPoMap = apprRemindUtil.getPOPendingApprovers(poDob);

					if( (pendingPoMap != null ) && pendingPoMap.containsKey("Contact")) {
						mailsToRemind.addAll((ArrayList)pendingPoMap.get("Contact"));
						isPoApprover = true;
					}
					//code for PR
					prDob = apprRemindUtil.pendingPRApprovalDo();
					pendingPrMap = apprRemindUtil.getPRPendingApprovers(prDob);

					if( (pendingPrMap != null ) && pendingPrMap.containsKey("Contact")) {
						mailsToRemind.addAll((ArrayList)pendingPrMap.get("Contact"));
						isPrApprover = true;
					}
				}
				
				// code for change
				if(ServiceDeskUtil.getInstance().isModuleEnabled("ChangeModule")) {
				changeDob = apprRemindUtil.pendingChangeApprovalDo();
				pendingChangeMap = apprRemindUtil.getChangePendingApprover(changeDob);
				
				if( (pendingChangeMap != null ) && pendingChangeMap.containsKey("Contact")) {
					mailsToRemind.addAll((ArrayList)pendingChangeMap.get("Contact"));
					isChangeApprover = true;
				}
				}
				//Code for Release Module
				if(ServiceDeskUtil.getInstance().isModuleEnabled("ChangeModule")) {
				// Release reminders are gated on the same "ChangeModule" flag as change reminders.
				releaseDob = apprRemindUtil.pendingReleaseApprovalDo();
				pendingReleaseMap = apprRemindUtil.getReleasePendingApprover(releaseDob);
				
				if( (pendingReleaseMap != null ) && pendingReleaseMap.containsKey("Contact")) {
					mailsToRemind.addAll((ArrayList)pendingReleaseMap.get("Contact"));
					isReleaseApprover = true;
				}
				}
				
			}
			// With no contacts nothing is sent and no counts or history change, but the completion
			// entry is still written to the system log.
			if(! mailsToRemind.isEmpty()) {
				// The set is copied into a list for the mail call, so recipient order is whatever
				// the HashSet yields.
				isApprovalRemMailSent = apprRemindUtil.sendReminderMail(new ArrayList(mailsToRemind));
				
				// A false result leaves every reminder count and history untouched, so the same
				// items come up again next run.
				if(isApprovalRemMailSent) {
					
					if(isRequestApprover) {
						apprRemindUtil.updateReqReminderCount(reqDob);
						apprRemindUtil.addHistoryForRequest(pendingReqMap);
					}
					if(isChangeApprover) {
						apprRemindUtil.updateChangeReminderCount(changeDob);
						apprRemindUtil.addHistoryForChange(pendingChangeMap);
					}
					if(isReleaseApprover) {
						apprRemindUtil.updateReleaseReminderCount(releaseDob);
						apprRemindUtil.addHistoryForRelease(pendingReleaseMap);
					}
					
					// for only approvalmodule
					if(isPoApprover) {
						POUtil.getInstance().addApprRemindHistory(pendingPoMap);
						apprRemindUtil.updatePOReminderCount(poDob);
					}
					if(isPrApprover)
					{
						(new PurchaseFactory("PurchaseRequest")).addApprRemindHistoryforPR(pendingPrMap);
						apprRemindUtil.updatePRReminderCount(prDob);
					}
				}
				
			}
			
			// The completion message and category follow the reminder kind parsed from the
			// schedule name.
			if("Approval".equals(reminder_module)) {
			ServiceDeskUtil.getInstance().populateSystemLog("Approval Reminder", "Schedule","Approval Reminder Schedule Completed successfully for Portal id: "+helpDeskId, "INFO", 2, 4);
			}else {
			ServiceDeskUtil.getInstance().populateSystemLog("Approval Clarification Reminder", "Schedule","Approval Clarification Reminder Schedule Completed successfully for Portal id: "+helpDeskId, "INFO", 2, 4);	
			}
			
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception executing task ApprovalReminder", e);
			
			// Writing the system log is guarded on its own, so a failure there is only logged and
			// never escapes executeTask.
			try {
				ServiceDeskUtil.getInstance().populateSystemLog("Approval Reminder", "Schedule", "Error while sending reminder for Pending Approvals"+e , "ERROR", 1, 4);
			}catch(Exception e1) {
				LOGGER.log(Level.SEVERE, "Exception while populating system log for approval reminder", e1);
			}
		}
		
	}

	/**
	 * Only logs; it does not interrupt an executeTask already in progress.
	 */
	public void stopTask() {
		LOGGER.log(Level.INFO, "ApprovalReminder ---> stopTask() called ... ");
	}

}
