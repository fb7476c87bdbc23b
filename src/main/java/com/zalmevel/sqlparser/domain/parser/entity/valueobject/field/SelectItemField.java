/*
 * Wraps one select-list expression and passes alias lookup and both SQL renderings straight to it.
 * It adds only a flag that the caller sets when the expression holds an aggregate function or a
 * subquery.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

/**
 * 功能描述: select项，记录其中是否含有聚合函数或子查询
 */
public class SelectItemField implements QueryField {

    /**
     * Must be set before getAlias or either toSql method is called, because each of them delegates
     * to it.
     */
    private QueryField queryField;

    /**
     * Starts false and changes only through its setter; rendering never reads it.
     */
    private boolean containsAggregateFuncOrSubSelect = false;

    public QueryField getQueryField() {
        return queryField;
    }

    public void setQueryField(QueryField queryField) {
        this.queryField = queryField;
    }

    public boolean isContainsAggregateFuncOrSubSelect() {
        return containsAggregateFuncOrSubSelect;
    }

    public void setContainsAggregateFuncOrSubSelect(boolean containsAggregateFuncOrSubSelect) {
        this.containsAggregateFuncOrSubSelect = containsAggregateFuncOrSubSelect;
    }

    @Override
    public Alias getAlias() {
        return queryField.getAlias();
    }

    @Override
    public String toSql() {
        return queryField.toSql();
    }

    @Override
    public String toSqlNoAlias() {
        return queryField.toSqlNoAlias();
    }
}
