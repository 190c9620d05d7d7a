/*
 * Saves the populated DataObject unless help desk creation is in process, then turns EscalateToN
 * XPATH placeholders that name a change role into JSON-path expressions keyed by that role's ID.
 * Role rows are read first to build a placeholder-to-ID map, which the second pass uses to match
 * and rewrite escalation rows.
 */
package helpdesk.src.library.com.calvodex.servicedesk.changes.populator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import com.adventnet.persistence.xml.ConfigurationPopulator;
import com.calvodex.mdh.MDHSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeXmlPopulator implements ConfigurationPopulator {

	private static final Logger LOGGER = Logger.getLogger(ChangeXmlPopulator.class.getName());
	@Override
	public void populate(DataObject dataObject) throws ConfigurationPopulationException {
		try {
			if(!MDHSettings.getInstance().isHelpDeskCreationInProcess()) {
				DataAccess.add(dataObject);
				List<String> rolesToPopulate = new ArrayList<>();
				HashMap<String, Long> roleDataMap = new HashMap<>();

				Iterator iterator = dataObject.getRows("ChangeRoles");
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Long id = (Long) row.get("ID");
					String name = (String) row.get("NAME");
					// For a role named Approver the key is {"changeroles":"Approver"}, and it must
					// equal the stored XPATH text exactly to be found.
					String dummyValue = "{\"changeroles\":\"" + name + "\"}";
					roleDataMap.put(dummyValue, id);
					rolesToPopulate.add(dummyValue);
				}
				// Only escalation rows whose XPATH is one of the built placeholders are returned.
				iterator = dataObject.getRows("EscalateToN", new Criteria(Column.getColumn("EscalateToN", "XPATH"), rolesToPopulate.toArray(new String[0]), QueryConstants.IN));
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Long populatedRoleId = roleDataMap.get(row.get("XPATH"));
					if(populatedRoleId != null){
						// For example, role ID 5 gives change.roles[?(@.role.id==5)].user.
						row.set("XPATH", "change.roles[?(@.role.id==" + populatedRoleId + ")].user");
						dataObject.updateRow(row);
					}
				}
				DataAccess.update(dataObject);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while populating change-sample-entries.xml" + e);
			// Failures from add, lookup or update all surface wrapped here.
			throw new ConfigurationPopulationException(e);
		}
	}
}
