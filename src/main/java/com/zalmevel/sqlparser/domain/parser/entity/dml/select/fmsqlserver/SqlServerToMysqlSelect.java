/*
 * Converts a SQL Server select into MySQL text, turning ROW_NUMBER paging columns, TOP and
 * OFFSET/FETCH into LIMIT. getQueryStr drops paging ROW_NUMBER columns and records their alias and
 * OVER order by on this select. A parent whose FROM is such a child reads those values in
 * getFromStr, publishes the alias through ThreadLocalVal and adopts the order-by items.
 * buildOrderByAndPaging checks the TOP/OFFSET/FETCH combination and merges TOP into the Limit held
 * in ThreadLocalVal. toSql clears the thread-local row-number name and limit afterwards.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmsqlserver;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.AnalyticQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.SelectItemField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.SubSelectField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.TableField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.orderby.OrderByField;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.statement.select.Limit;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * sqlServerToMysqlSelect
 *
 */

public class SqlServerToMysqlSelect extends BaseSelect {

    //本层select中需要分页的ROW_NUMBER字段的别名,供外层使用
    private String outerRowNumberName = null;

    //当前层从子查询中继承的rowNum名称
    private String currentRowNumberName = null;

    //本层ROW_NUMBER over中的order by,外层会将其集成进来
    private List<OrderByField> outerOrderByList = null;

    //当前select只是简单查询整张表的所有内容时(select * from table,没有where,orderby等条件),记录该表
    private String subSelectToTable = null;

    public String getOuterRowNumberName() {
        return outerRowNumberName;
    }

    public void setOuterRowNumberName(String outerRowNumberName) {
        this.outerRowNumberName = outerRowNumberName;
    }

    public String getCurrentRowNumberName() {
        return currentRowNumberName;
    }

    public void setCurrentRowNumberName(String currentRowNumberName) {
        this.currentRowNumberName = currentRowNumberName;
    }

    public List<OrderByField> getOuterOrderByList() {
        return outerOrderByList;
    }

    public void setOuterOrderByList(List<OrderByField> outerOrderByList) {
        this.outerOrderByList = outerOrderByList;
    }

    public String getSubSelectToTable() {
        return subSelectToTable;
    }

    public void setSubSelectToTable(String subSelectToTable) {
        this.subSelectToTable = subSelectToTable;
    }

    @Override
    public String toSql() {
        try {
            // The finally block clears the values even when rendering throws, so they do not carry
            // over to the next statement parsed on this thread.
            return super.toSql();
        }finally {
            //sql解析结束后,需要将ThreadLocal值清掉
            ThreadLocalVal.removeRowNumberName();
            ThreadLocalVal.removeLimit();
        }
    }

    /**
     * 最后的加工阶段,加入修正 <br/>
     * 如果sqlWhere为1=1，就去掉WHERE关键字
     * @return
     */
    @Override
    protected String getWhereStr() {
        String whereStr = "";
        if (null != this.sqlWhere) {
            whereStr = this.sqlWhere.toSql();
            // Only the exact text "1=1" drops the clause; "1 = 1" with spaces is still written as
            // " where 1 = 1".
            if (StringUtils.equals("1=1", whereStr)) {
                return "";
            }
            whereStr = " where " + whereStr;
        }
        return whereStr;
    }

    /**
     * 拼接from子句
     *
     * @return 如果没有from 为 from dual<br/>
     * 如果有from 填充
     */
    @Override
    protected String getFromStr() {
        // A select with no source falls back to FROM DUAL, which MySQL accepts.
        String fromStr = " from dual";
        if (null != this.fromField) {
            fromStr = " from " + this.fromField.toSql();
            if (CollectionUtils.isNotEmpty(this.joinFields)) {
                fromStr = fromStr + this.joinFields.stream().map(JoinField::toSql).collect(Collectors.joining());
            }

            //需要将 from中包含的rownum拿出来..因为大概率可能会直接在sql的目标select中丢弃...
            if (this.fromField instanceof SubSelectField) {
                SubSelectField subSelectField = (SubSelectField) this.fromField;
                // The cast requires every subquery source to be built as SqlServerToMysqlSelect;
                // any other select type throws ClassCastException.
                SqlServerToMysqlSelect subSelect = (SqlServerToMysqlSelect) subSelectField.getSelect();
                String rowNumberName = subSelect.getOuterRowNumberName();
                if (StringUtils.isNotBlank(rowNumberName)) {
                    // The alias is published only when the child recorded a non-blank one, so a
                    // ROW_NUMBER without an alias leaves both values unset.
                    ThreadLocalVal.setRowNumberName(rowNumberName);
                    this.setCurrentRowNumberName(rowNumberName);
                }

                List<OrderByField> outerOrderByList = subSelect.getOuterOrderByList();
                if (CollectionUtils.isNotEmpty(outerOrderByList)) {
                    // The child's OVER ordering is reapplied on this level in place of the dropped
                    // ROW_NUMBER column. It reaches the output only if this select's order-by text
                    // is built after getFromStr runs.
                    this.orderByList.addAll(outerOrderByList);
                }
            }
        }
        return fromStr;
    }

