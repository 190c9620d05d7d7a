// Stand-in for the maker's list-view framework (not the real library): serves <ViewName>.cc as an HTML table
// of the controller's query, cells by the transformer, then the view's state parameters.
package com.adventnet.client.view.web;

import com.adventnet.authentication.AuthUtil;
import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ViewServlet extends HttpServlet
{
    private static Logger logger = Logger.getLogger(ViewServlet.class.getName());
    /** View state per user (HTTP Basic keeps no session) or, anonymous, per session; and per view. */
    private static final Map<String, Map<String, Object>> STATES = new ConcurrentHashMap<>();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String path = req.getServletPath();
        String viewName = path.substring(path.lastIndexOf('/') + 1, path.length() - ".cc".length());
        try {
            DataObject config = ViewConfigurations.getViewConfiguration(viewName);
            if (config == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No view " + viewName);
                return;
            }
            ViewContext ctx = new ViewContext(viewName, req, new ViewModel(config), stateOf(req, viewName));
            TableRetrieverAction controller = (TableRetrieverAction) newInstance((String) config.getFirstValue("ACTableViewConfig", "CONTROLLER"));
            SelectQuery query;
            try {
                query = controller.fetchAndCacheSelectQuery(ctx);
            } catch (Exception e) {
                logger.log(Level.INFO, "View " + viewName + " refused the request", e);
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                resp.setContentType("text/html;charset=UTF-8");
                resp.getWriter().print("<html><body><p class=\"error\">" + escape(String.valueOf(e.getMessage())) + "</p></body></html>");
                return;
            }
            List<Map<String, Object>> rows = RelationalAPI.getInstance().executeQuery(query);
            String transformerClass = (String) config.getFirstValue("ACTableViewConfig", "TRANSFORMER");
            DefaultTransformer transformer = transformerClass == null ? new DefaultTransformer() : (DefaultTransformer) newInstance(transformerClass);
            render(resp, ctx, controller.getTitle(ctx), config, rows, transformer);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    private static Map<String, Object> stateOf(HttpServletRequest req, String viewName) {
        Long userId = AuthUtil.hasUserContext() ? AuthUtil.getUserId() : null;
        String owner = userId != null ? "user:" + userId : "session:" + req.getSession().getId();
        return STATES.computeIfAbsent(owner + ":" + viewName, k -> new ConcurrentHashMap<>());
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static void render(HttpServletResponse resp, ViewContext ctx, String title, DataObject config,
                               List<Map<String, Object>> rows, DefaultTransformer transformer) throws Exception {
        List<DataObject> columns = new ArrayList<>();
        Iterator it = config.getRows("ACColumnConfiguration");
        while (it.hasNext()) {
            Row c = (Row) it.next();
            if (Boolean.TRUE.equals(c.get("VISIBLE"))) {
                DataObject column = new DataObject();
                column.addRow(c);
                columns.add(column);
            }
        }
        resp.setContentType("text/html;charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.print("<html><head><title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>\n");
        out.print("<table id=\"" + escape(ctx.getViewName()) + "\">\n<tr>");
        for (DataObject c : columns) {
            out.print("<th>" + escape((String) c.getFirstValue("ACColumnConfiguration", "DISPLAYNAME")) + "</th>");
        }
        out.print("</tr>\n");
        for (Map<String, Object> row : rows) {
            out.print("<tr>");
            for (DataObject c : columns) {
                TransformerContext cell = new TransformerContext(ctx, c, row);
                transformer.renderCell(cell);
                Map<?, ?> a = cell.getRenderedAttributes();
                Object css = a.get("CSSCLASS");
                out.print(css == null ? "<td>" : "<td class=\"" + escape(css.toString()) + "\">");
                String value = escape(String.valueOf(a.get("VALUE") == null ? "" : a.get("VALUE")));
                if (a.get("LINK") != null) {
                    Object linkAttr = a.get("LINK_ATTR");
                    out.print("<a href=\"" + escape(a.get("LINK").toString()) + "\"" + (linkAttr == null ? "" : linkAttr) + ">" + value + "</a>");
                } else {
                    out.print(value);
                }
                out.print("</td>");
            }
            out.print("</tr>\n");
        }
        out.print("</table>\n<table class=\"viewstate\">\n");
        for (Map.Entry<String, Object> e : new TreeMap<>(ctx.getStateParameters()).entrySet()) {
            out.print("<tr><th>" + escape(e.getKey()) + "</th><td>" + escape(String.valueOf(e.getValue())) + "</td></tr>\n");
        }
        out.print("</table></body></html>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
