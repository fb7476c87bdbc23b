/*
 * Uses every BaseUpdate build step unchanged, including the rowid limit rewrite.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.update.db;

import com.zalmevel.sqlparser.domain.parser.entity.dml.update.BaseUpdate;

public class OracleUpdate extends BaseUpdate {

}
