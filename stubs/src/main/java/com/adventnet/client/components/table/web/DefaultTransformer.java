// Stand-in for the maker's list-view framework (not the real library): shows the cell's value as text.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;

public class DefaultTransformer
{
    public void renderCell(TransformerContext ctx) throws Exception {
        Object value = ctx.getPropertyValue();
        ctx.getRenderedAttributes().put("VALUE", value == null ? "" : value.toString());
    }
}
