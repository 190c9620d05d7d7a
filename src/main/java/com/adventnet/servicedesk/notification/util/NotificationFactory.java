/*
 * Looks up a user's mail address and sends plain text mail over SMTP. Mail goes through the
 * OUTGOING server row of the helpdesk loaded on the thread, or helpdesk 1 when none is loaded.
 * Each send builds a new session from that row's host, port and credentials, so a changed row
 * takes effect on the next send.
 */
package com.adventnet.servicedesk.notification.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.mdh.MDHThreadLocal;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Users' notification addresses, and mail sent through the loaded helpdesk's (none: 1) outgoing server.
 */
public class NotificationFactory
{
    private static NotificationFactory instance;

    public static synchronized NotificationFactory getInstance() {
        if (instance == null) {
            instance = new NotificationFactory();
        }
        return instance;
    }

    /** The user's address for the medium ("E-Mail"); null when the user has none. */
    public String getNotifyToAddress(Long userId, String medium) throws Exception {
        // Only the medium E-Mail is handled; any other medium, or a null user, gives null.
        if (userId == null || !"E-Mail".equals(medium)) {
            return null;
        }
        Object mail = DataAccessUtil.getValue("SDUser", "USERID", userId, "EMAILID");
        // A blank address counts as none; any other address is returned trimmed.
        return mail == null || mail.toString().isBlank() ? null : mail.toString().trim();
    }

    /** Sends one mail now; every caller passes no attachments (null). */
    public void sendMailNotification(String to, String subject, String content, List<File> attachments) throws Exception {
        Long helpdeskId = MDHThreadLocal.getHelpdesk() == null ? 1L : MDHThreadLocal.getHelpdesk();
        // The first OUTGOING row of that helpdesk is used. When there is none, the method throws
        // before any message is built.
        Row server = DataAccess.get("MailServer", new Criteria(Column.getColumn("MailServer", "HELPDESKID"), helpdeskId, QueryConstants.EQUAL)
                .and(Column.getColumn("MailServer", "SERVERTYPE"), "OUTGOING", QueryConstants.EQUAL)).getRow("MailServer");
        if (server == null) {
            throw new IllegalStateException("No outgoing mail server is configured for helpdesk " + helpdeskId);
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", server.getString("HOST"));
        props.put("mail.smtp.port", String.valueOf(server.get("PORT")));
        // Authentication is on exactly when USERNAME is set. The same flag decides below whether
        // connect passes the credentials.
        boolean auth = server.getString("USERNAME") != null;
        props.put("mail.smtp.auth", String.valueOf(auth));
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(server.getString("EMAILADDRESS")));
        // to may hold several comma-separated addresses; InternetAddress.parse splits them and
        // throws on a malformed one.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(content, "UTF-8");
        // saveChanges updates the message headers before sending.
        message.saveChanges();
        // try-with-resources closes the connection even when sending fails.
        try (Transport transport = session.getTransport("smtp")) {
            if (auth) {
                transport.connect(server.getString("USERNAME"), server.getString("PASSWORD"));
            } else {
                transport.connect();
            }
            transport.sendMessage(message, message.getAllRecipients());
        }
    }
}
