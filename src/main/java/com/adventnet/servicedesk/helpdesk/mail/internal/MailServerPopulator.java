/*
 * Fills each mail server row of a configuration DataObject with host, port, account and password
 * from the settings, and stores the rows. It then adds a suspended mail fetching schedule for each
 * helpdesk that has an INCOMING server. MailUtilities reads the helpdesk from the thread, so each
 * helpdesk is loaded into MDHThreadLocal before its schedule is added. The thread's helpdesk is
 * cleared at the end.
 */
package com.adventnet.servicedesk.helpdesk.mail.internal;

import com.adventnet.mfw.Settings;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import com.adventnet.persistence.xml.ConfigurationPopulator;
import com.adventnet.servicedesk.common.MailUtilities;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * On a new database: stores the mail servers with host, port and account from the settings, and an
 * mail fetching schedule for each helpdesk with an incoming server, stopped: its start (FetchStatusAction)
 * stays behind the licence check.
 */
public class MailServerPopulator implements ConfigurationPopulator
{
    @Override
    public void populate(DataObject servers) throws ConfigurationPopulationException {
        try {
            // A set, so a helpdesk with several incoming servers still gets one schedule;
            // LinkedHashSet keeps the rows' order.
            Set<Long> incoming = new LinkedHashSet<>();
            Iterator it = servers.getRows("MailServer");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                row.set("HOST", Settings.get("mail.host"));
                // The port setting is chosen by protocol; for example, PROTOCOL POP3 reads
                // mail.pop3.port. A row without PROTOCOL throws here, and the whole population
                // fails as a ConfigurationPopulationException.
                row.set("PORT", Settings.getInt("mail." + row.getString("PROTOCOL").toLowerCase() + ".port"));
                row.set("USERNAME", Settings.get("mail.account"));
                row.set("PASSWORD", Settings.get("mail.password"));
                row.set("EMAILADDRESS", Settings.get("mail.account"));
                if ("INCOMING".equals(row.getString("SERVERTYPE"))) {
                    incoming.add(row.getLong("HELPDESKID"));
                }
            }
            // The servers are stored before any schedule is added, so a failing schedule leaves
            // the servers already stored.
            DataAccess.add(servers);
            for (Long helpdeskId : incoming) {
                MDHThreadLocal.loadHelpdeskDetails(helpdeskId);
                // false creates the schedule with ADMIN_STATUS 4, so mail fetching does not start
                // by itself.
                MailUtilities.getInstance().addMailFetchingSchedule(false);
            }
        } catch (Exception e) {
            throw new ConfigurationPopulationException(e);
        } finally {
            // Clearing runs on every exit path, so later work on the same thread does not act for
            // the last helpdesk loaded.
            MDHThreadLocal.loadHelpdeskDetails(null);
        }
    }
}
