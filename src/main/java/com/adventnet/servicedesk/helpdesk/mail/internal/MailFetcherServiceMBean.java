package com.adventnet.servicedesk.helpdesk.mail.internal;

import com.adventnet.persistence.DataObject;

/**
 * The life cycle of the mail fetcher service, as the server drives it.
 */
public interface MailFetcherServiceMBean
{
    void create(DataObject serviceDO);

    void start();

    void stop();

    void destroy() throws Exception;
}
