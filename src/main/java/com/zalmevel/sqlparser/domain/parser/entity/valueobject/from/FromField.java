package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

public interface FromField extends QueryField {

}
