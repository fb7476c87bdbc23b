package com.zalmevel.sqlparser.infrastructure.enums;

/**
 * SQL Server 语句转换的目标 MySQL 版本
 */
public enum DBVersion {

    /**
     * Only these two targets exist. Declaration order follows version order.
     */
    MYSQL_5_7,
    MYSQL_8_0
}
