/*
 * Holds the values posted by a request-resolution form: the request's id, the resolution text, the
 * time spent, and four button fields. Each getter and setter only returns or stores its field,
 * with no checks or conversion, so any parsing or validation must happen in the code that reads
 * the form.
 */
package com.adventnet.servicedesk.workorder.form;

import com.calvodex.servicedesk.mvc.ActionForm;

public class RequestResolutionForm extends ActionForm
{
    /**
     * Kept as a Long, so it is null until a value is set.
     */
    private Long requestID;
    private String resolution;
    /**
     * The four button fields hold whatever string was set; nothing in this class reads them to
     * decide which action was chosen.
     */
    private String cancelButton;
    private String addResolutionButton;
    private String saveAndAddAsSolutionButn;
    private String saveAndCloseReqButton;
    /**
     * Kept as raw text and not parsed here, so a malformed amount passes through unchanged.
     */
    private String timeSpent;

    public Long getRequestID() {
        return requestID;
    }

    public void setRequestID(Long requestID) {
        this.requestID = requestID;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
    }

    public String getAddResolutionButton() {
        return addResolutionButton;
    }

    public void setAddResolutionButton(String addResolutionButton) {
        this.addResolutionButton = addResolutionButton;
    }

    public String getSaveAndAddAsSolutionButn() {
        return saveAndAddAsSolutionButn;
    }

    public void setSaveAndAddAsSolutionButn(String saveAndAddAsSolutionButn) {
        this.saveAndAddAsSolutionButn = saveAndAddAsSolutionButn;
    }

    public String getSaveAndCloseReqButton() {
        return saveAndCloseReqButton;
    }

    public void setSaveAndCloseReqButton(String saveAndCloseReqButton) {
        this.saveAndCloseReqButton = saveAndCloseReqButton;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }
}
