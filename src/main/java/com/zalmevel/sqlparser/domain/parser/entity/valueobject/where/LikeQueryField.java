/*
 * Renders a LIKE-style comparison, taking the operator text from getStringQueryField and placing
 * NOT before it when set, so name, LIKE and 'a%' give name NOT LIKE 'a%'. The alias passed to the
 * constructor is not written by toSql or toSqlNoAlias.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.where;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BinaryQueryField;

import net.sf.jsqlparser.expression.Alias;

public class LikeQueryField extends BinaryQueryField {

    /**
     * NOT LIKE 处理
     */
    private boolean not = false;

	public LikeQueryField() {
	}
	
	public LikeQueryField(QueryField leftQueryField, QueryField rightQueryField, String stringQueryField, Alias alias) {
		super(leftQueryField, rightQueryField, stringQueryField, alias);
	}

    public boolean isNot() {
        return not;
    }

    public void setNot(boolean not) {
        this.not = not;
    }

    @Override
	public String toSql() {
		return getLeftQueryField().toSql() + " " + (not ? "NOT " : "") + getStringQueryField() + " " + getRightQueryField().toSql();
	}

    @Override
    public String toSqlNoAlias() {
        return toSql();
    }

}
