package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

/**
 * 功能描述: from表达式
 */
public interface FromField extends QueryField {

}
