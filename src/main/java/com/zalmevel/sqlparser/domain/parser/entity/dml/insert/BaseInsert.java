/*
 * Renders an INSERT from a target table, an optional column list, and either a values list or a
 * select, all set through fluent setters before toSql is called. The target database type is read
 * from the thread-local. For Oracle, DM and ST, a multi-row values list is written as insert all
 * with one into … values clause per row followed by a fixed tail. Every other case becomes a plain
 * insert into. The finished text goes through SpecialCharReplace.decode.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.insert;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.ItemsListField;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.TableField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.list.MultiQueryFieldList;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.list.QueryFieldList;
import com.zalmevel.sqlparser.infrastructure.constant.KeyWordConstant;
import com.zalmevel.sqlparser.infrastructure.constant.SymbolConstant;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.util.SpecialCharReplace;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>BaseInsert</p>
 * <p>Insert 语句，Oracle、达梦、ST的多行插入写成 insert all into … values … SELECT 1 FROM dual</p>
 */
public class BaseInsert implements Dml {

    /**
     * 插入的表
     */
    private TableField tableField;

    /**
     * 插入的列
     */
    private List<String> columns;

    /**
     * values (…) 或 values (…), (…)
     */
    private ItemsListField itemsListField;

    /**
     * insert … select
     */
    private BaseSelect select;

    /**
     * tableField must be set before toSql, which dereferences it without a null check.
     */
    public BaseInsert tableFiled(TableField tableField) {
        this.tableField = tableField;
        return this;
    }

    public BaseInsert columns(List<String> columns) {
        this.columns = columns;
        return this;
    }

    public BaseInsert itemsListField(ItemsListField itemsListField) {
        this.itemsListField = itemsListField;
        return this;
    }

    public BaseInsert select(BaseSelect select) {
        this.select = select;
        return this;
    }

    @Override
    public String toSql() {
        // The table is rendered without its alias. The columns are appended in brackets only when
        // the list is non-empty, joined by COMMA_; for example, [a, b] gives the form "t (a, b)".
        String intoStr = this.tableField.toSqlNoAlias();
        if (CollectionUtils.isNotEmpty(this.columns)) {
            intoStr = intoStr + SymbolConstant.SPACE + SymbolConstant.LEFT_BRACKET
                    + String.join(SymbolConstant.COMMA_, this.columns) + SymbolConstant.RIGHT_BRACKET;
        }
        StringBuilder builder = new StringBuilder();
        DBType dbType = ThreadLocalVal.getDbType();
        // These are the same three database types that BaseSelect pages with rownum wrappers.
        boolean oracleFamily = DBType.ORACLE.equals(dbType) || DBType.DM.equals(dbType) || DBType.ST.equals(dbType);
        // Only a MultiQueryFieldList combined with one of those three types takes the insert-all
        // path, and the select field is not read on that path.
        if (this.itemsListField instanceof MultiQueryFieldList && oracleFamily) {
            builder.append(KeyWordConstant.INSERT_ALL);
            // Every row repeats the same into target and column list, followed by that row's own
            // values SQL.
            for (QueryFieldList row : ((MultiQueryFieldList) this.itemsListField).getQueryFieldLists()) {
                builder.append(KeyWordConstant._INTO_).append(intoStr).append(KeyWordConstant._VALUES_).append(row.toSql());
            }
            builder.append(KeyWordConstant.ORACLE_INSERT_TAIL);
        } else {
            builder.append(KeyWordConstant.INSERT_INTO_).append(intoStr);
            // Each part is appended only when it is set, so values and select are independent
            // here.
            if (null != this.itemsListField) {
                builder.append(KeyWordConstant._VALUES_).append(this.itemsListField.toSql());
            }
            if (null != this.select) {
                builder.append(SymbolConstant.SPACE).append(this.select.toSql());
            }
        }
        // Decoding is applied once, to the whole assembled statement.
        return SpecialCharReplace.decode(builder.toString());
    }
}
