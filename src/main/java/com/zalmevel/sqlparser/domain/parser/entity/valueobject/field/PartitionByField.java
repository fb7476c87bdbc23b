/*
 * Renders the PARTITION BY clause of an analytic function from a list of expressions, joined with
 * ", " and optionally wrapped in one pair of parentheses.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 功能描述: 分析函数的 PARTITION BY a, b 或 PARTITION BY (a, b)
 */
public class PartitionByField implements Dml {

    private List<QueryField> partitionList;

    private boolean brackets;

    public PartitionByField(List<QueryField> partitionList, boolean brackets) {
        this.partitionList = partitionList;
        this.brackets = brackets;
    }

    @Override
    public String toSql() {
        String partitionStr = partitionList.stream().map(Dml::toSql).collect(Collectors.joining(", "));
        // Example: items a and b give "PARTITION BY (a, b)" with brackets true and "PARTITION BY
        // a, b" with brackets false.
        return "PARTITION BY " + (brackets ? "(" + partitionStr + ")" : partitionStr);
    }
}
