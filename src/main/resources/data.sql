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

-- [09] organisation roles that queue notifications can name
INSERT INTO OrgRoles (ORGROLEID, ORGROLENAME) VALUES (1, 'Department Head');
INSERT INTO OrgRoles (ORGROLEID, ORGROLENAME) VALUES (2, 'Line Manager');
INSERT INTO OrgRoles (ORGROLEID, ORGROLENAME) VALUES (3, 'Site Administrator');
INSERT INTO SeqGenState (SEQNAME, CURRENTBATCHEND) VALUES ('OrgRoles.ORGROLEID', 1000);
