package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

/** Request (service) templates. */
public class ServiceTemplateUtil
{
    private static final ServiceTemplateUtil INSTANCE = new ServiceTemplateUtil();

    public static ServiceTemplateUtil getInstance() {
        return INSTANCE;
    }

    /** The template's default ServiceSLAAssociation; null when none. */
    public Long getDefaultSlaAssociationId(Long templateId) throws Exception {
        return (Long) DataAccess.get("ServiceSLAAssociation", new Criteria(Column.getColumn("ServiceSLAAssociation", "TEMPLATEID"), templateId, QueryConstants.EQUAL)
                .and(Column.getColumn("ServiceSLAAssociation", "ISDEFAULT"), true, QueryConstants.EQUAL)).getFirstValue("ServiceSLAAssociation", "ASSOCIATIONID");
    }

    /** Technicians may see the cost of a service request; its requester may not. */
    public boolean isUserAllowedToViewCost(Long woId) throws Exception {
        return "Technician".equals(ServiceDeskUtil.getInstance().getUserType());
    }
}
