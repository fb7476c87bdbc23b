/*
 * Holds several parenthesized rows and renders them joined by ", " with no outer brackets: rows
 * (1, 2) and (3, 4) give (1, 2), (3, 4), and an empty list gives an empty string. InField and
 * ValuesListField supply any enclosing parentheses.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.list;

import com.zalmevel.sqlparser.domain.parser.entity.ItemsListField;

import java.util.List;
import java.util.stream.Collectors;

public class MultiQueryFieldList implements ItemsListField {

	// 实际上是个 ( ( xxx, xxx, xxx ), ( xxx, xxx, xxx), .... )
	private List<QueryFieldList> queryFieldLists;

	public MultiQueryFieldList(List<QueryFieldList> queryFieldLists) {
		this.queryFieldLists = queryFieldLists;
	}

    public List<QueryFieldList> getQueryFieldLists() {
        return queryFieldLists;
    }

    public void setQueryFieldLists(List<QueryFieldList> queryFieldLists) {
        this.queryFieldLists = queryFieldLists;
    }

    @Override
	public String toSql() {
		return queryFieldLists.stream().map(QueryFieldList::toSql).collect(Collectors.joining(", "));
	}

}
