/*
 * Gives each HTTP request one random Content-Security-Policy nonce, kept as a request attribute.
 */
package com.calvodex.servicedesk.security;

import javax.servlet.http.HttpServletRequest;
import java.security.SecureRandom;
import java.util.Base64;

/** Web security helpers. */
public class SecurityUtil
{
    /**
     * One shared generator for all requests.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SecurityUtil INSTANCE = new SecurityUtil();

    public static SecurityUtil getInstance() {
        return INSTANCE;
    }

    /** The request's Content-Security-Policy nonce, made on first use. */
    public String getCSPNonce(HttpServletRequest request) {
        // Caching in the request attribute makes every call within one request return the same
        // nonce, so page headers and script tags agree.
        String nonce = (String) request.getAttribute("CSP_NONCE");
        if (nonce == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            // Sixteen random bytes encode to 24 Base64 characters, the last two being "=" padding.
            nonce = Base64.getEncoder().encodeToString(bytes);
            request.setAttribute("CSP_NONCE", nonce);
        }
        return nonce;
    }
}
