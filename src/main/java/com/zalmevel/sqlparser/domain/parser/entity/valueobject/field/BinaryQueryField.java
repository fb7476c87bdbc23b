/*
 * Renders a binary expression as left, operator and right separated by single spaces. When the
 * right side is an IntervalQueryField, the operator is + or -, and the thread-local database type
 * is set and is not MySQL, IntervalUtil produces the database-specific date arithmetic. A null
 * result from IntervalUtil falls back to the plain form.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.util.IntervalUtil;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import net.sf.jsqlparser.expression.Alias;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述: 双目运算，如 a = b、a and b、d + interval 1 day
 */
public class BinaryQueryField implements QueryField {

    /**
     * Both operands must be set before rendering, since toSqlNoAlias dereferences them.
     */
    private QueryField leftQueryField;

    private QueryField rightQueryField;

    /**
     * The operator text, for example "=", "and" or "+", is placed between the operands.
     */
    private String stringQueryField;

    private Alias alias;

    public BinaryQueryField() {
    }

    public BinaryQueryField(QueryField leftQueryField, QueryField rightQueryField, String stringQueryField, Alias alias) {
        this.leftQueryField = leftQueryField;
        this.rightQueryField = rightQueryField;
        this.stringQueryField = stringQueryField;
        this.alias = alias;
    }

    public QueryField getLeftQueryField() {
        return leftQueryField;
    }

    public void setLeftQueryField(QueryField leftQueryField) {
        this.leftQueryField = leftQueryField;
    }

    public QueryField getRightQueryField() {
        return rightQueryField;
    }

    public void setRightQueryField(QueryField rightQueryField) {
        this.rightQueryField = rightQueryField;
    }

    public String getStringQueryField() {
        return stringQueryField;
    }

    public void setStringQueryField(String stringQueryField) {
        this.stringQueryField = stringQueryField;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public String toSql() {
        return toSqlNoAlias() + (alias != null ? alias.toString() : "");
    }

    /**
     * 日期 +/- INTERVAL 按目标数据库改写(MySQL原样输出)
     */
    @Override
    public String toSqlNoAlias() {
        DBType dbType = ThreadLocalVal.getDbType();
        // A null database type, as well as MySQL, keeps the plain form.
        if (rightQueryField instanceof IntervalQueryField && null != dbType && !DBType.MYSQL.equals(dbType)
                && StringUtils.equalsAny(stringQueryField, "+", "-")) {
            // The first argument is true for subtraction. The left side is rendered with toSql, so
            // any alias it carries is included.
            String intervalStr = IntervalUtil.intervalHandingByDB("-".equals(stringQueryField), leftQueryField.toSql(),
                    stringQueryField, (IntervalQueryField) rightQueryField);
            if (null != intervalStr) {
                return intervalStr;
            }
        }
        // For example, a, "=", b gives "a = b", and on MySQL "d + INTERVAL 1 DAY" is kept as is.
        return leftQueryField.toSql() + " " + stringQueryField + " " + rightQueryField.toSql();
    }
}
