// Stand-in for the maker's task engine (not the real library).
package com.adventnet.taskengine;

public interface Task
{
    void executeTask(TaskContext context) throws TaskExecutionException;

    void stopTask() throws TaskExecutionException;
}
