/*
 * Renders IFNULL by delegating to a FunctionQueryField of type IFNULL built from the two inner
 * fields, so the current function map chooses the output. When no conversion applies, the output
 * is IFNULL(a, b).
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;

import net.sf.jsqlparser.expression.Alias;

import java.util.Arrays;

/**
 * 功能描述: IFNULL(expr1, expr2)，按目标数据库的函数转换表输出(nvl、COALESCE、isnull)
 */
public class IfNullQueryField implements QueryField {

    /**
     * Both sides must be set before rendering; getQueryField unwraps them into the function's
     * parameters.
     */
    private SelectItemField leftQueryField;

    private SelectItemField rightQueryField;

    private Alias alias;

    public void setLeftQueryField(SelectItemField leftQueryField) {
        this.leftQueryField = leftQueryField;
    }

    public void setRightQueryField(SelectItemField rightQueryField) {
        this.rightQueryField = rightQueryField;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public String toSql() {
        return toSqlNoAlias() + (alias != null ? alias.toString() : "");
    }

    @Override
    public String toSqlNoAlias() {
        // A new FunctionQueryField is built on every call without an alias, so the alias is added
        // only by toSql here.
        return new FunctionQueryField(FunctionType.IFNULL, Arrays.asList(leftQueryField.getQueryField(),
                rightQueryField.getQueryField()), FunctionType.IFNULL.name(), null).toSqlNoAlias();
    }
}
