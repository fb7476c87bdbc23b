/*
 * Builds the text of an UPDATE statement from parsed parts kept in protected fields: target table,
 * set assignments, optional from and join lists, where condition, order by list and limit. toSql
 * picks one of three shapes: a derived-table rewrite when startJoinFields is non-empty, a plain
 * table/set/from/where/order by form when there is no limit, or a rowid subquery that stands in
 * for the limit. Every build step appends to the one StringBuilder passed down, so the call order
 * in toSql fixes the clause order. Dialect subclasses override single steps and reuse the rest.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.update;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.FromField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.TableField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.orderby.OrderByField;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.SpecialCharReplace;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.Limit;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Base UPDATE renderer; the fields are filled by setters and read only when toSql runs.
 */
public class BaseUpdate implements Dml {
    /**
     * update表名
     */
    protected TableField tableField;

    /**
     * set字段
     */
    protected List<UpdateSetField> updateSetFields;

    /**
     * update from 语句
     */
    protected FromField fromField;

    /**
     * update join语句
     */
    protected List<JoinField> joinFields;

    /**
     * update join语句-处理using的场景使用
     */
    protected List<JoinField> startJoinFields;

    /**
     * update where语句
     */
    protected QueryField sqlWhere;

    /**
     * order by 字段
     */
    protected List<OrderByField> orderByList;

    /**
     * limit类型
     */
    protected Limit limit;

    public TableField getTableField() {
        return tableField;
    }

    public void setTableField(TableField tableField) {
        this.tableField = tableField;
    }

    public List<UpdateSetField> getUpdateSetFields() {
        return updateSetFields;
    }

    public void setUpdateSetFields(List<UpdateSetField> updateSetFields) {
        this.updateSetFields = updateSetFields;
    }

    public FromField getFromField() {
        return fromField;
    }

    public void setFromField(FromField fromField) {
        this.fromField = fromField;
    }

    public List<JoinField> getJoinFields() {
        return joinFields;
    }

    public void setJoinFields(List<JoinField> joinFields) {
        this.joinFields = joinFields;
    }

    public List<JoinField> getStartJoinFields() {
        return startJoinFields;
    }

    public void setStartJoinFields(List<JoinField> startJoinFields) {
        this.startJoinFields = startJoinFields;
    }

    public QueryField getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(QueryField sqlWhere) {
        this.sqlWhere = sqlWhere;
    }

    public List<OrderByField> getOrderByList() {
        return orderByList;
    }

    public void setOrderByList(List<OrderByField> orderByList) {
        this.orderByList = orderByList;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    @Override
    public String toSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("update ");
        // update join 语句有using (column)的时候使用
        if (CollectionUtils.isNotEmpty(startJoinFields)) {
            buildUpdateJoin(builder);
        } else {
            builder.append(tableField.toSql());
            buildUpdateSet(builder);
            if (null == limit) {
                buildUpdateFrom(builder);
                buildUpdateWhere(builder);
                buildUpdateOrderBy(builder);
            } else {
                buildUpdateLimit(builder);
            }
        }
        // Decoding runs once on the finished text, so build steps work on the encoded form of
        // special characters.
        return SpecialCharReplace.decode(builder.toString());
    }

    /**
     * 表的别名，无别名时使用表名
     */
    protected static String getAliasOrName(QueryField field) {
        // For a table field aliased e this returns "e"; with no alias it returns the field's
        // toSqlNoAlias text, so callers can qualify columns either way.
        return null != field.getAlias() ? field.getAlias().getName() : field.toSqlNoAlias();
    }

    /**
     * Expects a non-null updateSetFields. Assignments are joined by ", ", so two fields give " set
     * a = 1, b = 2". An empty list leaves only " set ".
     */
    protected void buildUpdateSet(StringBuilder builder) {
        builder.append(" set ");
        // 拼写set
        for (int i = 0; i < updateSetFields.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            UpdateSetField updateSetField = updateSetFields.get(i);
            builder.append(updateSetField.toSql());
        }
    }

    /**
     * Nothing is written without a from field, and then joinFields are skipped too. Simple joins
     * are separated by a comma and others by a space, so from a with a simple join b gives " from
     * a, b".
     */
    protected void buildUpdateFrom(StringBuilder builder) {
        if (null == fromField) {
            return;
        }
        builder.append(" from ").append(fromField.toSql());
        if (CollectionUtils.isNotEmpty(joinFields)) {
            joinFields.forEach(j -> builder.append(j.isSimple() ? ", " : " ").append(j.toSql()));
        }
    }

    protected void buildUpdateWhere(StringBuilder builder) {
        // 拼写Where子句
        if (sqlWhere != null) {
            builder.append(" where ").append(sqlWhere.toSql());
        }
    }

    protected void buildUpdateOrderBy(StringBuilder builder) {
        // 拼写order by 子句
        if (CollectionUtils.isNotEmpty(this.orderByList)) {
            // Items are joined by a bare ",", with no space after it.
            builder.append(" order by ").append(orderByList.stream().map(OrderByField::toSql).collect(Collectors.joining(",")));
        }
    }

