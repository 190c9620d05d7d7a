-- What a new install needs. Ids below 1000 are the install's own; the sequences start past them.

-- the default helpdesk, the system user and one administrator technician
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

-- request statuses
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (1, 'Open', TRUE);
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (2, 'On Hold', TRUE);
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (3, 'Resolved', FALSE);
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (4, 'Closed', FALSE);

-- request modes
INSERT INTO ModeDefinition (MODEID, MODENAME) VALUES (1, 'E-Mail');
INSERT INTO ModeDefinition (MODEID, MODENAME) VALUES (2, 'Web Form');
INSERT INTO ModeDefinition (MODEID, MODENAME) VALUES (3, 'Phone Call');
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('ModeDefinition.MODEID', 1000);

-- request aging: close resolved requests after AgingDays days, and requests whose approval was
-- denied CLOSE_DELAY_DAYS days ago; a helpdesk without these rows closes nothing
INSERT INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'RequestAgingConfiguration', 'AgingDays', '2');
INSERT INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'CLOSE_REQUEST_ON_DENIAL', 'CLOSE_DELAY_DAYS', '2');
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('ChargesTable.CHARGEID', 1000);

-- schedules: request aging daily at midnight; the worklog short-description migration due at
-- once, hourly until it has completed and suspended itself
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (1, 'RequestAgingSchedule', 'com.adventnet.servicedesk.task.RequestAgingTask', 86400);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (1, 1, 3, CAST(DATEADD(DAY, 1, CURRENT_DATE) AS TIMESTAMP));
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (2, 'WorklogShortDescUnicodeUpdateTemplate', 'com.calvodex.servicedesk.tasks.WorklogShortDesc', 3600);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (2, 2, 3, CURRENT_TIMESTAMP);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('Schedule.SCHEDULE_ID', 1000);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('Task_Input.INSTANCE_ID', 1000);
-- the roles the code checks; the administrator holds them all
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (2, 'SDSiteAdmin');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (3, 'ViewRequests');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (4, 'ModifyRequests');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (5, 'ViewRequestsNotInAnySite');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (6, 'ViewSolutions');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (7, 'CreateSolutions');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (8, 'ModifySolutions');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (9, 'DeleteSolutions');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (10, 'SolutionsApprove');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (11, 'ModifyPurchaseOrder');
INSERT INTO AaaAuthorizedRole (USER_ID, ROLE_ID) SELECT 2, ROLE_ID FROM AaaRole;

-- the mail fetching checker, every 30 minutes (the helpdesk's mail servers and its mail fetching
-- schedule are added by MailServerPopulator, from the settings)
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (20, 'MailFetchingTaskChecker', 'com.adventnet.servicedesk.helpdesk.mail.task.MailFetchingTaskChecker', 1800);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (20, 20, 3, CURRENT_TIMESTAMP);

-- the pick lists of a new install
INSERT INTO PriorityDefinition (PRIORITYID, PRIORITYNAME) VALUES (1, 'Low'), (2, 'Medium'), (3, 'High'), (4, 'Normal');
INSERT INTO UrgencyDefinition (URGENCYID, URGENCYNAME) VALUES (1, 'Low'), (2, 'Normal'), (3, 'High'), (4, 'Urgent');
INSERT INTO ImpactDefinition (IMPACTID, IMPACTNAME) VALUES (1, 'Affects User'), (2, 'Affects Group'), (3, 'Affects Department'), (4, 'Affects Business');
INSERT INTO RequestTypeDefinition (REQUESTTYPEID, REQUESTTYPENAME) VALUES (1, 'Incident'), (2, 'Service Request');
INSERT INTO LevelDefinition (LEVELID, LEVELNAME) VALUES (1, 'Tier 1'), (2, 'Tier 2'), (3, 'Tier 3'), (4, 'Tier 4');
INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (1, 'Desktop Hardware'), (2, 'Network'), (3, 'Printers'), (4, 'Software');
INSERT INTO SubCategoryDefinition (SUBCATEGORYID, SUBCATEGORYNAME, CATEGORYID) VALUES (1, 'Monitor', 1), (2, 'Keyboard', 1), (3, 'Operating System', 4), (4, 'Application', 4);
INSERT INTO ItemDefinition (ITEMID, ITEMNAME, SUBCATEGORYID) VALUES (1, 'Windows', 3), (2, 'Linux', 3), (3, 'Install', 4), (4, 'Upgrade', 4);
INSERT INTO ServiceDefinition (SERVICEID, NAME) VALUES (1, 'Email'), (2, 'Internet Access');
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('PriorityDefinition.PRIORITYID', 1000), ('UrgencyDefinition.URGENCYID', 1000), ('ImpactDefinition.IMPACTID', 1000), ('ComponentDefinition.COMPONENTID', 1000), ('RequestTypeDefinition.REQUESTTYPEID', 1000), ('LevelDefinition.LEVELID', 1000), ('CategoryDefinition.CATEGORYID', 1000), ('SubCategoryDefinition.SUBCATEGORYID', 1000), ('ItemDefinition.ITEMID', 1000), ('SiteDefinition.SITEID', 1000), ('DepartmentDefinition.DEPTID', 1000), ('QueueDefinition.QUEUEID', 1000), ('ServiceDefinition.SERVICEID', 1000), ('RequestTemplate.TEMPLATEID', 1000), ('PurchaseOrder.POID', 1000);

