/*
 * Contract for two SQL rewrites: stripping schema qualifiers, and splitting ORDER BY off a select.
 */
package com.zalmevel.sqlparser.domain.visitor.service;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.SelectWithOrder;

public interface VisitorService {

    String removeSchemaName(String sql);

    SelectWithOrder getSelectWithOrder(String sql);
}
