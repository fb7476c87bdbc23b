/*
 * Holds the parts of a CREATE VIEW statement, filled through chained setters that each return
 * this, and renders them as one SQL string. The name and the select part must be set before toSql,
 * which calls them without a null check.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.createview;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.TableField;
import com.zalmevel.sqlparser.infrastructure.util.SpecialCharReplace;

import net.sf.jsqlparser.statement.select.PlainSelect;

import java.util.List;

/**
 * <p>BaseCreateView</p>
 * <p>Create view 语句</p>
 */
public class BaseCreateView {

	/**
	 * view的名称
	 */
	private TableField tableField;

	/**
	 * 定义select 语句的段
	 */
	private BaseSelect select;

	/**
	 * 可选，默认为false
	 */
	private boolean orReplace = false;

	/**
	 * 可选，默认为null
	 */
	private List<String> columns = null;

	public BaseCreateView tableFiled(TableField tableFiled) {
		this.tableField = tableFiled;
		return this;
	}

	public BaseCreateView select(BaseSelect select) {
		this.select = select;
		return this;
	}

	public BaseCreateView orReplace(boolean orReplace) {
		this.orReplace = orReplace;
		return this;
	}

	public BaseCreateView columns(List<String> columns) {
		this.columns = columns;
		return this;
	}

	/**
	 * Example: with orReplace true and columns [a, b], the text is CREATE OR REPLACE VIEW, then
	 * the name, the bracketed list (a, b), AS and the select's SQL. A null columns list leaves out
	 * the bracket list entirely. decode runs once on the finished string.
	 */
	public String toSql() {
		StringBuilder sql = new StringBuilder("CREATE ");
		if (orReplace)
			sql.append("OR REPLACE ");
		sql.append("VIEW ");
		sql.append(this.tableField.toSqlNoAlias());
		if (columns != null) {
			sql.append(PlainSelect.getStringList(columns, true, true));
		}
		sql.append(" AS ").append(this.select.toSql());
		return SpecialCharReplace.decode(sql.toString());
	}
}
