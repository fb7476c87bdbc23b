/*
 * Renders a BETWEEN predicate or, when converting from SQL Server, turns a range filter on the
 * current row-number column into a row limit. The source database type and the row-number column
 * name are read from ThreadLocalVal, and the resulting Limit is written back there, so the
 * rendered text and the thread's limit state change together.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.where;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.statement.select.Limit;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * BETWEEN实体对象
 */
public class BetweenField implements QueryField {

    private QueryField leftQueryField;

    private boolean not;

    private QueryField betweenFieldStart;

    private QueryField betweenFieldEnd;

    public BetweenField(QueryField leftQueryField, boolean not, QueryField betweenFieldStart, QueryField betweenFieldEnd) {
        this.leftQueryField = leftQueryField;
        this.not = not;
        this.betweenFieldStart = betweenFieldStart;
        this.betweenFieldEnd = betweenFieldEnd;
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

    public QueryField getBetweenFieldStart() {
        return betweenFieldStart;
    }

    public void setBetweenFieldStart(QueryField betweenFieldStart) {
        this.betweenFieldStart = betweenFieldStart;
    }

    public QueryField getBetweenFieldEnd() {
        return betweenFieldEnd;
    }

    public void setBetweenFieldEnd(QueryField betweenFieldEnd) {
        this.betweenFieldEnd = betweenFieldEnd;
    }

    @Override
    public String toSql() {
        String leftField = leftQueryField.toSql();
        String start = betweenFieldStart.toSql();
        String end = betweenFieldEnd.toSql();
        DBType fromDbType = ThreadLocalVal.getFromDbType();
        if (DBType.SQLSERVER.equals(fromDbType)) {
            // 当前的rowNumberName
            String currentRowNumberName = ThreadLocalVal.getRowNumberName();
            // The rewrite applies only when a row-number column name is set and the left side,
            // after dropping any qualifier up to its last dot, matches it ignoring case: t.RN
            // against rn matches.
            if (StringUtils.isNotBlank(currentRowNumberName)) {
                String columnName = leftField;
                if (StringUtils.contains(leftField, ".")) {
                    columnName = StringUtils.substringAfterLast(leftField, ".");
                }
                if (StringUtils.equalsIgnoreCase(columnName, currentRowNumberName)) {
                    return limitHanding(start, end);
                }
            }
        }
        return leftField + " "  + (not ? "NOT " : "") + "BETWEEN " + start + " AND " + end;
    }

    @Override
    public String toSqlNoAlias() {
        return toSql();
    }

    @Override
    public Alias getAlias() {
        return null;
    }

    /**
     * Converts a 1-based inclusive row range into offset and row count on the thread's Limit, or
     * on a new one when none is stored, and returns 1=1 so the predicate no longer filters. Both
     * bounds must be plain integer text, or Long.parseLong throws NumberFormatException.
     */
    private String limitHanding(String start, String end) {
        Limit limit = Optional.ofNullable(ThreadLocalVal.getLimit()).orElse(new Limit());
        LongValue offset = limit.getOffset(LongValue.class);
        LongValue rowCount = limit.getRowCount(LongValue.class);
        // between 1 and 3  转化 offset 0 limit 3
        long startValue = Long.parseLong(start);
        long endValue = Long.parseLong(end);
        // For BETWEEN 11 AND 20 the size is 20 - 11 + 1 = 10, and with no existing limit the
        // offset becomes 10 and the row count 10.
        long size = endValue - startValue + 1;
        // 没有偏移量 直接取
        if (null == offset && null == rowCount) {
            limit.setOffset(new LongValue(startValue - 1));
            limit.setRowCount(new LongValue(size));
        } else if (null == rowCount) { // offset 1
            // With only an offset set, the offset is raised to start - 1 when that is larger but
            // never lowered, and the row count is replaced by the range size.
            if (startValue - 1 > offset.getValue()) {
                limit.setOffset(new LongValue(startValue - 1));
            }
            limit.setRowCount(new LongValue(size));
        } else {
            // limit 1,2
            limit.setOffset(new LongValue(startValue - 1));
            // With a row count set, the offset is reset to start - 1 and the count only shrinks:
            // existing count 5 with BETWEEN 1 AND 3 gives offset 0 and count 3.
            if (size < rowCount.getValue()) {
                limit.setRowCount(new LongValue(size));
            }
        }
        ThreadLocalVal.setLimit(limit);
        return "1=1";
    }
}
