package com.zalmevel.sqlparser.application.service;

import com.zalmevel.sqlparser.infrastructure.mq.dto.SqlParserRecordDto;

/**
 * <p>ParserCacheService</p>
 * <p>缓存service</p>
 *
 */
public interface IParserCacheService {

	/**
	 * 缓存
	 * @param sqlParserRecordDto sql语句
	 * @return 正式sql
	 */
	String sqlCache(SqlParserRecordDto sqlParserRecordDto);
}
