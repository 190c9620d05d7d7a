/*
 * Lazily created singleton that returns queue id-to-name maps from QueueDefinition, either for one
 * site or for all queues. Both methods go through SDUtil.getIdNameMap.
 */
package com.adventnet.servicedesk.util;

import com.adventnet.servicedesk.helpdesk.util.SDUtil;

import java.util.Map;

public class QueueUtil
{
    private static QueueUtil instance;

    public static synchronized QueueUtil getInstance() {
        if (instance == null) {
            instance = new QueueUtil();
        }
        return instance;
    }

    public Map getAllQueues(Long siteId) throws Exception {
        // The site id is passed as the query's only parameter.
        return SDUtil.getIdNameMap("SELECT QUEUEID, QUEUENAME FROM QueueDefinition WHERE SITEID = ?", siteId);
    }

    public Map getAllQueues() throws Exception {
        // Has no site or helpdesk filter, so it returns every queue in the table.
        return SDUtil.getIdNameMap("SELECT QUEUEID, QUEUENAME FROM QueueDefinition");
    }
}
