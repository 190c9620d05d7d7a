// Stand-in for the maker's persistence layer (not the real library): handed the unstored rows of a data file.
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;

public interface ConfigurationPopulator
{
    void populate(DataObject dataObject) throws ConfigurationPopulationException;
}
