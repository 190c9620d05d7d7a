-- What a new install needs. Ids below 1000 are the install's own; the sequences start past them.

-- [01] the default helpdesk, the system user and one administrator technician
INSERT INTO HelpDesk (HELPDESKID, NAME, STATE) VALUES (1, 'Default Helpdesk', 'ACTIVE');
INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (1, 'System');
INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (2, 'administrator');
INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (1, 1, 'system');
INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (2, 2, 'administrator');
INSERT INTO SDUser (USERID, EMAILID) VALUES (1, NULL);
INSERT INTO SDUser (USERID, EMAILID) VALUES (2, 'administrator@localhost');
INSERT INTO PortalTechnicians (USERID, HELPDESKID) VALUES (2, 1);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('AaaUser.USER_ID', 1000);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('AaaLogin.LOGIN_ID', 1000);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('AaaRole.ROLE_ID', 1000);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('StatusDefinition.STATUSID', 1000);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('WorkOrder.WORKORDERID', 0);

-- [01] request statuses
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (1, 'Open', TRUE);
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (2, 'On Hold', TRUE);
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (3, 'Resolved', FALSE);
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (4, 'Closed', FALSE);

-- [01] request modes
INSERT INTO ModeDefinition (MODEID, MODENAME) VALUES (1, 'E-Mail');
INSERT INTO ModeDefinition (MODEID, MODENAME) VALUES (2, 'Web Form');
INSERT INTO ModeDefinition (MODEID, MODENAME) VALUES (3, 'Phone Call');
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('ModeDefinition.MODEID', 1000);

-- [05] notification templates
INSERT INTO NotificationContent (NOTIFICATIONTYPE, SUBJECT, CONTENT) VALUES ('EventReminder_Notify',
    'Reminder: task $Title',
    'This is a reminder of the task $Title (id $TaskID) owned by $Owner, scheduled from $ScheduledStart to $ScheduledEnd.' || CHAR(10) || '$Description');
INSERT INTO NotificationContent (NOTIFICATIONTYPE, SUBJECT, CONTENT) VALUES ('NewRequest_Notify',
    '[Request ID: $RequestID] Request received: $Title',
    'Dear $Requester,' || CHAR(10) || 'your request $Title (id $RequestID) was received on $CreatedTime and will be looked at soon.' || CHAR(10) || '$Description');
INSERT INTO NotificationContent (NOTIFICATIONTYPE, SUBJECT, CONTENT) VALUES ('ApprovalReminder_Notify',
    'Reminder: approvals awaiting your action',
    'Some approvals of $Helpdesk are still waiting for your decision. Please review them.');
INSERT INTO NotificationContent (NOTIFICATIONTYPE, SUBJECT, CONTENT) VALUES ('ApprovalClarification_Notify',
    'Reminder: approvals awaiting clarification',
    'Some approvals of $Helpdesk on which you asked for a clarification are still open. Please review them.');

-- [05] approval and clarification reminders of helpdesk 1, daily from the first start
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (30, 'ApprovalReminderSchedule_1',
    'com.adventnet.servicedesk.helpdesk.approval.task.ApprovalReminderTask', 86400);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (30, 30, 3, CURRENT_TIMESTAMP);
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (31, 'ApprovalClarificationSchedule_1',
    'com.adventnet.servicedesk.helpdesk.approval.task.ApprovalReminderTask', 86400);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (31, 31, 3, CURRENT_TIMESTAMP);

-- [02] request aging: close resolved requests after AgingDays days, and requests whose approval was
-- denied CLOSE_DELAY_DAYS days ago; a helpdesk without these rows closes nothing
INSERT INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'RequestAgingConfiguration', 'AgingDays', '2');
INSERT INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'CLOSE_REQUEST_ON_DENIAL', 'CLOSE_DELAY_DAYS', '2');
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('ChargesTable.CHARGEID', 1000);

-- [02] schedules: request aging daily at midnight; the worklog short-description migration due at
-- once, hourly until it has completed and suspended itself
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (1, 'RequestAgingSchedule', 'com.adventnet.servicedesk.task.RequestAgingTask', 86400);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (1, 1, 3, CAST(DATEADD(DAY, 1, CURRENT_DATE) AS TIMESTAMP));
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (2, 'WorklogShortDescUnicodeUpdateTemplate', 'com.calvodex.servicedesk.tasks.WorklogShortDesc', 3600);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (2, 2, 3, CURRENT_TIMESTAMP);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('Schedule.SCHEDULE_ID', 1000);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('Task_Input.INSTANCE_ID', 1000);

-- [03] the mail fetching checker, every 30 minutes (the helpdesk's mail servers and its mail fetching
-- schedule are added by MailServerPopulator, from the settings)
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (20, 'MailFetchingTaskChecker', 'com.adventnet.servicedesk.helpdesk.mail.task.MailFetchingTaskChecker', 1800);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (20, 20, 3, CURRENT_TIMESTAMP);