-- the default request template
INSERT INTO RequestTemplate (TEMPLATEID, TEMPLATENAME) VALUES (1, 'Default Request');

-- organisation roles that queue notifications can name
INSERT INTO OrgRoles (ORGROLEID, ORGROLENAME) VALUES (1, 'Department Head');
INSERT INTO OrgRoles (ORGROLEID, ORGROLENAME) VALUES (2, 'Line Manager');
INSERT INTO OrgRoles (ORGROLEID, ORGROLENAME) VALUES (3, 'Site Administrator');
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('OrgRoles.ORGROLEID', 1000);

-- solution statuses; solution settings: self-approval off, requesters may view solutions,
-- no anonymous (non-login) access to solutions
INSERT INTO SolutionStatus (STATUSID, STATUSNAME) VALUES (1, 'Unapproved');
INSERT INTO SolutionStatus (STATUSID, STATUSNAME) VALUES (2, 'Approval Pending');
INSERT INTO SolutionStatus (STATUSID, STATUSNAME) VALUES (3, 'Approved');
INSERT INTO SolutionStatus (STATUSID, STATUSNAME) VALUES (4, 'Rejected');
INSERT INTO SolutionStatus (STATUSID, STATUSNAME) VALUES (5, 'Expired');
INSERT INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'SOLUTIONS_APPROVAL', 'SOLUTIONSELFAPPROVE', 'false');
INSERT INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'SOLUTIONS_ACCESS', 'REQUESTER_CAN_VIEW', 'true');
INSERT INTO GlobalConfig (HELPDESKID, CATEGORY, PARAMETER, PARAMVALUE) VALUES (1, 'NON_LOGIN_ACCESS', 'solution', 'false');

-- built-in CI types: services and assets
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (1, 'Services', 'Services', NULL);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (2, 'IT Service', 'IT Service', 1);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (3, 'Business Service', 'Business Service', 1);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (4, 'Asset', 'Asset', NULL);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (5, 'Workstation', 'Workstation', 4);

-- change workflow stages and statuses
INSERT INTO Change_StageDefinition (STAGEID, NAME) VALUES (1, 'Submission');
INSERT INTO Change_StageDefinition (STAGEID, NAME) VALUES (2, 'Close');
INSERT INTO Change_StatusDefinition (STATUSID, STAGEID, NAME) VALUES (1, 1, 'Requested');
INSERT INTO Change_StatusDefinition (STATUSID, STAGEID, NAME) VALUES (2, 2, 'Completed');
INSERT INTO Change_StatusDefinition (STATUSID, STAGEID, NAME) VALUES (3, 2, 'Canceled');

-- notification templates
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

-- approval and clarification reminders of helpdesk 1, daily from the first start
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (30, 'ApprovalReminderSchedule_1',
    'com.adventnet.servicedesk.helpdesk.approval.task.ApprovalReminderTask', 86400);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (30, 30, 3, CURRENT_TIMESTAMP);
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (31, 'ApprovalClarificationSchedule_1',
    'com.adventnet.servicedesk.helpdesk.approval.task.ApprovalReminderTask', 86400);
INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, ADMIN_STATUS, SCHEDULE_TIME) VALUES (31, 31, 3, CURRENT_TIMESTAMP);

-- task closing rules: the fields that can be made mandatory, none of them yet, and close_as_complete off
INSERT INTO TaskMandatoryFields (FIELDNAME, ISENABLED) VALUES ('description', FALSE), ('owner', FALSE), ('group', FALSE),
    ('priority', FALSE), ('task_type', FALSE), ('scheduled_start_time', FALSE), ('scheduled_end_time', FALSE),
    ('actual_start_time', FALSE), ('actual_end_time', FALSE), ('estimated_effort', FALSE), ('percentage_completion', FALSE),
    ('close_as_complete', FALSE);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('Project.PROJECTID', 1000);
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('MileStone.MILESTONEID', 1000);
-- the task details reminder: each reminder is a Task_Input of this one-time schedule with a
-- TaskDetailsReminder row naming its task
INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME, TASK_CLASS, PERIOD) VALUES (40, 'TaskDetailsReminder',
    'com.adventnet.servicedesk.tasks.ScheduledTaskDetailsReminder', 0);
INSERT INTO NotificationContent (NOTIFICATIONTYPE, SUBJECT, CONTENT) VALUES ('TaskReminder_Notify',
    'Task details: $Title',
    'Dear $Owner,' || CHAR(10) || 'here are the details of your task $Title (id $TaskID), scheduled from $ScheduledStart to $ScheduledEnd.' || CHAR(10) || '$Description');
