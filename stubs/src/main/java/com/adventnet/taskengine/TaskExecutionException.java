// Stand-in for the maker's task engine (not the real library).
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception
{
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
