/*
 * Lists the supported database types, each paired with a lowercase id, and resolves an id string
 * to its type.
 */
package com.zalmevel.sqlparser.infrastructure.enums;

import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库类型，value 为数据库id (DatabaseUtil.getDatabaseId())
 */
public enum DBType {

    MYSQL("mysql"),
    ORACLE("oracle"),
    POSTGRESQL("postgresql"),
    SQLSERVER("sqlserver"),
    DM("dm"),
    ST("st"),
    KINGBASE("kingbase");

    private final String value;

    DBType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static DBType getDBType(String databaseId) {
        // Matching ignores case, so "MySQL" resolves to MYSQL. A null or unknown id throws
        // UNSUPPORTED_DB_TYPE instead of returning null.
        return Arrays.stream(values()).filter(dbType -> StringUtils.equalsIgnoreCase(dbType.value, databaseId))
                .findFirst().orElseThrow(() -> new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DB_TYPE));
    }
}
