// Stand-in for the maker's query framework (not the real library): 0 equal, 1 not equal, 2 LIKE,
// 8 IN (an array, or a DerivedColumn subquery); a null value with 0/1 is IS NULL / IS NOT NULL.
// Evaluated on rows held in memory too, for equal and IN, the comparators that in-memory callers use.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

public class Criteria
{
    private final Column column;
    private final Object value;
    private final int comparator;
    private final List<Criteria> conjuncts;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.conjuncts = null;
    }

    private Criteria(List<Criteria> conjuncts) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.conjuncts = conjuncts;
    }

    public Criteria and(Criteria other) {
        if (other == null) {
            return this;
        }
        List<Criteria> all = new ArrayList<>();
        all.add(this);
        all.add(other);
        return new Criteria(all);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public String toSql(List<Object> params) {
        if (conjuncts != null) {
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < conjuncts.size(); i++) {
                sb.append(i > 0 ? " AND " : "").append(conjuncts.get(i).toSql(params));
            }
            return sb.append(')').toString();
        }
        String col = column.toSql();
        switch (comparator) {
            case QueryConstants.EQUAL:
                if (value == null) {
                    return col + " IS NULL";
                }
                params.add(value);
                return col + " = ?";
            case QueryConstants.NOT_EQUAL:
                if (value == null) {
                    return col + " IS NOT NULL";
                }
                params.add(value);
                return col + " <> ?";
            case QueryConstants.LIKE:
                params.add(value);
                return col + " LIKE ?";
            case QueryConstants.IN:
                if (value instanceof DerivedColumn) {
                    return col + " IN (" + ((SelectQueryImpl) ((DerivedColumn) value).getSubQuery()).toSql(params) + ")";
                }
                Object[] values = asArray(value);
                if (values.length == 0) {
                    return "1 = 0";
                }
                StringBuilder sb = new StringBuilder(col).append(" IN (");
                for (int i = 0; i < values.length; i++) {
                    sb.append(i > 0 ? ", ?" : "?");
                    params.add(values[i]);
                }
                return sb.append(')').toString();
            default:
                throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
    }

    /** valueOf gives a column's value of the row. */
    public boolean matches(BiFunction<String, String, Object> valueOf) {
        if (conjuncts != null) {
            return conjuncts.stream().allMatch(c -> c.matches(valueOf));
        }
        Object actual = valueOf.apply(column.getTableAlias(), column.getColumnName());
        switch (comparator) {
            case QueryConstants.EQUAL:
                return same(actual, value);
            case QueryConstants.IN:
                return Arrays.stream(asArray(value)).anyMatch(v -> same(actual, v));
            default:
                throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a.equals(b) || a.toString().equals(b.toString());
    }

    private static Object[] asArray(Object value) {
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        if (value instanceof java.util.Collection) {
            return ((java.util.Collection<?>) value).toArray();
        }
        return new Object[]{value};
    }

    @Override
    public String toString() {
        List<Object> params = new ArrayList<>();
        return toSql(params) + " " + params;
    }
}
