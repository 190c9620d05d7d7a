/*
 * Runs one scheduled mail-fetch pass. MailFetcher.canStartMailFetching either picks the helpdesk
 * for this run or returns null to skip it. The helpdesk's details are loaded into per-thread
 * context before the fetcher is obtained and started. The finally block clears that context,
 * closes the fetcher if one was created, and removes the schedule start entry, whether the pass
 * succeeded, was skipped or failed; the elapsed time is then logged.
 */
package com.adventnet.servicedesk.helpdesk.mail.task;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.mail.core.fetcher.MailFetcher;
import com.calvodex.servicedesk.mailutils.MailException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MailFetchingTask implements Task {

    private static Logger logger = Logger.getLogger(MailFetchingTask.class.getName());

    public MailFetchingTask() {
        logger.log(Level.INFO, "MailFetchingTask instantiated. Thread name is : {0}", Thread.currentThread().getName());
    }
    
    @Override
    public void executeTask(TaskContext context) {
        logger.log(Level.INFO, "MailFetchingTask ---> executeTask() called ... ");
        long start = System.currentTimeMillis();
        Long helpdeskid = null;
        MailFetcher mailFetcher = null;
        try {
            helpdeskid = MailFetcher.canStartMailFetching(context);
            if (helpdeskid != null) {

                logger.log(Level.INFO, "Mails will be fetched for {0} - {1}", new Object[]{helpdeskid, MDHSettings.getInstance().getHelpdeskName(helpdeskid)});
                MDHThreadLocal.loadHelpdeskDetails(helpdeskid);
                mailFetcher = MailFetcher.getFetcherClass();
                mailFetcher.startFetching();

            } else {
                logger.log(Level.INFO, "Helpdeskid is returned as null. Mails will not be fetched in this schedule");
            }
        } catch (MailException me) {
            // 405: no mail server configured
            if (me.getErrorCode() == 405) {
                logger.log(Level.INFO, "No mail server configured to get FetcherClass. Mails will not be fetched in this schedule");
            }
            // Every MailException, including code 405, is also logged at SEVERE with its stack
            // trace.
            logger.log(Level.SEVERE, "MailException while starting MailFetching Schedule.", me);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while starting MailFetching Schedule. Exception is : ", e);
        } finally {
            // Runs on every path, so the helpdesk context loaded above does not stay on this
            // thread after the task ends.
            MDHThreadLocal.loadHelpdeskDetails(null);
            if (mailFetcher != null) {
                mailFetcher.closeResources();
            }
            // Also runs with a null helpdeskid, when fetching was skipped or canStartMailFetching
            // threw.
            MailFetcher.removeScheduleStartEntry(helpdeskid);
        }
        logger.log(Level.INFO, "Time Taken for this Mail Fetching Schedule : {0}", (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void stopTask() {
        logger.log(Level.INFO, "MailFetchingTask ---> stopTask() called ... ");
    }
}
