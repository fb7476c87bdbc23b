/*
 * Models one WHEN ... THEN branch of a CASE expression, holding the condition and the result as
 * query fields and rendering them by joining their SQL.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

public class WhenQueryField implements QueryField {

    private QueryField whenQueryField;
    private QueryField thenQueryField;

    public WhenQueryField(QueryField whenQueryField, QueryField thenQueryField) {
        this.whenQueryField = whenQueryField;
        this.thenQueryField = thenQueryField;
    }

    public QueryField getWhenQueryField() {
        return whenQueryField;
    }

    public void setWhenQueryField(QueryField whenQueryField) {
        this.whenQueryField = whenQueryField;
    }

    public QueryField getThenQueryField() {
        return thenQueryField;
    }

    public void setThenQueryField(QueryField thenQueryField) {
        this.thenQueryField = thenQueryField;
    }

    @Override
    public Alias getAlias() {
        // A branch carries no alias of its own.
        return null;
    }

    @Override
    public String toSql() {
        // Both fields must be non-null here. For example, a condition rendering "a = 1" and a
        // result rendering "'x'" give "WHEN a = 1 THEN 'x'".
        return "WHEN " + whenQueryField.toSql() + " THEN " + thenQueryField.toSql();
    }

    @Override
    public String toSqlNoAlias() {
        // Same text as toSql, because there is never an alias to drop.
        return this.toSql();
    }
}
