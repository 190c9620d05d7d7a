/*
 * Acts as a watchdog that checks, for every helpdesk, whether the mail-fetching schedule looks
 * stalled and recreates it if so. executeTask reads the server start time once and gives up with a
 * mail-log entry if that fails. It then loads each helpdesk into per-thread context in turn, calls
 * run, and clears the context afterwards. run skips the first hour after server start, needs the
 * schedule's ADMIN_STATUS to be 3, and compares the execution start, finish and schedule
 * timestamps against a threshold of 30 minutes plus the fetch interval. On a detected delay it
 * deletes the schedule, force-removes the helpdesk's start entry and adds the schedule again;
 * sending stats are logged once all helpdesks are done.
 */
package com.adventnet.servicedesk.helpdesk.mail.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.common.MailUtilities;
import com.adventnet.servicedesk.setup.util.CalendarScheduler;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.mail.core.fetcher.MailFetcher;
import com.calvodex.servicedesk.mailutils.FetcherException;
import com.calvodex.servicedesk.mailutils.MailAPI;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MailFetchingTaskChecker implements Task {

    private Logger logger;

    public MailFetchingTaskChecker() {
        this.logger = Logger.getLogger(MailFetchingTaskChecker.class.getName());
        logger.log(Level.INFO, "MailFetchingTaskChecker instantiated. ");
        logger.log(Level.INFO, "Thread name is : {0}", Thread.currentThread().getName());
    }
    
    @Override
    public void executeTask(TaskContext context) {
        Long serverStartTime = null;
        try
        {
            serverStartTime = ServiceDeskUtil.getInstance().getServerStartTime();
        }
        catch(Exception ex)
        {
            String message = "Exception while fetching server start up time.  Hence not going to proceed with mail checker..";
            logger.log(Level.SEVERE, message);
            MailAPI.getInstance().populateMailLog(message, MailUtilities.getInstance().getRootCauseAsString(new FetcherException("Exception while checking the server startup time", ex)), 1, 1);
            // Returning here skips every helpdesk check and the sending-stats log.
            return;
        }
        logger.log(Level.INFO, "MailFetchingTaskChecker ---> executeTask() called ... ");
        try {
            HashMap<Long, String> helpdeskMap = MDHSettings.getInstance().getHelpdeskDetails();
            if (helpdeskMap != null) {
                // The lambda needs an effectively final variable, and serverStartTime is assigned
                // inside a try, so its value is copied first.
                Long finalServerStartTime = serverStartTime;
                // Each helpdesk's failure is caught inside the lambda, so the remaining helpdesks
                // are still checked.
                helpdeskMap.keySet().forEach((key) -> {
                    try{
                        MDHThreadLocal.loadHelpdeskDetails(key);
                        run(finalServerStartTime);
                    }
                    catch (Exception ex1) {
                        logger.log(Level.SEVERE, "Exception in executeTask() of MailFetchingTaskChecker", ex1);
                    } finally {
                        // Clearing in finally keeps a failed helpdesk from staying loaded when the
                        // loop moves on or the task ends.
                        MDHThreadLocal.loadHelpdeskDetails(null);
                    }
                });
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in executeTask() of MailFetchingTaskChecker", ex);
        }
        // Runs after every helpdesk has been checked, even if some checks failed.
        MailUtilities.getInstance().logSendingStats();
    }

    @Override
    public void stopTask() {
        logger.log(Level.INFO, "MailFetchingTaskChecker ---> stopTask() called ... ");
    }
    
    public void run(Long serverStartTime) {
        try {
            long timeToWait = 1800000L;    // 30 minutes in milliseconds
            boolean isRun = false;
            logger.log(Level.INFO, "To check server start vs current time for mail checker task");
            long currentTime = System.currentTimeMillis();
            // Unboxing a null start time would throw NullPointerException; the catch at the end of
            // run logs it.
            long serverStartedAt = serverStartTime;
            Date d1 = new Date(serverStartedAt);
            Date d2 = new Date(currentTime);
            // skip the check within one hour of server start
            if (currentTime < (serverStartedAt + 3600000L)) {
                String message = "Server started at : "+d1+".  Current time is : "+d2+", which is less than 1 hour from server start time.  Hence not checking mail checker for this time.";
                logger.log(Level.SEVERE, message);
                ServiceDeskUtil.getInstance().populateSystemLog("MAIL_FETCHING", "CHECKER", message, "Info in email fetching", 2, 4);
                return;
            }
            logger.log(Level.INFO, "Server started earlier time : {0} and hence proceeding with mail checker thread..", d1);
            DataObject scheduleDO = MailUtilities.getInstance().getMailFetchingScheduleDO();
            if (!scheduleDO.isEmpty() && scheduleDO.containsTable("Task_Input")) {
                Row row = scheduleDO.getRow("Task_Input");
                Integer adminStatus = row.getInt("ADMIN_STATUS");
                // Any status other than 3 ends the check with no further action; the log below
                // treats 3 as running.
                if (adminStatus.intValue() == 3) {
                    isRun = true;
                }
            }
            if (isRun) {
                logger.log(Level.FINE, " Operational status of MailFetchingSchedule is RUNNING.. ");
                // The interval is in minutes. Example: a 5-minute interval gives 300000 ms,
                // raising timeToWait from 1800000 to 2100000 ms (35 min).
                long mailInterval = MailUtilities.getInstance().getMailFetchingScheduleInterval() * 60L * 1000L;
                timeToWait = timeToWait + mailInterval;
                boolean isDelayed = false;
                DataObject dObject = scheduleDO.getDataObject("Task_Input", null);
                if (!dObject.isEmpty() && dObject.containsTable("Task_Input")) {
                    Row row = dObject.getFirstRow("Task_Input");
                    // A missing timestamp stays 0, and that value decides which branch below
                    // applies.
                    long startTime = 0;
                    long finishTime = 0;
                    long scheduledTime = 0;
                    Timestamp startTS = (Timestamp) row.get("EXECUTION_START_TIME");
                    Timestamp finishTS = (Timestamp) row.get("EXECUTION_FINISH_TIME");
                    Timestamp scheduleTS = (Timestamp) row.get("SCHEDULE_TIME");
                    if (startTS != null) {
                        startTime = startTS.getTime();
                    }
                    if (finishTS != null) {
                        finishTime = finishTS.getTime();
                    }
                    if (scheduleTS != null) {
                        scheduledTime = scheduleTS.getTime();
                    }
                    logger.log(Level.INFO, "In run()---> startTime=" + startTime + ", finishTime=" + finishTime + ", scheduledTime=" + scheduledTime);
                    // Delayed when the scheduled time plus the wait has passed and the last run
                    // finished after it started. Example: scheduled at T, wait 35 min, now T+40
                    // min.
                    if (((System.currentTimeMillis() > (scheduledTime + timeToWait)) && finishTime > startTime)) {
                        String message = "Mail fetcing is delayed ....due to schedule time=" + scheduledTime + " more than curren sys time=" + System.currentTimeMillis() + ", finishTime=" + finishTime + ", startTime=" + startTime + ", timeToWait=" + timeToWait;
                        ServiceDeskUtil.getInstance().populateErrorLog("MAIL_FETCHING", "Issue in email fetching", message); //No I18N
                        logger.log(Level.SEVERE, message);
                        isDelayed = true;
                    } else if (finishTime != 0) {
                        long diffTime = startTime - finishTime;
                        if (diffTime > 0 && diffTime > timeToWait) {
                            String message = "Mail fetcing is delayed ....due to finish time more than timewait=" + timeToWait + ", diffTime=" + diffTime;
                            ServiceDeskUtil.getInstance().populateErrorLog("MAIL_FETCHING", "Issue in email fetching", message); //No I18N
                            logger.log(Level.INFO, message);
                            isDelayed = true;
                        }
                    } else if (startTime != 0) {
                        long diffTime = System.currentTimeMillis() - startTime;
                        long schDiffTime = System.currentTimeMillis() - scheduledTime;
                        if (diffTime > 0 && diffTime > timeToWait && schDiffTime > timeToWait) {
                            String message = "Mail fetcing is delayed ....due to start time more than timewait=" + timeToWait + ", diffTime=" + diffTime;
                            ServiceDeskUtil.getInstance().populateErrorLog("MAIL_FETCHING", "Issue in email fetching", message);
                            logger.log(Level.INFO, message);
                            isDelayed = true;
                        }
                    } else if (startTime == 0 && finishTime == 0) {
                        String message = "Mail fetcing is delayed ....due to start time and finish time is ZERO";
                        ServiceDeskUtil.getInstance().populateErrorLog("MAIL_FETCHING", "Issue in email fetching", message);
                        logger.log(Level.INFO, message);
                        isDelayed = true;
                    }
                }

                if (isDelayed) {
                    logger.log(Level.INFO, "GOING TO CALL MailFetchingSchedule task as it is delayed!!!!!!!! ");
                    // Runs in the context executeTask loaded for the current helpdesk. The steps
                    // go in order: the schedule is deleted, that helpdesk's start entry is
                    // cleared, and then the schedule is added again with true.
                    CalendarScheduler.deleteSchedule(MailUtilities.getInstance().getMailFetchingScheduleName());
                    MailFetcher.forceRemoveScheduleStartEntry(MDHThreadLocal.getHelpdesk());
                    MailUtilities.getInstance().addMailFetchingSchedule(true);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception in run() of MailFetchingTaskChecker", exp);
        }
    }

}
