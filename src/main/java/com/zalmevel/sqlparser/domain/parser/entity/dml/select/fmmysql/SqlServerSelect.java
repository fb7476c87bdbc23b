/*
 * Builds SQL Server select text by overriding three assembly steps of BaseSelect. getQueryStr
 * renders the select list, rewriting items against the group by when one exists, and prefixes TOP.
 * buildSql splices the FROM and WHERE into any group_concat placeholder. buildOrderByAndPaging
 * turns a limit into a ROW_NUMBER subquery filtered with TOP. Without a limit, it reshapes the
 * ordering of a select that needs subquery handling, because SQL Server rejects a bare ORDER BY
 * inside a derived table.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmmysql;

import cn.hutool.core.util.ReUtil;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * SqlServerSelect
 *
 */
public class SqlServerSelect extends BaseSelect {

    /**
     * 该方法位于sql语句拼接最后阶段,在此处做特出处理
     * 如果存在group_concat 则替换group_concat 把select里面的语句放入from ...where 之前
     *
     * @param builder
     * @param queryStr
     * @param fromStr
     * @param whereStr
     */
    @Override
    protected void buildSql(StringBuilder builder, String queryStr, String fromStr, String whereStr) {
        if (this.distinct) {
            builder.append("distinct ");
        }
        // sqlserver 对group_concat 的特殊处理
        queryStr = this.groupConcat2XmlPathHanding(queryStr, fromStr, whereStr);

        builder.append(queryStr).append(fromStr).append(whereStr);
    }

    /**
     * Sqlserver中<br/>
     * group by中包含了以前用group_concat拼接展示的字段,会影响到名称的获取,考虑此种
     * -->将group by中包含的select字段处理为原始字段
     *
     * @param groupByStr
     * @return
     */
    @Override
    protected String getQueryStr(String groupByStr) {
        if (CollectionUtils.isEmpty(this.selectItems)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.SELECT_ITEM_IS_BLANK);
        }
        String queryStr;
        // With no group by, the items are joined with commas as they render.
        if (StringUtils.isEmpty(groupByStr)) {
            queryStr = this.selectItems.stream().map(Dml::toSql).collect(Collectors.joining(","));
        } else {
            // Only an exact leading " group by " is stripped, e.g. " group by a,b" becomes "a,b"
            // before each item is matched against it.
            String selectGroupByStr = StringUtils.removeStart(groupByStr, " group by ");
            queryStr = this.selectItems.stream()
                    .map(queryField -> buildSelectWithGroupBy(queryField, selectGroupByStr))
                    .collect(Collectors.joining(","));
        }
        // TOP is placed ahead of the item list, so it follows any "distinct " that buildSql
        // writes.
        if (null != this.top) {
            queryStr = this.top.toString() + " " + queryStr;
        }
        queryStr = queryStr + this.getOrderSelectStr(groupByStr);
        return queryStr;
    }

    /**
     * SqlServer 的排序和分页 <br/>
     * 1. 有limit时, 用ROW_NUMBER()包一层子查询再用top分页 <br/>
     * 2. 没有limit时, 直接拼接order by, 子查询中的order by改为ROW_NUMBER()
     *
     * @param builder
     * @param orderByStr order by子句
     */
    @Override
    protected void buildOrderByAndPaging(StringBuilder builder, String orderByStr) {
        if (this.limit != null) {
            if (null == this.limit.getRowCount()) {
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
            }
            long start = 0L;
            if (this.limit.getOffset() != null && StringUtils.isNotBlank(this.limit.getOffset().toString())) {
                start = Long.parseLong(this.limit.getOffset().toString());
            }
            long end = Long.parseLong(this.limit.getRowCount().toString());

            // sqlserver不支持没有order by的情况使用分页 ... 所以使用了一个全局获取的当前时间戳
            orderByStr = StringUtils.isBlank(orderByStr) ? "order by current_timestamp" : orderByStr;
            // 兼容order by中 xx.xxx这样的语句，此处语义如果不正确，需要具体关注下
            orderByStr = ReUtil.replaceAll(orderByStr, "(\\s)([a-zA-Z0-9_]{0,256})(\\.)", " temp_row.");
            orderByStr = ReUtil.replaceAll(orderByStr, "(\\,)([a-zA-Z0-9_]{0,256})(\\.)", ",temp_row.");

            // Offset 20 and row count 10 give "select top 10 temp.* from (select ROW_NUMBER() OVER
            // (...) as rowId, temp_row.* from (<select>) as temp_row) as temp where temp.rowId >
            // 20".
            builder.insert(0, String.format("select top %s temp.* from (" +
                    "select ROW_NUMBER() OVER (%s) as rowId, temp_row.* from (", end, orderByStr));
            builder.append(String.format(") as temp_row) as temp where temp.rowId > %s", start));
        } else {
            // Without a limit or an order by, nothing is added.
            if (StringUtils.isBlank(orderByStr)) {
                return;
            }
            //兼容从subSelect中拿到了orderBy信息的情况
            if (this.needHandleForSub) {
                if (null != top) {
                    //有top时子查询中可以带order by，且由order by决定top取哪些行(top 100 percent即全部行)，所以此处直接拼接即可
                    builder.append(orderByStr);
                } else if (this.distinct) {
                    //distinct时加行号列会使每行都不相同，改用top 100 percent带上order by
                    builder.replace(0, 16, "select distinct top 100 percent ").append(orderByStr);
                } else {
                    // "select" is six characters, so "select a from t" becomes "select
                    // ROW_NUMBER() OVER (order by a) as rowId, a from t", and the ordering
                    // survives only inside the window function.
                    builder.replace(0, 6, "select ROW_NUMBER() OVER (" + orderByStr + ") as rowId,");
                }
            } else {
                builder.append(orderByStr);
            }
        }
    }

    /**
     * 处理sqlserver的group_concat函数转换后的 STUFF((SELECT ... FOR xml path ('')),1,1,'') 语句<br/>
     * 将其中的占位符 JJ_SS_GROUP_CONCAT 替换为当前select的 from ... where 子句
     *
     * @param queryStr
     * @param fromStr
     * @param whereStr
     * @return
     */
    private String groupConcat2XmlPathHanding(String queryStr, String fromStr, String whereStr) {
        // All three markers must be present; every " JJ_SS_GROUP_CONCAT", including its leading
        // space, is replaced by fromStr followed by whereStr.
        if (StringUtils.containsIgnoreCase(queryStr, "STUFF((SELECT")
                && StringUtils.containsIgnoreCase(queryStr, "FOR xml path ('')),1,1,'')")
                && StringUtils.contains(queryStr, " JJ_SS_GROUP_CONCAT")) {
            queryStr = StringUtils.replace(queryStr, " JJ_SS_GROUP_CONCAT", fromStr + whereStr);
        }
        return queryStr;
    }

}
