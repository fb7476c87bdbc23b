/*
 * Holds the right-hand side of a set assignment, either as plain expression text or as a nested
 * select, and renders whichever is present.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.update;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;

import org.apache.commons.lang3.StringUtils;

public class UpdateExpression implements Dml {
    /**
     * updateSet 字段表达式 不嵌套子查询
     */
    private String rightExpression;

    /**
     * updateSet 字段表达式 嵌套子查询
     */
    private BaseSelect subSelect;

    public UpdateExpression(String rightExpression) {
        this.rightExpression = rightExpression;
    }

    public UpdateExpression(BaseSelect subSelect) {
        this.subSelect = subSelect;
    }

    public String getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(String rightExpression) {
        this.rightExpression = rightExpression;
    }

    public BaseSelect getSubSelect() {
        return subSelect;
    }

    public void setSubSelect(BaseSelect subSelect) {
        this.subSelect = subSelect;
    }

    @Override
    public String toSql() {
        // Null or whitespace-only text counts as absent, so the subquery is rendered instead.
        if (StringUtils.isNotBlank(rightExpression)) {
            return rightExpression;
        }
        return subSelect.toSql();
    }
}
