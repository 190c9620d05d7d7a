/*
 * Starts or stops the background mail-fetching schedule for the current helpdesk, based on a
 * request whose "operation" parameter is "start" or "stop". Only POST requests carrying one of
 * those two values get through; anything else forwards to "AuthError". A start must first pass
 * three guards: the portal is not retired or license-expired, no schedule is already running, and
 * an enabled OAuth mail type has tokens. Each failed guard sets a failure alert and returns to
 * "ConfigureEmail". The result of the schedule change itself also lands on "ConfigureEmail".
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.common.MailUtilities;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.authentication.oauth.util.OauthMailUtil;
import com.calvodex.servicedesk.mail.core.fetcher.MailFetcher;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.mvc.ActionForward;
import com.calvodex.servicedesk.mvc.ActionMapping;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FetchStatusAction {

    Logger logger = Logger.getLogger(FetchStatusAction.class.getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        logger.log(Level.INFO, "FSA Into the Fetchstatus action...");
        logger.log(Level.INFO,"Inside submit value");
        // isStop starts true so that only an explicit "start" flips it; every other path,
        // including a missing helpdesk, ends up in the stop branch.
        boolean isStop = true;
        ResourceBundle bnd = ResourcesUtil.getInstance().getResourceBundle(request);
        if ((request.getParameter("operation") != null) && (("start".equals(request.getParameter("operation"))) || ("stop".equals(request.getParameter("operation"))))) {
            // The method check runs only after the operation value is accepted, so a GET with
            // "start" or "stop" yields AuthError without touching the schedule.
            if (!"post".equalsIgnoreCase(request.getMethod())) {
                return mapping.findForward("AuthError");
            }
            if (!"stop".equals(request.getParameter("operation"))) {
                isStop = false;
            }
            Long helpdeskId = MDHThreadLocal.getHelpdesk();
            String helpdeskName = MDHSettings.getInstance().getHelpdeskName(helpdeskId);
            // The guards below apply only to a start; a stop request with a helpdesk goes straight
            // to the stop branch.
            if (helpdeskId != null) {
                if (!isStop) {
                    if (MDHSettings.getInstance().isRetiredOrLicenseExpiredHelpdesk(helpdeskId)) {
                        logger.log(Level.INFO, "Given portal - {0} is either retired or license expired. Hence, mail fetching schedule cannot be started", new String[] { helpdeskName });
                        MailUtilities.setFailureAlert(request, bnd.getString("mail.schedule.start.retired.error"));
                        return mapping.findForward("ConfigureEmail");
                    }
                    // A duplicate start is refused, and the refusal is recorded in the system log
                    // as well as shown to the user.
                    if (MailFetcher.isScheduleRunning(helpdeskId)) {
                        logger.log(Level.INFO, "Schedule already running in the background. Hence, mail fetching schedule cannot be started for this portal - {0}", new String[] { helpdeskName });
                        HdServiceDeskUtil.getInstance().populateSystemLog("Admin", "Email Settings", "Mail fetching schedule cannot be started because a schedule is already running in the background.", "Another mail fetching schedule is running in the background", 1, 2);
                        MailUtilities.setFailureAlert(request, bnd.getString("mail.schedule.start.duplicate.error"));
                        return mapping.findForward("ConfigureEmail");
                    }
                    String oauthMailType = OauthMailUtil.getInstance().getEnabledOauthMailType();
                    // Tokens are checked only when some OAuth mail type is enabled; a null type
                    // skips the check.
                    if ((oauthMailType != null) && !OauthMailUtil.getInstance().tokensExist(true, oauthMailType)) {
                        MailUtilities.setFailureAlert(request, bnd.getString("auth.oauth.error.accesstoken.absent") + "<br><br>" + bnd.getString("auth.oauth.error.accesstoken.absent.info"));
                        return mapping.findForward("ConfigureEmail");
                    }
                }
            } else {
                logger.log(Level.INFO, "Helpdesk ID is null. Hence, mail fetching schedule cannot be started");
                // With no helpdesk in the thread context, a start request is turned into a stop,
                // so the stop branch below runs instead.
                isStop = true;
            }
            try {
                if (!isStop) {
                    DataObject scheduleDO = MailUtilities.getInstance().getMailFetchingScheduleDO();
                    logger.log(Level.FINE, "scheduler do::{0}", scheduleDO);
                    // The schedule may not exist yet: when the data object lacks a "Schedule"
                    // table, a new schedule is added; otherwise the stored one is updated and
                    // started.
                    if (!scheduleDO.containsTable("Schedule")) {
                        MailUtilities.getInstance().addMailFetchingSchedule(true);
                    } else {
                        MailUtilities.getInstance().updateAndStartMailFetchingSchedule(scheduleDO);
                    }
                } else {
                    MailUtilities.getInstance().stopMailFetchingSchedule("Fetching stopped by user from UI");
                }
            } catch (Exception e) {
                logger
                        .log(Level.SEVERE, "Exception occurred while updating MailFetching ", e);
                HdServiceDeskUtil.getInstance().populateSystemLog("Admin", "Email Settings", "Exception occurred while updating MailFetching", e.toString(), 1, 2);
                HdServiceDeskUtil.addFailureMessage(request, ResourcesUtil.getInstance().getResourceBundle(request).getString(
                        "sdp.admin.email.fetchstatus.failure"), true);
            }
            return mapping.findForward("ConfigureEmail");
        }
        // Reached when "operation" is missing or is neither "start" nor "stop".
        return mapping.findForward("AuthError");
    }
}
