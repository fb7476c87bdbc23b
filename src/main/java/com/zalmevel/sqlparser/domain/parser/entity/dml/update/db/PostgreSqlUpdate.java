/*
 * PostgreSQL form of the update, reusing BaseUpdate.toSql and overriding three of its steps. Joins
 * become "update table set ... from joined tables where join conditions and (where)". Set columns
 * lose the main table's qualifier, and the limit path appends a plain where, order by and limit
 * after the set clause written by toSql.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.update.db;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.BaseUpdate;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.FromField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import net.sf.jsqlparser.schema.Column;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PostgreSqlUpdate extends BaseUpdate {
    @Override
    protected void buildUpdateJoin(StringBuilder builder) {
        if (null != limit) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_UPDATE_SQL_WITH_JOIN_AND_LIMIT);
        }
        // Join types are not written; every start join's table lands in one comma list after from,
        // and its conditions move into where.
        builder.append(tableField.toSql());
        // 获取主表别名，无别名时使用表名
        String tableName = getAliasOrName(tableField);
        buildUpdateSet(builder);
        builder.append(" from ");
        StringBuilder fromBuilder = new StringBuilder();
        StringBuilder onBuilder = new StringBuilder();
        for (int i = 0; i < startJoinFields.size(); i++) {
            JoinField joinField = startJoinFields.get(i);
            FromField joinFrom = joinField.getFromField();
            if (i > 0) {
                fromBuilder.append(", ");
            }
            fromBuilder.append(joinFrom.toSql());

            // Explicit on conditions and using equalities collect in onBuilder, joined by and.
            QueryField joinOn = joinField.getOnField();
            if (null != joinOn) {
                if (onBuilder.length() > 0) {
                    onBuilder.append(" and ");
                }
                onBuilder.append(joinOn.toSql());
            }
            List<Column> columns = joinField.getUsingColumns();
            if (CollectionUtils.isNotEmpty(columns)) {
                String name = getAliasOrName(joinFrom);
                // While onBuilder is still empty no prefix is used, because " where " is added in
                // front of the whole collection later.
                String onOrWhere = (onBuilder.length() > 0 ? " and " : "");
                usingToOn(columns, onBuilder, onOrWhere, tableName, name);
            }
        }
        builder.append(fromBuilder);
        if (onBuilder.length() > 0) {
            builder.append(" where ").append(onBuilder);
        }
        if (sqlWhere != null) {
            // The user's where is wrapped in parentheses so its own or terms cannot escape the and
            // with the join conditions.
            if (onBuilder.length() > 0) {
                builder.append(" and ").append("(").append(sqlWhere.toSql()).append(")");
            } else {
                builder.append(" where ").append(sqlWhere.toSql());
            }
        }
        buildUpdateOrderBy(builder);
    }

    /**
     * PostgreSQL的set列不能带表名或别名(会当作列名)，去掉update表的限定，如 set a.x = 1 改为 set x = 1
     */
    @Override
    protected void buildUpdateSet(StringBuilder builder) {
        // With alias a, column "a.x" becomes "x" and "b.x" is kept. The match is a text prefix
        // check, and the new lists replace those in updateSetFields, so the change remains after
        // this call.
        String tableName = getAliasOrName(tableField) + ".";
        updateSetFields.forEach(updateSetField -> updateSetField.setColumns(updateSetField.getColumns().stream()
                .map(column -> StringUtils.startsWith(column.toSql(), tableName)
                        ? new BaseQueryField(StringUtils.removeStart(column.toSql(), tableName)) : column)
                .collect(Collectors.toList())));
        super.buildUpdateSet(builder);
    }

    /**
     * update with limit语句处理
     */
    @Override
    protected void buildUpdateLimit(StringBuilder builder) {
        // toSql has already written table and set. With where x = 1, order by id and a row count
        // of 5, this appends " where x = 1 order by id limit 5".
        if (null == this.limit.getRowCount()) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }
        buildUpdateWhere(builder);
        buildUpdateOrderBy(builder);
        builder.append(" limit ").append(this.limit.getRowCount().toString());
    }
}
