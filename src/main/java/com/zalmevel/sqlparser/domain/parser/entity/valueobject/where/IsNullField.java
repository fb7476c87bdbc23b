/*
 * Renders a null test on one expression in one of two spellings chosen by useIsNull: the postfix
 * col ISNULL or col NOT ISNULL, or the standard col IS NULL or col IS NOT NULL. OrderByField reads
 * the not and useIsNull flags to decide whether to rewrite this test for sorting, and the
 * predicate never carries an alias.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.where;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

/**
 * IS NULL实体对象
 */
public class IsNullField implements QueryField {

    private QueryField leftQueryField;

    private boolean not = false;

    private boolean useIsNull = false;

    public IsNullField(QueryField leftQueryField, boolean not, boolean useIsNull) {
        this.leftQueryField = leftQueryField;
        this.not = not;
        this.useIsNull = useIsNull;
    }

    public QueryField getLeftQueryField() {
        return leftQueryField;
    }

    public void setLeftQueryField(QueryField leftQueryField) {
        this.leftQueryField = leftQueryField;
    }

    public boolean isNot() {
        return not;
    }

    public void setNot(boolean not) {
        this.not = not;
    }

    public boolean isUseIsNull() {
        return useIsNull;
    }

    public void setUseIsNull(boolean useIsNull) {
        this.useIsNull = useIsNull;
    }

    @Override
    public String toSql() {
        return useIsNull ? leftQueryField.toSql() + (not ? " NOT" : "") + " ISNULL" :
                leftQueryField.toSql() + " IS " + (not ? "NOT " : "") + "NULL";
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
