/*
 * Runs as a scheduled task that rebuilds the short description of each work log charge from its
 * full description. It first clears SHORT_DESCRIPTION in batches. It then repeatedly selects rows
 * that have a description but no short description, derives text that keeps its line breaks, and
 * writes it back. The second phase therefore depends on the first having nulled every short
 * description. When the loops finish it stores a completion flag in global config and suspends the
 * WorklogShortDescUnicodeUpdateTemplate task; an exception thrown before the flag is written
 * leaves the flag unset.
 */
package com.calvodex.servicedesk.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.admin.util.AdminUtil;
import com.adventnet.servicedesk.common.StringUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.servicedesk.utils.SDPersistenceBeanUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WorklogShortDesc implements Task{
	
	private Logger logger = Logger.getLogger(WorklogShortDesc.class.getName());			

	@Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		logger.log(Level.INFO, "Updating work log short description via Schedule");
		long startTime = System.currentTimeMillis();
		try{
			SelectQuery shortDescQry = new SelectQueryImpl(Table.getTable("ChargesTable"));
			shortDescQry.addSelectColumn(Column.getColumn("ChargesTable", "CHARGEID"));
			// NOT_EQUAL against null selects non-null values. Only rows having both a
			// description and a short description are cleared.
			shortDescQry.setCriteria(new Criteria(Column.getColumn("ChargesTable", "DESCRIPTION"), null, QueryConstants.NOT_EQUAL)
			.and(new Criteria(Column.getColumn("ChargesTable", "SHORT_DESCRIPTION"), null, QueryConstants.NOT_EQUAL)));
			// Each update clears at most 10000 matching ids. Cleared rows stop matching the
			// criteria, so the loop repeats until an update touches no row.
			shortDescQry.setRange(new Range(1,10000));
			int updateCount;
			
			// Clear existing short descriptions in batches until none remain
			do
			{
				UpdateQuery uq = new UpdateQueryImpl("ChargesTable");
				uq.setUpdateColumn("SHORT_DESCRIPTION", null);
				uq.setCriteria(new Criteria(new Column("ChargesTable","CHARGEID"),new DerivedColumn("CHARGEID", shortDescQry), QueryConstants.IN));
				updateCount = SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.update(uq);
			}
			while(updateCount>0);
			
			logger.log(Level.INFO, "Updated work log short description as null for all the records.");
				
			// Regenerate short descriptions in batches, keeping line breaks
			while(true){
				SelectQueryImpl sq =  new SelectQueryImpl(new Table("ChargesTable"));
				sq.setCriteria(new Criteria(new Column("ChargesTable","DESCRIPTION"),null,QueryConstants.NOT_EQUAL));
				// The second setCriteria call wraps the first criteria with and, so a row needs a
				// description and a null short description.
				sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("ChargesTable","SHORT_DESCRIPTION"),null,QueryConstants.EQUAL)));
				sq.addSelectColumn(Column.getColumn("ChargesTable","CHARGEID"));
				sq.addSelectColumn(Column.getColumn("ChargesTable","DESCRIPTION"));
				sq.addSelectColumn(Column.getColumn("ChargesTable","SHORT_DESCRIPTION"));
				sq.addSortColumn(new SortColumn(new Column("ChargesTable","CHARGEID"),false));
				// Rows are read 1000 at a time. Updated rows gain a short description and drop out
				// of the criteria, so the loop ends once a query returns no ChargesTable rows.
				sq.setRange(new Range(1,1000));

				DataObject DO = SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.get(sq);
				if(!DO.containsTable("ChargesTable")){
					break;
				}
				Iterator it = DO.getRows("ChargesTable");
				while(it.hasNext()){
					Row r = (Row) it.next();
					// Tags such as <br>, <br/> and <br /> are swapped for a marker before the HTML
					// is stripped, then restored as <br />, so line breaks survive
					// getUnHTMLTrimmedString.
					String shortDescription = StringUtil.getInstance().getUnHTMLTrimmedString(r.getString("DESCRIPTION").replaceAll("<br\\s*/?>", "br2br"),0);
					shortDescription =shortDescription.replaceAll("br2br", "<br />");
					r.set("SHORT_DESCRIPTION", shortDescription);
					DO.updateRow(r);
				}
				DataObject updatedDO = SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.update(DO);
				logger.log(Level.INFO, "Updated work log short description for {0} records", updatedDO.size("ChargesTable"));
			}	

			logger.log(Level.INFO, "All Data Migrated!!");
			GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("shortDescMigrationCompleted", "worklog", "true");
			// Elapsed milliseconds are divided by 60000 to give minutes; for example, 90000 ms is
			// logged as 1.5.
			logger.log(Level.INFO, "Completed Work log Short Description Migration in {0} minutes",  (double)(System.currentTimeMillis()-startTime)/(1000*60));
			AdminUtil.getInstance().suspendTask("WorklogShortDescUnicodeUpdateTemplate");
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error while updating work log short description in schedule", e);
		}
	}
	
	@Override
	public void stopTask() throws TaskExecutionException {
		

	}

}
