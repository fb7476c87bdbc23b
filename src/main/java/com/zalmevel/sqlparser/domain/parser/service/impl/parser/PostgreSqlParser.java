/*
 * Adds nothing to BaseParserImpl, so every parsing step is inherited unchanged.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.parser;

import com.zalmevel.sqlparser.domain.parser.service.impl.BaseParserImpl;

public class PostgreSqlParser  extends BaseParserImpl {
}
