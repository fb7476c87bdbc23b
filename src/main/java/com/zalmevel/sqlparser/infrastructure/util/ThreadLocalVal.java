/*
 * Holds per-thread parse settings, each behind its own ThreadLocal with set, get and remove
 * methods: the source and target database types, the target version, a row-number column name and
 * a Limit. A value is seen only by the thread that set it, and get returns null until it is set.
 * IntervalUtil, for one, reads the target type. Calling the remove methods when a parse ends keeps
 * a pooled thread from carrying values into its next task.
 */
package com.zalmevel.sqlparser.infrastructure.util;

import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.enums.DBVersion;

import net.sf.jsqlparser.statement.select.Limit;

/**
 * 线程变量工具类，保存sql解析线程用到的变量值
 *
 */
public class ThreadLocalVal {
    /**
     * The source type and the target type are kept apart, and the dialect choice in IntervalUtil
     * reads only DB_TYPE.
     */
    private static final ThreadLocal<DBType> FROM_DB_TYPE = new ThreadLocal<>();
    private static final ThreadLocal<DBType> DB_TYPE = new ThreadLocal<>();
    private static final ThreadLocal<DBVersion> DB_VERSION = new ThreadLocal<>();
    private static final ThreadLocal<String> ROW_NUMBER_NAME = new ThreadLocal<>();
    private static final ThreadLocal<String> LIMIT_STR = new ThreadLocal<>();

    private static final ThreadLocal<Limit> LIMIT = new ThreadLocal<>();

    /**
     * 原始数据库类型
     *
     * @param dbType
     */
    public static void setFromDbType(DBType dbType) {
        FROM_DB_TYPE.set(dbType);
    }

    public static DBType getFromDbType() {
        return FROM_DB_TYPE.get();
    }

    public static void removeFromDbType() {
        FROM_DB_TYPE.remove();
    }

    /**
     * 目标数据库类型
     *
     * @param dbType
     */
    public static void setDbType(DBType dbType) {
        DB_TYPE.set(dbType);
    }

    public static DBType getDbType() {
        return DB_TYPE.get();
    }

    public static void removeDbType() {
        DB_TYPE.remove();
    }

    /**
     * 目标数据库版本
     *
     * @param dbVersion
     */
    public static void setDbVersion(DBVersion dbVersion){
        DB_VERSION.set(dbVersion);
    }

    public static DBVersion getDbVersion() {
        return DB_VERSION.get();
    }

    public static void removeDbVersion(){
        DB_VERSION.remove();
    }

    /**
     * 行号列名
     *
     * @param rowNumberName
     */
    public static void setRowNumberName(String rowNumberName) {
        ROW_NUMBER_NAME.set(rowNumberName);
    }

    public static String getRowNumberName() {
        return ROW_NUMBER_NAME.get();
    }

    public static void removeRowNumberName() {
        ROW_NUMBER_NAME.remove();
    }

    /**
     * LIMIT对象
     *
     * @param limit
     */
    public static void setLimit(Limit limit) {
        LIMIT.set(limit);
    }

    public static Limit getLimit(){
        return LIMIT.get();
    }

    /**
     * Removes the Limit for this thread only; each of the other holders needs its own remove call.
     */
    public static void removeLimit() {
        LIMIT.remove();
    }

}
