// Stand-in for the maker's persistence layer (not the real library): a failed database call.
package com.adventnet.persistence;

public class DataAccessException extends Exception
{
    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
