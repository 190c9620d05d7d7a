package com.adventnet.servicedesk.setup.form;

import com.calvodex.servicedesk.mvc.ActionForm;

/**
 * The search popup's form: the criterion whose values are listed.
 */
public class SearchItemForm extends ActionForm
{
    private String criteria;

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }
}
