/*
 * Stand-in of the host platform: SQL text with its bound values, built piece by piece.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text) {
        sql.append(text);
        return this;
    }

    /**
     * Appends "field IN (?,?,...)" with one bound value per element; no elements give a false test.
     */
    public SqlBuilder appendIn(String field, Object[] values) {
        if (values.length == 0) {
            sql.append(" 1 = 0 ");
            return this;
        }
        sql.append(' ').append(field).append(" IN (")
                .append(String.join(",", Collections.nCopies(values.length, "?"))).append(") ");
        params.addAll(Arrays.asList(values));
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
