package com.zalmevel.sqlparser.application.service;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.SelectWithOrder;
import com.zalmevel.sqlparser.infrastructure.enums.DBVersion;

/**
 * <p>IParserService</p>
 * <p>解析sql工具类</p>
 *
 */
public interface IParserService {

	/**
	 * 数据库中的sql解析，解析成Oracle、mysql、postgres、达梦数据库自己的库内sql语句
	 *
	 * @param sqlVal sql语句
	 * @return 解析后的sql语句
	 */
	String parse(String sqlVal);

	/**
	 * 指定数据库解析sql
	 * <p>需要将原有sql中的一些关键字--如连接符等先"编码"修改之后再进行解析，解析后再进行"解码"解析后还原</p>
	 *
	 * @param sqlVal 数据库中的sql语句
	 * @return 解析后的数据库正式使用的sql
	 */
	String parse(String sqlVal, String databaseType);

	/**
	 * 指定数据库解析sql，并记录解析前后sql语句
	 * <p>需要将原有sql中的一些关键字--如连接符等先"编码"修改之后再进行解析，解析后再进行"解码"解析后还原</p>
	 *
	 * @param sqlVal 数据库中的sql语句
	 * @return 解析后的数据库正式使用的sql
	 */
	String parseAndRecord(String sqlVal, String databaseType, String requestURL, String createUser) throws Exception;

	/**
	 * 去除 sql 语句中的 schema 名称
	 *
	 * @param sqlVal sql语句
	 * @return 修改之后的 sql 语句
	 */
	String removeSchemaName(String sqlVal);

	/**
	 * 获取SelectWithOrder对象
	 * @param sqlVal sql语句
	 * @return SelectWithOrder对象
	 */
	SelectWithOrder getSelectWithOrder(String sqlVal);

	/**
	 * Rewrites SQL Server syntax into MySQL syntax for the given MySQL version.
	 */
	String sqlserverToMysql(String sqlVal, DBVersion dbVersion);
}
