/*
 * Form bean for a knowledge base solution. It holds the id, public flag, approval status,
 * user-group flag and last modifier, and SolutionUtil fills it from the stored rows.
 */
package com.adventnet.servicedesk.kbase.form;

import com.calvodex.servicedesk.mvc.ActionForm;

public class SolutionForm extends ActionForm
{
    private Long solutionID;
    /**
     * isPublic is never null: it starts as FALSE, and the setter turns null into FALSE.
     */
    private Boolean isPublic = Boolean.FALSE;
    private Long approvalStatusID;
    private boolean hasSolutionHaveUG;
    private Long lastModifiedBy;

    public Long getSolutionID() {
        return solutionID;
    }

    public void setSolutionID(Long solutionID) {
        this.solutionID = solutionID;
    }

    public Boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        // Only Boolean.TRUE sets the flag, so a null from a missing column reads as not public.
        this.isPublic = Boolean.TRUE.equals(isPublic);
    }

    public Long getApprovalStatusID() {
        return approvalStatusID;
    }

    public void setApprovalStatusID(Long approvalStatusID) {
        this.approvalStatusID = approvalStatusID;
    }

    public boolean getHasSolutionHaveUG() {
        return hasSolutionHaveUG;
    }

    public void setHasSolutionHaveUG(boolean hasSolutionHaveUG) {
        this.hasSolutionHaveUG = hasSolutionHaveUG;
    }

    public Long getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(Long lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }
}
