package com.adventnet.servicedesk.common.listview;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;

/**
 * The product's cell renderer: the cell's text and an empty LINK_ATTR.
 */
public class SDDefaultTransformer extends DefaultTransformer
{
    @Override
    public void renderCell(TransformerContext ctx) throws Exception {
        super.renderCell(ctx);
        ctx.getRenderedAttributes().put("LINK_ATTR", "");
    }
}
