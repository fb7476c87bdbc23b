package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import dw.sf.jsqlparser.expression.Alias;

public class ParenthesisFromField implements FromField{
    private FromField fromField;
	private Alias alias;

    
	public ParenthesisFromField(FromField fromField, Alias alias) {
		this.fromField = fromField;
		this.alias = alias;
	}

    public FromField getFromField() {
        return fromField;
    }

    public void setFromField(FromField fromField) {
        this.fromField = fromField;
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
        return toSqlNoAlias() + (alias != null ? " " + alias.getName() : "");
    }

    @Override
    public String toSqlNoAlias() {
    	return "(" + fromField.toSql() + ")";
    }
}
