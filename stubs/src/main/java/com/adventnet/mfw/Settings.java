// Part of the stand-in for the maker's application server (not the real product): servicedesk.properties,
// each key overridable by a -D system property.
package com.adventnet.mfw;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Settings
{
    private static final Properties FILE = new Properties();

    static {
        try (InputStream in = Settings.class.getResourceAsStream("/servicedesk.properties")) {
            if (in != null) {
                FILE.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Settings() {
    }

    public static String get(String key) {
        return System.getProperty(key, FILE.getProperty(key));
    }

    public static int getInt(String key) {
        return Integer.parseInt(get(key).trim());
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }
}
