package com.calvodex.servicedesk.project.form;

import com.calvodex.servicedesk.mvc.ActionForm;

/** A milestone of a project. */
public class MileStoneForm extends ActionForm
{
    private Long projectOwnerID;

    /** The owner (user id) of the milestone's project; null when the project has none. */
    public Long getProjectOwnerID() {
        return projectOwnerID;
    }

    public void setProjectOwnerID(Long projectOwnerID) {
        this.projectOwnerID = projectOwnerID;
    }
}
