/*
 * Names the functions the converters know, using each constant's own name as the SQL function
 * name. Lookup by name ignores case and falls back to DEFAULT, and the aggregate check is built on
 * that lookup.
 */
package com.zalmevel.sqlparser.infrastructure.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 函数类型：各数据库函数映射中用到的函数名，以及判断聚合函数所需的函数名
 */
public enum FunctionType {

    ADDDATE,
    AVG,
    CAST,
    CEIL,
    CEILING,
    CHAR_LENGTH,
    CHARACTER_LENGTH,
    CHARINDEX,
    CONCAT,
    CONCAT_WS,
    CONVERT,
    COUNT,
    CURDATE,
    CURRENT_DATE,
    CURRENT_TIME,
    CURRENT_TIMESTAMP,
    CURRENT_USER,
    CURTIME,
    DATABASE,
    DATE,
    DATE_ADD,
    DATE_FORMAT,
    DATE_SUB,
    DATEADD,
    DATEDIFF,
    DATEDIFF_BIG,
    DAY,
    DAYOFMONTH,
    DAYOFYEAR,
    DB_NAME,
    FIND_IN_SET,
    FORMAT,
    FROM_UNIXTIME,
    GETDATE,
    GROUP_CONCAT,
    IFNULL,
    INSTR,
    ISNULL,
    LAST_DAY,
    LEFT,
    LEN,
    LENGTH,
    LOCALTIME,
    LOCALTIMESTAMP,
    LOCATE,
    MAKEDATE,
    MAX,
    MIN,
    MOD,
    MONTH,
    NOW,
    POSITION,
    QUARTER,
    RIGHT,
    SCHEMA,
    SESSION_USER,
    SLEEP,
    STR_TO_DATE,
    SUBDATE,
    SUBSTR,
    SUBSTRING,
    SUM,
    SYSDATE,
    SYSDATETIME,
    SYSDATETIMEOFFSET,
    SYSTEM_USER,
    TIME_FORMAT,
    TIMESTAMPDIFF,
    TO_DAYS,
    TRIM,
    UNIX_TIMESTAMP,
    USER,
    UUID,
    VERSION,
    WEEK,
    WEEKDAY,
    YEAR,
    YEARWEEK,
    // 没有映射的函数，按原样输出
    DEFAULT;

    /**
     * 函数名(SQLServerFuncParser使用)
     * @return 函数名
     */
    public String getName() {
        return name();
    }

    /**
     * 根据函数名(忽略大小写)获取函数类型
     * @param name 函数名
     * @return 对应的函数类型，没有对应的则返回DEFAULT
     */
    public static FunctionType getFunctionTypeDefault(String name) {
        // Scans all constants on every call. A null or unknown name gives DEFAULT, and the text
        // "default" also maps to DEFAULT.
        return Arrays.stream(values()).filter(type -> StringUtils.equalsIgnoreCase(type.name(), name))
                .findFirst().orElse(DEFAULT);
    }

    /**
     * 是否为聚合函数(忽略大小写)
     * @param name 函数名
     * @return true-聚合函数
     */
    public static boolean isAggregateFunc(String name) {
        FunctionType type = getFunctionTypeDefault(name);
        // Six types count as aggregates. Because lookup falls back to DEFAULT, any unknown name is
        // reported as not aggregate: "count" gives true, "listagg" gives false.
        return COUNT.equals(type) || SUM.equals(type) || AVG.equals(type) || MAX.equals(type)
                || MIN.equals(type) || GROUP_CONCAT.equals(type);
    }
}
