/*
 * Oracle-targeted select that overrides only the FROM clause, adding each join's SQL straight
 * after the source with no separator between them.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmmysql;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;

import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * OracleSelect
 *
 */
public class OracleSelect extends BaseSelect {

    /**
     * oracle的from不能省略..
     *
     * @return 如果没有from 为 from dual<br/>
     * 如果有from 填充
     */
    @Override
    protected String getFromStr() {
        // A select with no source still needs a FROM in Oracle, so it falls back to dual.
        String fromStr = " from dual";
        if (null != this.fromField) {
            fromStr = " from " + this.fromField.toSql();
            if (CollectionUtils.isNotEmpty(this.joinFields)) {
                fromStr = fromStr + this.joinFields.stream().map(JoinField::toSql).collect(Collectors.joining());
            }
        }
        return fromStr;
    }


}
