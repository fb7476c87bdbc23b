package com.zalmevel.sqlparser.domain.parser.entity;

import net.sf.jsqlparser.expression.Alias;

/**
 * <p>QueryField</p>
 * <p>抽象类型,查询语句中用到的字段</p>
 * <p>具体类型：WithField、Limit、Function、SelectBody、Column、SelectWithOrder、Parenthesis、FromItem、Expression..</p>
 *
 */
public interface QueryField extends Dml {

	/**
	 * 生成不带别名的sql
	 * @return 不带别名的sql
	 */
	String toSqlNoAlias();

	/**
	 * alias
	 * @return alias
	 */
	Alias getAlias();
}
