package com.calvodex.servicedesk.security;

/**
 * Encodes text for safe output into HTML.
 */
public class XSSEncoder
{
    private static XSSEncoder instance;

    public static synchronized XSSEncoder getInstance() {
        if (instance == null) {
            instance = new XSSEncoder();
        }
        return instance;
    }

    /** The text with &amp;, &lt;, &gt;, quotes and apostrophes as HTML entities; "" for null. */
    public String encodeHTML(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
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
