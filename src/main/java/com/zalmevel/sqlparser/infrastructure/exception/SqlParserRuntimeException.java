/*
 * Builds the message from an error code by putting the code name before the template, whose {}
 * placeholders slf4j's MessageFormatter fills in order.
 */
package com.zalmevel.sqlparser.infrastructure.exception;

import org.slf4j.helpers.MessageFormatter;

/**
 * sql解析运行时异常，message 为 "枚举名: 枚举message(参数已填充)"
 */
public class SqlParserRuntimeException extends RuntimeException {

    public SqlParserRuntimeException(SqlParserExceptionEnum exceptionEnum, Object... args) {
        // Example: UNSUPPORTED_DB_TYPE gives "UNSUPPORTED_DB_TYPE: unsupported database type".
        super(exceptionEnum.name() + ": " + MessageFormatter.arrayFormat(exceptionEnum.getMessage(), args).getMessage());
    }
}
