/*
 * Builds the Oracle from clause: the base source plus any joins, or the placeholder table dual
 * when no from source is set, so a select without a table still yields valid Oracle SQL.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select.db;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;

import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * oracle查询语句实现类
 **/
public class OracleSelect extends BaseSelect {
    private static final Logger log = LoggerFactory.getLogger(OracleSelect.class);

    @Override
    protected String getFromStr() {
        String fromStr = " from dual";
        if (null != fromField){
            //拼装From
            fromStr = " from " + fromField.toSql();
            //拼装join
            if (CollectionUtils.isNotEmpty(joinFields)){
                // Collectors.joining() adds no separator, so each join's toSql text is appended as
                // is.
                fromStr += joinFields.stream().map(JoinField::toSql).collect(Collectors.joining());
            }
        }
        return fromStr;
    }
}
