/*
 * Sends task notifications by mail. For each requested type it checks that the type is enabled,
 * loads that type's template, fills its subject and content from the task's stored details and
 * mails them to the task owner's e-mail address. The owner's address and the task details are
 * looked up once per call and reused for every type, so an owner without an address skips every
 * type.
 */
package com.calvodex.sdpod.v3api.utils.project;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Notifications of tasks, mailed through the loaded helpdesk's outgoing mail server. */
public class NotificationUtil
{
    private static Logger logger = Logger.getLogger(NotificationUtil.class.getName());
    private static final NotificationUtil INSTANCE = new NotificationUtil();

    public static NotificationUtil getInstance() {
        return INSTANCE;
    }

    /** Mails each enabled notification type, filled from the task, to the task's owner (callers pass null toUsers). */
    public void sendNotification(TaskBean bean, List<Long> toUsers, ArrayList notificationTypes) throws Exception {
        com.adventnet.servicedesk.helpdesk.util.NotificationUtil templates = com.adventnet.servicedesk.helpdesk.util.NotificationUtil.getInstance();
        // Only the bean's id and owner are read. The mail text is built from the task data loaded
        // here, not from other bean fields.
        DataObject task = WorkOrderUtil.getInstance().getTaskDetails(bean.getId());
        String to = NotificationFactory.getInstance().getNotifyToAddress(bean.getOwner(), "E-Mail");
        for (Object type : notificationTypes) {
            // A skipped type is logged and the loop moves on, so one disabled type does not stop
            // the types after it.
            if (to == null || !templates.isNotificationEnabled((String) type)) {
                logger.log(Level.INFO, "{0} of task {1} not sent: disabled, or no owner address", new Object[] {type, bean.getId()});
                continue;
            }
            DataObject template = templates.getNotificationDetails((String) type);
            NotificationFactory.getInstance().sendMailNotification(to, fill(templates, template, "SUBJECT", task), fill(templates, template, "CONTENT", task), null);
        }
    }

    /**
     * Reads one column, SUBJECT or CONTENT, of the template's NotificationContent row. It then
     * replaces that text's placeholders from the task details, using the event reminder replace
     * list.
     */
    private static String fill(com.adventnet.servicedesk.helpdesk.util.NotificationUtil templates, DataObject template, String column, DataObject task) {
        return templates.getReplacedString((String) template.getFirstValue("NotificationContent", column), task,
                com.adventnet.servicedesk.helpdesk.util.NotificationUtil.getReplaceListForEventReminder(), true);
    }
}
