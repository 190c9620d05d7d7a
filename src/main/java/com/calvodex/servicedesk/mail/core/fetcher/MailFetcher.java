/*
 * Turns the mails of a helpdesk's incoming mailbox into requests. A scheduled run first calls
 * canStartMailFetching, which takes the helpdesk id from the schedule name and records the current
 * thread in START_ENTRIES. Then getFetcherClass builds a fetcher for the helpdesk loaded on the
 * thread, startFetching reads INBOX and adds a WorkOrder per mail, and closeResources releases the
 * mailbox. The entry is released by removeScheduleStartEntry from the thread that recorded it, or
 * by forceRemoveScheduleStartEntry from any thread.
 */
package com.calvodex.servicedesk.mail.core.fetcher;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.common.MailUtilities;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.mailutils.MailException;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.InternetAddress;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns each mail of a helpdesk's incoming mail server into a request. A start entry per helpdesk keeps
 * two fetches of one helpdesk from running at once.
 */
public class MailFetcher
{
    private static Logger logger = Logger.getLogger(MailFetcher.class.getName());
    /**
     * Maps a helpdesk id to the thread that started its fetch. Being static, it is shared by every
     * fetcher in the JVM.
     */
    private static final ConcurrentHashMap<Long, Thread> START_ENTRIES = new ConcurrentHashMap<>();

    private final Long helpdeskId;
    private final Row server;
    /**
     * The store and folder are set by startFetching and read by closeResources, so the mailbox can
     * still be closed when fetching fails part way.
     */
    private Store store;
    private Folder folder;

    protected MailFetcher(Long helpdeskId, Row server) {
        this.helpdeskId = helpdeskId;
        this.server = server;
    }

    /** The helpdesk of the run's schedule, its start entry recorded; null while a fetch for it runs. */
    public static Long canStartMailFetching(TaskContext context) {
        String name = (String) context.getTaskInputDO().getFirstValue("Schedule", "SCHEDULE_NAME");
        if (name == null || !name.startsWith(MailUtilities.MAIL_FETCHING_SCHEDULE)) {
            logger.log(Level.WARNING, "{0} is not a mail fetching schedule", name);
            return null;
        }
        // The rest of the schedule name after the prefix must be a number. A suffix that is not a
        // number throws NumberFormatException before any entry is recorded.
        Long helpdeskId = Long.valueOf(name.substring(MailUtilities.MAIL_FETCHING_SCHEDULE.length()));
        // putIfAbsent makes the check and the record one atomic step, so two concurrent runs
        // cannot both get the helpdesk. A non-null result means another thread holds the entry,
        // and that entry is kept.
        if (START_ENTRIES.putIfAbsent(helpdeskId, Thread.currentThread()) != null) {
            logger.log(Level.INFO, "A mail fetch of helpdesk {0} is already running", helpdeskId);
            return null;
        }
        return helpdeskId;
    }

    /** The fetcher of the loaded helpdesk; MailException 405 when it has no incoming mail server. */
    public static MailFetcher getFetcherClass() throws MailException, DataAccessException {
        Long helpdeskId = MDHThreadLocal.getHelpdesk();
        Criteria c = new Criteria(Column.getColumn("MailServer", "HELPDESKID"), helpdeskId, QueryConstants.EQUAL)
                .and(Column.getColumn("MailServer", "SERVERTYPE"), "INCOMING", QueryConstants.EQUAL);
        Row server = DataAccess.get("MailServer", c).getRow("MailServer");
        // A server row without HOST or PROTOCOL counts as unconfigured, because startFetching
        // needs both to connect.
        if (server == null || server.get("HOST") == null || server.get("PROTOCOL") == null) {
            throw new MailException(405, "No incoming mail server is configured for helpdesk " + helpdeskId);
        }
        return new MailFetcher(helpdeskId, server);
    }

