/*
 * Renders a DELETE held as parsed parts back into SQL, choosing one of three shapes in toSql. With
 * joins, the join tables move into a where exists subquery. With a limit and no joins, the limit
 * becomes a rowid subquery numbered by ROW_NUMBER(). Otherwise the where and order by are appended
 * as they stand. When using columns are present, the join shape reads the first entry of
 * tableFields and the alias of each join's from part.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.delete;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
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

/**
 * <p>BaseDelete</p>
 * <p>Delete 语句</p>
 */
public class BaseDelete implements Dml {

	/**
	 * 删除的表名
	 */
	protected TableField tableField;
	/**
	 * 删除的所有的表
	 */
	protected List<TableField> tableFields;
	/**
	 * using .. 删除的表
	 */
	protected List<TableField> usingTableFields;
	/**
	 * join
	 */
	protected List<JoinField> joinFields;
	/**
	 * where..
	 */
	protected QueryField sqlWhere;
	/**
	 * orderBy
	 */
	protected List<OrderByField> orderByList;
	/**
	 * limit...（无join时转换成按rowid删除的子查询）
	 */
	protected Limit limit;

	public TableField getTableField() {
		return tableField;
	}

	public void setTableField(TableField tableField) {
		this.tableField = tableField;
	}

	public List<TableField> getTableFields() {
		return tableFields;
	}

	public void setTableFields(List<TableField> tableFields) {
		this.tableFields = tableFields;
	}

	public List<TableField> getUsingTableFields() {
		return usingTableFields;
	}

	public void setUsingTableFields(List<TableField> usingTableFields) {
		this.usingTableFields = usingTableFields;
	}

	public List<JoinField> getJoinFields() {
		return joinFields;
	}

	public void setJoinFields(List<JoinField> joinFields) {
		this.joinFields = joinFields;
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

		StringBuilder builder = new StringBuilder("delete from ");
		builder.append(this.tableField.toSql());

		// Joins are checked first, so a join combined with a limit reaches buildDeleteJoin and
		// fails there instead of taking the limit branch.
		if (CollectionUtils.isNotEmpty(joinFields)) {
			buildDeleteJoin(builder);
		} else {
			// Without a limit, where and order by are appended directly; with one, both move
			// inside the subquery built by buildDeleteLimit.
			if (null == this.limit) {
				if (sqlWhere != null)
					builder.append(" where ").append(sqlWhere.toSql());
				if (CollectionUtils.isNotEmpty(orderByList))
					builder.append(" order by ").append(this.orderByList.stream().map(OrderByField::toSql).collect(Collectors.joining(",")));
			} else {
				buildDeleteLimit(builder);
			}
		}
		return SpecialCharReplace.decode(builder.toString());
	}


	/**
	 * limit 拼接成子查询(rowid和 row_number 能拼 orderby 直接拼前面就行)
	 *
	 * @param builder 拼接的字符串
	 */
	protected void buildDeleteLimit(StringBuilder builder) {
		// A limit without a row count leaves nothing to bound rn, so it is rejected with
		// LIMIT_ROWCOUNT_IS_NULL.
		if (null == this.limit.getRowCount()) {
			throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
		}

		// 默认前面加  order by rowid
		String orderByStr = "order by rowid";
		// Any order by moves into the OVER clause so the numbering follows it; without one, rows
		// are numbered in rowid order.
		if (CollectionUtils.isNotEmpty(orderByList)) {
			orderByStr = this.orderByList.stream().map(OrderByField::toSql).collect(Collectors.joining(","));
			orderByStr = "order by " + orderByStr;
		}

		// Example: table t, where a = 1, limit 10 and no order by give where rowid in (select
		// rowid from (select rowid, ROW_NUMBER() OVER (order by rowid) AS rn from t where a = 1)
		// where rn <= 10).
		String tableName = this.tableField.toSql();

		String whereStr = "";
		if (sqlWhere != null) {
			whereStr = "where " + sqlWhere.toSql();
		}

		// 返回rowCount
		String limitStr = this.limit.getRowCount().toString();

		// 按 ROW_NUMBER() 编号，删除编号不超过 limit 的行
		builder.append(String.format(" where rowid in (select rowid from (select rowid, ROW_NUMBER() OVER (%s) AS rn from %s %s) where rn <= %s)", orderByStr, tableName, whereStr, limitStr));
	}


