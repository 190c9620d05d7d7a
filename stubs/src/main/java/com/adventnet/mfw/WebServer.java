// Part of the stand-in for the maker's application server (not the real product): embedded Tomcat 9 serving
// src/main/webapp (from the working directory).
package com.adventnet.mfw;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public final class WebServer
{
    private static Logger logger = Logger.getLogger(WebServer.class.getName());
    private static Tomcat tomcat;
    private static Path baseDir;

    private WebServer() {
    }

    public static synchronized void start() throws Exception {
        Tomcat t = new Tomcat();
        baseDir = Files.createTempDirectory("servicedesk-tomcat");
        t.setBaseDir(baseDir.toString());
        t.getServer().setParentClassLoader(WebServer.class.getClassLoader());
        t.setHostname(Settings.get("http.host"));
        t.setPort(Settings.getInt("http.port"));
        t.getConnector().setProperty("address", Settings.get("http.host"));
        Context context = t.addWebapp("", new File("src/main/webapp").getAbsolutePath());
        ((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
        t.start();
        tomcat = t;
        logger.log(Level.INFO, "Web server on http://{0}:{1}/", new Object[]{Settings.get("http.host"), String.valueOf(getPort())});
    }

    public static synchronized int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    public static synchronized void stop() {
        if (tomcat == null) {
            return;
        }
        try {
            tomcat.stop();
            tomcat.destroy();
        } catch (LifecycleException e) {
            logger.log(Level.WARNING, "Could not stop the web server", e);
        }
        tomcat = null;
        try (Stream<Path> files = Files.walk(baseDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            logger.log(Level.FINE, "Could not remove the web server's work files", e);
        }
    }
}
