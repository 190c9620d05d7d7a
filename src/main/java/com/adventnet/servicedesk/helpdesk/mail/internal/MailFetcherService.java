/*
 * Realigns each helpdesk's stored WorkOrder id sequence with the largest WORKORDERID that helpdesk
 * already has, and runs when the service starts. For each helpdesk id from MDHSettings it queries
 * the maximum id and writes it to CURRENTBATCHEND of the matching sequence row: the SeqGenState
 * table for helpdesk 1, and SDSeqGenState filtered by HELPDESKID for the others. Errors are caught
 * per helpdesk, so one failing helpdesk does not stop the rest. The other lifecycle and message
 * callbacks only log or do nothing.
 */
package com.adventnet.servicedesk.helpdesk.mail.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.query.util.HdSelectQueryUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.mdh.MDHSettings;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MailFetcherService implements MailFetcherServiceMBean, MessageListener
{
    private Logger logger;
    
    public MailFetcherService() {
        this.logger = Logger.getLogger(this.getClass().getName());
        this.logger.log(Level.INFO, "Inside MailFetcherService constructor ");
    }
    
    @Override
    public void start() {
        this.logger.log(Level.INFO, "Inside startService of MailFetcher1.");
        // start() is the only place here that triggers the sequence reset.
        this.resetRequestCounter();
        this.logger.log(Level.INFO, "Inside startService of MailFetcher2.");
    }
    
    @Override
    public void stop() {
        this.logger.log(Level.INFO, "Inside stopService - MF");
    }
    
    @Override
    public void destroy() throws Exception {
    }
    
    @Override
    public void create(final DataObject serviceDO) {
        this.logger.log(Level.INFO, "Inside createService - MF");
    }
    
    public void resetRequestCounter() {
        final Map helpdesks = MDHSettings.getInstance().getHelpdeskDetails();
        Long portalId = null;
        final Iterator it = helpdesks.keySet().iterator();
        while (it.hasNext()) {
            portalId = (Long)it.next();
            try {
                this.logger.log(Level.INFO, "Going to reset the WorkOrderId counter in SeqGenState table.");
                SelectQuery sq = new SelectQueryImpl(Table.getTable("WorkOrder"));
                Column col = Column.getColumn("WorkOrder", "WORKORDERID");
                // An aggregate MAX over WORKORDERID, filtered by helpdesk, yields one row with one
                // column, read below at cell (0, 0).
                final Column maxCol = col.maximum();
                sq.addSelectColumn(maxCol);
                sq.setCriteria(new Criteria(Column.getColumn("WorkOrder", "HELPDESKID"), portalId, QueryConstants.EQUAL));
                final CVTableModel reqModel = HdSelectQueryUtil.getInstance().getTableModel(sq);
                this.logger.log(Level.FINE, "Max id in table model : {0}", reqModel);
                final Object obj = reqModel.getValueAt(0, 0);
                this.logger.log(Level.INFO, "Max id in request : {0}", obj);
                // a helpdesk without requests has nothing to reset
                if (obj == null) {
                    continue;
                }
                final Long woId = (Long)obj;
                // A maximum of zero is treated like a helpdesk with no requests, leaving its
                // sequence row unchanged.
                if (woId == 0L) {
                    continue;
                }
                // Helpdesk 1 keeps its sequence in SeqGenState, matched by name only; every other
                // helpdesk uses SDSeqGenState matched by name and HELPDESKID. Example: helpdesk 1
                // with max id 120 sets CURRENTBATCHEND to 120 on the "WorkOrder.WORKORDERID" row
                // of SeqGenState.
                if (portalId == 1L) {
                    sq = new SelectQueryImpl(Table.getTable("SeqGenState"));
                    // The pattern has no wildcard characters, so this LIKE matches only that
                    // sequence name.
                    final Criteria c = new Criteria(Column.getColumn("SeqGenState", "SEQNAME"), "WorkOrder.WORKORDERID", QueryConstants.LIKE);
                    sq.setCriteria(c);
                    col = Column.getColumn("SeqGenState", "*");
                    sq.addSelectColumn(col);
                    DataObject dObj = DataAccessUtil.getInstance().get(sq);
                    if (dObj.containsTable("SeqGenState")) {
                        final Row row = dObj.getRow("SeqGenState");
                        row.set("CURRENTBATCHEND", obj);
                        // updateRow marks the change in the in-memory DataObject; the update call
                        // that follows writes it to the database.
                        dObj.updateRow(row);
                        dObj = DataAccessUtil.getInstance().update(dObj);
                    }
                }
                else {
                    sq = new SelectQueryImpl(Table.getTable("SDSeqGenState"));
                    Criteria c = new Criteria(Column.getColumn("SDSeqGenState", "SEQNAME"), "WorkOrder.WORKORDERID", QueryConstants.LIKE);
                    c = c.and(Column.getColumn("SDSeqGenState", "HELPDESKID"), portalId, QueryConstants.EQUAL);
                    sq.setCriteria(c);
                    col = Column.getColumn("SDSeqGenState", "*");
                    sq.addSelectColumn(col);
                    DataObject dObj = DataAccessUtil.getInstance().get(sq);
                    if (dObj.containsTable("SDSeqGenState")) {
                        final Row row = dObj.getRow("SDSeqGenState");
                        row.set("CURRENTBATCHEND", obj);
                        dObj.updateRow(row);
                        dObj = DataAccessUtil.getInstance().update(dObj);
                    }
                }
            }
            catch (Exception ee) {
                this.logger.log(Level.SEVERE, "Exception while fetching and setting max id for the workorder.", ee);
            }
        }
    }
    
    @Override
    public void onMessage(final Object msg) {
    }
}
