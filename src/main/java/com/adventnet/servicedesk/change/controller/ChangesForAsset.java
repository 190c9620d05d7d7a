/*
 * Builds the list-view query for the changes linked to one configuration item. It first resolves
 * the item id, list type and view link from the request and view state. The item's top-most CI
 * type then decides whether changes are reached through service definitions or through asset
 * resources and CIs. A "PENDING" list also excludes changes whose workflow status is Completed or
 * Canceled in the Close stage, and the query is limited to a 100-row range. The title is the
 * product name.
 */
package com.adventnet.servicedesk.change.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.cmdb.util.CMDBUtil;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.calvodex.servicedesk.change.ChangeAdminUtil;
import com.calvodex.servicedesk.common.listview.SDTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the changes linked to a configuration item.
 *
 */
public class ChangesForAsset extends SDTableRetrieverAction
{
    public ChangesForAsset()
    {
    }

    private static Logger logger = Logger.getLogger(ChangesForAsset.class.getName());

    /**
     * Creates a SelectQuery to fetch the changes of a configuration item from the database
     *
     * @param viewCtx
     * @return SelectQuery
     * @throws Exception
     */
    @Override
    public SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception
    {

        // The custom view name read here is passed to getSelectQuery below, which supplies the
        // base query that the joins and criteria are added to.
        DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
        Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", "CVNAME");

        // The item id is looked up as a request parameter, then in view state, then as a request
        // attribute; writing it back to state lets a later call find it even when the request no
        // longer carries it.
        String ciid = viewCtx.getRequest().getParameter("ciid");
        if (ciid == null)
        {
            ciid = (String) viewCtx.getStateParameter("ciid");
        }
        if (ciid == null)
        {
            ciid = (String) viewCtx.getRequest().getAttribute("ciid");
        }
        if (ciid != null)
        {
            viewCtx.setStateParameter("ciid", ciid);
        }

        // When neither the request nor the state gives a type, it defaults to "PENDING"; any other
        // value skips the status filter further down.
        String type = viewCtx.getRequest().getParameter("TYPE");
        if (type == null)
        {
            type = (String) viewCtx.getStateParameter("TYPE");
        }
        if (type == null)
        {
            type = "PENDING";
        }
        if (type != null)
        {
            viewCtx.setStateParameter("TYPE", type);
        }

        String viewlink = viewCtx.getRequest().getParameter("viewlink");
        if (viewlink == null)
        {
            viewlink = (String) viewCtx.getStateParameter("viewlink");
        }
        if (viewlink != null)
        {
            viewCtx.setStateParameter("viewlink", viewlink);
        }
        // The id is parsed with new Long, so a null or non-numeric ciid throws
        // NumberFormatException here. Using the top-most parent type lets a subtype of a service
        // type take the service branch.
        Long ciTypeid = CMDBUtil.getInstance().getCITypeId(new Long(ciid));
        Long parentid = CMDBUtil.getInstance().getTopMostParentCITypeID(ciTypeid);
        String ciType = CMDBUtil.getInstance().getCIType(parentid);

        SelectQuery sql = getSelectQuery(customViewId, viewCtx);

        // The initiator's user row is joined to add the user id and VIP flag columns to each
        // change row.
        sql.addJoin(new Join("ChangeDetails","SDUser",new String[] {"INITIATORID"},new String[] {"USERID"},"ChangeDetails","SDUser",1));
        sql.addSelectColumn(Column.getColumn("SDUser","USERID"));
        sql.addSelectColumn(Column.getColumn("SDUser","ISVIPUSER","ISVIPUSER") );
        Criteria crit = null;
        logger.log(Level.FINE, "fetchandcacheselectquery():: various parameters CIID {0} type {1} citype {2}", new Object[]
                                                                                                                       {
                    ciid, type, ciType
                                                                                                                       });
        // Service-type items are matched against the edited names of the three service CI types;
        // any other type falls through to the asset branch.
        if (ciType.equals(CMDBUtil.getInstance().getEditedCIType("IT Service")) || ciType.equals(CMDBUtil.getInstance().getEditedCIType("Business Service")) || ciType.equals(CMDBUtil.getInstance().getEditedCIType("Services")))
        {

            sql.addSelectColumn(new Column("ChangeToService","SERVICEID"));
            sql.addSelectColumn(new Column("ChangeToService","CHANGEID"));
            String[] pks = { "CHANGEID" };
            sql.addJoin(new Join("ChangeDetails","ChangeToService",pks,pks,1));
            sql.addJoin(new Join("ChangeToService","ServiceDefinition",new String[] {"SERVICEID"},new String[] {"SERVICEID"},1));
            sql.addSelectColumn(new Column("ServiceDefinition","SERVICEID"));
            sql.addSelectColumn(new Column("ServiceDefinition","CIID"));
            // Services reach the item through ChangeToService and ServiceDefinition, so the filter
            // is on the service definition's CIID rather than on CI.
            crit = new Criteria(Column.getColumn("ServiceDefinition","CIID"),new Long(ciid),QueryConstants.EQUAL);

        }
        else
        {

            sql.addSelectColumn(new Column("ChangeToAsset","ASSETID"));
            sql.addSelectColumn(new Column("ChangeToAsset","CHANGEID","Asset_PID"));
            String[] pks = { "CHANGEID" };
            // The asset link table is inner-joined, so only changes with an asset link can appear;
            // Resources then maps the asset to its CI for the filter below.
            sql.addJoin(new Join("ChangeDetails","ChangeToAsset",pks,pks,QueryConstants.INNER_JOIN));
            sql.addJoin(new Join("ChangeToAsset","Resources",new String[] {"ASSETID"},new String[] {"RESOURCEID"},1));
            sql.addJoin(new Join("Resources","CI",new String[] {"CIID"},new String[] {"CIID"},1));
            crit = new Criteria(Column.getColumn("CI","CIID"),new Long(ciid),QueryConstants.EQUAL);

        }
        // Both status ids are looked up by name under the Close stage, for use by the pending
        // filter.
        Long compID = ChangeAdminUtil.getInstance().getStatusId(ChangeAdminUtil.getInstance().getStageId("Close"),"Completed");
        Long rejectedID = ChangeAdminUtil.getInstance().getStatusId(ChangeAdminUtil.getInstance().getStageId("Close"),"Canceled");
        // For example, type "PENDING" gives CIID = ciid AND WFSTATUSID != Completed AND WFSTATUSID
        // != Canceled, while type "ALL" keeps only CIID = ciid.
        if (type.equals("PENDING"))
        {
            // exclude completed and canceled changes
            crit = crit.and(new Criteria(Column.getColumn("ChangeDetails","WFSTATUSID"),compID,QueryConstants.NOT_EQUAL));
            crit = crit.and(new Criteria(Column.getColumn("ChangeDetails","WFSTATUSID"),rejectedID,QueryConstants.NOT_EQUAL));
        }

        sql.setCriteria(crit);
        // The range starts at 0 and spans 100 rows.
        sql.setRange(new Range(0, 100));
        logger.log(Level.FINE, "fetchandcacheselectquery() SQL returned is : {0}", new Object[]
                                                                                               {
                                                                                                   sql
                                                                                               });
        return sql;
    }

    /**
     * The title is the product name, whatever the view context holds.
     */
    public String getTitle(ViewContext vc)
    {
        return(SDDataManager.getInstance().getProductName());
    }
}
