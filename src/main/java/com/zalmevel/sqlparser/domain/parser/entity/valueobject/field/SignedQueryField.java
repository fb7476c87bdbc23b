/*
 * Puts a single sign character in front of another expression's SQL and takes its alias from that
 * inner expression.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

/**
 * 功能描述: 带符号的表达式，如 -a、+1
 */
public class SignedQueryField implements QueryField {

    private char sign;

    private QueryField queryField;

    public SignedQueryField(char sign, QueryField queryField) {
        this.sign = sign;
        this.queryField = queryField;
    }

    @Override
    public Alias getAlias() {
        return queryField.getAlias();
    }

    @Override
    public String toSql() {
        // The right operand is a String, so + joins text rather than adding numbers: sign '-' with
        // inner "a" gives "-a".
        return sign + queryField.toSql();
    }

    @Override
    public String toSqlNoAlias() {
        return sign + queryField.toSqlNoAlias();
    }
}