    /**
     * 过滤掉需要分页的分析函数字段(ROW_NUMBER),并记录其别名和over中的order by
     *
     * @param groupByStr
     * @return
     */
    @Override
    protected String getQueryStr(String groupByStr) {
        if (CollectionUtils.isEmpty(this.selectItems)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.SELECT_ITEM_IS_BLANK);
        }
        // If needPaging() is true for the window column, "ROW_NUMBER() OVER (order by id) as rn,
        // name" renders as "name", with rn and the id ordering recorded for the parent.
        return this.selectItems.stream().filter(selectItem -> {
            // Items that are not SelectItemField, such as * or t.*, are kept unchanged.
            if (!(selectItem instanceof SelectItemField)) {
                //如果是*,表名.*这样的直接保留
                return true;
            }
            QueryField queryField = ((SelectItemField) selectItem).getQueryField();
            if (!(queryField instanceof AnalyticQueryField)) {
                return true;
            }
            AnalyticQueryField analyticQueryField = (AnalyticQueryField) queryField;
            boolean needPaging = analyticQueryField.needPaging();
            if (needPaging) {
                Alias alias = analyticQueryField.getAlias();
                // A missing or blank alias leaves outerRowNumberName unchanged.
                if (null != alias && StringUtils.isNotBlank(alias.getName())) {
                    this.setOuterRowNumberName(alias.getName());
                }
                List<OrderByField> overOrderByList = analyticQueryField.getOrderByList();
                if (CollectionUtils.isNotEmpty(overOrderByList)) {
                    this.setOuterOrderByList(overOrderByList);
                }
            }
            // 需要分页的ROW_NUMBER字段不输出,其order by交给外层处理
            return !needPaging;
        }).map(Dml::toSql).collect(Collectors.joining(","));
    }

    //当前select只是简单查询一张表的所有内容时(select *,没有where,having,group by,order by,top,offset,fetch),记录该表
    @Override
    protected void buildSql(StringBuilder builder, String queryStr,String fromStr, String whereStr) {
        // Only a plain "select * from t" with none of the listed clauses records "t" through
        // toSqlNoAlias; any distinct, filter, grouping, ordering, TOP, OFFSET or FETCH leaves the
        // field unset.
        if (!this.distinct && StringUtils.equals(queryStr, "*") && StringUtils.isBlank(whereStr) &&
                this.fromField instanceof TableField && null == this.sqlHaving && CollectionUtils.isEmpty(this.groupByList) &&
                CollectionUtils.isEmpty(this.orderByList) && null == this.top && null == this.offset && null == this.fetch) {
            this.setSubSelectToTable(this.fromField.toSqlNoAlias());
        }

        if (this.distinct) {
            builder.append("distinct ");
        }

        builder.append(queryStr).append(fromStr).append(whereStr);
    }

    /**
     * 将top、offset/fetch转换为limit
     *
     * @param builder
     * @param orderByStr
     */
    @Override
    protected void buildOrderByAndPaging(StringBuilder builder, String orderByStr) {
        // offset必须配合order by使用
        if (StringUtils.isBlank(orderByStr) && null != this.offset) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.OFFSET_WITHOUT_ORDER_BY);
        }
        // offset和fetch必须连带存在
        if (null == this.offset && null != this.fetch) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.FETCH_WITHOUT_OFFSET);
        }
        //top不能和offset一起使用
        if (null != this.top && null != this.offset) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.TOP_WITH_OFFSET);
        }
        // The order by is written before any limit, so the output reads "... order by x limit n".
        builder.append(orderByStr);

        // This may be null when no enclosing level has stored a limit on the thread.
        Limit limit = ThreadLocalVal.getLimit();
        if (null != this.top) {
            if (this.top.isPercentage()) {
                // TOP n PERCENT has no LIMIT equivalent, so it is rejected.
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_TOP_WITH_PERCENT);
            }
            LongValue topExpression = this.top.getExpression(LongValue.class);
            // 需要特殊处理, limit 跟 top 一起使用
            if (null == topExpression) {
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.TOP_PARAM_IS_NULL);
            } else {
                if (null == limit) {
                    // With no thread-local limit, TOP 10 alone becomes a new limit with row count
                    // 10.
                    limit = new Limit();
                }
                LongValue rowCount = limit.getRowCount(LongValue.class);
                if (null == rowCount) {
                    limit.setRowCount(topExpression);
                } else {
                    // The larger count wins: a stored limit of 5 with TOP 10 becomes 10, while TOP
                    // 3 keeps 5.
                    if (topExpression.getValue() > rowCount.getValue()) {
                        limit.setRowCount(topExpression);
                    }
                }
            }
        }

        // 如果为null, 则不会拼接字符串, 所以此处如果不为null就透传..
        if (null != limit) {
            // The Limit's own text is appended as is.
            builder.append(limit.toString());
            // Once a limit is written, the select is no longer a plain read of a whole table.
            this.setSubSelectToTable(null);
        }

        if (null != this.offset) {
            if (null == this.fetch) {
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_OFFSET_WITHOUT_FETCH);
            }

            if (null != this.offset.getOffsetJdbcParameter() || null != this.fetch.getFetchJdbcParameter()) {
                // Parameter placeholders in OFFSET or FETCH are rejected.
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_OFFSET_FETCH_PARAM);
            }

            // MySQL's "limit offset,count" form is used, so OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY
            // becomes " limit 20,10".
            builder.append(" limit ").append(this.offset.getOffset()).append(",").append(this.fetch.getRowCount());
        }
    }

}
