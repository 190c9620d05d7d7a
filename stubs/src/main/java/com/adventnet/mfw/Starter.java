// Stand-in for the maker's application server (not the real product); it does the host's part only.
package com.adventnet.mfw;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.ConfigurationPopulator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Starter
{
    private static Logger logger = Logger.getLogger(Starter.class.getName());
    private static final List<Object> SERVICES = new ArrayList<>();

    private Starter() {
    }

    public static void main(String[] args) throws Exception {
        boot();
        Runtime.getRuntime().addShutdownHook(new Thread(Starter::shutdown));
        logger.log(Level.INFO, "Service desk started; stop it with Ctrl+C.");
        Thread.currentThread().join();
    }

    public static synchronized void boot() throws Exception {
        RelationalAPI api = RelationalAPI.initialize(Settings.get("db.url"));
        Document modules = parse("/module-config.xml");
        if (isNewDatabase(api)) {
            runScript(api, "/schema.sql");
            runScript(api, "/data.sql");
            NodeList populators = modules.getElementsByTagName("populator");
            for (int i = 0; i < populators.getLength(); i++) {
                Element p = (Element) populators.item(i);
                ConfigurationPopulator populator = (ConfigurationPopulator) Class.forName(p.getAttribute("class"))
                        .getDeclaredConstructor().newInstance();
                populator.populate(readDataFile("/" + p.getAttribute("data")));
            }
        }
        if (Settings.getBoolean("mail.standin")) {
            MailServerStandIn.start();
        }
        NodeList services = modules.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Object service = Class.forName(((Element) services.item(i)).getAttribute("class")).getDeclaredConstructor().newInstance();
            service.getClass().getMethod("create", DataObject.class).invoke(service, (Object) null);
            service.getClass().getMethod("start").invoke(service);
            SERVICES.add(service);
        }
        try (Connection c = api.getConnection();
             PreparedStatement ps = c.prepareStatement("MERGE INTO ServerStatus (SERVERID, STARTTIME) KEY (SERVERID) VALUES (1, ?)")) {
            ps.setLong(1, System.currentTimeMillis());
            ps.executeUpdate();
        }
        com.adventnet.taskengine.TaskEngine.getInstance().start();
        WebServer.start();
    }

    public static synchronized void shutdown() {
        WebServer.stop();
        com.adventnet.taskengine.TaskEngine.getInstance().stop();
        for (Object service : SERVICES) {
            try {
                Method stop = service.getClass().getMethod("stop");
                stop.invoke(service);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Could not stop " + service, e);
            }
        }
        SERVICES.clear();
        MailServerStandIn.stop();
    }

    private static boolean isNewDatabase(RelationalAPI api) throws Exception {
        try (Connection c = api.getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
            rs.next();
            return rs.getInt(1) == 0;
        }
    }

    private static void runScript(RelationalAPI api, String resource) throws Exception {
        try (InputStream in = Starter.class.getResourceAsStream(resource); Connection c = api.getConnection();
             Statement s = c.createStatement()) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
                String sql = statement.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!sql.isEmpty()) {
                    s.execute(sql);
                }
            }
        }
    }

    private static Document parse(String resource) throws Exception {
        try (InputStream in = Starter.class.getResourceAsStream(resource)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }

    /** A data file holds one element per row: the element is the table, its attributes the columns. */
    private static DataObject readDataFile(String resource) throws Exception {
        DataObject d = new DataObject();
        NodeList rows = parse(resource).getDocumentElement().getChildNodes();
        for (int i = 0; i < rows.getLength(); i++) {
            if (rows.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) rows.item(i);
            Row row = new Row(e.getTagName());
            NamedNodeMap attributes = e.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                row.set(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
            }
            d.addRow(row);
        }
        return d;
    }
}
