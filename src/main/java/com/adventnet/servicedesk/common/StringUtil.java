package com.adventnet.servicedesk.common;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String helpers of the product.
 */
public class StringUtil
{
    private static StringUtil instance;

    public static synchronized StringUtil getInstance() {
        if (instance == null) {
            instance = new StringUtil();
        }
        return instance;
    }

    /** The trimmed, non-empty tokens of s between the delimiter's characters. */
    public Vector makeVector(String s, String delim) {
        Vector<String> tokens = new Vector<>();
        if (s == null) {
            return tokens;
        }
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
