/*
 * Turns SQL text into the dialect of a chosen database by storing the target DBType in
 * ThreadLocalVal and then running a parser from DbInstanceFactory. Each parse path removes the
 * thread-local values it set in a finally block around the parse, which limits them to that call
 * on that thread. parseAndRecord adds a blank check and sends parsing through ParserCacheService.
 * It then passes the record, with its result, to SqlParserProducer, and logs and rethrows any
 * failure. Schema removal and SelectWithOrder building are handed to VisitorService without
 * touching the thread-local.
 */
package com.zalmevel.sqlparser.application.service.impl;

import com.zalmevel.common.cache.laycache.core.cache.AbstractValueAdaptingCache;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.sqlparser.application.service.IParserService;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.SelectWithOrder;
import com.zalmevel.sqlparser.domain.visitor.service.VisitorService;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.enums.DBVersion;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.factory.DbInstanceFactory;
import com.zalmevel.sqlparser.infrastructure.mq.dto.SqlParserRecordDto;
import com.zalmevel.sqlparser.infrastructure.mq.producer.SqlParserProducer;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>ParserService</p>
 * <p>解析sql工具类实现</p>
 *
 */
@Service
public class ParserService implements IParserService {

    private static final Logger logger = LoggerFactory.getLogger(ParserService.class);

    @Autowired
    private ParserCacheService parserCacheService;
    @Autowired
    private SqlParserProducer sqlParserProducer;
    @Autowired
    private VisitorService visitorService;

    /**
     * 数据库中的sql解析，解析成Oracle、mysql、postgres、达梦数据库自己的库内sql语句
     *
     * @param sqlVal sql语句
     * @return 解析后的sql语句
     */
    @Override
    public String parse(String sqlVal) {
        // The target type comes from the current data source's id rather than from a caller
        // argument, and it reaches the parser only through the thread-local set next.
        String databaseId = DatabaseUtil.getDatabaseId();
        DBType dbType = DBType.getDBType(databaseId);
        ThreadLocalVal.setDbType(dbType);
        try {
            return DbInstanceFactory.createParser().parseSql(sqlVal);
        } finally {
            ThreadLocalVal.removeDbType();
        }
    }

    /**
     * 指定数据库解析sql
     * <p>需要将原有sql中的一些关键字--如连接符等先"编码"修改之后再进行解析，解析后再进行"解码"解析后还原</p>
     *
     * @param sqlVal 数据库中的sql语句
     * @return 解析后的数据库正式使用的sql
     */
    @Override
    public String parse(String sqlVal, String databaseType) {
        // Same flow as parse(String), but the type comes from the caller's databaseType string.
        DBType dbType = DBType.getDBType(databaseType);
        ThreadLocalVal.setDbType(dbType);
        try {
            return DbInstanceFactory.createParser().parseSql(sqlVal);
        } finally {
            ThreadLocalVal.removeDbType();
        }
    }

    /**
     * 解析sql，并记录解析前后sql语句
     * <p>需要将原有sql中的一些关键字--如连接符等先"编码"修改之后再进行解析，解析后再进行"解码"解析后还原</p>
     *
     * @param sqlVal 数据库中的sql语句
     * @return 解析后的数据库正式使用的sql
     */
    @Override
    public String parseAndRecord(String sqlVal, String databaseType, String requestURL, String createUser) throws Exception {
        // Checked before the thread-local is set, so a blank statement fails at once with
        // SQL_IS_BLANK and leaves nothing to clean up.
        if (StringUtils.isBlank(sqlVal)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.SQL_IS_BLANK);
        }
        DBType dbType = DBType.getDBType(databaseType);
        ThreadLocalVal.setDbType(dbType);
        SqlParserRecordDto sqlParserRecordDto = SqlParserRecordDto.getSqlParserRecordDto(databaseType, sqlVal, requestURL, createUser);
        String parserSql;
        try {
            // The parsed SQL is stored on the record before sending, so the producer gets both the
            // input and the output text; sending happens only after a successful parse.
            parserSql = parserCacheService.sqlCache(sqlParserRecordDto);
            sqlParserRecordDto.setParserSql(parserSql);
            sqlParserProducer.send(sqlParserRecordDto);
        } catch (AbstractValueAdaptingCache.LoaderCacheValueException le) {
            Throwable cause = le.getCause();
            if (cause instanceof SqlParserRuntimeException) {
                SqlParserRuntimeException se = (SqlParserRuntimeException) cause;
                logger.error("[SQLParser] RuntimeException, mysql: {}, parserSql: {}: ", sqlParserRecordDto.getMysql(), sqlParserRecordDto.getParserSql(), se);
                throw se;
            }
            Exception e = (Exception) cause;
            logger.error("[SQLParser] error, mysql: {}, parserSql: {}: ", sqlParserRecordDto.getMysql(), sqlParserRecordDto.getParserSql(), e);
            throw e;
        } catch (SqlParserRuntimeException se) {
            logger.error("[SQLParser] RuntimeException, mysql: {}, parserSql: {}: ", sqlParserRecordDto.getMysql(), sqlParserRecordDto.getParserSql(), se);
            throw se;
        } catch (Exception e) {
            logger.error("[SQLParser] error, mysql: {}, parserSql: {}: ", sqlParserRecordDto.getMysql(), sqlParserRecordDto.getParserSql(), e);
            throw e;
        } finally {
            // Runs on success and on every rethrow, so the type is removed before the result is
            // returned or the exception propagates.
            ThreadLocalVal.removeDbType();
        }
        return parserSql;
    }

    /**
     * Delegates directly; no DBType is placed in the thread-local for this call.
     */
    @Override
    public String removeSchemaName(String sqlVal) {
        return visitorService.removeSchemaName(sqlVal);
    }

    @Override
    public SelectWithOrder getSelectWithOrder(String sqlVal) {
        return visitorService.getSelectWithOrder(sqlVal);
    }

    @Override
    public String sqlserverToMysql(String sqlVal, DBVersion dbVersion) {
        // Unlike the other paths, this sets a source type as well as a target, fixing the
        // conversion as SQL Server into MySQL at the given version; all three values are removed
        // together in finally.
        ThreadLocalVal.setFromDbType(DBType.SQLSERVER);
        ThreadLocalVal.setDbType(DBType.MYSQL);
        ThreadLocalVal.setDbVersion(dbVersion);
        try {
            return DbInstanceFactory.createParser().parseSql(sqlVal);
        } finally {
            ThreadLocalVal.removeDbType();
            ThreadLocalVal.removeFromDbType();
            ThreadLocalVal.removeDbVersion();
        }
    }
}
