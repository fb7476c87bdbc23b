/*
 * Renders one SET assignment of an UPDATE. Columns and values are each joined by COMMA_,
 * optionally wrapped in brackets, and joined with _EQUAL_, giving forms such as a = 1 or (a, b) =
 * (1, 2). Both lists must be set before toSql.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.update;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.SubSelectField;
import com.zalmevel.sqlparser.infrastructure.constant.SymbolConstant;

import java.util.List;
import java.util.stream.Collectors;

/**
 * update 的一组 set：a = 1 或 (a, b) = (1, 2)
 */
public class UpdateSetField implements Dml {

    private List<QueryField> columns;

    private List<QueryField> values;

    private boolean usingBracketsForColumns = false;

    private boolean usingBracketsForValues = false;

    public List<QueryField> getColumns() {
        return columns;
    }

    public void setColumns(List<QueryField> columns) {
        this.columns = columns;
    }

    public List<QueryField> getValues() {
        return values;
    }

    public void setValues(List<QueryField> values) {
        this.values = values;
    }

    public void setUsingBracketsForColumns(boolean usingBracketsForColumns) {
        this.usingBracketsForColumns = usingBracketsForColumns;
    }

    public void setUsingBracketsForValues(boolean usingBracketsForValues) {
        this.usingBracketsForValues = usingBracketsForValues;
    }

    @Override
    public String toSql() {
        // Columns are bracketed only when usingBracketsForColumns is set, regardless of how many
        // there are.
        String columnStr = this.columns.stream().map(Dml::toSql).collect(Collectors.joining(SymbolConstant.COMMA_));
        if (this.usingBracketsForColumns) {
            columnStr = SymbolConstant.LEFT_BRACKET + columnStr + SymbolConstant.RIGHT_BRACKET;
        }
        // The joined values are trimmed, so leading or trailing spaces from value SQL do not reach
        // the output.
        String valueStr = this.values.stream().map(Dml::toSql).collect(Collectors.joining(SymbolConstant.COMMA_)).trim();
        // 子查询自带括号
        boolean subSelect = this.values.size() == 1 && this.values.get(0) instanceof SubSelectField;
        // For example, (a, b) = (select x, y from t) keeps the subquery's own brackets instead of
        // doubling them. Two or more values always get brackets when the flag is set.
        if (this.usingBracketsForValues && !subSelect) {
            valueStr = SymbolConstant.LEFT_BRACKET + valueStr + SymbolConstant.RIGHT_BRACKET;
        }
        return columnStr + SymbolConstant._EQUAL_ + valueStr;
    }
}
