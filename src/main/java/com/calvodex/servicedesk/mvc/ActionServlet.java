/*
 * Reads the action table from WEB-INF/actions.xml once at init, then turns each *.do request into
 * a reflective call. For each request it looks up the mapping by path and, when the mapping names
 * a form, makes a fresh form, resets it and fills it from the request parameters. It then stores
 * the form as a request attribute, makes a fresh action and calls its public execute method. The
 * mappings map is filled only in init and only read by service.
 */
package com.calvodex.servicedesk.mvc;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The dispatcher on *.do: /X.do runs the action of path /X in WEB-INF/actions.xml and forwards to the
 * forward it returns; a null forward means the action wrote the response.
 */
public class ActionServlet extends HttpServlet
{
    private static Logger logger = Logger.getLogger(ActionServlet.class.getName());
    /**
     * Keyed by the action's path without ".do", such as "/SDArchiveWorkOrder".
     */
    private final Map<String, ActionMapping> mappings = new HashMap<>();

    @Override
    public void init() throws ServletException {
        try (InputStream in = getServletContext().getResourceAsStream("/WEB-INF/actions.xml")) {
            // Finds action elements at any depth of the document, not only direct children of the
            // root.
            NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("action");
            for (int i = 0; i < actions.getLength(); i++) {
                Element action = (Element) actions.item(i);
                Map<String, ActionForward> forwards = new HashMap<>();
                // Searches all descendants of this action, so forwards nested deeper still count;
                // a repeated forward name keeps the last one.
                NodeList fwds = action.getElementsByTagName("forward");
                for (int f = 0; f < fwds.getLength(); f++) {
                    Element fwd = (Element) fwds.item(f);
                    forwards.put(fwd.getAttribute("name"), new ActionForward(fwd.getAttribute("path")));
                }
                // The DOM returns "" for a missing attribute, so an absent or empty form attribute
                // becomes null, which means no form.
                String form = action.getAttribute("form");
                // A repeated path replaces the earlier action.
                mappings.put(action.getAttribute("path"), new ActionMapping(action.getAttribute("path"), action.getAttribute("type"),
                        form.isEmpty() ? null : form, forwards));
            }
        } catch (Exception e) {
            // Any read or parse error fails init, so the servlet does not serve with a partial
            // table.
            throw new ServletException("Cannot read WEB-INF/actions.xml", e);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String servletPath = request.getServletPath();
        // Drops the trailing ".do": "/SDArchiveWorkOrder.do" looks up "/SDArchiveWorkOrder".
        ActionMapping mapping = mappings.get(servletPath.substring(0, servletPath.length() - ".do".length()));
        if (mapping == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        ActionForward forward;
        try {
            ActionForm form = null;
            if (mapping.getForm() != null) {
                // A new form per request, made through its public no-argument constructor, so no
                // state is kept between requests.
                form = (ActionForm) Class.forName(mapping.getForm()).getDeclaredConstructor().newInstance();
                form.reset(mapping, request);
                // reset runs before populate, so defaults it sets are overwritten by the submitted
                // parameters.
                populate(form, request);
                String name = form.getClass().getSimpleName();
                // The attribute name is the simple class name with a lowercase first letter:
                // MileStoneForm is stored as "mileStoneForm".
                request.setAttribute(Character.toLowerCase(name.charAt(0)) + name.substring(1), form);
            }
            Object action = Class.forName(mapping.getType()).getDeclaredConstructor().newInstance();
            Method execute = action.getClass().getMethod("execute", ActionMapping.class, ActionForm.class,
                    HttpServletRequest.class, HttpServletResponse.class);
            // execute must be public with exactly this signature; a missing method ends in the
            // ReflectiveOperationException branch below.
            forward = (ActionForward) execute.invoke(action, mapping, form, request, response);
        } catch (InvocationTargetException e) {
            // Rethrows the action's own exception, not the reflective wrapper.
            throw new ServletException("Action " + mapping.getPath() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ServletException("Cannot run action " + mapping.getPath(), e);
        }
        // A null forward means the action has already written the response.
        if (forward != null) {
            request.getRequestDispatcher(forward.getPath()).forward(request, response);
        }
    }

    /** Sets each request parameter through the form's setter of that property. */
    private static void populate(ActionForm form, HttpServletRequest request) {
        // For a parameter "title" the loop looks for a public one-argument method named setTitle;
        // empty names are skipped because charAt(0) would fail on them.
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            String name = parameter.getKey();
            if (name.isEmpty()) {
                continue;
            }
            String[] values = parameter.getValue();
            for (Method m : form.getClass().getMethods()) {
                if (m.getParameterCount() != 1 || !m.getName().equals("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1))) {
                    continue;
                }
                try {
                    m.invoke(form, convert(m.getParameterTypes()[0], values));
                    // Stops at the first setter that accepts the value. A converter
                    // IllegalArgumentException, such as NumberFormatException from "abc" for a
                    // Long, is only logged, and the next overload of the same name is tried.
                    break;
                } catch (IllegalArgumentException e) {
                    logger.log(Level.FINE, "Parameter {0} does not fit {1}", new Object[]{name, m});
                } catch (ReflectiveOperationException e) {
                    logger.log(Level.WARNING, "Cannot set " + name, e);
                }
            }
        }
    }

    /**
     * String gets the first value, String[] gets all the values and Long gets the first value
     * trimmed and parsed: " 42 " becomes 42 and a blank value becomes null. Any other type throws,
     * so that setter is skipped.
     */
    private static Object convert(Class<?> type, String[] values) {
        String value = values[0];
        if (type == String[].class) {
            return values;
        }
        if (type == String.class) {
            return value;
        }
        if (type == Long.class) {
            return value.isBlank() ? null : Long.valueOf(value.trim());
        }
        throw new IllegalArgumentException(type.getName());
    }
}
