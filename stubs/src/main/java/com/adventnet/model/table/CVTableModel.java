// Stand-in for the maker's table model (not the real library): a query result as a grid of values.
package com.adventnet.model.table;

import java.util.List;

public class CVTableModel
{
    private final List<Object[]> rows;

    public CVTableModel(List<Object[]> rows) {
        this.rows = rows;
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CVTableModel[");
        for (Object[] r : rows) {
            sb.append(java.util.Arrays.toString(r));
        }
        return sb.append(']').toString();
    }
}
