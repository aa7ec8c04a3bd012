// Replacement for the unserved library LiteOrm (com.litesuits.orm), written for this app's calls: the
// WHERE, GROUP BY and ORDER BY parts of a query on one entity class.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final WhereBuilder whereBuilder;
    private String groupBy;
    private String orderBy;

    private QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        whereBuilder = WhereBuilder.create(queryClass);
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<>(queryClass);
    }

    public QueryBuilder<T> where(String clause, Object... values) {
        whereBuilder.where(clause, values);
        return this;
    }

    public QueryBuilder<T> whereAnd(String clause, Object... values) {
        whereBuilder.append(" AND ", clause, values);
        return this;
    }

    public QueryBuilder<T> groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public QueryBuilder<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
