/*
 * Select for PostgreSQL-style output that overrides only ordering and paging. It appends the order
 * by, then "limit n" and, when present, "offset m", so row count 10 and offset 5 give "<order by>
 * limit 10 offset 5".
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmmysql;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import org.apache.commons.lang3.StringUtils;

/**
 * PostgreSqlSelect
 *
 */
public class PostgreSqlSelect extends BaseSelect {

    /**
     * limit n offset m 从第m的游标开始,取n条<br/>
     * 没有offset时不拼接offset
     *
     * @param builder
     * @param orderByStr
     */
    @Override
    protected void buildOrderByAndPaging(StringBuilder builder, String orderByStr) {
        builder.append(orderByStr);
        // No limit leaves only the order by; a limit without a row count throws
        // LIMIT_ROWCOUNT_IS_NULL.
        if (null == this.limit) {
            return;
        }
        if (null == this.limit.getRowCount()) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }
        builder.append(" limit ").append(this.limit.getRowCount().toString());
        // A blank offset is treated as absent.
        if (this.limit.getOffset() != null && StringUtils.isNotBlank(this.limit.getOffset().toString())) {
            builder.append(" offset ").append(this.limit.getOffset().toString());
        }
    }

}
