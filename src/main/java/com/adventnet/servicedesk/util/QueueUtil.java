package com.adventnet.servicedesk.util;

import com.adventnet.servicedesk.helpdesk.util.SDUtil;

import java.util.Map;

/**
 * The request queues (QueueDefinition).
 */
public class QueueUtil
{
    private static QueueUtil instance;

    public static synchronized QueueUtil getInstance() {
        if (instance == null) {
            instance = new QueueUtil();
        }
        return instance;
    }

    /** The queues of the site, id to name. */
    public Map getAllQueues(Long siteId) throws Exception {
        return SDUtil.getIdNameMap("SELECT QUEUEID, QUEUENAME FROM QueueDefinition WHERE SITEID = ?", siteId);
    }

    /** Every queue, id to name. */
    public Map getAllQueues() throws Exception {
        return SDUtil.getIdNameMap("SELECT QUEUEID, QUEUENAME FROM QueueDefinition");
    }
}
