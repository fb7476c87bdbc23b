package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import net.sf.jsqlparser.expression.Alias;

/**
 * 功能描述: 带括号的 from body 形如 第二个括号 SELECT * FROM ( ( T1 INNER JOIN T2 INNER JOIN T3 ON D2=a) INNER JOIN S1 ON D3=b );
 */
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
        // The alias goes after the closing parenthesis as a bare name with no AS, e.g. "(T1 INNER
        // JOIN T2 ON D2=a) x".
        return toSqlNoAlias() + (alias != null ? " " + alias.getName() : "");
    }

    @Override
    public String toSqlNoAlias() {
    	// The inner field is rendered with its own alias, so that alias stays inside the
    	// parentheses.
    	return "(" + fromField.toSql() + ")";
    }
}
