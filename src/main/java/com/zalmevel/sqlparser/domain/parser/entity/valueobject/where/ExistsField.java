/*
 * Renders an EXISTS or NOT EXISTS predicate by prefixing the right-hand expression's SQL, which is
 * appended exactly as rendered, so any parentheses around a subquery must come from that
 * expression; it carries no alias, and toSqlNoAlias returns the same text.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.where;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

/**
 * EXISTS实体对象
 */
public class ExistsField implements QueryField {

    private QueryField rightQueryField;

    private boolean not = false;

    public ExistsField(QueryField rightQueryField, boolean not) {
        this.rightQueryField = rightQueryField;
        this.not = not;
    }

    public QueryField getRightQueryField() {
        return rightQueryField;
    }

    public void setRightQueryField(QueryField rightQueryField) {
        this.rightQueryField = rightQueryField;
    }

    public boolean isNot() {
        return not;
    }

    public void setNot(boolean not) {
        this.not = not;
    }

    @Override
    public String toSql() {
        return (not ? "NOT " : "") + "EXISTS " + rightQueryField.toSql();
    }

    @Override
    public String toSqlNoAlias() {
        return toSql();
    }

    @Override
    public Alias getAlias() {
        return null;
    }
}
