/*
 * Wraps one expression in parentheses and can attach an alias after the closing parenthesis.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

/**
 * 功能描述: 括号表达式 (expr)
 */
public class ParenthesisQueryField implements QueryField {

    private QueryField queryField;

    private Alias alias;

    public ParenthesisQueryField(QueryField queryField, Alias alias) {
        this.queryField = queryField;
        this.alias = alias;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public String toSql() {
        // The alias text is appended directly, with no separator added here. The inner expression
        // is printed with toSql, so any alias of its own stays inside the parentheses.
        return toSqlNoAlias() + (alias != null ? alias.toString() : "");
    }

    @Override
    public String toSqlNoAlias() {
        return "(" + queryField.toSql() + ")";
    }
}
