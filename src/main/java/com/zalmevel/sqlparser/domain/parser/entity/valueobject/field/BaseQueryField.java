/*
 * Holds a literal SQL fragment and an optional alias and emits the text unchanged. A null value
 * renders as an empty string through defaultString.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述: 原样输出的字段，如列名、常量、*
 */
public class BaseQueryField implements QueryField {

    private String value;

    private Alias alias;

    /**
     * Leaves value null, which renders as an empty string rather than failing.
     */
    public BaseQueryField() {
    }

    public BaseQueryField(String value) {
        this.value = value;
    }

    public BaseQueryField(String value, Alias alias) {
        this.value = value;
        this.alias = alias;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public String toSql() {
        return toSqlNoAlias() + (alias != null ? alias.toString() : "");
    }

    @Override
    public String toSqlNoAlias() {
        return StringUtils.defaultString(value);
    }
}
