/*
 * Renders a function's argument list, prefixed by "distinct " or "all ", with the arguments joined
 * by ", ". It never carries an alias, so toSql and toSqlNoAlias match.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 功能描述: 函数参数前的 distinct / all，如 count(distinct a)
 */
public class DistinctAndAllQueryField implements QueryField {

    private List<QueryField> queryFields;

    /**
     * When both flags are true, distinct is used and "all" is not written.
     */
    private boolean distinct = false;

    private boolean allColumns = false;

    public void setQueryFields(List<QueryField> queryFields) {
        this.queryFields = queryFields;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void setAllColumns(boolean allColumns) {
        this.allColumns = allColumns;
    }

    @Override
    public Alias getAlias() {
        return null;
    }

    @Override
    public String toSql() {
        // For example, distinct with [a, b] gives "distinct a, b", and neither flag gives "a, b".
        // queryFields must be set first.
        return (distinct ? "distinct " : allColumns ? "all " : "")
                + queryFields.stream().map(Dml::toSql).collect(Collectors.joining(", "));
    }

    @Override
    public String toSqlNoAlias() {
        return toSql();
    }
}
