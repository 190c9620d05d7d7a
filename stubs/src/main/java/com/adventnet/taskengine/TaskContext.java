// Stand-in for the maker's task engine (not the real library): a run's Task_Input and Schedule rows, or
// the user object it was asked for with.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;

public class TaskContext
{
    private final DataObject taskInputDO;
    private final Object userObject;

    public TaskContext(DataObject taskInputDO, Object userObject) {
        this.taskInputDO = taskInputDO;
        this.userObject = userObject;
    }

    public DataObject getTaskInputDO() {
        return taskInputDO;
    }

    public Object getUserObject() {
        return userObject;
    }
}
