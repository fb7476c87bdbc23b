/*
 * Wraps a parsed SELECT and an optional alias so that a sub-query can be used both as an item-list
 * value and as a FROM source. toSql appends the alias name to toSqlNoAlias. toSqlNoAlias renders
 * the inner select and normally wraps it in parentheses, but one select subtype can supply a
 * replacement table string that is returned instead.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.ItemsListField;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmmysql.SqlServerSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmsqlserver.SqlServerToMysqlSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.FromField;

import net.sf.jsqlparser.expression.Alias;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述: 子查询field
 */
public class SubSelectField implements ItemsListField, FromField {

    private BaseSelect select;
    private Alias alias;

    public SubSelectField(BaseSelect select, Alias alias){
        this.select = select;
        this.alias = alias;
    }

    public BaseSelect getSelect() {
        return select;
    }

    public void setSelect(BaseSelect select) {
        this.select = select;
    }

    @Override
    public Alias getAlias(){
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public String toSql() {
        // A null alias still leaves a trailing space, so the result is e.g. "(SELECT ...) " rather
        // than "(SELECT ...) t".
        return this.toSqlNoAlias() + " " + (alias == null ? "" : alias.getName());
    }

    @Override
    public String toSqlNoAlias(){
        if(this.select instanceof SqlServerSelect){
            // Runs before the select is rendered below, so its effect on the same select object is
            // in place when toSql is called.
            this.select.needHandleForSub();
        }

        // Rendered even when the branch below returns the table string and discards this text.
        String selectStr = this.select.toSql();

        if(this.select instanceof SqlServerToMysqlSelect){
            String subSelectToTable = ((SqlServerToMysqlSelect) this.select).getSubSelectToTable();
            // Only a non-blank string replaces the output; null, empty or whitespace falls through
            // to the parenthesized select.
            if(StringUtils.isNotBlank(subSelectToTable)){
                return subSelectToTable;
            }
        }
        return "(" + selectStr + ")";
    }
}
