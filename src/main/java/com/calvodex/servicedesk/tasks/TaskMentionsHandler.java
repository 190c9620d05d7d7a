/*
 * Supplies task-specific data for comment mentions: which users can be mentioned, which owner
 * placeholders a task offers, how placeholders are substituted and which mentioned users are
 * rejected. Each method takes the task id from request parameters or arguments and delegates to
 * TaskUtil. loadPlaceholders builds its labels from the task bean and the project or milestone the
 * task belongs to.
 */
package com.calvodex.servicedesk.tasks;

import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.bean.TaskBean;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.APIFrameworkUtil;
import com.calvodex.sdpod.v3api.utils.TaskUtil;
import com.calvodex.servicedesk.comment.mentions.MentionsHandler;
import com.calvodex.servicedesk.project.form.MileStoneForm;
import com.calvodex.servicedesk.project.util.MileStoneUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskMentionsHandler implements MentionsHandler {

	@Override
	public List loadUsersList(Map pMap) throws Exception {
		// Parameters arrive as String arrays, and only the first value is used; a missing or
		// non-numeric moduleid throws.
		Long lModuleID = Long.parseLong(((String[]) pMap.get("moduleid"))[0]);
		String searchTerm = ((String[]) pMap.get("searchterm"))[0];
		return TaskUtil.getInstance().getPermittedUsers( lModuleID, searchTerm, false);
	}

	@Override
	public List loadPlaceholders(Map pMap) throws Exception {
		Long lModuleID = Long.parseLong(((String[]) pMap.get("moduleid"))[0]);
		TaskBean bean = TaskUtil.getInstance().getTaskBean("task", lModuleID, null, ServiceDeskUtil.getInstance().getUserId(),true);
		List<String> placeholders = new ArrayList<String>();
		SDResourceBundle bnd = new SDResourceBundle(ServiceDeskUtil.getInstance().getUserId());
		// Labels are added in this order: task owner, then the owner of the associated project or
		// milestone. A milestone task also adds project owner when the milestone's project has an
		// owner.
		if(bean.getOwner()!=null)
			placeholders.add(bnd.getString("mentions.taskowner"));
		// org.json marks an explicit null with the JSONObject.NULL sentinel, so the owner is
		// compared against it rather than against a Java null.
		if(bean.getAssociatedEntityName().equals("project") && bean.getAssociatedEntityDetails().get("Owner")!=JSONObject.NULL)
			placeholders.add(bnd.getString("mentions.projectowner"));
		if (bean.getAssociatedEntityName().equals("milestone")) {
			if(bean.getAssociatedEntityDetails().get("Owner")!=JSONObject.NULL)
				placeholders.add(bnd.getString("mentions.milestoneowner"));
			MileStoneForm milestoneForm = MileStoneUtil.getInstance().getMileStoneDetails(bean.getAssociatedEntityId());
        	if (milestoneForm.getProjectOwnerID() != null)
        		placeholders.add(bnd.getString("mentions.projectowner"));	
        }
		return placeholders;
	}
	@Override
	public String parsePlaceholders(String entity, Long entityId,String comment, List<Long> mentions,List placeholder) throws Exception {
		return TaskUtil.getInstance().parsePlaceholders( comment, entityId, mentions, placeholder);
	}

	@Override
	public List<String> getRejectedUsersList(String entity, Long entityId, Long parentId, List<Long> mentions) throws Exception {
		// If no navigation info resolves from the task's full path, the parent is taken as general
		// and the caller's parentId is kept. Otherwise both the parent entity and its id come from
		// the navigation info, replacing the argument.
		NavigationInfo navigationInfo = APIFrameworkUtil.getNavigationInfo(TaskUtil.getInstance().getFullPath(entity, entityId));
		String parentEntity;
		if (navigationInfo == null) {
			parentEntity = "general";
		} else {
			parentEntity = navigationInfo.getParentEntity().getName();
			parentId = navigationInfo.getParentId();
		}
		return TaskUtil.getInstance().getRejectedUsersList( parentEntity, entityId, parentId,null, mentions);
	}
}
