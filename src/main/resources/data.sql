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

-- [06] the roles the code checks; the administrator holds them all
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (1, 'SDAdmin');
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

-- [10] built-in CI types: services and assets
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (1, 'Services', 'Services', NULL);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (2, 'IT Service', 'IT Service', 1);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (3, 'Business Service', 'Business Service', 1);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (4, 'Asset', 'Asset', NULL);
INSERT INTO CIType (CITYPEID, TYPENAME, DEFAULTNAME, PARENTCITYPEID) VALUES (5, 'Workstation', 'Workstation', 4);

-- [10] change workflow stages and statuses
INSERT INTO Change_StageDefinition (STAGEID, NAME) VALUES (1, 'Submission');
INSERT INTO Change_StageDefinition (STAGEID, NAME) VALUES (2, 'Close');
INSERT INTO Change_StatusDefinition (STATUSID, STAGEID, NAME) VALUES (1, 1, 'Requested');
INSERT INTO Change_StatusDefinition (STATUSID, STAGEID, NAME) VALUES (2, 2, 'Completed');
INSERT INTO Change_StatusDefinition (STATUSID, STAGEID, NAME) VALUES (3, 2, 'Canceled');

-- [10] configured lists
INSERT INTO PriorityDefinition (PRIORITYID, PRIORITYNAME, DESCRIPTION) VALUES (1, 'Low', 'Low priority');
INSERT INTO PriorityDefinition (PRIORITYID, PRIORITYNAME, DESCRIPTION) VALUES (2, 'Normal', 'Normal priority');
INSERT INTO PriorityDefinition (PRIORITYID, PRIORITYNAME, DESCRIPTION) VALUES (3, 'High', 'High priority');
INSERT INTO PriorityDefinition (PRIORITYID, PRIORITYNAME, DESCRIPTION) VALUES (4, 'Urgent', 'Urgent priority');
INSERT INTO LevelDefinition (LEVELID, LEVELNAME, DESCRIPTION) VALUES (1, 'Tier 1', 'First level of support');
INSERT INTO LevelDefinition (LEVELID, LEVELNAME, DESCRIPTION) VALUES (2, 'Tier 2', 'Second level of support');
INSERT INTO LevelDefinition (LEVELID, LEVELNAME, DESCRIPTION) VALUES (3, 'Tier 3', 'Third level of support');
INSERT INTO ImpactDefinition (IMPACTID, IMPACTNAME, DESCRIPTION) VALUES (1, 'Low', 'Affects one user');
INSERT INTO ImpactDefinition (IMPACTID, IMPACTNAME, DESCRIPTION) VALUES (2, 'Medium', 'Affects a group');
INSERT INTO ImpactDefinition (IMPACTID, IMPACTNAME, DESCRIPTION) VALUES (3, 'High', 'Affects the business');
INSERT INTO UrgencyDefinition (URGENCYID, URGENCYNAME, DESCRIPTION) VALUES (1, 'Low', 'Can wait');
INSERT INTO UrgencyDefinition (URGENCYID, URGENCYNAME, DESCRIPTION) VALUES (2, 'Normal', 'Needed soon');
INSERT INTO UrgencyDefinition (URGENCYID, URGENCYNAME, DESCRIPTION) VALUES (3, 'High', 'Needed now');
