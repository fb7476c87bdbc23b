/*
 * Renders an IN or NOT IN predicate from fields filled through setters, since there is no
 * constructor. The left side is a single expression or, when that is null, an item list such as a
 * tuple. The right side is chosen from three alternatives in a fixed order, and a
 * SqlServerToMysqlSelect subquery containing a limit is wrapped in a derived table.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.where;

import com.zalmevel.sqlparser.domain.parser.entity.ItemsListField;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmsqlserver.SqlServerToMysqlSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.SubSelectField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.list.MultiQueryFieldList;

import net.sf.jsqlparser.expression.Alias;

import org.apache.commons.lang3.StringUtils;

public class InField implements QueryField {

	private QueryField leftQueryField;

	private ItemsListField leftItemsList;

    private ItemsListField rightItemsList;

    private boolean not = false;

	private QueryField rightQueryField;

	private MultiQueryFieldList multiQueryFieldList;

    public QueryField getLeftQueryField() {
        return leftQueryField;
    }

    public void setLeftQueryField(QueryField leftQueryField) {
        this.leftQueryField = leftQueryField;
    }

    public ItemsListField getLeftItemsList() {
        return leftItemsList;
    }

    public void setLeftItemsList(ItemsListField leftItemsList) {
        this.leftItemsList = leftItemsList;
    }

    public ItemsListField getRightItemsList() {
        return rightItemsList;
    }

    public void setRightItemsList(ItemsListField rightItemsList) {
        this.rightItemsList = rightItemsList;
    }

    public boolean isNot() {
        return not;
    }

    public void setNot(boolean not) {
        this.not = not;
    }

    public QueryField getRightQueryField() {
        return rightQueryField;
    }

    public void setRightQueryField(QueryField rightQueryField) {
        this.rightQueryField = rightQueryField;
    }

    public MultiQueryFieldList getMultiQueryFieldList() {
        return multiQueryFieldList;
    }

    public void setMultiQueryFieldList(MultiQueryFieldList multiQueryFieldList) {
        this.multiQueryFieldList = multiQueryFieldList;
    }

    @Override
	public String toSql() {
	    StringBuilder builder = new StringBuilder();
	    // One of leftQueryField or leftItemsList must be set; with both null this call fails.
	    if (leftQueryField == null) {
            builder.append(leftItemsList.toSql());
        } else {
	        builder.append(leftQueryField.toSql());
        }
	    if (not) {
	        builder.append(" NOT");
        }
        builder.append(" IN ");
        // The right side takes multiQueryFieldList first, wrapped in an extra pair of parentheses,
        // so rows (1, 2) and (3, 4) give IN ((1, 2), (3, 4)); then rightQueryField; then
        // rightItemsList.
        if (multiQueryFieldList != null) {
	        builder.append("(").append(multiQueryFieldList.toSql()).append(")");
        } else if (rightQueryField != null) {
            builder.append(rightQueryField.toSql());
        } else {
            builder.append(getRightItemsStr());
        }
        return builder.toString();
	}

    private String getRightItemsStr() {
        String rightItemsStr = rightItemsList.toSql();
	    if (rightItemsList instanceof SubSelectField) {
	        BaseSelect select = ((SubSelectField) rightItemsList).getSelect();
	        // MySQL does not accept LIMIT directly inside an IN subquery, so such a subquery is
	        // wrapped as (select temp_limit.* from <subquery>temp_limit), with the alias appended
	        // right after the subquery text.
	        if (select instanceof SqlServerToMysqlSelect && StringUtils.containsIgnoreCase(rightItemsStr, " limit ")) {
	            rightItemsStr = "(select temp_limit.* from " + rightItemsStr + "temp_limit)";
            }
        }
        return rightItemsStr;
    }

    @Override
    public String toSqlNoAlias() {
        return toSql();
    }

    @Override
    public Alias getAlias() {
        return null;
    }
}
