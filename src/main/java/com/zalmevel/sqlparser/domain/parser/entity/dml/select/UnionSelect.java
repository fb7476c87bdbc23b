/*
 * Renders a set-operation query by joining the rendered member selects with the stored operators,
 * then adding ORDER BY and paging for the database type held in ThreadLocalVal. selects, unionOps
 * and unionBrackets are parallel lists. The operator at index i-1 sits between members i-1 and i,
 * and bracket flag i applies to member i. Oracle, DM and ST wrap the combined query in rownum
 * subqueries, and SQL Server wraps it in a ROW_NUMBER subquery filtered with TOP. Every other type
 * appends limit/offset.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select;

import cn.hutool.core.util.ReUtil;

import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import net.sf.jsqlparser.statement.select.SetOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * union语句
 *
 */
public class UnionSelect extends BaseSelect {

    /**
     * Member selects in output order; with n members, unionOps must hold at least n-1 operators
     * and a non-null unionBrackets at least n flags, or the loop in toSql runs past the list end.
     */
    List<BaseSelect> selects = new ArrayList<>();

    /**
     * When null, every member is wrapped in parentheses; a false at index i leaves member i bare.
     */
    private List<Boolean> unionBrackets;

    /**
     * Element i-1 is written between members i-1 and i, so three selects read two operators.
     */
    private List<SetOperation> unionOps;

    public UnionSelect() {
        this.orderByList = new ArrayList<>();
    }

    public List<BaseSelect> getSelects() {
        return selects;
    }

    public void setSelects(List<BaseSelect> selects) {
        this.selects = selects;
    }

    public List<Boolean> getUnionBrackets() {
        return unionBrackets;
    }

    public void setUnionBrackets(List<Boolean> unionBrackets) {
        this.unionBrackets = unionBrackets;
    }

    public List<SetOperation> getUnionOps() {
        return unionOps;
    }

    public void setUnionOps(List<SetOperation> unionOps) {
        this.unionOps = unionOps;
    }

    @Override
    public String toSql() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.selects.size(); i++) {
            if (i != 0) {
                builder.append(" ").append(this.unionOps.get(i - 1).toString()).append(" ");
            }
            BaseSelect baseSelect = this.selects.get(i);
            // Each member is first passed through needHandleForSub(), and the select it returns is
            // the one turned into SQL.
            String selectStr = baseSelect.needHandleForSub().toSql();
            // With no bracket list, selects [A, B, C] and ops [UNION, UNION ALL] give "(A) UNION
            // (B) UNION ALL (C)".
            if (unionBrackets != null && !unionBrackets.get(i)) {
                builder.append(selectStr);
            } else {
                builder.append("(").append(selectStr).append(")");
            }

        }

        // Ordering and paging belong to the combined result, so they are added only after every
        // member is written.
        this.buildOrderByAndPaging(builder, this.getOrderByStr());
        return builder.toString();
    }

    @Override
    protected void buildOrderByAndPaging(StringBuilder builder, String orderByStr) {
        // The dialect must be set on the current thread before toSql runs; a null value makes the
        // enum switch throw NullPointerException.
        DBType dbType = ThreadLocalVal.getDbType();
        switch (dbType) {
            case ORACLE:
            case DM:
            case ST: {
                pagingForOracle(builder, orderByStr);
                break;
            }
            case SQLSERVER: {
                pagingForSqlserver(builder, orderByStr);
                break;
            }
            default: {
                pagingForPg(builder, orderByStr);
            }
        }


    }

    /**
     * Row count 10 and offset 20 give "<order by> limit 10 offset 20"; with no limit only the
     * order by is written.
     */
    private void pagingForPg(StringBuilder builder, String orderByStr) {
        builder.append(orderByStr);
        if (null == this.limit) {
            return;
        }
        if (null == this.limit.getRowCount()) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }
        builder.append(" limit ").append(this.limit.getRowCount().toString());
        // A blank offset is treated as absent, so only "limit n" is written.
        if (this.limit.getOffset() != null && StringUtils.isNotBlank(this.limit.getOffset().toString())) {
            builder.append(" offset ").append(this.limit.getOffset().toString());
        }
    }

    private void pagingForSqlserver(StringBuilder builder, String orderByStr) {
        if (this.limit != null) {
            if (null == this.limit.getRowCount()) {
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
            }
            // With no offset, start stays 0, and the filter rowId > 0 keeps numbering from the
            // first row.
            long start = 0L;
            if (this.limit.getOffset() != null && StringUtils.isNotBlank(this.limit.getOffset().toString())) {
                start = Long.parseLong(this.limit.getOffset().toString());
            }
            long end = Long.parseLong(this.limit.getRowCount().toString());

            // ROW_NUMBER() OVER needs an ORDER BY, so a blank order by falls back to
            // current_timestamp.
            orderByStr = StringUtils.isBlank(orderByStr) ? "order by current_timestamp" : orderByStr;
            //兼容order by中 xx.xxx这样的语句，此处语义如果不正确，需要具体关注下
            orderByStr = ReUtil.replaceAll(orderByStr, "(\\s)([a-zA-Z0-9_]{0,256})(\\.)", " union_temp_row.");
            orderByStr = ReUtil.replaceAll(orderByStr, "(\\,)([a-zA-Z0-9_]{0,256})(\\.)", ",union_temp_row.");

            // Offset 20 and row count 10 give "select top 10 union_temp.* from (select
            // ROW_NUMBER() OVER (...) as union_rowId, union_temp_row.* from (<union>) as
            // union_temp_row) as union_temp where union_temp.union_rowId > 20".
            builder.insert(0, String.format("select top %s union_temp.* from (" +
                    "select ROW_NUMBER() OVER (%s) as union_rowId, union_temp_row.* from (", end, orderByStr));
            builder.append(String.format(") as union_temp_row) as union_temp where union_temp.union_rowId > %s", start));
        } else {
            builder.append(orderByStr);
        }
    }

    private void pagingForOracle(StringBuilder builder, String orderByStr) {
        if (StringUtils.isNotBlank(orderByStr)) {
            // The union is wrapped first so the order by sorts the combined rows, and rownum is
            // applied in a later outer layer, after sorting.
            builder.insert(0, "select * from (");
            builder.append(")").append(orderByStr);
        }

        if (null == this.limit) {
            return;
        }
        if (null == this.limit.getRowCount()) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }

        if (this.limit.getOffset() != null && StringUtils.isNotBlank(this.limit.getOffset().toString())) {
            // oracle rnum从1开始.所以压栈需要加上偏移量
            builder.insert(0, "select * from (select rownum as union_rnum, union_temp.* from (");
            // Row count 10 and offset 20 give rownum <= 30 and union_rnum > 20, which selects rows
            // 21 to 30.
            builder.append(String.format(") union_temp where rownum <= %s) where union_rnum > %s",
                    Long.parseLong(this.limit.getRowCount().toString()) + Long.parseLong(this.limit.getOffset().toString()),
                    Long.parseLong(this.limit.getOffset().toString())));
        } else {
            builder.insert(0, "select * from (");
            // Without an offset, only the first rowCount rows are kept, e.g. "where rownum <= 10".
            builder.append(String.format(") where rownum <= %s",Long.parseLong(this.limit.getRowCount().toString())));
        }
    }

}
