/*
 * Serves every TaskMandatoryFields row from a single static cache that all handler instances
 * share.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.mfw.Settings;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/** The API handler of entity "task_closure_field": the task closing rules (TaskMandatoryFields). */
public class TaskClosingRulesHandler
{
    private static DataObject cached;
    private static long loadedAt;

    /** Every TaskMandatoryFields row, cached for task.closingrules.cache.seconds. */
    public DataObject getFromCache() throws Exception {
        // The class lock keeps the cached rows and their load time consistent across threads.
        synchronized (TaskClosingRulesHandler.class) {
            String setting = Settings.get("task.closingrules.cache.seconds");
            // A missing or blank setting gives an age limit of 0, so every call reloads; for
            // example, "30" keeps the rows for 30000 ms.
            long maxAge = setting == null || setting.isBlank() ? 0 : Long.parseLong(setting.trim()) * 1000;
            long now = System.currentTimeMillis();
            if (cached == null || now - loadedAt >= maxAge) {
                cached = DataAccess.get("TaskMandatoryFields", null);
                loadedAt = now;
            }
            return cached;
        }
    }
}
