/*
 * Escapes the five HTML-significant characters of a string through one shared instance.
 */
package com.calvodex.servicedesk.security;

/** Encodes text for safe output into HTML. */
public class XSSEncoder
{
    private static final XSSEncoder INSTANCE = new XSSEncoder();

    public static XSSEncoder getInstance() {
        return INSTANCE;
    }

    /** "" for null. */
    public String encodeHTML(String value) {
        // Null gives the empty string, so templates can print absent values directly.
        if (value == null) {
            return "";
        }
        // The 16 extra chars leave room for a few entities before the builder grows.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        // Each special character becomes its entity and every other character is copied unchanged:
        // "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(ch);
            }
        }
        return sb.toString();
    }
}
