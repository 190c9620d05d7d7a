package com.calvodex.sdpod.v3api.interfaces;

import com.adventnet.taskengine.TaskContext;

/** A task that acts once its schedule has run for the last time. */
public interface CompletionHandler
{
    void OnCompletion(TaskContext context);
}
