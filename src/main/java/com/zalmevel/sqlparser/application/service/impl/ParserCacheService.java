/*
 * Parses a record's SQL with a parser obtained from DbInstanceFactory. The call is wrapped by the
 * WeaverCache annotation, which names the SQL_PARSER_MODULE cache module and takes its index from
 * the record's sqlMD5 value.
 */
package com.zalmevel.sqlparser.application.service.impl;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCache;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.sqlparser.application.service.IParserCacheService;
import com.zalmevel.sqlparser.infrastructure.factory.DbInstanceFactory;
import com.zalmevel.sqlparser.infrastructure.mq.dto.SqlParserRecordDto;

import org.springframework.stereotype.Service;

/**
 * <p>ParserCacheService</p>
 * <p>缓存实现类</p>
 *
 */
@AopClass
@Service
public class ParserCacheService implements IParserCacheService {

	public static final String SQL_PARSER_MODULE = "SQL_PARSER_MODULE";

	public static final String SQL_MD5 = "sqlMD5";

	public static final int EXPIRE_TIME = 600;

	@Override
	@WeaverCache(cacheModule = SQL_PARSER_MODULE, cacheKey = SQL_MD5,
			index = "#sqlParserRecordDto.sqlMD5", depict = "parser_sql缓存", expireTime = EXPIRE_TIME)
	public String sqlCache(SqlParserRecordDto sqlParserRecordDto) {
		// Changes the caller's own record, setting fromCache to 0 on each run where this body
		// performs the parse below.
		sqlParserRecordDto.setFromCache(0);
		return DbInstanceFactory.createParser().parseSql(sqlParserRecordDto.getMysql());
	}
}
