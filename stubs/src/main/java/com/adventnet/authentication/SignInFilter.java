// Sign-in stand-in (not the real sign-in service): signs in the login name of HTTP Basic authorization, with
// no password check; no header is anonymous, an unknown name gets 401, and so does an anonymous action (*.do).
// Requests run with the default helpdesk.
package com.adventnet.authentication;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.mdh.MDHThreadLocal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

public class SignInFilter implements Filter
{
    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String header = request.getHeader("Authorization");
        Long userId = null;
        boolean signedIn = header != null && header.regionMatches(true, 0, "Basic ", 0, 6);
        if (signedIn) {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            userId = findUser(colon < 0 ? credentials : credentials.substring(0, colon));
        }
        if (userId == null && (signedIn || request.getServletPath().endsWith(".do"))) {
            HttpServletResponse response = (HttpServletResponse) res;
            response.setHeader("WWW-Authenticate", "Basic realm=\"servicedesk\"");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        if (userId != null) {
            request.getSession().setAttribute("accountID", userId);
        }
        AuthUtil.begin(userId);
        MDHThreadLocal.loadHelpdeskDetails(1L);
        try {
            chain.doFilter(req, res);
        } finally {
            MDHThreadLocal.remove();
            AuthUtil.end();
        }
    }

    private static Long findUser(String login) throws ServletException {
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT USER_ID FROM AaaLogin WHERE NAME = ?")) {
            ps.setString(1, login);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        } catch (Exception e) {
            throw new ServletException("Cannot look up the login " + login, e);
        }
    }
}
