package com.calvodex.sdpod.v3api.interfaces;

import com.adventnet.taskengine.TaskContext;

/** A task that acts once its schedule has run for the last time; the task engine calls it then. */
public interface CompletionHandler
{
    void OnCompletion(TaskContext context);
}
