/*
 * Handles the queue definition admin page. It checks the SDSiteAdmin role, parses the queue id and
 * saves the form on POST. It then reloads the stored queue into a fresh form and adds the
 * technician and org role lists the page shows. Saving writes the QueueDefinition row; on an edit
 * it first deletes the queue's escalations, mail and technician rows, and then the subclass stores
 * the new details through addQueueDetails. Input problems reach the user as failure messages from
 * the request's resource bundle, while data access errors are thrown.
 */
package com.adventnet.servicedesk.setup.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.setup.form.QueueDefForm;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.mvc.ActionForm;
import com.calvodex.servicedesk.mvc.ActionForward;
import com.calvodex.servicedesk.mvc.ActionMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The queue definition page, for SDSiteAdmin only. A POST saves the form (a new queue without queueId;
 * else the stored queue, its details replaced); a GET with a queueId opens that queue.
 */
public abstract class QueueDefAction
{
    private static Logger logger = Logger.getLogger(QueueDefAction.class.getName());

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Users without the role are sent to AuthError before the form is read.
        if (!ServiceDeskUtil.getInstance().isUserContainsRole("SDSiteAdmin")) {
            return mapping.findForward("AuthError");
        }
        QueueDefForm form = (QueueDefForm) actionForm;
        ResourceBundle bundle = ResourcesUtil.getInstance().getResourceBundle(request);
        Long queueId;
        // A non-numeric queue id or site id throws NumberFormatException from toLong, which is
        // caught below. The site id is parsed before any write, so in that case nothing is saved
        // or reloaded.
        try {
            queueId = toLong(form.getQueueId());
            if ("POST".equalsIgnoreCase(request.getMethod())) {
                // After saving, queueId is the id of the new or edited queue, or null when the
                // edited queue no longer exists, so the reload below shows what was stored.
                queueId = saveQueue(queueId, form, request, bundle);
            }
        } catch (NumberFormatException e) {
            HdServiceDeskUtil.addFailureMessage(request, bundle.getString("sdp.admin.queue.invalidnumber"), false);
            queueId = null;
        }
        if (queueId != null) {
            // A fresh form is filled from the database, so the page shows the stored state rather
            // than the submitted values.
            QueueDefForm stored = new QueueDefForm();
            if (loadQueue(queueId, stored, request, bundle)) {
                request.setAttribute("queueDefForm", stored);
            }
        }
        // Both lists are set on every path that passed the role check, including after errors.
        request.setAttribute("technicians", technicians());
        // With null criteria, every OrgRoles row is listed.
        request.setAttribute("orgRoles", names(DataAccess.get("OrgRoles", null), "OrgRoles", "ORGROLEID", "ORGROLENAME"));
        return mapping.findForward("success");
    }

    private Long saveQueue(Long queueId, QueueDefForm form, HttpServletRequest request, ResourceBundle bundle) throws Exception {
        // A missing or blank name stops the save with a message and returns the id unchanged, so
        // an existing queue is shown again. A new queue shows nothing.
        String name = form.getQueueName() == null ? "" : form.getQueueName().trim();
        if (name.isEmpty()) {
            HdServiceDeskUtil.addFailureMessage(request, bundle.getString("sdp.admin.queue.namerequired"), false);
            return queueId;
        }
        Long siteId = toLong(form.getQueueSITEID());
        DataObject queueDO;
        if (queueId == null) {
            queueDO = ResourcesUtil.getInstance().constructDataObject();
            Row queue = new Row("QueueDefinition");
            fill(queue, name, form.getDescription(), siteId);
            queueDO.addRow(queue);
            queueDO = ResourcesUtil.getInstance().add(queueDO);
            // QUEUEID is read back from the row object after the add.
            queueId = (Long) queue.get("QUEUEID");
        } else {
            // Editing a queue that no longer exists reports notfound and returns null, so nothing
            // is reloaded.
            queueDO = queueDO(queueId);
            Row queue = queueDO.getRow("QueueDefinition");
            if (queue == null) {
                HdServiceDeskUtil.addFailureMessage(request, bundle.getString("sdp.admin.queue.notfound"), false);
                return null;
            }
            fill(queue, name, form.getDescription(), siteId);
            queueDO.updateRow(queue);
            ResourcesUtil.getInstance().update(queueDO);
            // The old details are deleted after the row update and before addQueueDetails stores
            // the new ones. A null from addQueueDetails means the new details were not saved after
            // the old ones were already removed.
            deleteQueueDetails(queueId);
        }
        // Details are saved on both paths. A null result gives the detailsnotsaved message instead
        // of saved, and the queue id is still returned.
        if (addQueueDetails(queueDO, form) == null) {
            HdServiceDeskUtil.addFailureMessage(request, bundle.getString("sdp.admin.queue.detailsnotsaved"), false);
        } else {
            request.setAttribute("message", bundle.getString("sdp.admin.queue.saved"));
        }
        logger.fine("Saved queue " + queueId);
        return queueId;
    }

    private static void fill(Row queue, String name, String description, Long siteId) {
        queue.set("QUEUENAME", name);
        queue.set("DESCRIPTION", description);
        queue.set("SITEID", siteId);
    }

    private static DataObject queueDO(Long queueId) throws Exception {
        return DataAccessUtil.get("QueueDefinition", "QUEUEID", queueId);
    }

    private static void deleteQueueDetails(Long queueId) throws Exception {
        // The escalation rows are read first to collect their ESCALATETOID values, because the
        // linked rows can only be found by those ids.
        DataObject escalations = DataAccessUtil.get("QueueEscalation", "QUEUEID", queueId);
        List<Object> mediators = new ArrayList<>();
        Iterator it = escalations.getRows("QueueEscalation");
        while (it.hasNext()) {
            Object id = ((Row) it.next()).get("ESCALATETOID");
            if (id != null) {
                mediators.add(id);
            }
        }
        // EscalateToN and QueueEscalation, which both carry ESCALATETOID, are deleted before the
        // EscalateToMediator rows with those ids.
        DataAccess.delete("EscalateToN", new Criteria(Column.getColumn("EscalateToN", "ESCALATETOID"), mediators.toArray(), QueryConstants.IN));
        DataAccess.delete("QueueEscalation", new Criteria(Column.getColumn("QueueEscalation", "QUEUEID"), queueId, QueryConstants.EQUAL));
        DataAccess.delete("EscalateToMediator", new Criteria(Column.getColumn("EscalateToMediator", "ESCALATETOID"), mediators.toArray(), QueryConstants.IN));
        DataAccess.delete("Queue_Email", new Criteria(Column.getColumn("Queue_Email", "QUEUEID"), queueId, QueryConstants.EQUAL));
        DataAccess.delete("QueueTechnicians", new Criteria(Column.getColumn("QueueTechnicians", "QUEUEID"), queueId, QueryConstants.EQUAL));
    }

    /** False when there is no such queue. */
    private boolean loadQueue(Long queueId, QueueDefForm form, HttpServletRequest request, ResourceBundle bundle) throws Exception {
        Row queue = queueDO(queueId).getRow("QueueDefinition");
        if (queue == null) {
            HdServiceDeskUtil.addFailureMessage(request, bundle.getString("sdp.admin.queue.notfound"), false);
            return false;
        }
        // Ids are written back as text because the form holds them as strings; a null SITEID stays
        // null rather than becoming "null".
        form.setQueueId(queueId.toString());
        form.setQueueName((String) queue.get("QUEUENAME"));
        form.setDescription((String) queue.get("DESCRIPTION"));
        form.setQueueSITEID(queue.get("SITEID") == null ? null : queue.get("SITEID").toString());
        List<String> techs = new ArrayList<>();
        Iterator it = DataAccessUtil.get("QueueTechnicians", "QUEUEID", queueId).getRows("QueueTechnicians");
        while (it.hasNext()) {
            techs.add(((Row) it.next()).get("TECHNICIANID").toString());
        }
        form.setQueueTechnicians(techs.toArray(new String[0]));
        // The subclass fills its group fields after the base fields and the technician list are
        // set.
        getGroupDetails(queueId, form);
        return true;
    }

    /** The helpdesk's technicians, id (as text) to name. */
    private static Map<String, String> technicians() throws Exception {
        Map<String, String> names = new LinkedHashMap<>();
        // Technician ids become text keys so the page can compare them with the form's string ids;
        // LinkedHashMap keeps the order getTechnicians returns.
        for (Object e : HdServiceDeskUtil.getInstance().getTechnicians(null).entrySet()) {
            names.put(((Map.Entry) e).getKey().toString(), (String) ((Map.Entry) e).getValue());
        }
        return names;
    }

    /**
     * Row ids become text keys, and LinkedHashMap keeps the DataObject's row order.
     */
    private static Map<String, String> names(DataObject dobj, String table, String idColumn, String nameColumn) {
        Map<String, String> names = new LinkedHashMap<>();
        Iterator it = dobj.getRows(table);
        while (it.hasNext()) {
            Row row = (Row) it.next();
            names.put(row.get(idColumn).toString(), (String) row.get(nameColumn));
        }
        return names;
    }

    private static Long toLong(String value) {
        // Null or blank gives null, and " 12 " gives 12. Any other non-number throws
        // NumberFormatException, which execute turns into the invalidnumber message.
        return value == null || value.trim().isEmpty() ? null : Long.valueOf(value.trim());
    }

    /** Stores the queue's details for the stored queue held in dataDo; null when they are not saved. */
    public abstract DataObject addQueueDetails(DataObject dataDo, QueueDefForm form);

    /**
     * Subclass hook that fills the form's group fields for the queue; it is called only from
     * loadQueue, after the stored queue is found.
     */
    public abstract void getGroupDetails(Long queueId, QueueDefForm form);
}
