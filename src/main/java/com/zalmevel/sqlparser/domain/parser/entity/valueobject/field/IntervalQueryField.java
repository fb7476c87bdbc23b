/*
 * Holds an INTERVAL amount and unit and renders them as "INTERVAL amount UNIT" using the enum
 * name. BinaryQueryField reads the amount and unit to rewrite date arithmetic for non-MySQL
 * targets. It never carries an alias.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.infrastructure.enums.IntervalTypeEnum;

import net.sf.jsqlparser.expression.Alias;

/**
 * 功能描述: INTERVAL expr unit，由日期函数和日期加减按目标数据库改写
 */
public class IntervalQueryField implements QueryField {

    private QueryField queryField;

    private IntervalTypeEnum intervalType;

    public QueryField getQueryField() {
        return queryField;
    }

    public void setQueryField(QueryField queryField) {
        this.queryField = queryField;
    }

    public IntervalTypeEnum getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(IntervalTypeEnum intervalType) {
        this.intervalType = intervalType;
    }

    @Override
    public Alias getAlias() {
        return null;
    }

    @Override
    public String toSql() {
        // Both parts must be set first; for example, an amount of 1 with DAY gives "INTERVAL 1
        // DAY".
        return "INTERVAL " + queryField.toSql() + " " + intervalType.name();
    }

    @Override
    public String toSqlNoAlias() {
        return toSql();
    }
}
