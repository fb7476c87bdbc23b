/*
 * Renders a function followed by an optional FILTER (WHERE …) and then, unless the type is
 * FILTER_ONLY, an OVER or WITHIN GROUP clause holding the optional partition and order by.
 * needPaging reports whether the expression is an unpartitioned ROW_NUMBER over, which the
 * SqlServer-to-MySQL conversion turns into a limit.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.orderby.OrderByField;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AnalyticType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述: 分析函数，如 ROW_NUMBER() OVER (PARTITION BY a ORDER BY b)
 */
public class AnalyticQueryField implements QueryField {

    /**
     * Must be set before rendering or calling needPaging, since both dereference it.
     */
    private FunctionQueryField function;

    private AnalyticType type;

    private PartitionByField partitionBy;

    private List<OrderByField> orderByList;

    private QueryField filterField;

    private Alias alias;

    public void setFunction(FunctionQueryField function) {
        this.function = function;
    }

    public void setType(AnalyticType type) {
        this.type = type;
    }

    public void setPartitionBy(PartitionByField partitionBy) {
        this.partitionBy = partitionBy;
    }

    public List<OrderByField> getOrderByList() {
        return orderByList;
    }

    public void setOrderByList(List<OrderByField> orderByList) {
        this.orderByList = orderByList;
    }

    public void setFilterField(QueryField filterField) {
        this.filterField = filterField;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    /**
     * 不分区的 ROW_NUMBER() OVER (…) 用于分页，SqlServer转MySQL时改为 limit
     * @return 是否分页用的行号
     */
    public boolean needPaging() {
        // For example, ROW_NUMBER() OVER (ORDER BY id) gives true; adding PARTITION BY, or using
        // the WITHIN_GROUP type, gives false. The name comparison ignores case.
        return StringUtils.equalsIgnoreCase(function.getFuncName(), "ROW_NUMBER") && null == partitionBy
                && AnalyticType.OVER.equals(type);
    }

    @Override
    public String toSql() {
        // Alias.toString is appended directly, with no separator added here.
        return toSqlNoAlias() + (alias != null ? alias.toString() : "");
    }

    @Override
    public String toSqlNoAlias() {
        StringBuilder builder = new StringBuilder(function.toSqlNoAlias());
        if (null != filterField) {
            // The filter is placed between the function and the window clause.
            builder.append(" FILTER (WHERE ").append(filterField.toSql()).append(")");
        }
        if (AnalyticType.FILTER_ONLY.equals(type)) {
            return builder.toString();
        }
        // The parts are joined by a single space, and an empty list yields an empty window, as in
        // "OVER ()".
        List<String> parts = new ArrayList<>();
        if (null != partitionBy) {
            parts.add(partitionBy.toSql());
        }
        if (CollectionUtils.isNotEmpty(orderByList)) {
            parts.add("ORDER BY " + orderByList.stream().map(OrderByField::toSql).collect(Collectors.joining(", ")));
        }
        // Every type other than WITHIN_GROUP reaching this line is written as OVER. For example,
        // partition SQL p and order [b] give " OVER (p ORDER BY b)".
        builder.append(AnalyticType.WITHIN_GROUP.equals(type) ? " WITHIN GROUP (" : " OVER (");
        return builder.append(String.join(" ", parts)).append(")").toString();
    }
}
