/*
 * Writes one MailLog row per call, stamped with the thread's helpdesk and the current time.
 */
package com.calvodex.servicedesk.mailutils;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MailAPI
{
    private static Logger logger = Logger.getLogger(MailAPI.class.getName());
    private static final MailAPI INSTANCE = new MailAPI();

    public static MailAPI getInstance() {
        return INSTANCE;
    }

    /** Level 1 = error, 2 = info; type 1 = fetching, 2 = sending. */
    public void populateMailLog(String message, String rootCause, int level, int type) {
        // Failures of the write are logged and swallowed, so a caller recording an error never
        // gets a second exception from logging it.
        try {
            DataObject d = new DataObject();
            Row row = new Row("MailLog");
            row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
            row.set("MESSAGE", message);
            row.set("ROOTCAUSE", rootCause);
            row.set("LOGLEVEL", level);
            row.set("LOGTYPE", type);
            row.set("CREATEDTIME", System.currentTimeMillis());
            d.addRow(row);
            DataAccess.add(d);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot write the mail log", e);
        }
    }
}
