/*
 * Renders one ORDER BY item, an expression plus an optional direction. An IS NULL expression in
 * plain form is rewritten according to the database type read from ThreadLocalVal, so the output
 * depends on that thread-local being set for the current conversion.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.orderby;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.where.IsNullField;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

/**
 * 描述: order by字段
 */
public class OrderByField implements Dml {

    private QueryField queryField;

    private boolean asc = true;

    private boolean ascDescPresent = false;

    public OrderByField(QueryField queryField, boolean asc, boolean ascDescPresent) {
        this.queryField = queryField;
        this.asc = asc;
        this.ascDescPresent = ascDescPresent;
    }

    public QueryField getQueryField() {
        return queryField;
    }

    public void setQueryField(QueryField queryField) {
        this.queryField = queryField;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public boolean isAscDescPresent() {
        return ascDescPresent;
    }

    public void setAscDescPresent(boolean ascDescPresent) {
        this.ascDescPresent = ascDescPresent;
    }

    @Override
    public String toSql() {
        // ASC is written only when it appeared in the source; implicit ascending adds nothing, and
        // descending always adds DESC.
        String scStr = asc ? (ascDescPresent ? " ASC" : "") : " DESC";
        if (queryField instanceof IsNullField) {
            IsNullField isNullField = (IsNullField) queryField;
            boolean not = isNullField.isNot();
            boolean useIsNull = isNullField.isUseIsNull();
            // The ISNULL form and IS NOT NULL keep their written form; only plain IS NULL reaches
            // the rewrites below, and other database types fall through to the default rendering.
            if (useIsNull || not) {
                return queryField.toSql() + scStr;
            }
            DBType dbType = ThreadLocalVal.getDbType();
            if (DBType.SQLSERVER.equals(dbType)) {
                QueryField leftQueryField = isNullField.getLeftQueryField();
                if (asc) {
                    // For col IS NULL on SQL Server, ascending gives case when col is null then 1
                    // else 0 end plus any ASC, while descending gives the 0/1 case with no
                    // direction suffix.
                    return "case when " + leftQueryField.toSql() + " is null then 1 else 0 end" + scStr;
                } else {
                    return "case when " +  leftQueryField.toSql() + " is null then 0 else 1 end";
                }
            } else if (DBType.ORACLE.equals(dbType)) {
                QueryField leftQueryField = isNullField.getLeftQueryField();
                if (asc) {
                    // On Oracle the result is col NULLS LAST when ascending and col NULLS FIRST
                    // when descending, with no ASC or DESC text.
                    return leftQueryField.toSql() + " NULLS LAST";
                } else {
                    return leftQueryField.toSql() + " NULLS FIRST";
                }
            }
        }
        return queryField.toSql() + scStr;
    }

}
