// Replacement for the unserved library LiteOrm (com.litesuits.orm), written for this app's calls: a
// WHERE clause with "?" placeholders and its values.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /** Replaces the clause so far. */
    public WhereBuilder where(String clause, Object... values) {
        where.setLength(0);
        args.clear();
        return append(null, clause, values);
    }

    WhereBuilder append(String operator, String clause, Object... values) {
        if (operator != null && where.length() > 0) where.append(operator);
        where.append(clause);
        if (values != null) args.addAll(Arrays.asList(values));
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** The clause, or null when there is none. */
    public String createWhereString() {
        return where.length() == 0 ? null : where.toString();
    }

    /** The values as text, the way SQLite's rawQuery binds them; booleans become 1 and 0. */
    public String[] transToStringArray() {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            Object arg = args.get(i);
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return strings;
    }
}