    /**
     * Only the limit's row count is read. The set clause is already in the builder, and this
     * appends a where that ranks rows by row number and keeps those ranked within the count.
     */
    protected void buildUpdateLimit(StringBuilder builder) {
        if (null == this.limit.getRowCount()) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }
        // With no order by, rows are ranked by rowid.
        String orderByStr = "order by rowid";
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
        // With table emp, where x = 1, no order by and a row count of 10, this appends " where
        // rowid in (select rowid from (select rowid, ROW_NUMBER() OVER (order by rowid) AS rn from
        // emp where x = 1) where rn <= 10)".
        builder.append(String.format(" where rowid in (select rowid from (select rowid, ROW_NUMBER() OVER (%s) AS rn from %s %s) where rn <= %s)",
                orderByStr, tableName, whereStr, limitStr));
    }

    /**
     * update join语句处理
     */
    protected void buildUpdateJoin(StringBuilder builder) {
        // A join combined with a limit is rejected before anything is appended.
        if (null != limit) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_UPDATE_SQL_WITH_JOIN_AND_LIMIT);
        }
        builder.append("(select ");
        // 改写后的set列和值只用于本次拼接，拼完还原，再次toSql结果相同
        List<List<QueryField>> originalColumns = updateSetFields.stream().map(UpdateSetField::getColumns).collect(Collectors.toList());
        List<List<QueryField>> originalValues = updateSetFields.stream().map(UpdateSetField::getValues).collect(Collectors.toList());
        // 遍历 updateSetFields，同时转换列和值
        updateSetFields.forEach(updateSetField -> {
            List<QueryField> columns = updateSetField.getColumns();
            List<QueryField> values = updateSetField.getValues();

            // 转换列
            columns = columns.stream().map(column -> {
                String columnStr = column.toSql();
                builder.append(columnStr);
                if (StringUtils.contains(columnStr, ".")) {
                    columnStr = StringUtils.replace(columnStr, ".", "_");
                    builder.append(" as ").append(columnStr);
                    columnStr = "t." + columnStr;
                }
                builder.append(",");
                column = new BaseQueryField(columnStr);
                return column;
            }).collect(Collectors.toList());
            updateSetField.setColumns(columns);

            // 转换值
            values = values.stream().map(value -> {
                String valueStr = value.toSql();
                if (StringUtils.contains(valueStr, ".")) {
                    builder.append(valueStr);
                    valueStr = StringUtils.replace(valueStr, ".", "_");
                    builder.append(" as ").append(valueStr);
                    builder.append(",");
                    valueStr = "t." + valueStr;
                    value = new BaseQueryField(valueStr);
                }
                return value;
            }).collect(Collectors.toList());
            updateSetField.setValues(values);
        });
        // 删除 select 列表末尾多余的逗号
        builder.deleteCharAt(builder.length() - 1);
        builder.append(" from ").append(tableField.toSql());
        // 获取主表别名，无别名时使用表名
        String tableName = getAliasOrName(tableField);
        // A join with using columns is written as its join-table text plus equalities against the
        // main table. Any other join is written with its own toSql.
        startJoinFields.forEach(s -> {
            // 获取join的using列
            List<Column> usingColumns = s.getUsingColumns();
            if (CollectionUtils.isNotEmpty(usingColumns)) {
                String joinTableStr = s.getJoinTableStr();
                String name = getAliasOrName(s.getFromField());
                builder.append(joinTableStr);
                usingToOn(usingColumns, builder, " on ", tableName, name);
            } else {
                builder.append(s.toSql());
            }
        });
        // 增加where语句
        buildUpdateWhere(builder);
        builder.append(") t");
        buildUpdateSet(builder);
        // Restoring by index after rendering keeps each field paired with its own snapshot.
        for (int i = 0; i < updateSetFields.size(); i++) {
            updateSetFields.get(i).setColumns(originalColumns.get(i));
            updateSetFields.get(i).setValues(originalValues.get(i));
        }
        // Order by is written after the set clause, outside the derived table.
        buildUpdateOrderBy(builder);
    }

    /**
     * 处理 using 生成对应的 where 或 on 子句
     * @param usingColumns using 字段列表
     * @param builder StringBuilder 用于构建 SQL 片段
     * @param onOrWhere "on" 或 "where"
     * @param tableName 当前表名
     * @param name FROM 表名或别名
     */
    protected void usingToOn(List<Column> usingColumns, StringBuilder builder, String onOrWhere, String tableName, String name) {
        // With columns [id, dept], " on ", table a and join b this appends " on a.id = b.id and
        // a.dept = b.dept". An empty list appends nothing, not even onOrWhere.
        for (int j = 0; j < usingColumns.size(); j++) {
            if (j == 0) {
                builder.append(onOrWhere);
            } else {
                builder.append(" and ");
            }
            String columnStr = usingColumns.get(j).toString();

            builder.append(tableName).append(".").append(columnStr).append(" = ").append(name).append(".")
                    .append(columnStr);
        }
    }
}
