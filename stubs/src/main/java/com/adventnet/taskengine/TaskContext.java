// Stand-in for the maker's task engine (not the real library): what one run of a task is handed,
// the run's Task_Input and Schedule rows, and the user object given when the run was asked for.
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
