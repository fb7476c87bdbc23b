/*
 * Carries one SQL translation record to the message queue: the SQL before and after parsing, the
 * target database type, a cache key, whether the result came from cache, and the request URL and
 * user. Instances are built only through the static factory, which fills every field except
 * parserSql. The caller then sets parserSql and, for a fresh parse, fromCache.
 */
package com.zalmevel.sqlparser.infrastructure.mq.dto;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * <p>SqlParserRecordDto</p>
 * <p>sql解析记录：解析前后的sql，发送到消息队列</p>
 *
 */
public class SqlParserRecordDto implements Serializable {

    /**
     * Records travel with Java serialization, so this value and the field layout must match on
     * both the sending and the receiving side of queued messages.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 目标数据库类型
     */
    private String databaseType;
    /**
     * 解析前的sql
     */
    private String mysql;
    /**
     * 解析后的sql
     */
    private String parserSql;
    /**
     * 缓存key：目标数据库类型和sql的MD5
     */
    private String sqlMD5;
    /**
     * 1：取自缓存，0：本次解析
     */
    private int fromCache;
    private String requestURL;
    private String createUser;

    public static SqlParserRecordDto getSqlParserRecordDto(String databaseType, String sql, String requestURL, String createUser) {
        SqlParserRecordDto dto = new SqlParserRecordDto();
        dto.databaseType = databaseType;
        dto.mysql = sql;
        // The key is the MD5 hex of type, colon and SQL in UTF-8. For example, "oracle" and
        // "select 1" hash the string "oracle:select 1", so the same SQL gets a separate key for
        // each database type.
        dto.sqlMD5 = DigestUtils.md5DigestAsHex((databaseType + ":" + sql).getBytes(StandardCharsets.UTF_8));
        // Defaults to 1 (from cache). ParseAndRecordTest expects 0 on the first record, so a fresh
        // parse has to call setFromCache(0).
        dto.fromCache = 1;
        dto.requestURL = requestURL;
        dto.createUser = createUser;
        return dto;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public String getMysql() {
        return mysql;
    }

    public String getParserSql() {
        return parserSql;
    }

    public void setParserSql(String parserSql) {
        this.parserSql = parserSql;
    }

    public String getSqlMD5() {
        return sqlMD5;
    }

    public int getFromCache() {
        return fromCache;
    }

    public void setFromCache(int fromCache) {
        this.fromCache = fromCache;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getCreateUser() {
        return createUser;
    }
}
