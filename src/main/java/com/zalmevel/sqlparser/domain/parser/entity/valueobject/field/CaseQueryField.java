/*
 * Renders a CASE expression: "CASE", then the optional switch operand, the WHEN branches joined by
 * spaces, an optional ELSE and "END". The alias is appended after END by toSql.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 功能描述: CASE [switch] WHEN … THEN … [ELSE …] END
 */
public class CaseQueryField implements QueryField {

    private QueryField switchQueryField;

    /**
     * Must be set before rendering, since toSqlNoAlias streams it.
     */
    private List<WhenQueryField> whenQueryFields;

    private QueryField elseQueryField;

    private Alias alias;

    public void setSwitchQueryField(QueryField switchQueryField) {
        this.switchQueryField = switchQueryField;
    }

    public void setWhenQueryFields(List<WhenQueryField> whenQueryFields) {
        this.whenQueryFields = whenQueryFields;
    }

    public void setElseQueryField(QueryField elseQueryField) {
        this.elseQueryField = elseQueryField;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public String toSql() {
        return toSqlNoAlias() + (alias != null ? alias.toString() : "");
    }

    @Override
    public String toSqlNoAlias() {
        // For example, switch x, one branch and else 0 give "CASE x WHEN … ELSE 0 END". Without a
        // switch operand, the WHEN text follows "CASE " directly.
        return "CASE " + (switchQueryField != null ? switchQueryField.toSql() + " " : "")
                + whenQueryFields.stream().map(WhenQueryField::toSql).collect(Collectors.joining(" "))
                + (elseQueryField != null ? " ELSE " + elseQueryField.toSql() : "") + " END";
    }
}
