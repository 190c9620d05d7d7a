package com.calvodex.servicedesk.security;

import javax.servlet.http.HttpServletRequest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Web security helpers.
 */
public class SecurityUtil
{
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecurityUtil instance;

    public static synchronized SecurityUtil getInstance() {
        if (instance == null) {
            instance = new SecurityUtil();
        }
        return instance;
    }

    /** The request's Content-Security-Policy nonce: made on first use, the same for the rest of the request. */
    public String getCSPNonce(HttpServletRequest request) {
        String nonce = (String) request.getAttribute("CSP_NONCE");
        if (nonce == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            nonce = Base64.getEncoder().encodeToString(bytes);
            request.setAttribute("CSP_NONCE", nonce);
        }
        return nonce;
    }
}
