/*
 * Holds the values of the queue definition form as plain strings, plus one string array of queue
 * technicians. The getter and setter pairs follow the JavaBeans naming pattern, so each property
 * name is the field name with its case kept as written, such as queueSITEID. No setter checks,
 * trims or converts its value, and each getter returns exactly what was last set. Any parsing into
 * ids, numbers or flags has to happen in the code that reads the form.
 */
package com.adventnet.servicedesk.setup.form;

import com.calvodex.servicedesk.mvc.ActionForm;

/**
 * The queue definition form. Check boxes are "on" or null; ...ToTechID values are comma-separated
 * technicians_&lt;USERID&gt; / grouproles_&lt;ORGROLEID&gt; entries, ...TechList the quoted names.
 */
public class QueueDefForm extends ActionForm
{
    /**
     * Kept as a string, so an empty or non-numeric id stays as it is until a reader converts it.
     */
    private String queueId;
    private String queueName;
    private String description;
    /**
     * The site id is a string too; a reader that needs a number has to parse it itself.
     */
    private String queueSITEID;
    private String notifyUnpickedReq;
    /**
     * Read and written independently of the matching TechList field, so nothing here keeps the ids
     * and the names in step.
     */
    private String notifyUnpickedReqToTechID;
    private String notifyUnpickedReqTechList;
    private String notifyReqAdd;
    private String notifyAddReqToTechID;
    private String notifyAddReqTechList;
    private String notifyReqEdit;
    private String notifyEditReqToTechID;
    private String notifyEditReqTechList;
    /**
     * Days, hours and minutes are three separate strings; nothing here combines them into one span
     * or checks their ranges.
     */
    private String escalateAfterDays;
    private String escalateAfterHours;
    private String escalateAfterMinutes;
    private String groupEMail;
    private String groupEMailId;
    /**
     * Holds the array passed to the setter itself, not a copy.
     */
    private String[] queueTechnicians;

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQueueSITEID() {
        return queueSITEID;
    }

    public void setQueueSITEID(String queueSITEID) {
        this.queueSITEID = queueSITEID;
    }

    public String getNotifyUnpickedReq() {
        return notifyUnpickedReq;
    }

    public void setNotifyUnpickedReq(String notifyUnpickedReq) {
        this.notifyUnpickedReq = notifyUnpickedReq;
    }

    public String getNotifyUnpickedReqToTechID() {
        return notifyUnpickedReqToTechID;
    }

    public void setNotifyUnpickedReqToTechID(String notifyUnpickedReqToTechID) {
        this.notifyUnpickedReqToTechID = notifyUnpickedReqToTechID;
    }

    public String getNotifyUnpickedReqTechList() {
        return notifyUnpickedReqTechList;
    }

    public void setNotifyUnpickedReqTechList(String notifyUnpickedReqTechList) {
        this.notifyUnpickedReqTechList = notifyUnpickedReqTechList;
    }

    public String getNotifyReqAdd() {
        return notifyReqAdd;
    }

    public void setNotifyReqAdd(String notifyReqAdd) {
        this.notifyReqAdd = notifyReqAdd;
    }

    public String getNotifyAddReqToTechID() {
        return notifyAddReqToTechID;
    }

    public void setNotifyAddReqToTechID(String notifyAddReqToTechID) {
        this.notifyAddReqToTechID = notifyAddReqToTechID;
    }

    public String getNotifyAddReqTechList() {
        return notifyAddReqTechList;
    }

    public void setNotifyAddReqTechList(String notifyAddReqTechList) {
        this.notifyAddReqTechList = notifyAddReqTechList;
    }

    public String getNotifyReqEdit() {
        return notifyReqEdit;
    }

    public void setNotifyReqEdit(String notifyReqEdit) {
        this.notifyReqEdit = notifyReqEdit;
    }

    public String getNotifyEditReqToTechID() {
        return notifyEditReqToTechID;
    }

    public void setNotifyEditReqToTechID(String notifyEditReqToTechID) {
        this.notifyEditReqToTechID = notifyEditReqToTechID;
    }

    public String getNotifyEditReqTechList() {
        return notifyEditReqTechList;
    }

    public void setNotifyEditReqTechList(String notifyEditReqTechList) {
        this.notifyEditReqTechList = notifyEditReqTechList;
    }

    public String getEscalateAfterDays() {
        return escalateAfterDays;
    }

    public void setEscalateAfterDays(String escalateAfterDays) {
        this.escalateAfterDays = escalateAfterDays;
    }

    public String getEscalateAfterHours() {
        return escalateAfterHours;
    }

    public void setEscalateAfterHours(String escalateAfterHours) {
        this.escalateAfterHours = escalateAfterHours;
    }

    public String getEscalateAfterMinutes() {
        return escalateAfterMinutes;
    }

    public void setEscalateAfterMinutes(String escalateAfterMinutes) {
        this.escalateAfterMinutes = escalateAfterMinutes;
    }

    public String getGroupEMail() {
        return groupEMail;
    }

    public void setGroupEMail(String groupEMail) {
        this.groupEMail = groupEMail;
    }

    public String getGroupEMailId() {
        return groupEMailId;
    }

    public void setGroupEMailId(String groupEMailId) {
        this.groupEMailId = groupEMailId;
    }

    /**
     * Returns the stored array itself, so changing its elements changes the form's value as well.
     */
    public String[] getQueueTechnicians() {
        return queueTechnicians;
    }

    /**
     * A null array is stored as null; callers that loop over the result must allow for that.
     */
    public void setQueueTechnicians(String[] queueTechnicians) {
        this.queueTechnicians = queueTechnicians;
    }
}