    /** Makes a request of each mail, then removes the mail from the mailbox. */
    public void startFetching() throws Exception {
        String protocol = server.getString("PROTOCOL").toLowerCase();
        Properties props = new Properties();
        // Property names are built from the lowercased protocol, for example
        // mail.imap.connectiontimeout for imap. The values are milliseconds: 30 seconds to connect
        // and 60 seconds per read.
        props.setProperty("mail." + protocol + ".connectiontimeout", "30000");
        props.setProperty("mail." + protocol + ".timeout", "60000");
        store = Session.getInstance(props).getStore(protocol);
        store.connect(server.getString("HOST"), server.getInt("PORT"), server.getString("USERNAME"), server.getString("PASSWORD"));
        folder = store.getFolder("INBOX");
        // READ_WRITE is required for setting the DELETED flag on each mail below.
        folder.open(Folder.READ_WRITE);
        Message[] messages = folder.getMessages();
        logger.log(Level.INFO, "{0} mails to fetch for helpdesk {1}", new Object[] { messages.length, helpdeskId });
        for (Message message : messages) {
            Row workOrder = new Row("WorkOrder");
            workOrder.set("HELPDESKID", helpdeskId);
            // Longer texts are truncated, not rejected. A null subject or body stays null.
            workOrder.set("TITLE", cut(message.getSubject(), 250));
            workOrder.set("DESCRIPTION", cut(getText(message), 10000));
            workOrder.set("REQUESTERID", getRequester(message.getFrom()));
            workOrder.set("STATUSID", 1L);
            workOrder.set("MODEID", 1L);
            workOrder.set("CREATEDTIME", System.currentTimeMillis());
            Long id = WorkOrderUtil.getInstance().addWorkOrder(workOrder);
            // The flag is set only after addWorkOrder returns. If adding throws, the loop stops
            // and that mail stays unflagged.
            message.setFlag(Flags.Flag.DELETED, true);
            logger.log(Level.INFO, "Mail {0} became request {1}", new Object[] { message.getSubject(), id });
        }
        // close(true) expunges the folder, so the flagged mails are removed from the mailbox only
        // at this point.
        folder.close(true);
    }

    public void closeResources() {
        try {
            // The isOpen and isConnected checks let this run after a failure at any step, or after
            // startFetching has already closed the folder. Close failures are logged, not thrown.
            if (folder != null && folder.isOpen()) {
                folder.close(true);
            }
            if (store != null && store.isConnected()) {
                store.close();
            }
        } catch (MessagingException e) {
            logger.log(Level.WARNING, "Cannot close the mailbox of helpdesk " + helpdeskId, e);
        }
    }

    public static boolean isScheduleRunning(Long helpdeskId) {
        return helpdeskId != null && START_ENTRIES.containsKey(helpdeskId);
    }

    /** Only when this thread recorded it. */
    public static void removeScheduleStartEntry(Long helpdeskId) {
        if (helpdeskId != null) {
            // The two-argument remove acts only when the stored thread is the current one, so a
            // run that did not record the entry cannot drop another run's.
            START_ENTRIES.remove(helpdeskId, Thread.currentThread());
        }
    }

    public static void forceRemoveScheduleStartEntry(Long helpdeskId) {
        if (helpdeskId != null) {
            // Removes the entry whichever thread recorded it, so a later canStartMailFetching for
            // the helpdesk can succeed.
            START_ENTRIES.remove(helpdeskId);
        }
    }

    private static String cut(String s, int length) {
        // For example, a 300-character subject with length 250 keeps characters 0 to 249.
        return s == null || s.length() <= length ? s : s.substring(0, length);
    }

    private static String getText(Part part) throws Exception {
        // Parts marked as attachments are never used as body text, even text ones.
        if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            return null;
        }
        if (part.isMimeType("text/*")) {
            // The search is depth first and the first text part found wins, so in a multipart the
            // earliest text part is used.
            return part.getContent().toString();
        }
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                String text = getText(multipart.getBodyPart(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static Long getRequester(Address[] from) throws DataAccessException {
        // Only the first From address is used. No sender, or a sender that is not an
        // InternetAddress, gives a null requester.
        if (from == null || from.length == 0 || !(from[0] instanceof InternetAddress)) {
            return null;
        }
        String address = ((InternetAddress) from[0]).getAddress();
        return (Long) DataAccess.get("SDUser", new Criteria(Column.getColumn("SDUser", "EMAILID"), address, QueryConstants.EQUAL)).getFirstValue("SDUser", "USERID");
    }
}
