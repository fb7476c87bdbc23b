/*
 * Renders one parenthesized tuple of expressions, such as one VALUES row, joining each item's SQL
 * with ", ": items a and 1 give (a, 1), and an empty list gives (). The no-arg constructor leaves
 * the list null, so setQueryFields must run before toSql.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.list;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.ItemsListField;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 功能描述: 由 有括号的 ( xxx, xxx, xxx ) 组成的字段
 */
public class QueryFieldList implements ItemsListField {
	
	private List<QueryField> queryFields;

	public QueryFieldList() {
	}

	public QueryFieldList(List<QueryField> queryFields) {
		this.queryFields = queryFields;
	}

    public List<QueryField> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryField> queryFields) {
        this.queryFields = queryFields;
    }

    @Override
	public String toSql() {
		return "(" + queryFields.stream().map(Dml::toSql).collect(Collectors.joining(", ")) + ")";
	}
	
}
