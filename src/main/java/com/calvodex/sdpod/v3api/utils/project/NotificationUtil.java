package com.calvodex.sdpod.v3api.utils.project;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.calvodex.sdpod.v3api.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Notifications of tasks (of projects or not), mailed through the loaded helpdesk's outgoing mail server. */
public class NotificationUtil
{
    private static final Logger LOGGER = Logger.getLogger(NotificationUtil.class.getName());
    private static NotificationUtil instance;

    public static synchronized NotificationUtil getInstance() {
        if (instance == null) {
            instance = new NotificationUtil();
        }
        return instance;
    }

    /**
     * Mails each enabled notification type (its NotificationContent template, with the task's
     * $placeholders filled) to the users (null: the task's owner) who have an e-mail address.
     */
    public void sendNotification(TaskBean bean, List<Long> toUsers, ArrayList notificationTypes) throws Exception {
        com.adventnet.servicedesk.helpdesk.util.NotificationUtil templates = com.adventnet.servicedesk.helpdesk.util.NotificationUtil.getInstance();
        List<Long> users = toUsers != null ? toUsers : new ArrayList<>();
        if (toUsers == null && bean.getOwner() != null) {
            users.add(bean.getOwner());
        }
        DataObject task = WorkOrderUtil.getInstance().getTaskDetails(bean.getId());
        for (Object type : notificationTypes) {
            if (!templates.isNotificationEnabled((String) type)) {
                LOGGER.log(Level.INFO, "Notification {0} is disabled; task {1} not notified", new Object[] {type, bean.getId()});
                continue;
            }
            DataObject template = templates.getNotificationDetails((String) type);
            String subject = templates.getReplacedString((String) template.getFirstValue("NotificationContent", "SUBJECT"), task,
                    com.adventnet.servicedesk.helpdesk.util.NotificationUtil.getReplaceListForEventReminder(), true);
            String content = templates.getReplacedString((String) template.getFirstValue("NotificationContent", "CONTENT"), task,
                    com.adventnet.servicedesk.helpdesk.util.NotificationUtil.getReplaceListForEventReminder(), true);
            for (Long user : users) {
                String to = NotificationFactory.getInstance().getNotifyToAddress(user, "E-Mail");
                if (to == null) {
                    LOGGER.log(Level.INFO, "User {0} has no e-mail address; {1} of task {2} not sent", new Object[] {user, type, bean.getId()});
                    continue;
                }
                NotificationFactory.getInstance().sendMailNotification(to, subject, content, null);
            }
        }
    }
}
