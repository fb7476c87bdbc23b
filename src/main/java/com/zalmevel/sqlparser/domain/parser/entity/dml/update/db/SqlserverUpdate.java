/*
 * SQL Server form of the update. toSql is overridden so the table and set are written only on the
 * no-limit path, because the limit path names its own target t. Joins become "update alias set ...
 * from table joins where ... order by". A limit becomes an update of a ranked derived table t,
 * keeping rows with t.rn within the row count.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.update.db;

import com.zalmevel.sqlparser.domain.parser.entity.dml.update.BaseUpdate;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.orderby.OrderByField;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.SpecialCharReplace;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Column;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class SqlserverUpdate extends BaseUpdate {

    @Override
    public String toSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("update ");
        // update join 语句有using (column)的时候使用
        if (CollectionUtils.isNotEmpty(startJoinFields)) {
            // A non-empty startJoinFields takes priority, and buildUpdateJoin throws if a limit is
            // also set.
            buildUpdateJoin(builder);
        } else if (null == limit) {
            builder.append(tableField.toSql());
            buildUpdateSet(builder);
            buildUpdateFrom(builder);
            buildUpdateWhere(builder);
            buildUpdateOrderBy(builder);
        } else {
            buildUpdateLimit(builder);
        }
        return SpecialCharReplace.decode(builder.toString());
    }

    /**
     * update join语句 + from字句
     */
    @Override
    protected void buildUpdateJoin(StringBuilder builder) {
        if (null != limit) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_UPDATE_SQL_WITH_JOIN_AND_LIMIT);
        }
        // The update target is the alias when there is one, and the full aliased table is repeated
        // after from so that the alias resolves.
        Alias tableFieldAlias = tableField.getAlias();
        if (null != tableFieldAlias) {
            builder.append(tableFieldAlias.getName());
        } else {
            builder.append(tableField.toSqlNoAlias());
        }
        buildUpdateSet(builder);
        builder.append(" from ").append(tableField.toSql());
        // 获取主表别名，无别名时使用表名
        String tableName = null != tableFieldAlias ? tableFieldAlias.getName() : tableField.toSqlNoAlias();
        startJoinFields.forEach(s -> {
            List<Column> columns = s.getUsingColumns();
            if (CollectionUtils.isNotEmpty(columns)) {
                String joinTableStr = s.getJoinTableStr();
                String name = getAliasOrName(s.getFromField());
                builder.append(joinTableStr);
                usingToOn(columns, builder, " on ", tableName, name);
            } else {
                builder.append(s.toSql());
            }
        });
        // 增加where语句
        buildUpdateWhere(builder);
        buildUpdateOrderBy(builder);
    }


    /**
     * update with limit语句处理 利用临时表替代做更新
     */
    @Override
    protected void buildUpdateLimit(StringBuilder builder) {
        if (null == this.limit.getRowCount()) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }
        // The target t is the derived table defined in the from clause appended below, so set
        // columns must resolve against it.
        builder.append("t");
        buildUpdateSet(builder);
        // ROW_NUMBER needs an ordering, so current_timestamp is used when no order by is given.
        String orderByStr = "order by current_timestamp";
        if (CollectionUtils.isNotEmpty(this.orderByList)) {
            orderByStr = orderByList.stream().map(OrderByField::toSql).collect(Collectors.joining(","));
            orderByStr = "order by " + orderByStr;
        }

        String tableName = tableField.toSql();
        String whereStr = "";
        if (this.sqlWhere != null) {
            whereStr = "where " + sqlWhere.toSql();
        }
        String limitStr = this.limit.getRowCount().toString();
        // With table emp, no where, no order by and a row count of 3, this appends " from (select
        // *, ROW_NUMBER() OVER (order by current_timestamp) AS rn from emp ) t where t.rn <= 3".
        builder.append(
                String.format(" from (select *, ROW_NUMBER() OVER (%s) AS rn from %s %s) t where t.rn <= %s",
                orderByStr, tableName, whereStr, limitStr));
    }
}
