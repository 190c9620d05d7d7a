// Stand-in for the maker's persistence layer (not the real library).
package com.adventnet.persistence.xml;

public class ConfigurationPopulationException extends Exception
{
    public ConfigurationPopulationException(Throwable cause) {
        super(cause);
    }
}
