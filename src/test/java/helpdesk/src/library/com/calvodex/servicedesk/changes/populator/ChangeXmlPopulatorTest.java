/*
 * Checks the change roles that a new database holds and the escalation paths that refer to them by
 * role id. It also checks that populate adds no role while a helpdesk is in the CREATING state.
 */
package helpdesk.src.library.com.calvodex.servicedesk.changes.populator;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ChangeXmlPopulatorTest
{
    @BeforeAll
    static void boot() throws Exception {
        TestServer.boot();
    }

    @Test
    void newDatabaseHoldsTheRolesAndTheirEscalationPaths() throws Exception {
        // The Approver id is looked up by name, so the expected path below does not depend on a
        // fixed id.
        Object approver = TestServer.value("SELECT ID FROM ChangeRoles WHERE NAME = 'Approver'");
        assertEquals(3L, TestServer.value("SELECT COUNT(*) FROM ChangeRoles"));
        // For example, if Approver had id 5, the expected XPATH would be
        // "change.roles[?(@.role.id==5)].user".
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM EscalateToN WHERE XPATH = ?",
                "change.roles[?(@.role.id==" + approver + ")].user"));
        // a placeholder of a role that is not in the file stays as it was
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM EscalateToN WHERE XPATH = ?", "{\"changeroles\":\"Line Manager\"}"));
    }

    @Test
    void nothingIsAddedWhileAHelpdeskIsBeingCreated() throws Exception {
        // Helpdesk 50 is removed in finally, so its CREATING state does not affect other tests.
        TestServer.sql("INSERT INTO HelpDesk (HELPDESKID, NAME, STATE) VALUES (50, 'New', 'CREATING')");
        try {
            DataObject d = new DataObject();
            Row role = new Row("ChangeRoles");
            role.set("NAME", "Reviewer");
            d.addRow(role);
            new ChangeXmlPopulator().populate(d);
            // The Reviewer row given to populate is expected not to reach the ChangeRoles table.
            assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM ChangeRoles WHERE NAME = 'Reviewer'"));
        } finally {
            TestServer.sql("DELETE FROM HelpDesk WHERE HELPDESKID = 50");
        }
    }
}
