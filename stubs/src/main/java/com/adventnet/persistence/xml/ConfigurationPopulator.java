// Stand-in for the maker's persistence layer (not the real library): a module's configuration
// populator, handed the not yet stored rows of its data file.
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;

public interface ConfigurationPopulator
{
    void populate(DataObject dataObject) throws ConfigurationPopulationException;
}