	/**
	 * 拼接join的字符串，当有多个join时，通过using 转换成多个join  on ..
	 * <p>
	 * where... exist
	 *
	 * @param builder 要拼接的字符
	 */
	protected void buildDeleteJoin(StringBuilder builder) {
		// The exists rewrite has no place for a limit, so join plus limit is rejected with
		// UNSUPPORTED_DELETE_SQL_WITH_JOIN_AND_LIMIT.
		if (null != this.limit) {
			throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DELETE_SQL_WITH_JOIN_AND_LIMIT);
		}

		builder.append(" where exists (select 1 from ");
		// The first join's from part becomes the subquery's table; its on or using condition is
		// added later as the subquery's where.
		builder.append(joinFields.get(0).getFromField().toSql());

		if (joinFields.size() > 1) {
			for (int i = 1; i < joinFields.size(); i++) {
				// 第一个join是变化from后面的表，而其他join，使用using导入的 需要转成on
				JoinField joinField = joinFields.get(i);
				List<Column> usingColumns = joinField.getUsingColumns();
				// Later joins written with using are rebuilt as joinTableStr plus on conditions
				// that pair each column of the first deleted table with the same column under the
				// join's alias.
				if (CollectionUtils.isNotEmpty(usingColumns)) {

					String joinTableStr = joinField.getJoinTableStr();
					String tableName = this.tableFields.get(0).getTableName();
					String name = joinField.getFromField().getAlias().getName();
					builder.append(joinTableStr);

					// on
					usingToOn(usingColumns, builder, " on ", tableName, name);
				} else {
					// 不带using的join直接拼接
					builder.append(joinField.toSql());
				}
			}
		}

		// on 语句
		QueryField onField = joinFields.get(0).getOnField();
		if (null != onField) {
			builder.append(" where ").append(onField.toSql());
		}

		// using
		List<Column> usingColumns = joinFields.get(0).getUsingColumns();
		// Using columns on the first join become where conditions; the table name comes from
		// tableFields, not from tableField.
		if (CollectionUtils.isNotEmpty(usingColumns)) {
			String tableName = this.tableFields.get(0).getTableName();
			String name = joinFields.get(0).getFromField().getAlias().getName();
			// where
			usingToOn(usingColumns, builder, " where ", tableName, name);
		}

		// where后面的语句
		if (sqlWhere != null) {
			// If an on or using condition already opened the where, the original where is joined
			// with and, wrapped in brackets so its own or terms stay grouped.
			if (null != onField || CollectionUtils.isNotEmpty(usingColumns)) {
				builder.append(" and ").append("(").append(sqlWhere.toSql()).append(")");
			} else {
				builder.append(" where ").append(sqlWhere.toSql());
			}
		}
		// Closes the exists subquery opened above.
		builder.append(")");
	}

	/**
	 * 将字符类型的using 转成 on 或者 where...
	 *
	 * @param usingColumns using的columnList
	 * @param builder      要拼接的字符类型
	 * @param onOrWhere    on||where
	 * @param tableName    变化from语句的表
	 * @param name         join语句的表
	 */
	protected void usingToOn(List<Column> usingColumns, StringBuilder builder, String onOrWhere, String tableName, String name) {
		// Example: columns [id, code], tableName t, name j and onOrWhere " on " give on t.id =
		// j.id and t.code = j.code; an empty list appends nothing.
		for (int j = 0; j < usingColumns.size(); j++) {
			if (j == 0) {
				builder.append(onOrWhere);
			} else {
				builder.append(" and ");
			}
			String columnStr = usingColumns.get(j).toString();
			builder.append(tableName).append(".").append(columnStr)
					.append(" = ").append(name).append(".").append(columnStr);
		}
	}
}
