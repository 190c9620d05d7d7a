// Stand-in for the mail server (a host, not part of the product): GreenMail on loopback, SMTP and POP3, with
// the helpdesk's mailbox; mail to any other address is kept too.
package com.adventnet.mfw;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class MailServerStandIn
{
    private static Logger logger = Logger.getLogger(MailServerStandIn.class.getName());
    private static GreenMail greenMail;

    private MailServerStandIn() {
    }

    public static synchronized void start() {
        if (greenMail != null) {
            return;
        }
        String host = Settings.get("mail.host");
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(Settings.getInt("mail.smtp.port"), host, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(Settings.getInt("mail.pop3.port"), host, ServerSetup.PROTOCOL_POP3) });
        greenMail.start();
        greenMail.setUser(Settings.get("mail.account"), Settings.get("mail.account"), Settings.get("mail.password"));
        logger.log(Level.INFO, "Mail server stand-in on {0}: SMTP {1}, POP3 {2}",
                new Object[] { host, Settings.get("mail.smtp.port"), Settings.get("mail.pop3.port") });
    }

    public static synchronized void stop() {
        if (greenMail != null) {
            greenMail.stop();
            greenMail = null;
        }
    }

    public static synchronized GreenMail getGreenMail() {
        return greenMail;
    }
}
