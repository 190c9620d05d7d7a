/*
 * Holds the single search criteria string of a form, stored and returned unchanged.
 */
package com.adventnet.servicedesk.setup.form;

import com.calvodex.servicedesk.mvc.ActionForm;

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
