/*
 * Manages the mail fetching schedule of the helpdesk loaded on the current thread. Its name is the
 * fixed prefix plus that helpdesk id, and getMailFetchingScheduleDO reads the Schedule row and its
 * Task_Input rows into one DataObject. The add, update-and-start and stop methods write
 * ADMIN_STATUS on those rows. Every method derives the name from MDHThreadLocal, so the right
 * helpdesk must be loaded before any call. Smaller helpers set request failure alerts, print
 * root-cause stack traces and log mail sending counts.
 */
package com.adventnet.servicedesk.common;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Settings;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.mail.task.MailFetchingTask;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The loaded helpdesk's mail fetching schedule (Schedule MailFetchingSchedule_&lt;helpdeskId&gt; and its
 * Task_Input: ADMIN_STATUS 3 enabled, 4 suspended), and mail log helpers.
 */
public class MailUtilities
{
    public static final String MAIL_FETCHING_SCHEDULE = "MailFetchingSchedule_";
    private static Logger logger = Logger.getLogger(MailUtilities.class.getName());
    private static MailUtilities instance;

    public static synchronized MailUtilities getInstance() {
        if (instance == null) {
            instance = new MailUtilities();
        }
        return instance;
    }

    /**
     * Sets the failureAlert request attribute, replacing any earlier alert set in the same
     * request.
     */
    public static void setFailureAlert(HttpServletRequest request, String message) {
        request.setAttribute("failureAlert", message);
    }

    public String getMailFetchingScheduleName() {
        // For helpdesk 5 this gives MailFetchingSchedule_5. With no helpdesk loaded, string
        // concatenation yields MailFetchingSchedule_null.
        return MAIL_FETCHING_SCHEDULE + MDHThreadLocal.getHelpdesk();
    }

    public DataObject getMailFetchingScheduleDO() throws Exception {
        DataObject d = DataAccessUtil.get("Schedule", "SCHEDULE_NAME", getMailFetchingScheduleName());
        // When no schedule has that name, the id is null and the DataObject is returned without
        // Schedule or Task_Input rows. Callers must therefore expect missing rows.
        Object scheduleId = d.getFirstValue("Schedule", "SCHEDULE_ID");
        if (scheduleId != null) {
            // The Task_Input rows are merged into the same DataObject, so later updateRow and
            // update calls can change both tables through one object.
            d.merge(DataAccessUtil.get("Task_Input", "SCHEDULE_ID", scheduleId));
        }
        return d;
    }

    /** Minutes between two runs; the setting mail.fetch.interval when there is no schedule. */
    public long getMailFetchingScheduleInterval() throws Exception {
        Object period = getMailFetchingScheduleDO().getFirstValue("Schedule", "PERIOD");
        // PERIOD is stored in seconds, as addMailFetchingSchedule writes it. For example, 900
        // gives 15 minutes. Integer division drops any remainder, so 90 seconds reports 1.
        return period == null ? Settings.getInt("mail.fetch.interval") : ((Number) period).longValue() / 60;
    }

    public void addMailFetchingSchedule(boolean enabled) throws Exception {
        DataObject d = new DataObject();
        Row schedule = new Row("Schedule");
        schedule.set("SCHEDULE_NAME", getMailFetchingScheduleName());
        schedule.set("TASK_CLASS", MailFetchingTask.class.getName());
        // The setting is in minutes. Multiplying by 60L stores seconds in long arithmetic, so a
        // large setting cannot overflow int.
        schedule.set("PERIOD", Settings.getInt("mail.fetch.interval") * 60L);
        d.addRow(schedule);
        Row input = new Row("Task_Input");
        // The Task_Input row points to the Schedule row through the SCHEDULE_ID read from that
        // row. Both rows are then stored together by the single add below.
        input.set("SCHEDULE_ID", schedule.get("SCHEDULE_ID"));
        input.set("ADMIN_STATUS", enabled ? 3 : 4);
        // SCHEDULE_TIME is set to the current time at creation.
        input.set("SCHEDULE_TIME", new Timestamp(System.currentTimeMillis()));
        d.addRow(input);
        DataAccess.add(d);
        logger.log(Level.INFO, "Added {0}, enabled: {1}", new Object[] { schedule.get("SCHEDULE_NAME"), enabled });
    }

    /**
     * Expects a DataObject like the one getMailFetchingScheduleDO returns, holding the Schedule
     * row. Only the first Task_Input row is touched. It gets ADMIN_STATUS 3 and a SCHEDULE_TIME of
     * now.
     */
    public void updateAndStartMailFetchingSchedule(DataObject scheduleDO) throws Exception {
        Row input = scheduleDO.getRow("Task_Input");
        // A schedule without a Task_Input row gets a new one tied to its SCHEDULE_ID. The object
        // is then stored with add. An existing row is registered with updateRow and written with
        // update instead.
        boolean isNew = input == null;
        if (isNew) {
            input = new Row("Task_Input");
            input.set("SCHEDULE_ID", scheduleDO.getFirstValue("Schedule", "SCHEDULE_ID"));
            scheduleDO.addRow(input);
        }
        input.set("ADMIN_STATUS", 3);
        input.set("SCHEDULE_TIME", new Timestamp(System.currentTimeMillis()));
        if (isNew) {
            DataAccess.add(scheduleDO);
        } else {
            scheduleDO.updateRow(input);
            DataAccess.update(scheduleDO);
        }
    }

    public void stopMailFetchingSchedule(String reason) throws Exception {
        DataObject d = getMailFetchingScheduleDO();
        // Every Task_Input row of the schedule is set to 4. When there is no schedule, the loop
        // does nothing, but update still runs and the system log still records the stop.
        Iterator it = d.getRows("Task_Input");
        while (it.hasNext()) {
            Row input = (Row) it.next();
            input.set("ADMIN_STATUS", 4);
            d.updateRow(input);
        }
        DataAccess.update(d);
        // The caller's reason is written into the system log entry under Admin and Email Settings.
        ServiceDeskUtil.getInstance().populateSystemLog("Admin", "Email Settings", "Mail fetching schedule stopped", reason, 2, 2);
    }

    /** The stack trace of the innermost cause. */
    public String getRootCauseAsString(Throwable t) {
        // A null throwable gives null instead of a trace.
        if (t == null) {
            return null;
        }
        Throwable root = t;
        // The walk stops at a throwable that reports itself as its own cause, so that case cannot
        // loop here.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StringWriter out = new StringWriter();
        root.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** Logs the counts of mail sending errors and infos since the server started. */
    public void logSendingStats() {
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT LOGLEVEL, COUNT(*) FROM MailLog WHERE LOGTYPE = 2 AND CREATEDTIME >= ? GROUP BY LOGLEVEL")) {
            // Only rows with LOGTYPE 2 created at or after the server start time are counted; the
            // start time is bound as a long.
            ps.setLong(1, ServiceDeskUtil.getInstance().getServerStartTime());
            long errors = 0;
            long infos = 0;
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // LOGLEVEL 1 is added to errors and any other level to infos, so the two
                    // totals cover every matched row.
                    if (rs.getInt(1) == 1) {
                        errors += rs.getLong(2);
                    } else {
                        infos += rs.getLong(2);
                    }
                }
            }
            logger.log(Level.INFO, "Mail sending since the server start: {0} errors, {1} infos", new Object[] { errors, infos });
        } catch (Exception e) {
            // Any failure, including a failed connection, is logged as a warning and not thrown,
            // so a caller is never interrupted by this report.
            logger.log(Level.WARNING, "Cannot read the mail sending statistics", e);
        }
    }
}
