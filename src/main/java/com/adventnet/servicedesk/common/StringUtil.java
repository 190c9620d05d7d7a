/*
 * Turns HTML into plain text. It removes script, style and comment blocks, turns block tags into
 * spaces and strips the remaining tags. It then decodes numeric entities and six named ones,
 * collapses white space and optionally cuts the result. makeVector separately splits a string into
 * trimmed, non-empty tokens.
 */
package com.adventnet.servicedesk.common;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil
{
    /**
     * Matches decimal entities of up to 7 digits, hex ones of up to 6, or named ones. These digit
     * limits keep Integer.parseInt within int range.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]+);");
    private static final Map<String, String> NAMED = Map.of("nbsp", " ", "amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'");
    private static StringUtil instance;

    public static synchronized StringUtil getInstance() {
        if (instance == null) {
            instance = new StringUtil();
        }
        return instance;
    }

    /** The HTML's text, entities decoded and white space collapsed; cut to maxLen characters when maxLen > 0. */
    public String getUnHTMLTrimmedString(String html, int maxLen) {
        if (html == null) {
            return null;
        }
        // Block tags become spaces so that text from adjacent blocks does not run together. For
        // example, <p>a</p><p>b</p> becomes " a  b ", which later collapses to "a b".
        String text = html.replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>|<!--.*?-->", "")
                .replaceAll("(?i)</?(p|div|li|ul|ol|tr|td|th|table|h[1-6]|blockquote|pre)\\b[^>]*>", " ")
                .replaceAll("<[^>]*>", "");
        Matcher m = ENTITY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String decoded;
            if (name.startsWith("#")) {
                boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
                int cp = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
                // Numbers beyond the valid code point range, such as &#9999999;, are left as
                // written instead of throwing.
                decoded = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
            } else {
                // Names are matched without regard to case. Unknown names such as &copy; stay as
                // written.
                decoded = NAMED.getOrDefault(name.toLowerCase(), m.group());
            }
            // quoteReplacement keeps a decoded $ or backslash from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        m.appendTail(sb);
        text = sb.toString().replaceAll("[\\s\\u00A0]+", " ").trim();
        // The cut comes after collapsing white space. Trimming again drops a space left at the
        // cut, so the result can be shorter than maxLen.
        return maxLen > 0 && text.length() > maxLen ? text.substring(0, maxLen).trim() : text;
    }

    public Vector makeVector(String s, String delim) {
        Vector<String> tokens = new Vector<>();
        if (s == null) {
            return tokens;
        }
        // Each character of delim is a separator, and a run of separators yields no empty token.
        // Tokens that are blank after trimming are dropped, and a null input gives an empty
        // Vector.
        StringTokenizer st = new StringTokenizer(s, delim);
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens;
    }
}
