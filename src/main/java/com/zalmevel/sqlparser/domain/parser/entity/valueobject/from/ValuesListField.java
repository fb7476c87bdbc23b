/*
 * Renders a VALUES row list used as a table source, such as (VALUES (1, 2), (3, 4)) t(a, b). The
 * rows come from a MultiQueryFieldList, and the noBrackets flag decides whether the outermost
 * characters of that list's SQL are removed. toSql appends the alias name and, only when an alias
 * exists, the column names.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import com.zalmevel.sqlparser.domain.parser.entity.valueobject.list.MultiQueryFieldList;

import net.sf.jsqlparser.expression.Alias;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * SQL Server VALUES 子查询实体对象
 * 功能描述: values 查询field 形如：  (VALUES (1, 2, 3), (4, 5, 6)) AS tableAlias
 *
 * 如 FROM (VALUES ('parameter1',''), ('parameter2','2')) AS maintable
 */
public class ValuesListField implements FromField {

    // 表别名
    private Alias alias;

    // 想象成Values ( ( xxx, xxx, xxx ), ( xxx, xxx, xxx), .... )
    private MultiQueryFieldList multiQueryFieldList;

    // 是否不存在(1, 2, 3)的括号；为 true 时输出去掉最外层括号
    private boolean noBrackets;

    // 字段别名
    private List<String> columnNames;

    public ValuesListField(Alias alias, MultiQueryFieldList multiQueryFieldList, boolean noBrackets, List<String> columnNames) {
        this.alias = alias;
        this.multiQueryFieldList = multiQueryFieldList;
        this.noBrackets = noBrackets;
        this.columnNames = columnNames;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public MultiQueryFieldList getMultiQueryFieldList() {
        return multiQueryFieldList;
    }

    public void setMultiQueryFieldList(MultiQueryFieldList multiQueryFieldList) {
        this.multiQueryFieldList = multiQueryFieldList;
    }

    public boolean isNoBrackets() {
        return noBrackets;
    }

    public void setNoBrackets(boolean noBrackets) {
        this.noBrackets = noBrackets;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    @Override
    public String toSql() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(toSqlNoAlias());
        if (alias != null) {
            stringBuilder.append(" ").append(alias.getName());
            // Column names are only written after an alias, so alias t with columns [a, b] gives
            // the tail " t(a, b)"; columns without an alias are dropped, and no AS keyword is
            // emitted.
            if (CollectionUtils.isNotEmpty(columnNames)) {
                stringBuilder.append("(")
                        .append(columnNames.stream().map(String::toString).collect(Collectors.joining(", "))).append(")");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String toSqlNoAlias() {
        StringBuilder stringBuilder = new StringBuilder();
        // This opening parenthesis pairs with the one appended after the rows and is written
        // whether or not noBrackets is set; the alias never appears in this form.
        stringBuilder.append("(VALUES ");
        String str = multiQueryFieldList.toSql();
        // Removes the first and last characters of the rendered rows: a single row (1, 2, 3)
        // becomes 1, 2, 3, giving (VALUES 1, 2, 3).
        if (noBrackets) {
            str = StringUtils.substring(str, 1, str.length() - 1);
        }
        stringBuilder.append(str).append(")");
        return stringBuilder.toString();
    }

}
