// Stand-in for the maker's list-view framework (not the real library): holds a view's configuration.
package com.adventnet.client.view.web;

import com.adventnet.persistence.DataObject;

public class ViewModel
{
    private final DataObject viewConfiguration;

    public ViewModel(DataObject viewConfiguration) {
        this.viewConfiguration = viewConfiguration;
    }

    public DataObject getViewConfiguration() {
        return viewConfiguration;
    }
}
